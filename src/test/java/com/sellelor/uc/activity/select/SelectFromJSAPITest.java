package com.sellelor.uc.activity.select;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;

import com.sellelor.uc.biz.contact.Contacter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;

/** The picker a web page opens through the JS API: the people picked go back as the screen's result. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SelectFromJSAPITest {

    private static Contacter person(int id) {
        Contacter c = new Contacter();
        c.contacterId = id;
        return c;
    }

    @Test
    public void pickedPeopleReturnAsUserIdsInOrderWithZeroForAnEmptySlot() {
        Activity picker = Robolectric.buildActivity(Activity.class).setup().get();
        SelectFromJSAPI from = new SelectFromJSAPI(true, false, false, true);

        from.doneSelect(picker, new ArrayList<Contacter>(Arrays.asList(person(5), null, person(7))));

        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertArrayEquals(new int[]{5, 0, 7}, shadowOf(picker).getResultIntent().getIntArrayExtra("extra_userid_list"));
        assertTrue(picker.isFinishing());
    }
}
