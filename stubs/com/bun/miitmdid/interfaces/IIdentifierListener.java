/*
 * Stand-in for the MSA device-id callback (com.bun.miitmdid.interfaces.IIdentifierListener); see MdidSdkHelper.
 */
package com.bun.miitmdid.interfaces;

public interface IIdentifierListener {
    void onSupport(IdSupplier idSupplier);
}
