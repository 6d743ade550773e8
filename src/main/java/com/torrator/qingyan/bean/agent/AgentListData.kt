/*
 * Wraps a required list of Assistant items, which has no default.
 */
package com.torrator.qingyan.bean.agent

data class AgentListData(val list: List<Assistant>) {

}
