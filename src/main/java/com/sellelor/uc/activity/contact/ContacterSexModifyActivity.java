package com.sellelor.uc.activity.contact;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sellelor.uc.R;
import com.sellelor.uc.activity.BaseActivity;
import com.sellelor.uc.activity.settings.ModifyUserTagsActivity;
import com.sellelor.uc.base.util.ThreadPools;
import com.sellelor.uc.biz.contact.CustomTag;

/**
 * 修改性别: the own card's sex tag ("edit_text_content", value "1" man, "2" woman). Picking a value
 * saves it like ModifyUserTagsActivity does and returns the tag under "edit_text_content".
 */
public class ContacterSexModifyActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private final static String TAG = "ContacterSexModifyActivity";

    /** tag values of the rows, in list order */
    private static final String[] SEX_VALUES = {"1", "2"};

    private CustomTag customTag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.addressbook_contacter_fellow);

        Intent intent = getIntent();
        customTag = (CustomTag) intent.getSerializableExtra("edit_text_content");

        TextView titleTV = (TextView) findViewById(R.id.common_title_tv);
        titleTV.setText(intent.getStringExtra("edit_text_title"));
        ImageView backBtn = (ImageView) findViewById(R.id.common_back_btn);
        backBtn.setVisibility(View.VISIBLE);
        backBtn.setOnClickListener(this);

        ListView listView = (ListView) findViewById(R.id.addressbook_contacter_fellow_list_view);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice,
                new String[]{getString(R.string.uc_common_man), getString(R.string.uc_common_woman)}));
        for (int i = 0; i < SEX_VALUES.length; i++) {
            if (customTag != null && SEX_VALUES[i].equals(customTag.tagValue)) {
                listView.setItemChecked(i, true);
            }
        }
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.common_back_btn) {
            onBackPressed();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (customTag == null) {
            finish();
            return;
        }
        // An unchanged value is not sent again.
        if (SEX_VALUES[position].equals(customTag.tagValue)) {
            finish();
            return;
        }
        new ModifyUserTagsActivity.TagSaveTask(this, SEX_VALUES[position], customTag).executeOnExecutor(ThreadPools.COMMON_THREAD_POOL);
    }
}
