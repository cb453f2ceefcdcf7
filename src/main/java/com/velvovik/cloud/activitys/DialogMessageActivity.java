package com.velvovik.cloud.activitys;

import android.os.Bundle;

import com.velvovik.cloud.data.DialogData;
import com.velvovik.cloud.data.DialogMemberData;

/**
 * A message dialog of the drive ("dialog_data"): its subject, description and members. Leaving
 * it reports RESULT_OK, so the dialog list refreshes.
 */
public class DialogMessageActivity extends FormActivity {

    protected DialogData dialogData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dialogData = getIntent().getParcelableExtra("dialog_data");
        if (dialogData == null) {
            finish();
            return;
        }
        setTitle(dialogData.getName());
        if (dialogData.getSubject() != null) {
            addText(dialogData.getSubject());
        }
        if (dialogData.getDescription() != null) {
            addText(dialogData.getDescription());
        }
        if (dialogData.getMembers() != null) {
            StringBuilder names = new StringBuilder();
            for (DialogMemberData member : dialogData.getMembers()) {
                if (names.length() > 0) {
                    names.append("、");
                }
                names.append(member.getName());
            }
            addText(names);
        }
        setResult(RESULT_OK);
    }
}
