/*
 * Maps an agent type string to a code by exact match: "1" for the normal type and "2" for the
 * search type.
 */
package app.util

object AgentTypeResolver {
    fun resolveAgentType(type: String): String {
        return when {
            isNormalAgentType(type) -> "1"
            isSearchAgentType(type) -> "2"
            else -> "1"
        }
    }

    fun isNormalAgentType(type: String): Boolean {
        return "intelligent_agent_normal_type" == type
    }

    fun isSearchAgentType(type: String): Boolean {
        return "intelligent_agent_search_type" == type
    }
}
