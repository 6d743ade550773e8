package helper;

/**
 * Helps the home chat page.
 */
public class HomeHelper {
}
