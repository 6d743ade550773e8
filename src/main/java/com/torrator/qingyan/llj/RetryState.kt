/*
 * Sealed pair of states marking the start or the failure of a retry.
 */
package com.torrator.qingyan.llj

sealed class RetryState {


    data object RetryBeginState : RetryState()
    data object RetryFailedState : RetryState()
}
