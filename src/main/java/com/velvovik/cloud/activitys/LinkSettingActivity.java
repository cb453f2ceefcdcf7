/*
 * Collects the settings for a shared link to a file (permissions, an optional password and an
 * expiry), requests the link through CloudApi and handles the asynchronous answer. onCreate reads
 * the file, mount and action from the intent. releaseThumbnailLoaders then computes defaults:
 * expiry at 23:59 seven days ahead, password mode "0", and permission flags from
 * PropertyData.checkPermission. Only after that does isMultiSelect wire the views, since it reads
 * those flags. Row clicks open list, password and date-time dialogs that update passwordMode,
 * password, expireTime and extraParam, while the picker callbacks keep datePart and timePart
 * current. The share menu item sends these values, and onResult copies or reports the returned
 * link.
 */
package com.velvovik.cloud.activitys;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.velvovik.cloud.R;
import com.velvovik.cloud.account.CloudApi;
import com.velvovik.cloud.data.FileData;
import com.velvovik.cloud.data.PropertyData;
import com.velvovik.cloud.data.ShareLinkData;
import com.velvovik.cloud.net.MountDataBaseManager;
import com.velvovik.cloud.views.SwitchButton;
import com.velvovik.library.HttpEngine;
import com.velvovik.library.activitys.BaseActivity;
import com.velvovik.library.dialog.AlertDialogBuilder;
import com.velvovik.library.util.AppInfo2;
import com.velvovik.library.util.DialogUtils2;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Pattern;

public class LinkSettingActivity extends BaseActivity implements View.OnClickListener, DatePicker.OnDateChangedListener, TimePicker.OnTimeChangedListener, HttpEngine.ResultCallback {

