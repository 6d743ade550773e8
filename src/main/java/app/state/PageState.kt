package app.state

/** The state of the chat page. */
sealed class PageState {
    /** Nothing is loading or being answered. */
    object Idle : PageState()
}
