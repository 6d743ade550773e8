package app.listener

/** What the agent page's input bar reports to the page holding it. */
interface LLJInputListener {
    /** The hold-to-talk button went down. */
    fun onVoiceRecordStart()

    /** The hold-to-talk button came up. */
    fun onVoiceRecordEnd()

    /** Text to send; isRef marks a suggested greeting from the dice. */
    fun onTextSubmit(text: String, isRef: Boolean)

    /** The dice button asked for a suggested greeting. */
    fun onSieveClick()

    /** The call button was pressed. */
    fun onCallClick()
}
