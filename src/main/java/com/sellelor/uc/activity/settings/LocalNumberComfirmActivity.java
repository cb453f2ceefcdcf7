/*
 * Lets the user view and change a stored local phone number and its country code. initViews reads
 * both values from the settings DAO into the country label and a number field limited to 16
 * characters; a missing code falls back to "+86". The country label opens a picker with request
 * 1001, and onActivityResult writes the picked code into countryCode, and into selectedCountry
 * when a CountryCode object comes back; that object is then sent to the picker on the next pick.
 * The complete button runs saveLocalNumber, which compares, validates and writes both values
 * through the settings manager before finishing. Losing focus on the number field checks the
 * number and recolours the field.
 */
package com.sellelor.uc.activity.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sellelor.uc.R;
import com.sellelor.uc.activity.BaseActivity;
import com.sellelor.uc.activity.login.CountryCodeSelectActivity;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.db.SettingsDAO;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.DialogHelper;
import com.sellelor.uc.base.util.ListUtil;
import com.sellelor.uc.base.util.StringUtil2;
import com.sellelor.uc.biz.settings.CountryCode;

import org.apache.commons.lang.StringUtils;

public class LocalNumberComfirmActivity extends BaseActivity implements View.OnClickListener, View.OnFocusChangeListener
{
    public static String TAG = "LocalNumberComfirmActivity";

    SettingsDAO settingsDAO;

    Context context;

    TextView describeView;

    TextView titleView;

    Button completeButton;

    TextView countrySelView;

    EditText localNumView;

    ImageView backButton;

    ImageView deleteButton;

    /**
     * Country code read from settings at start, null when none was stored; saveLocalNumber treats
     * null as "+86" when it decides whether anything changed.
     */
    String savedCountryCode;

    /**
     * Number from loadLocalNumber, "" when none is stored; saveLocalNumber compares the field
     * against it to detect a save with no changes.
     */
    String savedLocalNumber;
    
