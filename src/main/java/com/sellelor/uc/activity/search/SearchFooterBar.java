package com.sellelor.uc.activity.search;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Footer of a search list, in one of three states: loading (a spinner), "load more" (a text to
 * tap), or the prompt to search the server for the typed keyword.
 */
public class SearchFooterBar extends LinearLayout {
    private final ProgressBar loadingView;
    private final TextView clickMoreView;
    private final TextView promptView;
    private CharSequence promptKeyword = "";

    public SearchFooterBar(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        int padding = dp(12);
        setPadding(padding, padding, padding, padding);

        loadingView = new ProgressBar(context);
        LayoutParams spinnerParams = new LayoutParams(dp(24), dp(24));
        addView(loadingView, spinnerParams);

        clickMoreView = new TextView(context);
        clickMoreView.setGravity(Gravity.CENTER);
        addView(clickMoreView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        promptView = new TextView(context);
        promptView.setGravity(Gravity.CENTER);
        addView(promptView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        showPromptBar();
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public void showLoadingBar() {
        loadingView.setVisibility(View.VISIBLE);
        clickMoreView.setVisibility(View.GONE);
        promptView.setVisibility(View.GONE);
    }

    public void showClickMoreBar() {
        loadingView.setVisibility(View.GONE);
        clickMoreView.setVisibility(View.VISIBLE);
        promptView.setVisibility(View.GONE);
    }

    public void showPromptBar() {
        loadingView.setVisibility(View.GONE);
        clickMoreView.setVisibility(View.GONE);
        promptView.setVisibility(View.VISIBLE);
    }

    public void setClickMoreText(CharSequence text) {
        clickMoreView.setText(text);
    }

    /** The keyword the prompt offers to search for. */
    public void setPromptKeywordText(CharSequence keyword) {
        promptKeyword = keyword == null ? "" : keyword;
        promptView.setText(promptKeyword);
    }

    public CharSequence getPromptKeywordText() {
        return promptKeyword;
    }
}
