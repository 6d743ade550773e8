/*
 * Stand-in for the MSA device-id result (com.bun.miitmdid.interfaces.IdSupplier); see MdidSdkHelper.
 */
package com.bun.miitmdid.interfaces;

public interface IdSupplier {
    boolean isSupported();

    boolean isLimited();

    String getOAID();

    String getVAID();

    String getAAID();
}
