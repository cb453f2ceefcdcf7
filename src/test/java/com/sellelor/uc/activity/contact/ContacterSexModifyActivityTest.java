package com.sellelor.uc.activity.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.sellelor.uc.R;
import com.sellelor.uc.biz.contact.CustomTag;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Editing the own card's sex tag (opened from the contact card): the stored value is preselected,
 * and picking it again closes the editor without saving anything.
 */
@RunWith(RobolectricTestRunner.class)
public class ContacterSexModifyActivityTest {

    @Test
    public void theStoredValueIsPickedAndPickingItAgainSavesNothing() {
        CustomTag sex = new CustomTag();
        sex.code = "tag_u_sex";
        sex.tagValue = "2";
        Intent intent = new Intent().putExtra("edit_text_title", "Gender").putExtra("edit_text_content", sex);

        ContacterSexModifyActivity activity = Robolectric.buildActivity(ContacterSexModifyActivity.class, intent).setup().get();

        assertEquals("Gender", ((TextView) activity.findViewById(R.id.common_title_tv)).getText().toString());
        ListView list = (ListView) activity.findViewById(R.id.addressbook_contacter_fellow_list_view);
        assertEquals(1, list.getCheckedItemPosition());
        assertEquals(activity.getString(R.string.uc_common_woman), list.getAdapter().getItem(1));

        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        assertTrue(activity.isFinishing());
        assertEquals("2", sex.tagValue);
    }
}
