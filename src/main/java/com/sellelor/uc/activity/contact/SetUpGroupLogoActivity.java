/*
 * Screen for choosing one of three levels for a group logo and returning the choice to the caller.
 * It reads the starting value from the "extra_logo" intent extra. Tapping a row shows only that
 * row's check mark and sets the value to 1, 2 or 3. The on-screen back button puts the value back
 * under the same key with RESULT_OK and then leaves the screen.
 */
package com.sellelor.uc.activity.contact;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellelor.uc.R;
import com.sellelor.uc.activity.BaseActivity;
import com.sellelor.uc.base.log.LogUtil;

public class SetUpGroupLogoActivity extends BaseActivity implements View.OnClickListener {
    public static final String TAG = "SetUpGroupLogoActivity";

    public Context instance;
    private ImageView backBtn;
    private TextView titleTV;
    private RelativeLayout normalRL;
    private RelativeLayout importantRL;
    private RelativeLayout emergencyRL;
    private ImageView normalCheck;
    private ImageView importantCheck;
    private ImageView emergencyCheck;
    private ImageView logoIV;

    /**
     * Starts as the caller's extra, or 0 when absent, and becomes 1 (normal), 2 (important) or 3
     * (emergency) on a row tap. If no row is tapped, it is returned unchanged.
     */
    private int logoSign;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.d(TAG, "onCreate");
        setContentView(R.layout.set_up_group_logo);

        instance = this;
        initView();
        initData();
        // processExtraData only sets logoSign; no check mark is set from it here, so none is shown
        // by this code until a row is tapped.
        processExtraData();
    }

    private void initView() {
        backBtn = (ImageView) this.findViewById(R.id.common_back_btn);
        titleTV = (TextView) this.findViewById(R.id.common_title_tv);
        normalRL = (RelativeLayout) this.findViewById(R.id.normal_level);
        importantRL = (RelativeLayout) this.findViewById(R.id.important_level);
        emergencyRL = (RelativeLayout) this.findViewById(R.id.emergency_level);
        normalCheck = (ImageView) this.findViewById(R.id.normal_check);
        importantCheck = (ImageView) this.findViewById(R.id.important_check);
        emergencyCheck = (ImageView) this.findViewById(R.id.emergency_check);
        logoIV = (ImageView) this.findViewById(R.id.logo_iv);

        backBtn.setVisibility(View.VISIBLE);
        titleTV.setText(R.string.project_team_setup_logo);

        backBtn.setOnClickListener(this);
        normalRL.setOnClickListener(this);
        importantRL.setOnClickListener(this);
        emergencyRL.setOnClickListener(this);
    }

    private void initData() {

    }

    private void processExtraData() {
        logoSign = getIntent().getIntExtra("extra_logo", 0);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        switch (viewId) {

            case R.id.common_back_btn:
                setActivityResult();
                break;

            case R.id.normal_level:
                checkItem(normalCheck);
                logoSign = 1;
                break;

            case R.id.important_level:
                checkItem(importantCheck);
                logoSign = 2;
                break;

            case R.id.emergency_level:
                checkItem(emergencyCheck);
                logoSign = 3;
                break;
        }
    }

    /**
     * Sets the result before calling onBackPressed, which under default Activity behaviour
     * finishes the screen. A result set after finishing would not reach the caller.
     */
    private void setActivityResult() {
        Intent i = new Intent();
        i.putExtra("extra_logo", logoSign);
        setResult(RESULT_OK, i);
        onBackPressed();
    }

    /**
     * Hides all three marks first, so only the given one stays visible and the marks never show
     * two choices at once.
     */
    private void checkItem(ImageView checkIV) {
        normalCheck.setVisibility(View.GONE);
        importantCheck.setVisibility(View.GONE);
        emergencyCheck.setVisibility(View.GONE);
        checkIV.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        LogUtil.i(TAG, "onDestroy");
        // Clears the self-reference held in the public instance field.
        instance = null;
        super.onDestroy();
    }

}
