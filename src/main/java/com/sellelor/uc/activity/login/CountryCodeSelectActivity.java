/*
 * Lets the user pick a phone country code from a sectioned list and returns the choice to the
 * caller. onCreate builds the views and wires the listeners. It then loads the list and preselects
 * a code taken from the launching intent, or else the "+86" entry. Tapping a row only marks it in
 * the adapter. The complete button saves that code to settings and returns it, while a code chosen
 * on the search screen is saved and returned at once. The search bar is a list header that is
 * removed while search is open and restored in onResume.
 */
package com.sellelor.uc.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sellelor.uc.R;
import com.sellelor.uc.activity.BaseActivity;
import com.sellelor.uc.activity.contact.OnTouchingLetterChangedListener;
import com.sellelor.uc.activity.contact.SideBar;
import com.sellelor.uc.activity.search.SearchFromCountryCode;
import com.sellelor.uc.adapter.CountryCodeAdapter;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.DeviceUtil2;
import com.sellelor.uc.base.util.IntentUtil;
import com.sellelor.uc.biz.settings.CountryCode;

import java.io.Serializable;
import java.util.List;

public class CountryCodeSelectActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private static final String TAG = "CountryCodeSelectActivity";
    private ImageView backButton;
    private ListView listView;
    private Button completeButton;
    private SideBar sideBar;
    private CountryCodeAdapter adapter;
    private TextView titleView;
    private View searchBarView;
    private boolean paused;// 页面不可见时忽略列表点击

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.init_country_code);
        // Order matters here. initViews assigns the fields that setListeners and loadCountryCodes
        // use, and it adds the search header to the list before loadCountryCodes sets the adapter.
        initViews();
        setListeners();
        loadCountryCodes();
    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.common_back_btn);
        backButton.setVisibility(View.VISIBLE);
        titleView = (TextView) findViewById(R.id.common_title_tv);
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(getResources().getString(R.string.setting_confirmphone_gb));

        listView = (ListView) findViewById(R.id.init_country_code_list_view);
        completeButton = (Button) findViewById(R.id.common_complete_btn);
        completeButton.setText(getResources().getString(R.string.chatoption_group_save_title));
        completeButton.setVisibility(View.VISIBLE);

        // add search bar as hearderview
        ViewGroup searchLayout = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.common_search_bar, null);
        // only show textview, not editbox
        EditText textView = ((EditText) searchLayout.findViewById(R.id.common_search_btn));
        // TYPE_NULL keeps the field from taking typed input, so a tap only reaches onClick, which
        // opens the search screen.
        textView.setInputType(InputType.TYPE_NULL);
        textView.setHint(getString(R.string.setting_countrycode_search_hint));
        textView.setOnClickListener(this);
        searchBarView = searchLayout;
        listView.addHeaderView(searchBarView);

        sideBar = (SideBar) findViewById(R.id.common_sidebar);
        TextView sideDialog = (TextView) findViewById(R.id.common_sidebar_dialog);
        sideBar.setTextView(sideDialog);
        sideBar.setOnTouchingLetterChangedListener(new OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String letter) {
                // An empty letter scrolls to the very top, header included. A letter with no
                // section in the adapter gives a null position and leaves the list where it is.
                if (letter.length() > 0) {
                    // Example: a section starting at adapter row 5, with the one search header
                    // present, selects list row 6.
                    Integer pos = adapter.getSectionPosition(letter);
                    if (pos != null) {
                        listView.setSelection(pos + listView.getHeaderViewsCount()); // 需要考虑listview的headerview数量
                    }
                } else {
                    listView.setSelection(0);
                }
            }
        });
    }

    private void setListeners() {
        listView.setOnItemClickListener(this);
        backButton.setOnClickListener(this);
        completeButton.setOnClickListener(this);
        searchBarView.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        // Re-adds the search header that onClick removed before search opened; the count check
        // stops it from being added twice on an ordinary resume.
        if (listView.getHeaderViewsCount() < 1) {
            listView.addHeaderView(searchBarView);
        }
        paused = false;
        super.onResume();
    }

    @Override
    protected void onPause() {
        paused = true;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtil.info(TAG, "onDestroy");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.common_back_btn:
                onBackPressed();
                break;
            case R.id.common_search_btn:
            case R.id.common_search_bar:// 需要响应搜索栏里面两个组件的点击事件
                // 进入搜索界面前移除搜索栏，onResume时再加回
                listView.removeHeaderView(searchBarView);
                // Request code 1 is the one onActivityResult checks for, and the current selection
                // is handed to the search screen.
                IntentUtil.openSearchForResult(CountryCodeSelectActivity.this, new SearchFromCountryCode(adapter.getSelectedCode()), 1); // 打开搜索界面
                break;
            case R.id.common_complete_btn:
                // Saving first sets the result, so onBackPressed finishes with RESULT_OK and the
                // chosen code.
                saveSelectedCountryCode();
                onBackPressed();
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (paused) {
            return;
        }
        // List positions count the header, so with the search bar present list row 1 maps to
        // adapter item 0. Items that are not a CountryCode are ignored.
        Object listitem = adapter.getItem(position - listView.getHeaderViewsCount());
        if (listitem instanceof CountryCode) {
            CountryCode selectedCode = (CountryCode) listitem;
            // 选中后不即时退出，由用户点击保存
            adapter.setSelectedCode(selectedCode);
            adapter.notifyDataSetChanged(); // adapter更新数据
        }
    }

    private void saveSelectedCountryCode() {
        // The result key "extra_country_code" is the same one getInitialCountryCode reads from the
        // launching intent and onActivityResult reads from the search result.
        CountryCode countryCode = adapter.getSelectedCode();
        // 保存最新选中的国家代码
        AppFactory.getSettingsDAO().setStringValue("last_country_code", countryCode.phoneCode);
        // 结果返回上一个界面
        setResult(RESULT_OK, new Intent().putExtra("extra_country_code", countryCode));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A code picked on the search screen takes effect at once: it is selected, saved, and this
        // screen finishes, unlike a list tap, which waits for the complete button. Any other
        // result or request code is only logged.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                CountryCode countryCode = (CountryCode) data.getSerializableExtra("extra_country_code");
                adapter.setSelectedCode(countryCode);
                adapter.notifyDataSetChanged();
                saveSelectedCountryCode();
                this.finish();
            } else {
                LogUtil.info(TAG, "onActivityResult->unknown requestCode for select countryCode: %d", requestCode);
            }
        } else {
            LogUtil.info(TAG, "onActivityResult->invalid resultCode for select countryCode: %d", resultCode);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void loadCountryCodes() {
        // Language type 2 (not Chinese) asks for the list in English order, else in pinyin order.
        boolean isChinese = (DeviceUtil2.getLanguageType() == 2);
        // With a null list no adapter is created and the list shows only its header.
        List<CountryCode> countryCodeList = AppFactory.getSettingsManager().getCountryCodes(isChinese);
        if (countryCodeList != null) {
            adapter = new CountryCodeAdapter(this, countryCodeList);
            // getInitialCountryCode must run after the adapter exists, since it looks codes up
            // through adapter.findCountry.
            CountryCode selectedCode = getInitialCountryCode();
            adapter.setSelectedCode(selectedCode);
            listView.setAdapter(adapter);
        }
    }

    private CountryCode getInitialCountryCode() {
        CountryCode initalCode = null;
        // The extra may hold either a CountryCode object or a code string; the string form is
        // resolved through adapter.findCountry.
        Serializable extra = getIntent().getSerializableExtra("extra_country_code");

        if (extra instanceof CountryCode) {
            initalCode = (CountryCode) extra;
        } else if (extra instanceof String) {
            String countryCode = getIntent().getStringExtra("extra_country_code");
            initalCode = adapter.findCountry(countryCode);
        }

        // Covers a missing extra, an extra of another type, and a string the adapter could not
        // match; each of these falls back to the "+86" lookup.
        if (initalCode == null) {
            LogUtil.info(TAG, "countrycode from extra is null, check default countrycode ");
            initalCode = adapter.findCountry("+86");
        }
        return initalCode;
    }
}
