/*
 * Class with no fields or methods, so it carries no data.
 */
package app.bridarix.com.e4e.model.auth;

public class EmptyToken {
}
