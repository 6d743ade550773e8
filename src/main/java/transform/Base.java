/*
 * Abstract class with no members, usable only as a supertype.
 */
package transform;

public abstract class Base {
}
