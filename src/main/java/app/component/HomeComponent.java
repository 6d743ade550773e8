package app.component;

/**
 * A component of the home chat page.
 */
public class HomeComponent {
}
