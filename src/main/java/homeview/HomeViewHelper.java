package homeview;

/**
 * Helps with the views of the home chat page.
 */
public class HomeViewHelper {
}
