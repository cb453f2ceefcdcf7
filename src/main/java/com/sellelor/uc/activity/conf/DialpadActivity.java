/*
 * Collects a phone number from an on-screen digit keypad spread over country, area code, number
 * and extension fields, and returns the assembled dial string to the activity that started it. The
 * system soft keyboard is suppressed, so digits arrive only through the keypad buttons. Each
 * button inserts at the cursor of the field that last gained focus, which onFocusChange records in
 * focusedEdit. Tapping the country row opens a picker with request code 3, and onActivityResult
 * writes the chosen code into the country label. On call, buildDialNumber joins the fields into
 * the result, and each field's text is prepended to a comma-separated history in shared
 * preferences; on the next launch, restoreHistory turns that history into the fields' autocomplete
 * suggestions.
 */
package com.sellelor.uc.activity.conf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellelor.uc.R;
import com.sellelor.uc.activity.BaseActivity;
import com.sellelor.uc.activity.login.CountryCodeSelectActivity;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.DialogHelper;
import com.sellelor.uc.biz.settings.CountryCode;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class DialpadActivity extends BaseActivity implements TextWatcher, View.OnClickListener, View.OnFocusChangeListener, View.OnLongClickListener
{
    public static final String TAG = "DialpadActivity";

    public ImageView backButton;

    public TextView titleView;

    public RelativeLayout countryLayout;

    public TextView countryView;

    public AutoCompleteTextView areaCodeEdit;

    public AutoCompleteTextView phoneNumberEdit;

    public AutoCompleteTextView extensionEdit;

    /**
     * Preference file "historyNum" holds one comma-separated history string per field key;
     * saveHistory writes it and restoreHistory reads it.
     */
    public SharedPreferences historyPrefs;

    /**
     * A single editor is kept for the activity's life, and saveHistory commits through it after
     * each put.
     */
    public SharedPreferences.Editor historyEditor;

    public Button zeroButton;
    public Button oneButton;
    public Button twoButton;
    public Button threeButton;
    public Button fourButton;
    public Button fiveButton;
    public Button sixButton;
    public Button sevenButton;
    public Button eightButton;
    public Button nineButton;

    public Button callButton;

    public Button delButton;

    public boolean pendingFlag = false;

    // 当前焦点的输入框
    public AutoCompleteTextView focusedEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.conf_meeting_dialpad);

        // initViews must run first, because initHistory attaches adapters to the edit fields and
        // bindClickListeners registers on the buttons, and both use the views it looks up.
        initViews();
        initHistory();

        bindClickListeners();
    }

    private void bindClickListeners()
    {
        backButton.setOnClickListener(this);

        oneButton.setOnClickListener(this);
        twoButton.setOnClickListener(this);
        threeButton.setOnClickListener(this);
        fourButton.setOnClickListener(this);
        fiveButton.setOnClickListener(this);
        sixButton.setOnClickListener(this);
        sevenButton.setOnClickListener(this);
        eightButton.setOnClickListener(this);
        nineButton.setOnClickListener(this);
        zeroButton.setOnClickListener(this);

        callButton.setOnClickListener(this);

        delButton.setOnClickListener(this);

        countryLayout.setOnClickListener(this);

        // Focus listeners keep focusedEdit pointing at the field the keypad writes into.
        areaCodeEdit.setOnFocusChangeListener(this);
        phoneNumberEdit.setOnFocusChangeListener(this);
        extensionEdit.setOnFocusChangeListener(this);

        // Text watchers send every edit in any of the three fields to the length checks in
        // onTextChanged.
        areaCodeEdit.addTextChangedListener(this);
        phoneNumberEdit.addTextChangedListener(this);
        extensionEdit.addTextChangedListener(this);
    }

    private void initViews()
    {
        backButton = (ImageView) findViewById(R.id.common_back_btn);
        backButton.setVisibility(View.VISIBLE);

        titleView = (TextView) findViewById(R.id.common_title_tv);
        titleView.setText(getString(R.string.conf_room_call_new_number));

        countryLayout = (RelativeLayout) findViewById(R.id.conf_meetng_dialpad_country_layout);
        countryView = (TextView) countryLayout.findViewById(R.id.conf_meeting_dialpad_country_tv);
        areaCodeEdit = (AutoCompleteTextView) findViewById(R.id.conf_meeting_dialpad_areacode_et);
        phoneNumberEdit = (AutoCompleteTextView) findViewById(R.id.conf_meeting_dialpad_phoneNumber_et);
        extensionEdit = (AutoCompleteTextView) findViewById(R.id.conf_meeting_dialpad_extension_et);

        // The keyboard is suppressed on each field before focus is requested below, so focusing
        // the number field does not raise it.
        hideSoftInputMethod((EditText) areaCodeEdit);
        hideSoftInputMethod((EditText) phoneNumberEdit);
        hideSoftInputMethod((EditText) extensionEdit);

        phoneNumberEdit.setFocusable(true);
        phoneNumberEdit.setFocusableInTouchMode(true);
        phoneNumberEdit.requestFocus();
        phoneNumberEdit.requestFocusFromTouch();
        // Set directly because the focus listener is not registered yet when requestFocus runs;
        // without this, focusedEdit would be null on the first click and onClick would fail
        // reading it.
        focusedEdit = phoneNumberEdit;

        oneButton = (Button) findViewById(R.id.conf_meeting_dialpad_one);
        twoButton = (Button) findViewById(R.id.conf_meeting_dialpad_two);
        threeButton = (Button) findViewById(R.id.conf_meeting_dialpad_three);
        fourButton = (Button) findViewById(R.id.conf_meeting_dialpad_four);
        fiveButton = (Button) findViewById(R.id.conf_meeting_dialpad_five);
        sixButton = (Button) findViewById(R.id.conf_meeting_dialpad_six);
        sevenButton = (Button) findViewById(R.id.conf_meeting_dialpad_seven);
        eightButton = (Button) findViewById(R.id.conf_meeting_dialpad_eight);
        nineButton = (Button) findViewById(R.id.conf_meeting_dialpad_nine);
        zeroButton = (Button) findViewById(R.id.conf_meeting_dialpad_zero);
        callButton = (Button) findViewById(R.id.conf_meeting_dialpad_call);
        delButton = (Button) findViewById(R.id.conf_meeting_dialpad_del);
    }

    private void initHistory()
    {
        historyPrefs = getSharedPreferences("historyNum", MODE_PRIVATE);
        historyEditor = historyPrefs.edit();

        // These keys must match the ones saveHistory uses in onClick, or saved entries never reach
        // the autocomplete lists.
        restoreHistory(areaCodeEdit, "AreacodeKey");
        restoreHistory(phoneNumberEdit, "PhoneNumberKey");
        restoreHistory(extensionEdit, "ExtensionKey");
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    protected void onDestroy()
    {
        LogUtil.debug(TAG, "onDestroy");
        super.onDestroy();
    }

    @Override
    public void onClick(View v)
    {
        int id = v.getId();

        // Read before the switch on every click, including back and country; digits are inserted
        // at the cursor rather than appended, so moving the cursor into the middle of a number
        // puts new digits there.
        Editable editable = focusedEdit.getText();
        int selectionStart = focusedEdit.getSelectionStart();

        switch (id)
        {
            case R.id.common_back_btn:
                this.onBackPressed();
                break;

            case R.id.conf_meeting_dialpad_zero:
                editable.insert(selectionStart, "0");
                break;

            case R.id.conf_meeting_dialpad_one:
                editable.insert(selectionStart, "1");
                break;

            case R.id.conf_meeting_dialpad_two:
                editable.insert(selectionStart, "2");
                break;

            case R.id.conf_meeting_dialpad_three:
                editable.insert(selectionStart, "3");
                break;

            case R.id.conf_meeting_dialpad_four:
                editable.insert(selectionStart, "4");
                break;

            case R.id.conf_meeting_dialpad_five:
                editable.insert(selectionStart, "5");
                break;

            case R.id.conf_meeting_dialpad_six:
                editable.insert(selectionStart, "6");
                break;

            case R.id.conf_meeting_dialpad_seven:
                editable.insert(selectionStart, "7");
                break;

            case R.id.conf_meeting_dialpad_eight:
                editable.insert(selectionStart, "8");
                break;

            case R.id.conf_meeting_dialpad_nine:
                editable.insert(selectionStart, "9");
                break;

            case R.id.conf_meeting_dialpad_call:
                // Only the main number is required; area code and extension may be left empty.
                if (TextUtils.isEmpty(phoneNumberEdit.getText().toString()))
                {
                    String tip = getString(R.string.inputphone);
                    DialogHelper.showToastWithContext(tip, this, false);
                }
                else
                {
                    String dialNumber = buildDialNumber(false);

                    Intent intent = new Intent();
                    intent.putExtra("extra_dialpad_number", dialNumber);
                    // The dial string goes back to the caller under the key extra_dialpad_number
                    // with RESULT_OK.
                    setResult(RESULT_OK, intent);

                    // History is saved only when a call is placed, just before finishing, so
                    // numbers typed and then abandoned with back are not remembered.
                    saveHistory(areaCodeEdit, "AreacodeKey");
                    saveHistory(phoneNumberEdit, "PhoneNumberKey");
                    saveHistory(extensionEdit, "ExtensionKey");
                    finish();
                }

                break;

            case R.id.conf_meeting_dialpad_del:
                if (editable != null && editable.length() > 0)
                {
                    // Deletes the character before the cursor, like a backspace; with the cursor
                    // at position 0 nothing is removed, even if text follows it.
                    if (selectionStart > 0)
                    {
                        editable.delete(selectionStart - 1, selectionStart);
                    }
                }
                break;

            case R.id.conf_meetng_dialpad_country_layout:
                openCountryCodeSelect();
                break;

            default:
                break;
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus)
    {
        LogUtil.debug(TAG, "onFocusChange->v.id = %d, hasFocus = %b", v.getId(), hasFocus);

        // Losing focus is ignored, so the keypad keeps writing into the last of the three fields
        // that held focus, even after focus moves to another view.
        if (hasFocus)
        {
            switch (v.getId())
            {
                case R.id.conf_meeting_dialpad_areacode_et:
                    focusedEdit = areaCodeEdit;
                    break;
                case R.id.conf_meeting_dialpad_phoneNumber_et:
                    focusedEdit = phoneNumberEdit;
                    break;
                case R.id.conf_meeting_dialpad_extension_et:
                    focusedEdit = extensionEdit;
                    break;
                default:
                    break;
            }
        }

    }

    @Override
    public boolean onLongClick(View v)
    {
        return false;
    }

    private void openCountryCodeSelect()
    {
        // Request code 3 must match the check in onActivityResult.
        int requestCode = 3;
        Intent intent = new Intent(this, CountryCodeSelectActivity.class);
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resutltCode, Intent data)
    {
        super.onActivityResult(requestCode, resutltCode, data);

        // A cancelled pick, or a result for another request code, leaves the country label
        // unchanged.
        if (requestCode == 3 && resutltCode == RESULT_OK)
        {
            if (data != null)
            {
                // The picker returns a serializable CountryCode under extra_country_code; only its
                // phoneCode is shown, and buildDialNumber later puts that text at the front of the
                // dial string.
                CountryCode countryCode = (CountryCode) data.getSerializableExtra("extra_country_code");

                if (countryCode == null)
                {
                    LogUtil.e(TAG, "no country return");
                }
                else
                {
                    LogUtil.debug(TAG, "return counrty code:" + countryCode.phoneCode);
                    countryView.setText(countryCode.phoneCode);
                }
            }
        }
    }

    /**
     * Concatenates the country label text, the area code with its leading zeros stripped, the main
     * number, and the extension with a hyphen before it, using no other separators. For example,
     * country "+86", area "0755", number "12345678" and extension "12" give "+8675512345678-12".
     * If the extension is empty, the result ends with the number.
     */
    private String buildDialNumber(boolean customAreaCodePrefix)
    {
        String country = countryView.getText().toString();
        String areaCode = areaCodeEdit.getText().toString();
        String phoneNumber = phoneNumberEdit.getText().toString();
        String extension = extensionEdit.getText().toString();

        StringBuilder builder = new StringBuilder();

        builder.append(country);

        if (areaCode != "")
        {
            // 去掉区号前导的 0
            areaCode = areaCode.replaceAll("^(0+)", "");
            // An area code made only of zeros, such as "000", is stripped to nothing and appends
            // nothing.
            builder.append(areaCode);
        }

        if (extension != null && !extension.equals(""))
        {
            // The hyphen is added only when an extension was typed, so an empty extension appends
            // nothing.
            extension = "-" + extension;
        }

        builder.append(phoneNumber).append(extension);

        return builder.toString();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
        String tip;
        // Checks all four fields on every text change, not just the one edited, and shows at most
        // one toast. That toast is for the first field in this order that is over its limit:
        // country above 5 characters, area code above 5, number above 16, extension above 10. Text
        // is not truncated, so an over-long field keeps producing its toast on every later edit in
        // any watched field.
        if (countryView.getText().toString().length() > 5)
        {
            tip = getString(R.string.mcountrycodetextmaxlenth);
            DialogHelper.showToastWithContext(tip, this, false);
        }
        else if (areaCodeEdit.getText().toString().length() > 5)
        {
            tip = getString(R.string.mareacodetextmaxlenth);
            DialogHelper.showToastWithContext(tip, this, false);
        }
        else if (phoneNumberEdit.getText().toString().length() > 16)
        {
            tip = getString(R.string.mphonenumbertextmaxlenth);
            DialogHelper.showToastWithContext(tip, this, false);
        }
        else if (extensionEdit.getText().toString().length() > 10)
        {
            tip = getString(R.string.mextensiontextmaxlenth);
            DialogHelper.showToastWithContext(tip, this, true);
        }
    }

    @Override
    public void hideSoftInputMethod(EditText ed)
    {
        // On API 10 and below the field gets input type NULL. On newer versions the window is told
        // to keep the keyboard hidden and setShowSoftInputOnFocus(false) is called on the field.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1)
        {
            ed.setInputType(InputType.TYPE_NULL);
        }
        else
        {
            this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            try
            {
                Class<EditText> cls = EditText.class;
                Method setShowSoftInputOnFocus;
                // Looked up by name through reflection; if the method is missing or the call
                // fails, the exception is printed and only the window-level hiding applies.
                setShowSoftInputOnFocus = cls.getMethod("setShowSoftInputOnFocus", boolean.class);
                setShowSoftInputOnFocus.setAccessible(true);
                setShowSoftInputOnFocus.invoke(ed, false);
            }
            catch (NoSuchMethodException e)
            {
                e.printStackTrace();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Prepends the field's current text and a comma to the stored string, so the newest entries
     * come first. For example, stored "123," plus new text "456" becomes "456,123,". An empty
     * field leaves the stored value as it was, and repeated entries are stored again and removed
     * only when restoring.
     */
    public void saveHistory(AutoCompleteTextView editText, String key)
    {
        StringBuilder sb = new StringBuilder();

        if (!TextUtils.isEmpty(String.valueOf(editText.getText())))
        {
            sb.append(String.valueOf(editText.getText()));
            sb.append(",");
        }

        String events = historyPrefs.getString(key, "");

        if (!TextUtils.isEmpty(events))
        {
            sb.append(events);
        }
        historyEditor.putString(key, sb.toString());
        historyEditor.commit();
    }

    private void restoreHistory(AutoCompleteTextView editText, String key)
    {
        // Opens the same "historyNum" file that initHistory holds in historyPrefs.
        SharedPreferences preferences = getSharedPreferences("historyNum", MODE_PRIVATE);
        // split drops trailing empty strings, so the trailing comma left by saveHistory adds no
        // blank entry; the empty default splits into a single empty-string element.
        String history[] = preferences.getString(key, "").split(",");
        List<String> hr = new ArrayList<String>();
        for (int i = 0; i < history.length; i++)
        {
            // Keeps the first occurrence of each entry, so suggestions stay ordered newest first
            // without repeats.
            if (!hr.contains(history[i]))
            {
                hr.add(history[i]);
            }
        }
        String[] result = hr.toArray(new String[hr.size()]);

        // Rows use the conf_auto_complete_list_show layout, and the AutoCompleteTextView filters
        // these entries against the text typed into the field.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.conf_auto_complete_list_show, result);
        editText.setAdapter(adapter);
    }

    /**
     * Required by TextWatcher; all the length checking happens in onTextChanged.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {

    }

    @Override
    public void afterTextChanged(Editable s)
    {

    }
}
