/*
 * Groups a greeting's title and text with a guide string and its examples.
 */
package com.torrator.qingyan.bean.history

data class Greeting(
    val title: String,
    val text: String,
    val example_guide: String,
    val example_list: List<Example>,
)
