/*
 * Holds a nickname and an integer sex code, which defaults to 1.
 */
package com.torrator.qingyan.bean.agent

data class LLJUserInfo(val nickname: String = "", val sex: Int = 1)
