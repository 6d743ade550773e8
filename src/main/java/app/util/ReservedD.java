package app.util;

public abstract class ReservedD {
}
