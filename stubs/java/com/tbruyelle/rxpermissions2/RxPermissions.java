// Stand-in for RxPermissions (com.tbruyelle.rxpermissions2, not served on Maven Central). The
// project carries its own copy of that library as com.branefen (b = the requester, Permission,
// PermissionFragment); this name hands every call to it.
package com.tbruyelle.rxpermissions2;

import android.app.Activity;

public class RxPermissions extends com.branefen.b {

    public RxPermissions(Activity activity) {
        super(activity);
    }
}
