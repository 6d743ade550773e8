/*
 * Holds a single non-null title string as a plain value object.
 */
package com.torrator.qingyan.bean.texthint

data class ConditionHeader(val title: String)
