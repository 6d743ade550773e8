/*
 * Wraps a failed call's error code, message and result string as a throwable exception.
 */
package com.torrator.qingyan.network

data class AMServerException (val errorCode: Int, val msg:String?, val result:String?): Exception()
