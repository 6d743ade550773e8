/*
 * Declares an abstract class with no fields, methods or constructors of its own.
 */
package app.util;

public abstract class UnusedHolder1 {
}
