/*
 * Holds agent task config that Gson fills from JSON: an optional default hour and repeat rule, the
 * selectable hours and repeat rules, and the recommend options. Each lookup scans one list in
 * order and returns the first entry with an equal id, or a fallback value.
 */
package com.torrator.qingyan.bean.agent

import com.google.gson.annotations.SerializedName

data class AgentTaskConfig(
    @SerializedName("default_hour")
    val defaultHour: AgentSubscribeTimeOption? = null,
    @SerializedName("default_repeat_rule")
    val defaultRepeatRule: AgentSubscribeRepeatRuleOption? = null,
    @SerializedName("subscribe_hours")
    val timeOptions: ArrayList<AgentSubscribeTimeOption> = arrayListOf(),
    @SerializedName("subscribe_repeat_rules")
    val repeatRuleOptions:ArrayList<AgentSubscribeRepeatRuleOption> = arrayListOf(),
    @SerializedName("recommendList")
    val recommendList: ArrayList<AgentTaskRecommendOption> = arrayListOf(),
){

    /**
     * With duplicate ids the first match wins, and an empty list gives null.
     */
    fun findRepeatRuleItemById(id: String): AgentSubscribeRepeatRuleOption? {
        for (item in repeatRuleOptions) {
            if (item.id == id) {
                return item
            }
        }
        return null
    }

    fun findTimeItemById(id: String): AgentSubscribeTimeOption? {
        for (item in timeOptions) {
            if (item.id == id) {
                return item
            }
        }
        return null
    }


    /**
     * 获取指定id的提示语
     */
    fun getHintById(id: String?): String {
        for (option in recommendList) {
            if (id == option.id) {
                return option.backgroundText
            }
        }
        // Reached on no match or an empty list, so the caller gets the same empty string as for an
        // option whose hint is blank.
        return ""
    }


    /**
     * 获取指定id的二级tag列表
     */
    fun getSecondTagListById(id: String?): List<String> {
        for (option in recommendList) {
            if (id == option.id) {
                // Returns the option's own list rather than a copy.
                return option.recommendword
            }
        }
        return emptyList()
    }


    /**
     * 指定id是否由{getCustomTagId}表示
     */
    fun isCustomTag(id: String?): Boolean {
        // A null id is never equal to the fixed id, so it gives false.
        return id == getCustomTagId()
    }

    /**
     * 自定义tag的id
     */
    fun getCustomTagId():String{
        return "e8b5ed8b-64fa-4156-9d92-57158d0db658"
    }


}
