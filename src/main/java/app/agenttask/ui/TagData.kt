package app.agenttask.ui

/**
 * One chip of the task dialog: a model mode or a task type (with its id) or a second-level
 * suggestion (label only).
 */
data class TagData(
    val id: String = "",
    val label: String,
    var selected: Boolean = false
)
