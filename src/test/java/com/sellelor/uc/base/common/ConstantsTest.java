package com.sellelor.uc.base.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.base.util.DeviceUtil2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A web app opens with the user's account and token, the client type, protocol version and
 * language appended to its address (after its own query, if it has one) and the group it was
 * opened from; an app without a valid token gets no account or token; a platform address only
 * gets a scheme when it lacks one.
 */
@RunWith(RobolectricTestRunner.class)
public class ConstantsTest {

    @Test
    public void webAppAddressCarriesAccountTokenAndGroup() {
        String lang = DeviceUtil2.getLocaleString(MyApplication.getInstance());
        assertEquals("http://app.example/todo?uc_account=42&uc_token=t0k&client_type=android&v=6&lang=" + lang,
                Constants.buildAppUrl("http://app.example/todo", "42", "t0k", false));
        assertEquals("http://app.example/todo?id=7&uc_account=42&uc_token=t0k&client_type=android&v=6&lang=" + lang
                        + "&group_id=9",
                Constants.appendQueryParams("http://app.example/todo?id=7", "42", "t0k", false, 9, true));
        assertEquals("http://app.example/todo?client_type=android&v=6&lang=" + lang,
                Constants.appendQueryParams("http://app.example/todo", "42", "t0k", false, 0, false));
        assertNull(Constants.appendQueryParams("", "42", "t0k", false, 0, true));
    }

    @Test
    public void platformAddressOnlyGetsAScheme() {
        assertEquals("http://app.example/x", Constants.buildAppUrl("app.example/x", "42", "t0k", true));
        assertEquals("https://app.example/x", Constants.buildAppUrl("https://app.example/x", "42", "t0k", true));
    }
}
