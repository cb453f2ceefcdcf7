package com.sellelor.uc.activity.contact;

import android.content.Intent;
import android.os.Bundle;

import com.sellelor.uc.activity.BaseActivity;
import com.sellelor.uc.activity.select.SelectContacterActivity;
import com.sellelor.uc.activity.select.SelectFromStartDis;

/**
 * 新建项目组 (the main screen's + menu): opens the member picker; the picked members go on to
 * CompleteSelectActivity, where the team is named and created.
 */
public class CreateProjectTeamActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(this, SelectContacterActivity.class);
        intent.putExtra("extra_select_from", new SelectFromStartDis());
        startActivity(intent);
        finish();
    }
}
