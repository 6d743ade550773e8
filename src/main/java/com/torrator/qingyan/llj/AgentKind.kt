/*
 * Closed set of agent kinds with a single case, so a when over it needs no else branch.
 */
package com.torrator.qingyan.llj

sealed class AgentKind {
    data object LLJAgent: AgentKind()
}
