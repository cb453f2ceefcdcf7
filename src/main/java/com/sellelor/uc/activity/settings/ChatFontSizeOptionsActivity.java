/*
 * Lets the user pick a large, middle or small chat text size and returns the choice to the caller.
 * The current size arrives as display text in an extra, is matched against the size label strings
 * to preselect a row, and row taps update selectedSize and selectedFontRes. Only the complete
 * button saves: it writes the dimension to Constants.FONT_SIZE, stores the size value through the
 * settings manager and returns it as a result.
 */
package com.sellelor.uc.activity.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellelor.uc.R;
import com.sellelor.uc.activity.BaseActivity;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.common.Constants;
import com.sellelor.uc.base.log.LogUtil;

public class ChatFontSizeOptionsActivity extends BaseActivity implements View.OnClickListener {
    TextView titleView;
    ImageView backButton;
    ImageView oneImage;
    ImageView twoImage;
    ImageView threeImage;
    Button completeButton;
    RelativeLayout bigLayout;
    RelativeLayout middleLayout;
    RelativeLayout smallLayout;
    /**
     * Value from the font_size_index array for the chosen row: index 0 for large, 1 for middle and
     * 2 for small; this is what gets stored and returned.
     */
    int selectedSize;
    /**
     * Dimension resource for the chosen size, applied to Constants.FONT_SIZE only in
     * saveAndFinish.
     */
    private int selectedFontRes;
    private int[] fontSizes;
    Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_chatsetting_fongsize);
        this.context = this;
        this.fontSizes = context.getResources().getIntArray(R.array.font_size_index);
        initViews();
        applyCurrentSize();
        // Read after applyCurrentSize has set Constants.FONT_SIZE, so pressing complete without
        // tapping a row saves the preselected size.
        selectedFontRes = Constants.FONT_SIZE;
    }

    private void applyCurrentSize() {
        Bundle extras = getIntent().getExtras();
        // The extra holds the caller's current size label; matching is by display text, so any
        // text equal to neither the large nor the middle label is treated as small.
        String fontType = extras.getString(ChatOptionsActivity.class.getSimpleName());
        if (getString(R.string.setting_chatsetting_fontsize_big).equals(fontType)) {
            selectOption(oneImage, twoImage, threeImage);
            selectedSize = fontSizes[0];
            Constants.FONT_SIZE = R.dimen.ChatLargeTextSize;
        } else if (getString(R.string.setting_chatsetting_fontsize_middle).equals(fontType)) {
            selectOption(twoImage, oneImage, threeImage);
            selectedSize = fontSizes[1];
            Constants.FONT_SIZE = R.dimen.ChatMiddleTextSize;
        } else {
            selectOption(threeImage, oneImage, twoImage);
            selectedSize = fontSizes[2];
            Constants.FONT_SIZE = R.dimen.ChatSmallTextSize;
        }
    }

    private void initViews() {
        bigLayout = (RelativeLayout) findViewById(R.id.big);
        middleLayout = (RelativeLayout) findViewById(R.id.middle);
        smallLayout = (RelativeLayout) findViewById(R.id.small);

        titleView = (TextView) findViewById(R.id.common_title_tv);
        backButton = (ImageView) findViewById(R.id.common_back_btn);
        oneImage = (ImageView) findViewById(R.id.common_right_imgone);
        twoImage = (ImageView) findViewById(R.id.common_right_imgtwo);
        threeImage = (ImageView) findViewById(R.id.common_right_imgthree);

        titleView.setText(R.string.setting_chatsetting_font);
        backButton.setVisibility(View.VISIBLE);

        completeButton = (Button) findViewById(R.id.common_complete_btn);
        completeButton.setVisibility(View.VISIBLE);

        backButton.setOnClickListener(this);
        bigLayout.setOnClickListener(this);
        middleLayout.setOnClickListener(this);
        smallLayout.setOnClickListener(this);
        completeButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.common_back_btn:
                ChatFontSizeOptionsActivity.this.onBackPressed();
                break;
            case R.id.big:
                selectOption(oneImage, twoImage, threeImage);
                selectedSize = fontSizes[0];
                // The global chat text size changes only when saveAndFinish applies, persists and
                // returns the selected value.
                selectedFontRes = R.dimen.ChatLargeTextSize;
                LogUtil.debug("ChatFontSizeOptionsActivity", "--->size=%s", selectedFontRes);
                break;

            case R.id.middle:
                selectOption(twoImage, oneImage, threeImage);
                selectedSize = fontSizes[1];
                selectedFontRes = R.dimen.ChatMiddleTextSize;
                LogUtil.debug("ChatFontSizeOptionsActivity", "--->size=%s", selectedFontRes);
                break;
            case R.id.small:
                selectOption(threeImage, oneImage, twoImage);
                selectedSize = fontSizes[2];
                selectedFontRes = R.dimen.ChatSmallTextSize;
                LogUtil.debug("ChatFontSizeOptionsActivity", "--->size=%s", selectedFontRes);
                break;
            case R.id.common_complete_btn:
                saveAndFinish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        LogUtil.info("ChatFontSizeOptionsActivity", "onDestroy");
        fontSizes = null;
        context = null;
        super.onDestroy();
    }

    /**
     * The first view gets the check mark and becomes visible while the other two are hidden, so
     * exactly one row shows as selected.
     */
    private void selectOption(ImageView imageViewOne, ImageView imageViewTwo, ImageView imageViewThree) {
        imageViewOne.setImageResource(R.drawable.check_item_selected);
        imageViewOne.setVisibility(View.VISIBLE);
        imageViewTwo.setVisibility(View.GONE);
        imageViewThree.setVisibility(View.GONE);
    }

    public void saveAndFinish() {
        Constants.FONT_SIZE = selectedFontRes;
        // The stored size and the returned chat_fontsize extra are the same value, which
        // ChatOptionsActivity reads as 0 large, 1 middle and anything else small.
        AppFactory.getSettingsManager().setChatFontSize(selectedSize);
        Intent intent = new Intent();
        intent.putExtra("chat_fontsize", selectedSize);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    protected void setStatusBarBg(Activity activity) {

    }
}
