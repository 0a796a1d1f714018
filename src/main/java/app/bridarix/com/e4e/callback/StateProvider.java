/*
 * Reports whether a state is unchanged or valid and returns its payload as an untyped Object.
 */
package app.bridarix.com.e4e.callback;

public interface StateProvider {

    Boolean isUnchanged();

    Boolean isValid();

    Object getPayload();
}
