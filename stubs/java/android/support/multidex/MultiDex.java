// Stand-in for android.support.multidex (not served as a jar here). From API 21 the platform loads
// every dex file itself, so install has nothing to do.
package android.support.multidex;

import android.content.Context;

public final class MultiDex {
    private MultiDex() {
    }

    public static void install(Context context) {
    }
}
