package app.web;

/**
 * The bridge between the home chat page and its web view.
 */
public class WebBridge {
}
