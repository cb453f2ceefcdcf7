package com.sellelor.uc.activity.select;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.sellelor.uc.R;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.contact.Discussion;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** Forwarding a message: at most nine people; a tenth stops the forward with a note. */
@RunWith(RobolectricTestRunner.class)
public class SelectFromMsgForwardTest {

    /** Records what the picker hands on to be forwarded. */
    static class Recorder implements SelectFromMsgForward.OnMessageForwardListener {
        final List<Object> forwarded = new ArrayList<Object>();

        @Override
        public void forwardToGroup(Context context, Discussion discussion, Serializable msg) {
            forwarded.add(discussion);
        }

        @Override
        public <T> void forwardToList(Context context, ArrayList<T> selectedList, Serializable msg) {
            forwarded.addAll(selectedList);
        }
    }

    private static ArrayList<Contacter> people(int count) {
        ArrayList<Contacter> list = new ArrayList<Contacter>();
        for (int id = 1; id <= count; id++) {
            Contacter c = new Contacter();
            c.contacterId = id;
            list.add(c);
        }
        return list;
    }

    @Test
    public void nineTargetsAreForwardedTenAreRefused() {
        Context context = RuntimeEnvironment.getApplication();
        Recorder recorder = new Recorder();
        SelectFromMsgForward forward = new SelectFromMsgForward(null, "hello", recorder);

        forward.doneSelect(context, people(9));
        assertEquals(9, recorder.forwarded.size());
        assertNull(ShadowToast.getTextOfLatestToast());

        recorder.forwarded.clear();
        forward.doneSelect(context, people(10));
        assertEquals(0, recorder.forwarded.size());
        assertEquals(context.getString(R.string.msg_forward_max_count), ShadowToast.getTextOfLatestToast());
    }
}
