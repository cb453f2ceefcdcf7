package com.sellelor.uc.base.common;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * A failed request tells the user why: no network, a broken connection, an empty result, or else
 * a server error; operation codes the screens explain themselves pass through, every other code
 * becomes the server error.
 */
@RunWith(RobolectricTestRunner.class)
public class ErrorHandlerTest {

    private static String shownFor(Context context, int code) {
        ErrorHandler.showNetworkError(context, code, null);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void eachFailureShowsItsText() {
        Context context = MyApplication.getInstance();
        assertEquals(context.getString(R.string.common_nonetwork_msg), shownFor(context, 170));
        assertEquals(context.getString(R.string.common_network_error_msg), shownFor(context, 178));
        assertEquals(context.getString(R.string.common_load_empty_msg), shownFor(context, 158));
        assertEquals(context.getString(R.string.common_server_errorresponse_msg), shownFor(context, 500));
    }

    @Test
    public void onlyKnownOperationCodesPassThrough() {
        assertEquals(4055, ErrorHandler.normalizeErrorCode(4055));
        assertEquals(10387, ErrorHandler.normalizeErrorCode(10387));
        assertEquals(173, ErrorHandler.normalizeErrorCode(500));
    }
}
