// Stand-in for the call SDK's floating call window (not served): a small view that shows the
// call's elapsed time and takes the window parameters it is shown with.
package com.tang.gnettangsdkui.activitys;

import android.content.Context;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;

import com.tang.gnettangsdkui.TangSDKInstance;

public class FloatCallView extends TextView {
    private WindowManager.LayoutParams params;

    public FloatCallView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        updateTime();
    }

    public void setParams(WindowManager.LayoutParams params) {
        this.params = params;
    }

    public WindowManager.LayoutParams getParams() {
        return params;
    }

    public void updateTime() {
        long seconds = TangSDKInstance.getInstance().getElapsedCallingTime() / 1000;
        setText(String.format(java.util.Locale.US, "%02d:%02d", seconds / 60, seconds % 60));
    }
}
