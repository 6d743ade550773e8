/*
 * Tells whether an agent id equals one fixed id, by exact string match.
 */
package app.util

object SpecialAgents {
    @JvmStatic
    fun isSpecialAgent(agentId: String): Boolean {
        return "65a232c082ff90a2ad2f15e2" == agentId
    }
}
