/*
 * Drives a phone dialing screen: a child dialpad fragment writes digits into a number field, and
 * each change triggers a background search of call records whose result fills a list below. A
 * country code, loaded from the database for the last logged-in account or picked in a selection
 * screen, is shown next to the number and prepended to it only for digit-led numbers that are
 * neither mobile nor extension numbers. Background work goes through the inner LoadTask, whose
 * loadType picks both the query run off the main thread and the UI handling afterwards. Dialing
 * first obtains call and audio permissions and then hands the composed number to CallUtil.
 */
package com.sellelor.uc.activity.call;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.sellelor.uc.R;
import com.sellelor.uc.activity.FinishCallback;
import com.sellelor.uc.activity.MainActivity;
import com.sellelor.uc.activity.login.CountryCodeSelectActivity;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.common.PrefsManager;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.db.DeviceDBHelper;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.DeviceUtil2;
import com.sellelor.uc.base.util.DialogHelper;
import com.sellelor.uc.base.util.ThreadPools;
import com.sellelor.uc.base.util.PermissionUtil;
import com.sellelor.uc.base.util.ActivityUtil;
import com.sellelor.uc.biz.call.CallRecord;
import com.sellelor.uc.biz.call.CallRecordManager;
import com.sellelor.uc.biz.call.LocalAddrCheckTask;
import com.sellelor.uc.biz.call.CallManager;
import com.sellelor.uc.biz.call.CallUtil;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.contact.ContacterCache;
import com.sellelor.uc.biz.contact.PhoneBookManager;
import com.sellelor.uc.biz.contact.PhoneContacter;
import com.sellelor.uc.biz.settings.CountryCode;

import java.util.List;

public class PhoneCallDialFragment extends Fragment implements TextWatcher, View.OnClickListener, DialpadFragment.DialpadCallback, DialpadSearchAdapter.OnItemClickListener {
  private final String TAG = "PhoneCallDialFragment";

