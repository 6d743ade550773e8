/*
 * Maps each AgentKind to the fixed agent id string sent in analytics events.
 */
package com.torrator.qingyan.llj

object AgentIdProvider {
    fun getAgentId(starAgent: AgentKind) : String {
       return when(starAgent) {
           AgentKind.LLJAgent -> "67cabed6fce0ae01cd721733"
       }
    }
}