    private int shareAction;
    private String shareTitle;
    private FileData fileData;
    private int orgId = 0;
    private int mountId;
    private PropertyData mountProperty;
    private String mountName = "";
    private TextView permissionsHint;
    private TextView passwordHint;
    private TextView expirationHint;
    private RelativeLayout passwordLayout;
    private RelativeLayout expirationLayout;
    /**
     * "0" while the no-password option is chosen; the password option sets it to an empty string,
     * which together with an empty password blocks sharing in onOptionsItemSelected.
     */
    private String passwordMode;
    private String password;
    private String extraParam;
    private Calendar calendar;
    private DatePicker datePicker;
    private TimePicker timePicker;
    /**
     * Date and time pieces that the expiration dialog joins into dateTime for dateFormat to parse;
     * onDateChanged and onTimeChanged overwrite them.
     */
    private String datePart;
    private String timePart;
    private String dateTime;
    private SimpleDateFormat dateFormat;
    /**
     * Expiry sent with the share request, as a string of Unix seconds, or "-1" for the first time
     * option.
     */
    private String expireTime;
    private View dialogPositiveButton;
    private TextView timeSettingHint;
    private RelativeLayout timeSettingLayout;
    private SwitchButton previewSwitch;
    private SwitchButton downloadSwitch;
    private SwitchButton uploadSwitch;
    private RelativeLayout uploadPermissionLayout;
    private AsyncTask shareTask;
    private boolean uploadEnabled;
    private boolean previewEnabled;
    private boolean downloadEnabled;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_link_setting);
        Intent intent = getIntent();
        shareAction = intent.getIntExtra("shareAction", 0);
        shareTitle = intent.getStringExtra("shareTitle");

        fileData = intent.getParcelableExtra("filedata");
        orgId = intent.getIntExtra("org_id", 0);
        mountId = intent.getIntExtra("", 0);
        mountProperty = intent.getParcelableExtra("mount_property_data");

        // The mount name is looked up only for a positive mount id.
        if (mountId > 0) {
            mountName = MountDataBaseManager.getInstance().getMount(mountId).getLibraryName();
        }
        // Must run before isMultiSelect: it creates dateFormat and computes the permission flags
        // that isMultiSelect copies into the switches.
        releaseThumbnailLoaders();
        isMultiSelect();
    }

    public void isMultiSelect(){
        permissionsHint = (TextView) findViewById(R.id.tv_link_permissions_hint);
        passwordHint = (TextView) findViewById(R.id.tv_link_password_hint);
        expirationHint = (TextView) findViewById(R.id.tv_link_expiration_time_hint);
        passwordLayout = (RelativeLayout) findViewById(R.id.rl_link_password);
        expirationLayout = (RelativeLayout) findViewById(R.id.rl_link_expiration_time);
        timeSettingLayout = (RelativeLayout) findViewById(R.id.rl_link_time_setting);
        timeSettingHint = (TextView) findViewById(R.id.tv_link_time_setting_hint);
        uploadPermissionLayout = (RelativeLayout) findViewById(R.id.rl_link_upload_permission);

        setTitle(shareTitle);
        timeSettingHint.setText(R.string.link_time_setting_hint);

        permissionsHint.setText(R.string.link_permissions_hint);
        passwordLayout.setVisibility(View.GONE);
        // The upload permission row is shown only when getDir() returns 1.
        if (fileData.getDir() == 1) {
            uploadPermissionLayout.setVisibility(View.VISIBLE);
        } else {
            uploadPermissionLayout.setVisibility(View.GONE);
        }
        previewSwitch = (SwitchButton) findViewById(R.id.btn_link_preview_permission);
        downloadSwitch = (SwitchButton) findViewById(R.id.btn_link_download_permission);
        previewSwitch.setChecked(previewEnabled);
        downloadSwitch.setChecked(downloadEnabled);
        // The download switch can only be changed when its flag allows it. When it does, preview
        // is locked, matching the download listener, which keeps preview locked while download is
        // on.
        downloadSwitch.setEnabled(downloadEnabled);
        if (downloadEnabled) {
            previewSwitch.setEnabled(false);
        }
        previewSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Turning this switch off is undone by ensureAnyPermission if that would leave no
                // permission switch on.
                if (!isChecked) {
                    ensureAnyPermission(buttonView);
                }
            }
        });
        downloadSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Turning download on forces preview on and locks it; turning download off unlocks
                // preview without changing its state.
                if (!isChecked) {
                    previewSwitch.setEnabled(true);
                } else {
                    previewSwitch.setEnabled(false);
                    previewSwitch.setChecked(true);
                }
            }
        });
        uploadSwitch = (SwitchButton) findViewById(R.id.btn_link_upload_permission);
        // Upload always starts unchecked; uploadEnabled only decides whether it can be switched
        // on.
        uploadSwitch.setChecked(false);
        uploadSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!isChecked) {
                    ensureAnyPermission(buttonView);
                }
            }
        });
        uploadSwitch.setEnabled(uploadEnabled);

        findViewById(R.id.rl_link_permissions).setOnClickListener(this);
        passwordLayout.setOnClickListener(this);
        expirationLayout.setOnClickListener(this);
        timeSettingLayout.setOnClickListener(this);
    }

    public void releaseThumbnailLoaders() {

        // Shared by every conversion helper below; its minute-precision pattern fixes the shape of
        // all date strings in this class.
        dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");

        calendar = Calendar.getInstance();
        // Calendar months are 0-based, hence the +1; fields are not zero padded, so a MONTH of 2
        // and a DAY_OF_MONTH of 5 give "3/5".
        datePart =
                calendar.get(Calendar.YEAR) + "/" + (calendar.get(Calendar.MONTH) + 1) + "/" + calendar.get(Calendar.DAY_OF_MONTH) + " ";
        timePart = calendar.get(Calendar.HOUR_OF_DAY) + ":" + calendar.get(Calendar.MINUTE);
        dateTime = datePart + timePart;

        // The default expiry is the end of the day seven days from now.
        expireTime = adjustTitlePadding(7);
        passwordMode = "0";
        password = "";
        extraParam = "";
        // These flags are read by isMultiSelect to set and lock the switches, so this method has
        // to run first.
        uploadEnabled = PropertyData.checkPermission(mountId, fileData.getPropertyData(), mountProperty, 11);
        previewEnabled = PropertyData.checkPermission(mountId, fileData.getPropertyData(), mountProperty, 12);
        downloadEnabled = PropertyData.checkPermission(mountId, fileData.getPropertyData(), mountProperty, 10);
    }

    /**
     * Three characters, preview then download then upload, each "1" when checked; for example
     * preview and download on with upload off gives "110".
     */
    private String buildPermissionCode() {
        return (previewSwitch.isChecked() ? "1" : "0") + (downloadSwitch.isChecked() ? "1" : "0") + (uploadSwitch
                .isChecked() ? "1" : "0");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_link_share, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.btn_menu_share_link:
                // Sharing is refused only when the password option was picked (passwordMode empty)
                // and no password has been confirmed.
                if (passwordMode.isEmpty() && password.isEmpty()) {
                    DialogUtils2.showToast(R.string.link_password_warning_toast);
                } else {
                    DialogUtils2.showProgressDialog(this, getString(R.string.tip_is_getting_link), shareTask);
                    // The result arrives in onResult, which this activity implements as the
                    // HttpEngine callback.
                    shareTask = CloudApi.getInstance().createFileLinkAsync(this, shareAction,
                            fileData, expireTime, buildPermissionCode(), password, passwordMode, extraParam);
                }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_link_permissions:
                final String[] items = getResources().getStringArray(R.array.link_items);
                AlertDialogBuilder.create(this)
                        .setItems(items)
                        .setContentRes(R.string.link_permissions_dialog_title)
                        .setItemCallback(new AlertDialogBuilder.ItemSelectListener() {
                            @Override
                            public void onItemSelected(int position) {
                                // Position 0 clears any password and hides its row. Position 1
                                // shows the row and empties passwordMode, so a password must be
                                // confirmed before sharing.
                                switch (position) {
                                    case 0:
                                        passwordLayout.setVisibility(View.GONE);
                                        permissionsHint.setText(items[position]);
                                        passwordMode = "0";
                                        password = "";
                                        passwordHint.setText(R.string.link_password_hint);
                                        break;
                                    case 1:
                                        passwordLayout.setVisibility(View.VISIBLE);
                                        permissionsHint.setText(items[position]);
                                        passwordMode = "";
                                        break;
                                }

                            }
                        }).build().show();
                break;
            case R.id.rl_link_password:
                showPasswordDialog();
                break;
            case R.id.rl_link_time_setting:
                final String[] timeItems = getResources().getStringArray(R.array.link_failure_time_items);
                AlertDialogBuilder.create(this)
                        .setItems(timeItems)
                        .setContentRes(R.string.link_time_dialog_title)
                        .setItemCallback(new AlertDialogBuilder.ItemSelectListener() {
                            @Override
                            public void onItemSelected(int position) {
                                // Position 0 sends "-1". Positions 1 to 3 set the expiry to 23:59
                                // on the day 2, 7 or 30 days ahead. Position 4 defaults to seven
                                // days and opens the date-time dialog for an exact choice. Every
                                // position resets extraParam.
                                switch (position) {
                                    case 0:
                                        expirationLayout.setVisibility(View.GONE);
                                        timeSettingHint.setText(timeItems[position]);
                                        expireTime = "-1";
                                        extraParam = "";
                                        break;
                                    case 1:
                                        expirationLayout.setVisibility(View.GONE);
                                        timeSettingHint.setText(timeItems[position]);
                                        expireTime = adjustTitlePadding(2);
                                        extraParam = "";
                                        break;
                                    case 2:
                                        expirationLayout.setVisibility(View.GONE);
                                        timeSettingHint.setText(timeItems[position]);
                                        expireTime = adjustTitlePadding(7);
                                        extraParam = "";
                                        break;
                                    case 3:
                                        expirationLayout.setVisibility(View.GONE);
                                        timeSettingHint.setText(timeItems[position]);
                                        expireTime = adjustTitlePadding(30);
                                        extraParam = "";
                                        break;
                                    case 4:
                                        expirationLayout.setVisibility(View.VISIBLE);
                                        timeSettingHint.setText(timeItems[position]);
                                        expirationHint.setText(formatTimestamp(adjustTitlePadding(7)));
                                        expireTime = adjustTitlePadding(7);
                                        extraParam = "";
                                        showExpirationDialog();
                                        break;
                                }
                            }
                        }).build().show();
                break;
            case R.id.rl_link_expiration_time:
                showExpirationDialog();
                break;
        }
    }

    /**
     * Builds a text dialog on the same layout as the size dialog; confirming stores the text in
     * password and shows it in the password row.
     */
    public void showPasswordDialog() {
        View view = getLayoutInflater().inflate(R.layout.alert_dialog_edit_with_check, null);
        final EditText editText = (EditText) view.findViewById(R.id.dialog_edit);
        editText.setHint(getResources().getString(R.string.link_password_dialog_hint));
        editText.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_CLASS_TEXT);
        final TextView checkView = (TextView) view.findViewById(R.id.dialog_check);
        AlertDialogBuilder builder = AlertDialogBuilder.create(this)
                .setTitleText(getResources().getString(R.string.link_password_dialog_title))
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
                password = editText.getText().toString();
                passwordHint.setText(password);
                dialog.dismiss();
            }
        });
        builder.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // Looked up after the dialog is shown, because the action button exists only then.
                dialogPositiveButton = ((MaterialDialog) dialog).getActionButton(DialogAction.POSITIVE);
                dialogPositiveButton.setEnabled(false);
                editText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        String regex = "";
                        boolean charIsNull = Pattern.compile(regex)
                                .matcher(s).matches();
                        // Texts longer than 12 characters show the second tip and keep the confirm
                        // button disabled.
                        boolean isLength = s.length() > 12;
                        if (!charIsNull) {
                            checkView.setVisibility(View.VISIBLE);
                            checkView.setText(R.string.link_password_dialog_tip_one);
                        } else {
                            checkView.setVisibility(View.GONE);

                            if (isLength) {
                                checkView.setVisibility(View.VISIBLE);
                                checkView.setText(R.string.link_password_dialog_tip_two);
                            } else {
                                checkView.setVisibility(View.GONE);
                            }
                        }
                        dialogPositiveButton.setEnabled(!TextUtils.isEmpty(s.toString().trim()) && s.length() > 0 && charIsNull && !isLength);
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });
            }
        });
        builder.build().show();
        AppInfo2.showSoftInput(this, editText);
    }


    /**
     * Opens date and time pickers set to the current moment. Confirming joins datePart and
     * timePart into dateTime. A future moment becomes expireTime in seconds; a past or present one
     * falls back to seven days ahead with a warning toast.
     */
    public void showExpirationDialog() {
        LinearLayout timeLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.dialog_datetime, null);

        datePicker = (DatePicker) timeLayout.findViewById(R.id.datepicker);
        timePicker = (TimePicker) timeLayout.findViewById(R.id.timepicker);
        initPickers(datePicker, timePicker);
        timePicker.setIs24HourView(true);
        // Only the time picker's listener is set here; the date picker gets its listener through
        // init in initPickers.
        timePicker.setOnTimeChangedListener(this);
        AlertDialogBuilder.create(this)
                .setTitleText(getString(R.string.link_calendar_dialog_title))
                .setCustomView(timeLayout)
                .setPositiveListener(new AlertDialogBuilder.ButtonListener() {
                    @Override
                    public void onButtonPressed(DialogInterface dialog) {
                        dateTime = datePart + timePart;
                        // Compares in milliseconds; because dateFormat drops seconds, choosing the
                        // current minute parses to its start and already counts as past.
                        if (Long.valueOf(toTimestampMillis(dateTime)) > System.currentTimeMillis()) {
                            expireTime = toTimestampSeconds(dateTime);
                        } else {
                            expireTime = adjustTitlePadding(7);
                            DialogUtils2.showToast(R.string.link_calendar_dialog_warning_toast);
                        }
                        expirationHint.setText(formatTimestamp(expireTime));
                    }
                })
                .setPositiveText(getString(R.string.link_calendar_dialog_settings))
                .setNegativeListener(null).build().show();
    }

    public void initPickers(DatePicker datePicker, TimePicker timePicker) {
        Calendar calendar = Calendar.getInstance();
        // Passing this registers onDateChanged; both Calendar and DatePicker use 0-based months,
        // so no shift is needed here.
        datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), this);
        timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
    }

    /**
     * Returns the Unix-seconds string for 23:59 on the day num days from now. It formats now plus
     * num days, swaps the time text for "23:59" and parses the result back. For example, num 7 at
     * 10:15 gives 23:59 seven days later. The final factor is a long, so the millisecond step is
     * done in long arithmetic.
     */
    public String adjustTitlePadding(int num) {
        long timeStamp = System.currentTimeMillis();
        timeStamp = timeStamp + num * 24 * 3600 * 1000L;
        Date date = new Date(timeStamp);
        String newDate = dateFormat.format(date);
        String temp = newDate.substring(newDate.indexOf(" ") + 1);
        // temp is used as a regular expression, but the time text holds a colon that the date part
        // never contains, so only the time is replaced.
        newDate = newDate.replaceAll(temp, "23:59");
        return toTimestampSeconds(newDate);


    }

    public String toTimestampSeconds(String str) {
        try {
            // Keeps the first ten digits of the millisecond value, which drops the milliseconds of
            // any 13-digit timestamp; an unparsable string yields "".
            return String.valueOf(dateFormat.parse(str).getTime()).substring(0, 10);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return "";
    }

    public String toTimestampMillis(String str) {
        try {
            return String.valueOf(dateFormat.parse(str).getTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Turns a seconds string back into "yyyy/MM/dd HH:mm"; Long.valueOf throws
     * NumberFormatException on "" or other non-numeric input.
     */
    public String formatTimestamp(String str) {
        long timeStamp = Long.valueOf(str);
        String timeStampString = dateFormat.format(new Date(timeStamp * 1000));
        return timeStampString;
    }


    @Override
    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // monthOfYear is 0-based, so the +1 makes it match the month field that dateFormat parses.
        datePart = year + "/" + (monthOfYear + 1) + "/" + dayOfMonth + " ";
    }

    @Override
    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
        timePart = hourOfDay + ":" + minute;
    }

    @Override
    public void onResult(int identity, Object obj, int errorType) {

        // errorType 1 reports the network as unavailable; for identity 118 the progress dialog is
        // closed first, and no other handling follows.
        if (errorType == 1) {
            if (identity == 118) {
                DialogUtils2.dismissProgressDialog(this);
                DialogUtils2.showToast(R.string.tip_net_is_not_available);
            }
            return;
        }

        // Only responses with identity 118 are handled; a code of 200 is success, and any other
        // code shows the server's error message.
        if (identity == 118) {
            DialogUtils2.dismissProgressDialog(this);
            if (obj != null) {
                ShareLinkData shareLinkData = (ShareLinkData) obj;
                if (shareLinkData.getCode() == 200) {
                    String url = shareLinkData.getLink();
                    // getFileId decides what happens to the link: 3 copies it to the clipboard and
                    // closes this screen, 2 shows a fixed toast text, and other values do nothing.
                    switch (shareLinkData.getFileId()) {
                        case 3:
                            AppInfo2.copyToClipboard(this, url);
                            DialogUtils2.showToast(R.string.tip_link_copyed);
                            finish();
                            break;
                        case 2:
                            DialogUtils2.showToastText("调用蜜蜂动态");
                            break;
                    }

                } else {
                    DialogUtils2.showToastText(shareLinkData.getErrorMsg());
                }

            } else {
                DialogUtils2.showToast(R.string.tip_connect_server_failed);
            }
        }
    }


    /**
     * Keeps at least one permission switch on: if the switch just turned off was the last one on,
     * it is checked again and a warning toast is shown. For example, with download and upload both
     * off, turning preview off re-checks preview. Re-checking fires that switch's listener again
     * with isChecked true.
     */
    private void ensureAnyPermission(CompoundButton buttonView) {
        boolean any = true;

        int id = buttonView.getId();

        if (id == R.id.btn_link_preview_permission) {
            boolean isDownloadChecked = downloadSwitch.isChecked();
            boolean isUploadChecked = uploadSwitch.isChecked();
            any = isDownloadChecked || isUploadChecked;
        } else if (id == R.id.btn_link_download_permission) {
            boolean isPreviewChecked = previewSwitch.isChecked();
            boolean isUploadChecked = uploadSwitch.isChecked();
            any = isPreviewChecked || isUploadChecked;
        } else if (id == R.id.btn_link_upload_permission) {
            boolean isPreviewChecked = previewSwitch.isChecked();
            boolean isDownloadChecked = downloadSwitch.isChecked();
            any = isPreviewChecked || isDownloadChecked;
        }
        if (!any) {
            buttonView.setChecked(true);
            DialogUtils2.showToast(R.string.link_permission_warning_toast);
        }
    }
}
