package com.velvovik.cloud.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.velvovik.cloud.data.EntRoleData;

import java.util.ArrayList;

/**
 * Picks one of the roles ("role_datas"); returns its index as "role_selected_item".
 */
public class RoleSelectedActivity extends FormActivity {

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ArrayList<EntRoleData> roles = (ArrayList<EntRoleData>) getIntent().getSerializableExtra("role_datas");
        if (roles == null) {
            finish();
            return;
        }
        for (int i = 0; i < roles.size(); i++) {
            final int index = i;
            EntRoleData role = roles.get(i);
            addButton(role.getName(), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setResult(RESULT_OK, new Intent().putExtra("role_selected_item", index));
                    finish();
                }
            });
            addText(role.getDescription());
        }
    }
}
