package controller;

/**
 * Controls the chat session of the home chat page.
 */
public class SessionController {
}
