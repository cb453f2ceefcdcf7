/*
 * Binder that hands a bound in-process client the PBXService instance given at construction.
 */
package com.pritedex.android.sip.service;

import android.os.Binder;

public class PBXServiceBinder extends Binder {

    private PBXService mService;

    public PBXServiceBinder(PBXService service) {
        mService = service;
    }

    public PBXService getService() {
        return mService;
    }
}
