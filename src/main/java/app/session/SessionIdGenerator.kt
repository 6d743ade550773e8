package app.session

import java.util.UUID

/**
 * Id of a new photo-question session, sent with the first recognition request until the server
 * answers with its own conversation id.
 */
object SessionIdGenerator {
    fun generate(): String = UUID.randomUUID().toString()
}
