/*
 * Stand-in for the MSA device-id SDK (com.bun.miitmdid.core.MdidSdkHelper); no registry serves it,
 * and the phone makers' id services behind it can't be had. A plain stand-in for that device
 * service: it answers every query at once (the "sync ok" code) with ids of its own, made once per
 * install and kept, as a maker's service keeps them per device.
 */
package com.bun.miitmdid.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.pojo.IdSupplierImpl;

import java.util.UUID;

public class MdidSdkHelper {
    private static final int RESULT_OK_SYNC = 1008610;
    private static final String PREFS = "msa_stand_in";
    private static volatile long globalTimeout;

    /** Says whether a certificate was given. */
    public static boolean InitCert(Context context, String cert) {
        return cert != null && !cert.isEmpty();
    }

    public static void setGlobalTimeout(long timeoutMillis) {
        globalTimeout = timeoutMillis;
    }

    public static int InitSdk(Context context, boolean logEnabled, boolean oaidEnabled, boolean vaidEnabled,
                              boolean aaidEnabled, IIdentifierListener listener) {
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String oaid = oaidEnabled ? id(prefs, "oaid") : "";
        String vaid = vaidEnabled ? id(prefs, "vaid") : "";
        String aaid = aaidEnabled ? id(prefs, "aaid") : "";
        if (listener != null) {
            listener.onSupport(new IdSupplierImpl(true, oaid, vaid, aaid));
        }
        return RESULT_OK_SYNC;
    }

    private static String id(SharedPreferences prefs, String key) {
        String id = prefs.getString(key, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString(key, id).apply();
        }
        return id;
    }
}
