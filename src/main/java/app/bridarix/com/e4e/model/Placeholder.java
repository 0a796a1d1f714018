/*
 * Empty class with no fields or methods; it carries no data.
 */
package app.bridarix.com.e4e.model;

public class Placeholder {
}
