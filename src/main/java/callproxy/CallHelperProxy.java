package callproxy;

/**
 * Stands between the home chat page and its calls.
 */
public class CallHelperProxy {
}