    /**
     * Code currently shown in the country label; set in initViews and from picker results, and put
     * back on the label in onStart.
     */
    String countryCode;
    /**
     * Last CountryCode object the picker returned; when set, it is passed back to the picker in
     * place of the label's text.
     */
    CountryCode selectedCountry;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.setting_local_number);
    	context = this;
        initViews();
    }
    
    /**
     * Overridden with an empty body, so BaseActivity's implementation is not run for this screen.
     */
    @Override
    protected void setStatusBarBg(Activity activity)
    {
        return;
    }
    
    private View phoneView;
    private LinearLayout localNumLayout;
    private void initViews()
    {
        phoneView = findViewById(R.id.phone_view);
    	settingsDAO = AppFactory.getSettingsDAO();
        describeView = (TextView)findViewById(R.id.describe);
        titleView = (TextView)findViewById(R.id.common_title_tv);
        backButton = (ImageView) findViewById(R.id.common_back_btn);
        completeButton = (Button) findViewById(R.id.common_complete_btn);
        completeButton.setVisibility(View.VISIBLE);
        countrySelView = (TextView) findViewById(R.id.country_sel);
        deleteButton = (ImageView) findViewById(R.id.delete_num_image);
        
        savedCountryCode = settingsDAO.getNumValue("local_countrycode");
        // Assigns countryCode and shows it in the same step, so the field and the label start out
        // equal.
        countrySelView.setText((countryCode = savedCountryCode == null ? "+86" : savedCountryCode));
        
        localNumView = (EditText) findViewById(R.id.local_num);
        // setFilters replaces the field's filter array, so this 16-character length limit is the
        // only input filter.
        localNumView.setFilters(new InputFilter[] { new InputFilter.LengthFilter(16) });
        // loadLocalNumber also sets describeView's text, so describeView must already be bound, as
        // it is above.
        savedLocalNumber = loadLocalNumber();
        localNumView.setText(savedLocalNumber);
        
        // The text is set before the TextWatcher below is attached, so the watcher does not see
        // it; the delete button's first state is set here instead.
        if (savedLocalNumber.length() > 0)
        {
            deleteButton.setVisibility(View.VISIBLE);
        }

        backButton.setVisibility(View.VISIBLE);
        titleView.setText(R.string.setting_base_local_number);
        localNumLayout = (LinearLayout) this.findViewById(R.id.local_num_ly);
        countrySelView.setOnClickListener(this);
        backButton.setOnClickListener(this);
        completeButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        localNumView.setOnFocusChangeListener(this);
        phoneView.setOnClickListener(this);
        localNumView.addTextChangedListener(new TextWatcher()
        {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // Any non-empty text shows the delete button, including whitespace-only text,
                // since the blank and non-blank branches do the same thing; only "" hides it.
                String content_txt = String.valueOf(s);
                if (StringUtils.isEmpty(content_txt))
                {
                    deleteButton.setVisibility(View.GONE);
                }
                else if (StringUtils.isBlank(content_txt))
                {
                    deleteButton.setVisibility(View.VISIBLE);
                }
                else
                {
                    deleteButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {

            }

        });
    }
    
    @Override
    protected void onStart()
    {
        // Falls back to "+86" if countryCode has become null, then shows it again on every start,
        // including the return from the picker.
        if(countryCode==null){
        	countryCode="+86";
        }
        countrySelView.setText(countryCode);
        countrySelView.setFocusable(false);
        // Puts the caret at the end of the current text.
        localNumView.setSelection(localNumView.getEditableText().toString().length());
        super.onStart();
    }
    

    @Override
    protected void onDestroy()
    {
        // Drops references held by this activity once it is destroyed.
        LogUtil.info(TAG, "onDestroy");
        settingsDAO = null;
        context = null;
        countryCode=null;
        selectedCountry=null;
        savedCountryCode=null;
        savedLocalNumber=null;
        super.onDestroy();
    }

    /**
     * Reads the number from the DAO each time it is called. A null or empty value returns "" and
     * shows the confirm-phone hint; otherwise it returns the number and shows the normal
     * description.
     */
    private String loadLocalNumber()
    {
        String localNumber = AppFactory.getSettingsDAO().getNumValue("local_number");
        
        if(TextUtils.isEmpty(localNumber))
        {
        	describeView.setText(R.string.login_confirmphone_tv_hint);
            return "";
        }
        else
        {
        	describeView.setText(R.string.setting_base_local_number_describe);
            return localNumber;
        }
    }

    public void onClick(View view)
    {
        LogUtil.debug(TAG, "onClick---->v.id=%d", view.getId());
        switch (view.getId())
        {
            case R.id.common_back_btn:
                onBackPressed();
                break;
            case R.id.common_complete_btn:
                saveLocalNumber();
                break;
                
            case R.id.country_sel:
                // This local shadows the countryCode field and holds the label's current text.
                String countryCode = countrySelView.getText().toString();
            	Intent intent = new Intent(context, CountryCodeSelectActivity.class);
            	// The same extra key carries either the CountryCode object or the label's plain
            	// string, depending on whether an object came back from an earlier pick.
            	if( selectedCountry != null)
            		intent.putExtra("extra_country_code", selectedCountry);
            	else
            		intent.putExtra("extra_country_code", countryCode);
                startActivityForResult(intent, 1001);
                break;
            case R.id.delete_num_image:
                localNumView.setText("");
            	break;
            case R.id.phone_view:
                // Tapping the background hides the keyboard and clears the field's focus, which
                // triggers onFocusChange and its validation.
                hideSoftInputPanel(phoneView);
                localNumView.clearFocus();
                Log.d(TAG, "Hide keyboard");
                break;
            default:
                break;
        }
    }

    private void saveLocalNumber()
    {
        // Reads the label's text, not the countryCode field.
        String countryCode = countrySelView.getText().toString();
        String localNum = localNumView.getText().toString();
        // Example: nothing stored (savedCountryCode null, savedLocalNumber ""), label "+86", field
        // "" gives a match, so the screen finishes without a message or a write.
        if (countryCode.equals(savedCountryCode == null ? "+86" : savedCountryCode) && localNum.equals(savedLocalNumber)){
            finish();
            return;
        }
        if (StringUtil2.isEmpty(localNum)){
            Toast.makeText(context, getString(R.string.tel_phone_length_none), Toast.LENGTH_SHORT).show();
            return;
        }
        // Only "+86" numbers are checked with isMobileNumber; for any other code, non-empty text
        // of up to 16 characters is accepted.
        if (countryCode.equals("+86") && !ListUtil.isMobileNumber(localNum)){
            DialogHelper.showToastWithContext(context.getString(R.string.tel_phone_format_error), context, true);
            return;
        }
        // Both values are written only after every check passes; the success toast is followed by
        // finish.
        AppFactory.getSettingsManager().setLocalNumber(localNum);
        AppFactory.getSettingsManager().setLocalCountryCode(countryCode);
        Toast.makeText(context, getString(R.string.contact_comfire_success), Toast.LENGTH_SHORT).show();
        finish();
    }

    /**
     * Trims the text and checks it with isPhoneNumber, which differs from the isMobileNumber check
     * used on save; it is called only when the field loses focus.
     */
    private boolean isLocalNumValid()
    {

        return ListUtil.isPhoneNumber(localNumView.getText().toString().trim());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled pick or a result without data leaves the current code unchanged.
        if (data == null || resultCode != RESULT_OK)
        {
            LogUtil.warn(TAG, "invalid resultCode or empty data from activity result");
            return;
        }

        if (requestCode == 1001 && data != null)
        {
            // The picker may return either a CountryCode or a String under one key; the instanceof
            // check picks the branch.
            Object extra = data.getSerializableExtra("extra_country_code");
            CountryCode countryCode = extra instanceof CountryCode ? (CountryCode) extra : null;
            if (countryCode != null)
            {
                LogUtil.debug(TAG, "onActivityResult-> return countryCode object");
            	selectedCountry = countryCode;
            	// The label shows the object's phoneCode, which is also what saveLocalNumber later
            	// reads.
            	this.countryCode = selectedCountry.phoneCode;
            	countrySelView.setText(this.countryCode);
            }
            else
            {
                String selectedCode = data.getStringExtra("extra_country_code");
                if (!TextUtils.isEmpty(selectedCode))
                {
                    LogUtil.debug(TAG, "onActivityResult-> return selectedCode: %s", selectedCode);
                	// The field keeps the trimmed code, while the label is given the string as
                	// received.
                	this.countryCode = selectedCode.trim();
                    countrySelView.setText(selectedCode);
                }
            }
        }
    }

    public void onFocusChange(View v, boolean hasFocus)
    {
		LogUtil.debug(TAG, "onFocusChange->view.id = %d, hasFocus = %s", v.getId(), hasFocus);
        if (v.getId() == R.id.local_num)
        {
            // Validation runs only when focus is lost; an invalid number sets an error on the
            // field and also shows a toast, and a valid one clears the error.
            if (!hasFocus)
            {
                if (isLocalNumValid())
                {
                    localNumView.setError(null);
                }
                else
                {
                	localNumView.setError(getString(R.string.tel_phone_length_error));
                    Toast.makeText(context, getString(R.string.tel_phone_length_error), Toast.LENGTH_SHORT).show();
                }
            }
            // Runs on both focus gain and focus loss, so the colours always follow the current
            // focus state.
            this.updateFocusStyle(v, hasFocus);
        }
    }
    
    /**
     * Acts only on EditText views. With focus, the row and the field get the dark blue background
     * with white text; without focus, they get a white background with dark blue text and the grey
     * hint colour.
     */
    private void updateFocusStyle(View view, boolean hasFocus)
    {
        if (view instanceof EditText)
        {
            EditText editText = (EditText) view;
            if (hasFocus)
            {
                localNumLayout.setBackgroundColor(getResources().getColor(R.color.base_bg_dark_blue));
                editText.setBackgroundColor(getResources().getColor(R.color.base_bg_dark_blue));
                editText.setTextColor(getResources().getColor(R.color.base_bg_white)); 
                editText.setHintTextColor(getResources().getColor(R.color.base_divider_bg_grey_2)); 
            }
            else
            {
                localNumLayout.setBackgroundColor(getResources().getColor(R.color.base_bg_white));
                editText.setBackgroundColor(getResources().getColor(R.color.base_bg_white));
                editText.setTextColor(getResources().getColor(R.color.base_bg_dark_blue));
                editText.setHintTextColor(getResources().getColor(R.color.base_text_hint_grey_color)); 
            }
        }
    }
};
