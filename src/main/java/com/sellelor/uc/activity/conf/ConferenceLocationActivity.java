/*
 * Lets the user pick a meeting location and returns it as a ConfAddress in the result intent under
 * "extra_conf_address". The location is either free text for an in-company place, or an outside
 * place taken from the current position fix, the history list or a city POI search. onCreate
 * builds the views, applies any address passed in and loads saved addresses on a pool thread. Once
 * the location permission request answers, it starts the Baidu locator and the search managers.
 * Location callbacks switch the header between locating, failed and located views and keep the
 * last fix, whose city is used for the POI search. Taps on the header, history rows or search rows
 * set both selectedAddress and the text field, and saveAddress checks them against the current
 * type before finishing.
 */
package com.sellelor.uc.activity.conf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.BaseActivity;
import com.sellelor.uc.activity.search.SearchFooterBar;
import com.sellelor.uc.adapter.ConfAddressAdapter;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.db.ConferenceDAO;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.BaiduLocator;
import com.sellelor.uc.base.util.DensityUtil;
import com.sellelor.uc.base.util.DialogHelper;
import com.sellelor.uc.base.util.ListUtil;
import com.sellelor.uc.base.util.StringUtil2;
import com.sellelor.uc.base.util.ThreadPools;
import com.sellelor.uc.biz.conf.ConfAddress;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own click, list-item, POI-search, suggestion and locator callback, so every listener
 * registered below points back to this instance.
 */