  private EditText numberEdit;
  private TextView countryCodeEdit;
  private TextView countryButton;
  private RecyclerView contactsView;//通话记录列表
  private DialpadSearchAdapter contactAdapter;//通话记录列表适配器
  /**
   * Cached in onCreate and cast to Activity when dialing; the number-check callback does nothing
   * while it is null.
   */
  private Context activity;
  /**
   * Null until the stored code loads or the user picks one; a null value makes showCountryCode
   * fall back to the default label and "+86".
   */
  private CountryCode countryCode;
  /**
   * Created in initViews; the touch listener and afterTextChanged dereference it, so neither may
   * run before initViews.
   */
  private DialpadFragment childFragment;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    LogUtil.info(TAG, "onCreate");
    activity = getActivity();
    // Keeps the soft keyboard hidden when the screen opens, since digits come from the dialpad
    // rather than the keyboard.
    getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.call_dialpad, container, false);
    // Order matters: initViews assigns contactsView and registers the text listener, and
    // initContactList then creates contactAdapter, which afterTextChanged dereferences; all of
    // this runs in one call, before any input can arrive.
    initViews(view);//初始化UI
    initVolumeControl();//设置通话音量
    initContactList();//初始化通话记录列表
    return view;
  }

  /**
   * 初始化UI
   */
  private void initViews(View view) {
	  
	  // Any touch on the root view collapses the dialpad; returning false leaves the event
	  // unconsumed so the touched views still handle it.
	  view.setOnTouchListener(new View.OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			childFragment.hideDialpad();
			return false;
		}
	});
	  
    childFragment = new DialpadFragment();
    childFragment.setCallback(this);

    FragmentManager childFragmentManager = getChildFragmentManager();
    FragmentTransaction transaction = childFragmentManager.beginTransaction();
    // The dialpad is hosted as a child fragment in the layout's container, so it shares this
    // fragment's lifecycle.
    transaction.add(R.id.child_fragment_container, childFragment, "child");
    transaction.commit();

    contactsView = (RecyclerView) view.findViewById(R.id.uc_phone_contacts_view);
    numberEdit = (EditText) view.findViewById(R.id.uc_phone_call_number_edit);
    numberEdit.addTextChangedListener(this);

    countryButton = (TextView) view.findViewById(R.id.country);
    countryButton.setOnClickListener(this);
    countryCodeEdit = (TextView) view.findViewById(R.id.uc_phone_call_countrycode_edit);
    // Starts hidden; afterTextChanged shows it only for numbers that qualify for a country code.
    countryCodeEdit.setVisibility(View.INVISIBLE);

    numberEdit.setSelection(0);
    // With the keyboard suppressed, text enters only through the dialpad, which reaches this field
    // via getNumberEditText.
    ActivityUtil.disableSoftInput(numberEdit);
  }

  /**
   * 设置通话音量
   */
  private void initVolumeControl() {
    // 设置事件影响模式为媒体音量
    getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
  }

  /**
   * 初始化通话记录列表
   */
  private void initContactList() {
    LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
    contactsView.setLayoutManager(layoutManager);
    contactAdapter = new DialpadSearchAdapter(activity);
    contactAdapter.setItemListener(this);
    // The adapter is not attached to contactsView here; it is attached the first time a search
    // result arrives in handleResult.
    new LoadTask(LoadTask.LOAD_COUNTRY_CODE).executeOnExecutor(ThreadPools.COMMON_THREAD_POOL);
  }

  private void showCountryCode(CountryCode countryCode) {
    if (countryCode != null) {
      this.countryCode = countryCode;
      // Language type 1 selects the English country name; any other value uses the localized name.
      if (DeviceUtil2.getLanguageType() == 1) {
        countryButton.setText(countryCode.countryNameEn);
      } else {
        countryButton.setText(countryCode.countryName);
      }
      countryCodeEdit.setText(countryCode.phoneCode);

    } else {
      // No stored code: the default label is shown with "+86", while this.countryCode stays as it
      // was.
      countryButton.setText(R.string.setting_assign_num_default);
      countryCodeEdit.setText("+86");
    }
    Drawable leftDrawable = activity.getResources().getDrawable(R.drawable.common_more_icon);
    // setCompoundDrawables draws nothing unless the drawable has bounds, so they are set to its
    // minimum size; it is placed in the right-hand slot.
    leftDrawable.setBounds(0, 0, leftDrawable.getMinimumWidth(), leftDrawable.getMinimumHeight());
    countryButton.setCompoundDrawables(null, null, leftDrawable, null);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    LogUtil.info(TAG, "onDestroy");
  }

  @Override
  public void onItemClick(View view, int position) {
    LogUtil.info(TAG, "onItemClick->position: %d", position);
    // The adapter can hold two kinds of rows, call records and phone-book contacts, and each is
    // dialed differently below.
    Object object = contactAdapter.getItem(position);
    if (object == null) {
      LogUtil.warn(TAG, "onItemClick->Not found item by position: %d", position);
      return;
    }

    if (object instanceof CallRecord) {
      CallRecord callRecord = (CallRecord) object;
      // A call-record row is dialed through ContacterCallTask on the shared pool rather than on
      // the main thread.
      new ContacterCallTask(2, true, getActivity(), callRecord).executeOnExecutor(
          ThreadPools.COMMON_THREAD_POOL);
    } else if (object instanceof PhoneContacter) {
      PhoneContacter contacter = (PhoneContacter) object;
      // The number the search matched is dialed unless it is empty, in which case the main number is.
      String number = TextUtils.isEmpty(contacter.getMatchedMobile()) ? contacter.getMainNumber() : contacter.getMatchedMobile();
      CallManager.getInstance().callPhoneContact(number, contacter);
    }
  }

  @Override
  public void onClick(View button) {
    // The selection screen is started with request code 1, which onActivityResult handles; the
    // current code goes along as an extra.
    if (button.getId() == R.id.country) {
      Intent intent = new Intent(getActivity(), CountryCodeSelectActivity.class);
      if (countryCode == null) {
        intent.putExtra("extra_country_code", countryCode);
      } else {
        intent.putExtra("extra_country_code", countryCodeEdit.getText().toString());
      }
      startActivityForResult(intent, 1);
    }
  }

  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after) {

  }

  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count) {

  }

  @Override
  public void afterTextChanged(Editable s) {
    String number = s != null ? s.toString() : "";
    // Empty input hides the country code and empties the search list, and starts no search.
    if (TextUtils.isEmpty(number)) {
      countryCodeEdit.setVisibility(View.INVISIBLE);
      contactAdapter.clear();//清空记录
    } else {
      boolean validMobilePhone = CallUtil.isMobileNumber(number);
      boolean validExtNumber = CallUtil.isShortNumber(number);
      // Safe to read index 0 because the empty case was handled above. Example: "01012345678"
      // starts with a digit; if it is neither mobile nor short, the country code is shown.
      // "+8613800000000" starts with '+', so it stays hidden.
      boolean isdigit = Character.isDigit(number.charAt(0));
      boolean isPhoneNumber = (!validMobilePhone && !validExtNumber && isdigit);
      countryCodeEdit.setVisibility(isPhoneNumber ? View.VISIBLE : View.INVISIBLE);//国家代码
      contactAdapter.setKeyword(number);
      // Each edit starts its own search; only a result that still matches the current input
      // replaces the list contents via handleResult.
      new LoadTask(LoadTask.LOAD_CONTACTER_RECORD, number).executeOnExecutor(ThreadPools.COMMON_THREAD_POOL, number);
    }
    // Runs for empty and non-empty input alike, so the dialpad's buttons always reflect the
    // current text.
    childFragment.updateActionButtons(number);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (requestCode == 1) {
      if (resultCode == Activity.RESULT_OK) {
        // The picked CountryCode comes back under the same extra key used to send it.
        CountryCode code = (CountryCode) data.getSerializableExtra("extra_country_code");
        if (code != null) {
          this.countryCode = code;
          if (DeviceUtil2.getLanguageType() == 1) {
            countryButton.setText(countryCode.countryNameEn);
          } else {
            countryButton.setText(countryCode.countryName);
          }
          countryCodeEdit.setText(countryCode.phoneCode);
          // Keeps a most-recent-first list of up to three used codes. Example: ["+1","+44","+86"]
          // plus picked "+81" becomes ["+81","+1","+44","+86"], then is cut to ["+81","+1","+44"].
          // A code already in the list leaves it unchanged and unreordered.
          List<String> countryCodeList = PrefsManager.getDefaultInstance().getStringList("key_country_code");
          if (!countryCodeList.contains(countryCode.phoneCode)) {
            countryCodeList.add(0, countryCode.phoneCode);
            if (countryCodeList.size() > 3) {
              countryCodeList = countryCodeList.subList(0, 3);
            }
            PrefsManager.getDefaultInstance().putStringList("key_country_code", countryCodeList);
          }
        } else {
          LogUtil.warn(TAG, "onActivityResult-> invalid countryCode null");
        }
      } else if (resultCode == Activity.RESULT_CANCELED) {
        LogUtil.info(TAG, "onActivityResult-> user cancel select countryCode");
      }
    } else if (requestCode == 2) {
      // Request code 2 runs the local-number check on whatever number is currently composed.
      String phoneNumber = getPhoneNumber();
      LogUtil.info(TAG, "onActivityResult->start check phoneNumber = %s", phoneNumber);
      checkPhoneNumber(phoneNumber);
    } else {
      LogUtil.warn(TAG, "onActivityResult-> unknown requestCode = %d", requestCode);
    }
    // Called for every request code, after the fragment's own handling.
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public EditText getNumberEditText() {
    return numberEdit;
  }

  private String getPhoneNumber() {
    String countryCode = countryCodeEdit.getText().toString();
    String number = numberEdit.getText().toString();
    if (TextUtils.isEmpty(number)) {
      return "";
    }
    // The country code is prepended only while its field is visible, which afterTextChanged allows
    // only for numbers that start with a digit and are neither mobile nor extension numbers. With
    // "+86" shown, the result is "+86" followed by CallUtil.stripLeadingZeros(number); otherwise the
    // raw input is returned. Empty input always yields "".
    return (countryCode != null && countryCodeEdit.getVisibility() == View.VISIBLE) ? (countryCode + CallUtil.stripLeadingZeros(number)) : number;
  }

  private String getCountryCode() {
    String countryCode = countryCodeEdit.getText().toString();
    // Mirrors getPhoneNumber: the code counts only while visible, otherwise an empty string is
    // passed to dialing.
    return countryCodeEdit.getVisibility() == View.VISIBLE ? countryCode : "";
  }

  /**
   * Both branches call CallUtil.dialAndSaveNumber with the country code and the full number from
   * getPhoneNumber(), then clear the input so the next dial starts empty. The number is captured
   * once, before any permission prompt, so the callback dials what was typed when the user pressed
   * dial.
   */
  private void checkPermissionsAndCall(final Activity context) {
    final String phoneNumber = getPhoneNumber();
    // On Xiaomi devices permissions are checked with the framework API directly instead of
    // RxPermissions; this branch always returns afterwards.
    if (DeviceUtil2.isManufacturer("xiaomi")) {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        boolean config = (ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED)
            && (ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED);

        if (config) {
          CallUtil.dialAndSaveNumber(getCountryCode(), phoneNumber);
          numberEdit.getEditableText().clear();
        } else {
          // The request result goes to the Activity passed in, not to this fragment, so no dial
          // happens from this path; the user has to press dial again once permissions are granted.
          ActivityCompat.requestPermissions(context, new String[] { Manifest.permission.CALL_PHONE, Manifest.permission.RECORD_AUDIO }, 0);
        }
      }
      return;
    }

    // RxPermissions.request emits a single Boolean that is true only when both CALL_PHONE and
    // RECORD_AUDIO are granted.
    new com.tbruyelle.rxpermissions2.RxPermissions(context).request(Manifest.permission.CALL_PHONE, Manifest.permission.RECORD_AUDIO).subscribe(new io.reactivex.functions.Consumer() {
      @Override
      public void accept(Object granted) throws Exception {
        Boolean hasPermission = (Boolean) granted;
        if (hasPermission) {
          CallUtil.dialAndSaveNumber(getCountryCode(), phoneNumber);
          numberEdit.getEditableText().clear();
        } else {
          // When denied, missing audio permission is reported first; the phone-denial toast
          // appears only if audio is already held.
          if (!PermissionUtil.hasRecordAudioPermission()) {
            LogUtil.warn(TAG, "registerReceiver -> showDeniedToast(UCPermission.REQ_CODE.RECORD_AUDIO)");
            PermissionUtil.showDeniedToast(3);
          } else {
            LogUtil.warn(TAG, "registerReceiver -> showDeniedToast(UCPermission.REQ_CODE.PHONE)");
            PermissionUtil.showDeniedToast(5);
          }
        }
      }
    });
  }

  @Override
  public void onCallClicked() {
    String number = getPhoneNumber();
    if (TextUtils.isEmpty(number)) {
      DialogHelper.showToast(getString(R.string.uc_call_empty_number_msg), false);
      return;
    }
    // When this screen is hosted inside MainActivity as a child activity, the parent is used for
    // the permission request, so the prompt is attached to the hosting activity.
    if (((Activity) activity).getParent() instanceof MainActivity) {
      checkPermissionsAndCall(((Activity) activity).getParent());
    } else {
      checkPermissionsAndCall((Activity) activity);
    }
  }

  @Override
  public void onAddLocalClicked() {
    final String phoneNum = getPhoneNumber();
    if (TextUtils.isEmpty(phoneNum)) {
      DialogHelper.showToast(getString(R.string.uc_call_empty_number_msg), false);
      return;
    }
    // The composed number, including any prepended country code, is what the menu offers to save.
    new ContactActionMenu(getActivity(), phoneNum, null, true, 2).show();
  }

  private void checkPhoneNumber(String phoneNumber) {
    FinishCallback<ReturnMessage> finishCallback = new FinishCallback<ReturnMessage>() {
      @Override
      public void onFinish(ReturnMessage result) {
        // The check may finish after the fragment loses its context; the null check skips the
        // result in that case.
        if (activity == null) {
          return;
        }
        handleCheckResult(result);
      }

      public void handleCheckResult(ReturnMessage result) {
        // The result is only logged by its error code; nothing on screen changes.
        LogUtil.info(TAG, "executeNumberCheckTask->invalid reuslt: %d", result.errorCode);
      }
    };

    LocalAddrCheckTask checkTask = new LocalAddrCheckTask(finishCallback);
    checkTask.executeOnExecutor(ThreadPools.COMMON_THREAD_POOL, phoneNumber);
  }

  private class LoadTask extends AsyncTask<Object, Void, ReturnMessage> {

    /**
     * Fixed per task instance; both load and handleResult switch on it, so one instance does
     * exactly one kind of work.
     */
    private int loadType;
    /**
     * Constructor arguments kept for onPostExecute, separate from the parameters given to execute
     * that doInBackground receives.
     */
    private Object[] extras;

    private static final int LOAD_CONTACT_BY_PBX_NUMBER = 1;//根据分机号
    private static final int LOAD_COUNTRY_CODE = 2;//国家码
    private static final int LOAD_CONTACTER_BY_RECORD_CALL = 3;//通话记录拨号
    private static final int LOAD_CONTACTER_RECORD = 4;//获取联系人历史记录
    private static final int LOAD_CALL_PHONE_CONTACT = 5;//拨打手机号联系人
    private static final int LOAD_CONTACT_BY_PBX_EXT_NUMBER = 6;//根据分机短号

    public LoadTask(int loadType, Object... extras) {
      this.loadType = loadType;
      this.extras = extras;
    }

    @Override
    protected ReturnMessage doInBackground(Object... params) {
      // Runs on the executor thread; load must not touch views.
      return load(params);
    }

    @Override
    protected void onPostExecute(ReturnMessage result) {
      handleResult(result);
    }

    @Override
    protected void onPreExecute() {
      super.onPreExecute();
    }

    protected ReturnMessage load(Object... params) {
      ReturnMessage result;
      switch (loadType) {
        case LOAD_CONTACT_BY_PBX_NUMBER:
          String pbxNumber = (String) params[0];
          result = ContacterCache.getInstance().getContacterByPbxNumber(pbxNumber);
          break;
        case LOAD_COUNTRY_CODE:
          // The stored country code is keyed by the last logged-in account; with no account the
          // load fails with -1 and the default code is shown.
          String curAccout = PrefsManager.getDefaultInstance().getString("last_login_user_account");
          if (TextUtils.isEmpty(curAccout)) {
            result = new ReturnMessage(-1);
          } else {
            CountryCode countryCode = DeviceDBHelper.getInstance(activity).getCountryCode(curAccout);
            if (countryCode != null) {
              result = new ReturnMessage(0, null, countryCode);
            } else {
              result = new ReturnMessage(-1);
            }
          }
          break;
        case LOAD_CONTACTER_BY_RECORD_CALL:
          Integer userId = (Integer) params[0];
          result = ContacterCache.getInstance().getContacterInfo(userId);
          break;
        case LOAD_CONTACTER_RECORD:
          // Searches call records by the typed text; the false flag is passed through to
          // searchAllRecords unchanged.
          result = CallRecordManager.getInstance().searchAllRecords(String.valueOf(params[0]), false);
          break;
        case LOAD_CALL_PHONE_CONTACT:
          String number = String.valueOf(params[0]);
          PhoneContacter phoneContacter = PhoneBookManager.getInstance().lookupContacterByPhone(number);
          if (phoneContacter == null) {
            result = new ReturnMessage(-1);
          } else {
            result = new ReturnMessage(0, null, phoneContacter);
          }
          break;
        case LOAD_CONTACT_BY_PBX_EXT_NUMBER:
          String pbxExtNum = (String) params[0];
          result = ContacterCache.getInstance().getContacterByExtension(pbxExtNum);
          break;
        default:
          LogUtil.error(TAG, "doInBackground->unknown loadType: %d", loadType);
          // Unknown types fail with -1; handleResult has no matching case, so nothing further
          // happens.
          result = new ReturnMessage(-1);
      }

      return result;
    }

    /**
     * Runs on the main thread. The dial cases call even when the lookup fails: the PBX cases pass
     * a null contacter, and the record and phone cases fall back to callNumber. Missing extras
     * abort without dialing.
     */
    protected void handleResult(ReturnMessage result) {
      switch (loadType) {
        case LOAD_CONTACT_BY_PBX_NUMBER:
          if (extras != null && extras.length > 0) {
            String extNumber = String.valueOf(extras[0]);
            if (result.isSuccess()) {
              Contacter contacter = (Contacter) result.body;
              CallManager.getInstance().callContact(extNumber, contacter);
            } else {
              LogUtil.error(TAG, "onPostExecute->query contacter by PBXNumber failure, errorCode: %d", result.errorCode);
              CallManager.getInstance().callContact(extNumber, (Contacter) null);
            }
          } else {
            LogUtil.error(TAG, "onPostExecute->unexpected extras empty:%s", extras);
            return;
          }
          break;
        case LOAD_COUNTRY_CODE:
          if (result.isSuccess()) {
            CountryCode countryCode = (CountryCode) result.body;
            showCountryCode(countryCode);
          } else {
            showCountryCode((CountryCode) null);
          }
          break;
        case LOAD_CONTACTER_BY_RECORD_CALL:
          if (extras != null && extras.length > 0) {
            String mobile = String.valueOf(extras[0]);
            if (result.isSuccess()) {
              Contacter contacter = (Contacter) result.body;
              CallManager.getInstance().callContact(mobile, contacter);
            } else {
              LogUtil.error(TAG, "onPostExecute->query contacter by userid failure, errorCode: %d", result.errorCode);
              CallManager.getInstance().callNumber(mobile);
            }
          } else {
            LogUtil.error(TAG, "onPostExecute->unexpected extras empty:%s", extras);
            return;
          }
          break;
        case LOAD_CONTACTER_RECORD:
          // Drops a stale search. Example: typing "13" then "135" starts two tasks; if the "13"
          // task finishes last, "13" differs from the field's "135" and its result is ignored.
          // Without extras, the result is applied unchecked.
          if (extras != null && extras.length > 0 && !String.valueOf(extras[0]).equals(numberEdit.getText().toString())) {
            break;
          }
          if (result.isSuccess()) {
            List cellList = (List) result.body;
            // The adapter is attached on each result; before the first one, contactsView has no
            // adapter.
            contactAdapter.setItems(cellList);
            contactsView.setAdapter(contactAdapter);
          } else {
            // Error 158 is treated as no matches and clears the list; other errors only log and
            // leave the previous rows showing.
            if (result.errorCode == 158) {
              contactAdapter.clear();
              contactsView.setAdapter(contactAdapter);
              LogUtil.info(TAG, "onPostExecute->search by number non result");
            } else {
              LogUtil.error(TAG, "onPostExecute->search by number failed: %d", result.errorCode);
            }
          }
          break;
        case LOAD_CALL_PHONE_CONTACT:
          if (extras != null && extras.length > 0) {
            String number = String.valueOf(extras[0]);
            if (result.isSuccess()) {
              PhoneContacter contacter = (PhoneContacter) result.body;
              CallManager.getInstance().callPhoneContact(number, contacter);
            } else {
              LogUtil.error(TAG, "onPostExecute->query contacter by userid failure, errorCode: %d", result.errorCode);
              CallManager.getInstance().callNumber(number);
            }
          } else {
            LogUtil.error(TAG, "onPostExecute->unexpected extras empty:%s", extras);
            return;
          }
          break;
        case LOAD_CONTACT_BY_PBX_EXT_NUMBER:
          if (extras != null && extras.length > 0) {
            String extNumber = String.valueOf(extras[0]);
            if (result.isSuccess()) {
              Contacter contacter = (Contacter) result.body;
              CallManager.getInstance().callContact(extNumber, contacter);
            } else {
              LogUtil.error(TAG, "onPostExecute->query contacter by pbxExtNumber failure, errorCode: %d", result.errorCode);
              CallManager.getInstance().callContact(extNumber, (Contacter) null);
            }
          } else {
            LogUtil.error(TAG, "onPostExecute->unexpected extras empty:%s", extras);
            return;
          }
          break;
      }
      // The early returns above skip this call; AsyncTask's own onPostExecute does nothing, so
      // skipping it changes no behavior.
      super.onPostExecute(result);
    }
  }
}
