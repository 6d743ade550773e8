/*
 * Pairs the prompt and final prompt text with a list of input files.
 */
package com.torrator.qingyan.bean.video.qingying

data class Input(
    val prompt: String,
    val final_prompt: String,
    val file_list: List<FileList>
)