public class ConferenceLocationActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
        OnGetPoiSearchResultListener, OnGetSuggestionResultListener, BaiduLocator.LocationCallback
{
    // view
    private ImageView backButton, locationTypeArrow, loadingImage;
    private TextView titleText, locationTypeText, locateFailText, locationText, locationDetailText, historyTipsText;
    private EditText locationEditText;
    private RelativeLayout locatingLayout, locateSuccessLayout, notSearchResultLayout;
    private LinearLayout locationTypeLayout;
    private Button completeButton;
    private PopupWindow locationTypeMenu, loadingPopup;
    private ImageButton clearButton;
    private FrameLayout outsideGpsLayout;
    private Context context;
    private RotateAnimation arrowExpandAnim, arrowCollapseAnim;
    private ListView historyListView, poiListView;
    /**
     * Prompt bar placed inside the no-result area: it is shown with the typed keyword while the
     * field has text, and tapping it hides it and runs the POI search.
     */
    SearchFooterBar searchFooterBar;
    // data
    private int locationType = 1;
    /**
     * Locating state: 3 while locating, 4 after a failure, 5 after a fix; only 4 is tested, to
     * allow a retry by tap.
     */
    private int locateState = 3;
    private ConfAddressAdapter historyAdapter, poiAdapter;
    private List<ConfAddress> inCompanyAddresses, outsideAddresses; // 历史地址
    private BDLocation currentLocation;
    private ConfAddress selectedAddress;    // 用户选中的地址
    private BaiduLocator locator;
    /**
     * Created only in the permission callback, together with suggestionSearch; both are null until
     * then.
     */
    private PoiSearch poiSearch = null;
    private SuggestionSearch suggestionSearch = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.conf_location_layout);

        // Stored before initViews because the adapters and the menu inflater below take this
        // context.
        context = this;
        initViews();
        initListeners();
        applyIntentExtras();
        loadHistoryAddresses();
        initAnimations();
        // The locator and search managers are created only when this request emits, so locator and
        // poiSearch stay null until then and onDestroy checks locator for null.
        new RxPermissions(this).request(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean granted) throws Exception {
                        // Starts locating before initPoiSearch runs; the fix arrives later through
                        // onLocationReceived, so the search managers already exist by the time
                        // currentLocation is set.
                        locator = new BaiduLocator(ConferenceLocationActivity.this);
                        locator.setCallback(ConferenceLocationActivity.this);
                        // 开始定位
                        locator.start();
                        initPoiSearch();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        LogUtil.debug("ConferenceLocationActivity", "onCreate -> exception:", throwable);
                    }
                });
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        backButton = (ImageView) findViewById(R.id.common_back_btn);
        titleText = (TextView) findViewById(R.id.common_title_tv);
        locationEditText = ((EditText) findViewById(R.id.conf_location_et));

        locationTypeLayout = ((LinearLayout) findViewById(R.id.location_type_area));
        locationTypeText = ((TextView) findViewById(R.id.location_type_tv));
        locationTypeArrow = ((ImageView) findViewById(R.id.location_type_img));

        clearButton = ((ImageButton) findViewById(R.id.location_clear_btn));
        outsideGpsLayout = ((FrameLayout) findViewById(R.id.outside_gps_prompt_area));
        locatingLayout = ((RelativeLayout) findViewById(R.id.locating_postion_prompt));
        historyTipsText = ((TextView) findViewById(R.id.history_address_tips));
        locateFailText = ((TextView) findViewById(R.id.locate_fail_prompt));
        locationText = ((TextView) findViewById(R.id.location_tv));
        locationDetailText = ((TextView) findViewById(R.id.location_detail_tv));
        loadingImage = ((ImageView) findViewById(R.id.loading_iv));
        locateSuccessLayout = ((RelativeLayout) findViewById(R.id.locate_success_area));
        historyListView = ((ListView) findViewById(R.id.history_address_list_view));
        poiListView = ((ListView) findViewById(R.id.poi_search_result_lv));
        notSearchResultLayout = ((RelativeLayout) findViewById(R.id.not_search_result_area));

        completeButton = (Button) findViewById(R.id.common_complete_btn);
        completeButton.setText(R.string.chatoption_group_save_title);

        titleText.setText(R.string.add_conference_location_text);
        completeButton.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.VISIBLE);

        // Two adapters share one row layout: one for saved history addresses, one for POI search
        // results.
        historyAdapter = new ConfAddressAdapter(context, R.layout.history_address_item);
        historyListView.setAdapter(historyAdapter);
        poiAdapter = new ConfAddressAdapter(context, R.layout.history_address_item);
        poiListView.setAdapter(poiAdapter);

        searchFooterBar = new SearchFooterBar(this);
        searchFooterBar.setClickable(true);
        searchFooterBar.setVisibility(View.GONE);
        searchFooterBar.showPromptBar();
        // Because the footer lives inside notSearchResultLayout, it can only be seen while that
        // area is shown and the POI list is hidden.
        notSearchResultLayout.addView(searchFooterBar,LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
    }

    /**
     * 注册事件监听器
     */
    private void initListeners() {
        backButton.setOnClickListener(this);
        completeButton.setOnClickListener(this);
        locationTypeLayout.setOnClickListener(this);
        locateSuccessLayout.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        historyListView.setOnItemClickListener(this);
        poiListView.setOnItemClickListener(this);
        locateFailText.setOnClickListener(this);
        addTextWatcher();
        initEditorAction();
        // A tap on the footer hides it first and then searches with the current field text.
        searchFooterBar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                searchFooterBar.setVisibility(View.GONE);
                startPoiSearch();
            }
        });
    }

    /**
     * 获取Intent Extras数据，并填充到控件上
     */
    private void applyIntentExtras() {
        ConfAddress existingAddress = ((ConfAddress) getIntent().getSerializableExtra("extra_conf_address"));
        boolean isRemindLocation = getIntent().getBooleanExtra("conf_location_remind_action", false);
        // In remind mode the method returns before the passed address is read, so locationType
        // stays 1 (outside) and no address is preselected.
        if (isRemindLocation) {
            locationTypeLayout.setVisibility(View.GONE);
            titleText.setText(R.string.uc_conf_start_trip_location_label);
            locationEditText.setHint(R.string.uc_conf_input_start_location_label);
            return ;
        }
        if (existingAddress == null) {
            return;
        }

        // An outside address selects the outside type (1); otherwise the in-company type (2) is used.
        if (existingAddress.isOutsideAddress()) {
            locationType = 1;
            locationTypeText.setText(R.string.add_conference_outside_text);
            outsideGpsLayout.setVisibility(View.VISIBLE);
        } else {
            locationType = 2;
            locationTypeText.setText(R.string.add_conference_incompany_text);
            outsideGpsLayout.setVisibility(View.GONE);
        }

        // Setting the text fires the TextWatcher, so the clear button and the footer prompt appear
        // for the preset name.
        locationEditText.setText(existingAddress.name);
        selectedAddress = existingAddress; // 默认选中的地址
    }

    private void initPoiSearch() {
        // 初始化搜索管理器
        poiSearch = PoiSearch.newInstance();
        poiSearch.setOnGetPoiSearchResultListener(this);
        suggestionSearch = SuggestionSearch.newInstance();
        suggestionSearch.setOnGetSuggestionResultListener(this);
    }

    private void addTextWatcher() {
        locationEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence paramCharSequence, int start, int length, int count) {
                // Any non-empty text, including text set in code by a row tap, shows the clear
                // button and the footer with that keyword.
                String str = String.valueOf(paramCharSequence);
                if (StringUtil2.isEmpty(str)) {
                    clearButton.setVisibility(View.INVISIBLE);
                    searchFooterBar.setVisibility(View.GONE);
                    return;
                }
                searchFooterBar.setPromptKeywordText(str);
                searchFooterBar.setVisibility(View.VISIBLE);

                clearButton.setVisibility(View.VISIBLE);
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
                // Clearing the field, by the clear button, a type switch or the keyboard, hides
                // the POI result list again.
                if (TextUtils.isEmpty(String.valueOf(arg0))) {
                    showNotSearchResult();
                }
            }
        });
    }

    private void initEditorAction() {
        locationEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                // The keyboard search action triggers a search only for outside places; for type 2
                // it returns false so the event is left to default handling.
                if ((actionId == EditorInfo.IME_ACTION_SEARCH) && (locationType == 1)) {
                    startPoiSearch();
                    return true;
                }
                return false;
            }
        });

    }

    private void loadHistoryAddresses() {
        new LoadAddressTask().executeOnExecutor(ThreadPools.COMMON_THREAD_POOL);
    }

    /**
     * 初始化箭头动画
     */
    private void initAnimations() {
        // Both rotations turn around the arrow's centre over 300 ms; fillAfter keeps the end
        // angle, so the arrow stays flipped while the menu is open and returns to 0 when it
        // closes.
        arrowExpandAnim = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF, 0.5F, RotateAnimation.RELATIVE_TO_SELF, 0.5F);
        arrowExpandAnim.setDuration(300);
        arrowExpandAnim.setFillAfter(true);

        arrowCollapseAnim = new RotateAnimation(-180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5F, RotateAnimation.RELATIVE_TO_SELF, 0.5F);
        arrowCollapseAnim.setDuration(300);
        arrowCollapseAnim.setFillAfter(true);
    }

    private void collapseArrow() {
        locationTypeArrow.startAnimation(arrowCollapseAnim);
    }

    private void expandArrow() {
        locationTypeArrow.startAnimation(arrowExpandAnim);
    }

    private void showLocationTypeMenu(View anchorView) {
        // A new menu view and PopupWindow are built on each opening; the view starts hidden and is
        // shown only when the slide-in animation starts below.
        final RelativeLayout menuView = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.conf_location_menu, null);
        TextView incompanyLabel = (TextView) menuView.findViewById(R.id.tv_incompany_label);
        TextView outsideLabel = (TextView) menuView.findViewById(R.id.tv_outside_label);

        menuView.setVisibility(View.GONE);

        incompanyLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Switching type clears the selection and the field, so an address picked for one
                // type cannot be saved under the other.
                locationType = 2;

                outsideGpsLayout.setVisibility(View.GONE);
                selectedAddress = null;
                locationEditText.setText("");
                locationTypeText.setText(R.string.add_conference_incompany_text);
                // The history list is refilled with the saved addresses of the chosen type, or
                // emptied when there are none, with the tips label shown to match.
                if (ListUtil.isEmpty(inCompanyAddresses)) {
                    // 隐藏历史地址提示文字
                    historyTipsText.setVisibility(View.GONE);
                    if (historyAdapter != null) {
                        historyAdapter.addAddresses(null);
                    }
                } else {
                    // 显示历史地址提示文字
                    historyTipsText.setVisibility(View.VISIBLE);
                    if (historyAdapter != null) {
                        historyAdapter.addAddresses(inCompanyAddresses);
                    }
                }
                showNotSearchResult();
                locationTypeMenu.dismiss();
            }
        });

        outsideLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same reset as the in-company choice, but with the outside history list and the
                // GPS prompt shown.
                locationType = 1;

                outsideGpsLayout.setVisibility(View.VISIBLE);
                selectedAddress = null;
                locationEditText.setText("");
                locationTypeText.setText(R.string.add_conference_outside_text);
                if (ListUtil.isEmpty(outsideAddresses)) {
                    // 隐藏历史地址提示文字
                    historyTipsText.setVisibility(View.GONE);
                    if (historyAdapter != null) {
                        historyAdapter.addAddresses(null);
                    }
                } else {
                    // 显示历史地址提示文字
                    historyTipsText.setVisibility(View.VISIBLE);
                    if (historyAdapter != null) {
                        historyAdapter.addAddresses(outsideAddresses);
                    }
                }
                locationTypeMenu.dismiss();
            }
        });

        expandArrow();
        // The menu slides down from 160 dp above its place to its place over 300 ms.
        int translateDistance = DensityUtil.dpToPx(160);

        locationTypeMenu = new PopupWindow(menuView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        locationTypeMenu.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                collapseArrow();
            }
        });
        // Animation style 0 turns off the window's own animation so only the view's translate
        // animation plays.
        locationTypeMenu.setAnimationStyle(0);
        // A background drawable together with outside-touchable and focusable lets a touch outside
        // the popup dismiss it, which also collapses the arrow through the dismiss listener.
        locationTypeMenu.setBackgroundDrawable(new BitmapDrawable());
        locationTypeMenu.setOutsideTouchable(true);
        locationTypeMenu.setFocusable(true);
        locationTypeMenu.showAsDropDown(anchorView);
        locationTypeMenu.update();

        TranslateAnimation animation = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, -translateDistance, Animation.ABSOLUTE, 0);
        animation.setDuration(300);
        menuView.setVisibility(View.VISIBLE);
        menuView.startAnimation(animation);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (locator != null) {
            locator.stop();
        }
    }

    @Override
    public void onBackPressed() {
        hideInputMethodPanel();
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.common_back_btn:
                onBackPressed();
                break;
            case R.id.common_complete_btn:
                saveAddress();
                break;
            case R.id.locate_success_area:
                // Builds an outside address (type 1) from the last fix: the name is the first
                // nearby POI, or the location description when there are no POIs, and the detail
                // uses the same joinAddress format as the header.
                if (currentLocation != null) {
                    ConfAddress address = new ConfAddress();
                    address.type = 1;
                    if (ListUtil.isEmpty(currentLocation.getPoiList())) {
                        locationEditText.setText(currentLocation.getLocationDescribe());
                        address.name = currentLocation.getLocationDescribe();
                    } else {
                        locationEditText.setText(currentLocation.getPoiList().get(0).getName());
                        address.name = currentLocation.getPoiList().get(0).getName();
                    }
                    address.location = joinAddress(currentLocation.getDistrict(), currentLocation.getStreet(), currentLocation.getStreetNumber());
                    address.latitude = currentLocation.getLatitude();
                    address.longitude = currentLocation.getLongitude();
                    selectedAddress = address;
                }
                break;
            case R.id.locate_fail_prompt:
            case R.id.locating_postion_prompt:
                // 定位失败时重新定位
                if (locateState == 4 && locator != null) {
                    locator.requestLocation();
                }
                break;

            case R.id.location_clear_btn: // 点击清空按钮
                selectedAddress = null;
                locationEditText.setText("");
                break;
            case R.id.location_type_area:
                // The same header tap opens the menu when none is shown and dismisses it
                // otherwise.
                if (locationTypeMenu == null || !locationTypeMenu.isShowing()) {
                    showLocationTypeMenu(locationTypeLayout);
                } else {
                    locationTypeMenu.dismiss();
                }
                break;
            default:
                break;
        }
    }

    private void showNotSearchResult() {
        notSearchResultLayout.setVisibility(View.VISIBLE);
        poiListView.setVisibility(View.GONE);
    }

    private void showPoiResultList() {
        notSearchResultLayout.setVisibility(View.GONE);
        poiListView.setVisibility(View.VISIBLE);
    }

    public void saveAddress() {
        hideInputMethodPanel();
        String input = locationEditText.getText().toString().trim();
        ConfAddress address = null;

        // Empty input always finishes with RESULT_OK and an address whose name is "", whatever the
        // type, so the caller can clear a previously set location.
        if (TextUtils.isEmpty(input)) {
            address = new ConfAddress();
            address.name = "";

            Intent intent = new Intent();
            intent.putExtra("extra_conf_address", address);
            setResult(Activity.RESULT_OK, intent);
            finish();
            return;
        }
        // An outside address must be one picked from a list or the located header; free text alone
        // is refused.
        if (locationType == 1) {
            if (selectedAddress == null) {
                DialogHelper.showToast(getString(R.string.plz_input_outside_address_text), false);
                return;
            }
            // The picked name must still equal the trimmed field text; for example, picking "Hall
            // A" and then typing "Hall A2" asks the user to search again instead of saving.
            if (!selectedAddress.name.equals(input)) {
                DialogHelper.showToast(getString(R.string.plz_search_poi_text), false);
                return;
            }
            address = selectedAddress;
        } else if (locationType == 2) {
            // In-company addresses are built from the typed text each time, with "in_company"
            // stored as the location and no coordinates set.
            address = new ConfAddress();
            address.name = input;
            address.type = 2;
            address.location = "in_company";
        }

        Intent intent = new Intent();
        intent.putExtra("extra_conf_address", address);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * 收键盘
     */
    @Override
    public void hideInputMethodPanel() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Without a focused view there is no window token to hide the keyboard from, so nothing is
        // done.
        if (inputMethodManager != null && getCurrentFocus() != null)
            inputMethodManager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0);
    }

    @Override
    public void onLocationStart() {
        locateState = 3;
        locatingLayout.setVisibility(View.VISIBLE);

        // The loading image's background is expected to be an AnimationDrawable; it spins until a
        // fix or an error stops it.
        AnimationDrawable animation = ((AnimationDrawable) loadingImage.getBackground());
        animation.start();

        locateFailText.setVisibility(View.GONE);
        locateSuccessLayout.setVisibility(View.GONE);
    }

    @Override
    public void onLocationReceived(final BDLocation location) {
        LogUtil.debug("ConferenceLocationActivity", "onLocateOK");

        // The update is posted to a view's queue so the state fields and the views change on the
        // UI thread.
        locateSuccessLayout.post(new Runnable() {
            @Override
            public void run() {
                // State 5 means a fix is held; currentLocation is what the header tap and
                // startPoiSearch read.
                locateState = 5;
                currentLocation = location;

                loadingImage.clearAnimation();
                ((AnimationDrawable) loadingImage.getBackground()).stop();
                locatingLayout.setVisibility(View.GONE);
                locateFailText.setVisibility(View.GONE);
                locateSuccessLayout.setVisibility(View.VISIBLE);
                if (ListUtil.isEmpty(location.getPoiList())) {
                    locationText.setText(location.getLocationDescribe());
                } else {
                    locationText.setText(location.getPoiList().get(0).getName());
                }
                // Empty or null parts are left out, so the detail never shows "null". For example,
                // district "A", empty street and number "3" gives "A, 3".
                String loctaionDetail = joinAddress(location.getDistrict(), location.getStreet(), location.getStreetNumber());
                locationDetailText.setText(loctaionDetail);
            }
        });
    }

    /** "District, Street Number", leaving out the empty parts. */
    private static String joinAddress(String district, String street, String number) {
        // Street and number are joined with a space and trimmed, so a missing part leaves no stray
        // space; for example, empty district, street "B" and number "3" give "B 3".
        String road = ((TextUtils.isEmpty(street) ? "" : street) + " " + (TextUtils.isEmpty(number) ? "" : number)).trim();
        // District is put first and followed by ", " only when the road part is non-empty; both
        // parts empty give "".
        return TextUtils.isEmpty(district) ? road : road.isEmpty() ? district : district + ", " + road;
    }

    @Override
    public void onLocationError() {
        LogUtil.debug("ConferenceLocationActivity", "onLocateFail");

        locateFailText.post(new Runnable() {
            @Override
            public void run() {
                // State 4 enables the retry tap handled in onClick.
                locateState = 4;
                loadingImage.clearAnimation();
                ((AnimationDrawable) loadingImage.getBackground()).stop();
                locatingLayout.setVisibility(View.GONE);
                locateFailText.setVisibility(View.VISIBLE);
                locateSuccessLayout.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        ConfAddress address = null;

        // 获取对应的地址
        if (adapterView.getId() == R.id.history_address_list_view) {
            // The row id, cast to int, is passed to the adapter instead of the position; a null
            // address, when no list matches, leaves the selection unchanged.
            address = historyAdapter.getAddress((int)id);
        } else if (adapterView.getId() == R.id.poi_search_result_lv) {
            address = poiAdapter.getAddress((int)id);
        }

        if (address == null) {
            return;
        }

        // 显示所选地址
        locationEditText.setText(address.name);
        selectedAddress = address;
    }

    private void startPoiSearch() {
        LogUtil.debug("ConferenceLocationActivity", "start poi search");
        String input = locationEditText.getText().toString().trim();
        if (TextUtils.isEmpty(input)) {
            return;
        }
        // A search needs a fix with a city; since the fix only arrives after initPoiSearch has
        // run, passing this check also means poiSearch exists.
        if (currentLocation == null || currentLocation.getCity() == null) {
            DialogHelper.showToast(getString(R.string.locate_current_position_failed), false);
            return;
        }
        // The search is limited to the city of the last fix and uses the trimmed field text as the
        // keyword; its answer comes back through onGetPoiResult.
        poiSearch.searchInCity(new PoiCitySearchOption().city(currentLocation.getCity()).keyword(input));
        // The progress popup is shown after the request is sent and is closed when the result
        // arrives.
        loadingPopup = DialogHelper.showProgressPopupFromActivity(ConferenceLocationActivity.this, getString(R.string.common_loading_label));
    }

    @Override
    public void onGetPoiResult(PoiResult result) {
        // The progress popup is closed before any result is checked, so it goes away for errors
        // and empty results too.
        if (loadingPopup != null && loadingPopup.isShowing()) {
            loadingPopup.dismiss();
            loadingPopup = null;
        }

        // A null result and RESULT_NOT_FOUND both count as no results; network errors and timeouts
        // get their own message.
        if (result == null || result.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {
            DialogHelper.showToast(getString(R.string.poi_search_no_result), false);
            return;
        }

        if (result.error == SearchResult.ERRORNO.NETWORK_ERROR || result.error == SearchResult.ERRORNO.NETWORK_TIME_OUT) {
            DialogHelper.showToast(this.getString(R.string.conf_room_network_exception), false);
            return;
        }

        LogUtil.debug("ConferenceLocationActivity", "poi search finished, error code = %s", result.error);
        // Only NO_ERROR shows the list; any other error code falls back to the no-result message.
        if (result.error == SearchResult.ERRORNO.NO_ERROR) {
            showPoiResultList();
            showPoiResults(result.getAllPoi());
        } else {
            DialogHelper.showToast(getString(R.string.poi_search_no_result), false);
        }
    }

    private void showPoiResults(List<PoiInfo> poiList) {
        if (ListUtil.isEmpty(poiList)) {
            DialogHelper.showToast(getString(R.string.poi_search_no_result), false);
            return;
        }
        int count = poiList.size();
        LogUtil.debug("ConferenceLocationActivity", "poi search success, poi list size = %d", count);
        // The list is sized to the POI count, but it can end up shorter because of the coordinate
        // check below.
        List<ConfAddress> addresses = new ArrayList<ConfAddress>(count);
        for (int i = 0; i < count; i++) {
            PoiInfo poi = poiList.get(i);
            ConfAddress address = new ConfAddress();
            address.type = 1;
            address.name = poi.name;
            address.location = poi.address;
            // POIs without coordinates are skipped; for example, 10 POIs of which 2 have no
            // location give 8 rows.
            if (poi.location != null) {
                address.latitude = poi.location.latitude;
                address.longitude = poi.location.longitude;
                addresses.add(address);
            }
        }

        // The result list is already visible here, so if every POI was skipped the user sees an
        // empty list.
        if (poiAdapter != null) {
            poiAdapter.setAddresses(addresses);
        }
    }

    @Override
    public void onGetSuggestionResult(SuggestionResult res) {
    }

    @Override
    public void onGetPoiDetailResult(PoiDetailResult result) {
    }

    @Override
    public void onGetPoiIndoorResult(PoiIndoorResult res) {
    }

    /**
     * Loads the saved addresses once when the activity is created and fills the history list for
     * the current type.
     */
    private class LoadAddressTask extends AsyncTask<Void, Void, ReturnMessage> {

        @Override
        protected ReturnMessage doInBackground(Void... voids) {
            // Runs on ThreadPools.COMMON_THREAD_POOL; onPostExecute below runs back on the UI thread.
            return AppFactory.getDao(ConferenceDAO.class).queryConfAddresses();
        }

        @Override
        protected void onPostExecute(ReturnMessage returnMessage) {
            super.onPostExecute(returnMessage);

            if (returnMessage.isSuccess()) {
                // The body is read as a map of address lists keyed "in_company" and "outside".
                Map<String, List<ConfAddress>> result = (HashMap<String, List<ConfAddress>>)returnMessage.body;
                inCompanyAddresses = result.get("in_company");
                outsideAddresses = result.get("outside");
                // Only the list matching the current type is shown; both lists are kept so a later
                // type switch can show the other one without another query.
                if (ListUtil.isEmpty(locationType == 1 ? outsideAddresses : inCompanyAddresses)) {
                    // 隐藏历史地址提示文字
                    historyTipsText.setVisibility(View.GONE);
                } else if (historyAdapter != null) {
                    historyAdapter.addAddresses(locationType == 1 ? outsideAddresses : inCompanyAddresses);
                }
            } else {
                // 隐藏历史地址提示文字
                historyTipsText.setVisibility(View.GONE);
            }
        }
    }
}
