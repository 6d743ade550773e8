package app.util;

/**
 * This class is abstract and empty, so it cannot be instantiated and declares no members.
 */
public abstract class ReservedA {
}
