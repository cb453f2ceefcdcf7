// Stand-in for the resource ids of the TopSnackbar library (not served): the views of the
// TSnackbar stand-in carry these ids.
package com.androidadvance.topsnackbar;

public final class R {
    public static final class id {
        public static final int snackbar_text = 0x7f7f0001;
        public static final int snackbar_action = 0x7f7f0002;
    }
}
