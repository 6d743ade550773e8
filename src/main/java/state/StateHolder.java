package state;

/**
 * Holds a state of the home chat page.
 */
public class StateHolder {
}
