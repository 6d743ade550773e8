package state;

/**
 * Observes a state of the home chat page.
 */
public interface StateObserver {
}
