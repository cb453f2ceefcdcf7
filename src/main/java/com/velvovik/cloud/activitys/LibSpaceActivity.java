/*
 * Lets the user pick a size for a new cloud space and returns that choice to the calling activity.
 * The user can take the free option or type a custom number into a dialog. Clicking either row
 * updates both check images and spaceSize; the custom row also opens a numeric dialog whose
 * confirm button is re-validated as the user types. The menu's confirm item is created disabled
 * and is enabled once a choice is made. Pressing it returns spaceSize as the "lib_space" extra
 * with RESULT_OK, or shows a tip dialog instead while spaceSize is 0.
 */
package com.velvovik.cloud.activitys;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.velvovik.cloud.R;
import com.velvovik.library.activitys.BaseActivity;
import com.velvovik.library.dialog.AlertDialogBuilder;
import com.velvovik.library.util.AppInfo2;

import java.util.regex.Pattern;

public class LibSpaceActivity extends BaseActivity implements View.OnClickListener {


    private RelativeLayout freeSpaceLayout;
    private RelativeLayout customSpaceLayout;
    private ImageView freeCheck;
    private ImageView customCheck;
    private View confirmButton;
    private MenuItem nextMenuItem;
    private TextView customSpaceText;
    /**
     * Holds the current choice: -1 after the free row is picked, 0 while the custom row is picked
     * but no value has been confirmed (or "0" was typed), otherwise the confirmed custom number.
     */
    private int spaceSize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lib_size);
        setTitle(R.string.create_cloud_space);
        freeSpaceLayout = (RelativeLayout) findViewById(R.id.rl_cloud_space_free);
        customSpaceLayout = (RelativeLayout) findViewById(R.id.rl_cloud_space_custom);
        freeCheck = (ImageView) findViewById(R.id.free_check);
        customCheck = (ImageView) findViewById(R.id.custom_check);
        customSpaceText = (TextView) findViewById(R.id.tv_cloud_space_custom);
        freeSpaceLayout.setOnClickListener(this);
        customSpaceLayout.setOnClickListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_contact_next, menu);
        // Kept so onClick and the custom dialog can enable it later; onClick dereferences it, so
        // the options menu has to exist before a row is tapped.
        nextMenuItem = menu.findItem(R.id.btn_menu_next);
        nextMenuItem.setTitle(R.string.menu_ok);
        // Starts disabled so no result can be sent before a row has been chosen.
        nextMenuItem.setEnabled(false);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.btn_menu_next:
                // Zero means there is no usable custom size. For example, picking the custom row
                // and then cancelling its dialog leaves spaceSize at 0, so this branch shows the
                // tip dialog rather than returning.
                if (spaceSize == 0){
                    AlertDialogBuilder.create(this)
                            .setTitleText(getString(R.string.tip))
                            .setNegativeRes(R.string.lib_space_dialog_content)
                            .setPositiveListener(null)
                            .build().show();
                }else {
                    Intent mIntent = new Intent();
                    // The caller reads the chosen size from the "lib_space" extra; the free row
                    // sends -1 here.
                    mIntent.putExtra("lib_space",spaceSize);
                    setResult(RESULT_OK,mIntent);
                    finish();
                }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_cloud_space_free:
                freeCheck.setImageResource(R.drawable.checkbox_checked);
                customCheck.setImageResource(R.drawable.checkbox_normal);
                nextMenuItem.setEnabled(true);
                // -1 keeps the free choice apart from 0, which the menu handler rejects.
                spaceSize = -1;
                break;
            case R.id.rl_cloud_space_custom:
                freeCheck.setImageResource(R.drawable.checkbox_normal);
                customCheck.setImageResource(R.drawable.checkbox_checked);
                // Reset to 0 before the dialog opens, so any earlier value is dropped until a new
                // one is confirmed.
                spaceSize = 0;
                isMultiSelect();
        }
    }



    /**
     * Builds and shows the custom size dialog. The confirm button is disabled in onShow, and a
     * TextWatcher enables it only while the text is one to nine digits. Confirming parses the text
     * into spaceSize, shows it in the custom row and enables the menu item.
     */
    private void isMultiSelect(){
        View view = getLayoutInflater().inflate(R.layout.alert_dialog_edit_with_check,null);
        final EditText editText = (EditText) view.findViewById(R.id.dialog_edit);
        editText.setHint(R.string.lib_space_edit_hint);
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        final TextView checkView = (TextView) view.findViewById(R.id.dialog_check);
        AlertDialogBuilder builder = AlertDialogBuilder.create(this)
                .setContentRes(R.string.lib_space_edit_title)
                .setCustomView(view);

        builder.setNegativeListener(new AlertDialogBuilder.ButtonListener() {
            @Override
            public void onButtonPressed(DialogInterface dialog) {
                dialog.dismiss();
            }
        }).setCancelableOutside(false);

        builder.setPositiveListener(new AlertDialogBuilder.ButtonListener() {
            @Override
            public void onButtonPressed(DialogInterface dialog) {
                checkView.setVisibility(View.GONE);
                String lib_space_edit_value = editText.getText().toString();
                // Cannot fail here because the confirm button is only enabled while the text
                // matches the digit pattern; for example "250" gives 250.
                spaceSize = Integer.parseInt(lib_space_edit_value);
                customSpaceText.setText(lib_space_edit_value+"");
                nextMenuItem.setEnabled(true);
                dialog.dismiss();
            }
        });
        builder.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // The action button exists only once the dialog is shown, which is why it is
                // looked up here rather than while building.
                confirmButton = ((MaterialDialog) dialog).getActionButton(DialogAction.POSITIVE);
                confirmButton.setEnabled(false);
                editText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // At most nine digits, so the size always fits the int that parseInt gives.
                        String regex = "^[0-9]{1,9}$";

                        boolean lib_space_edit_value = Pattern.compile(regex)
                                .matcher(s).matches();
                        if(!lib_space_edit_value){
                            checkView.setVisibility(View.VISIBLE);
                            checkView.setText(R.string.lib_space_edit_warn);
                        }else {
                            checkView.setVisibility(View.GONE);
                        }
                        // Enabled only while the text matches the pattern, so an empty or
                        // ten-digit entry such as "1234567890" keeps confirm disabled.
                        confirmButton.setEnabled(!TextUtils.isEmpty(s.toString().trim()) && s.length() > 0 && lib_space_edit_value);
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });
            }
        });

        builder.build().show();
        // Opens the keyboard on the numeric field right after the dialog is shown.
        AppInfo2.showSoftInput(this,editText);
    }
}
