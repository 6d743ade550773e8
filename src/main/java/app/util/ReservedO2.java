/*
 * Declares an abstract class with no fields, methods or other members.
 */
package app.util;

public abstract class ReservedO2 {
}
