/*
 * Zero-argument callback that does nothing, for callers that require an action.
 */
package com.torrator.qingyan

object NoOpAction : () -> Unit {
    override fun invoke() {
    }
}
