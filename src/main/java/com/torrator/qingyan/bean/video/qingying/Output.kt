/*
 * Wraps the list of result files, using the same FileList type as Input.
 */
package com.torrator.qingyan.bean.video.qingying

data class Output(
    val file_list: List<FileList>
)
