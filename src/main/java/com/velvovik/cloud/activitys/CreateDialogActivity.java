package com.velvovik.cloud.activitys;

import android.os.Bundle;
import android.view.View;

import com.velvovik.cloud.R;

/**
 * Start of a new message dialog in an enterprise ("ent_id"). The API has no call that creates a
 * dialog, so the screen only says so and closes.
 */
public class CreateDialogActivity extends FormActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.create_dialog));
        addText(getString(R.string.create_dialog));
        addButton(getString(R.string.ok), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
