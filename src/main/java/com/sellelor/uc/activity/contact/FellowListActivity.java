package com.sellelor.uc.activity.contact;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sellelor.uc.R;
import com.sellelor.uc.activity.BaseActivity;
import com.sellelor.uc.api.rest.ContactSyncManager;
import com.sellelor.uc.base.common.ErrorHandler;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.AvatarUtil;
import com.sellelor.uc.base.util.ThreadPools;
import com.sellelor.uc.biz.contact.Contacter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 同事列表: the leaders and colleagues of the user passed as "extra_contacter_id" (from the
 * contact card). Tapping a row opens that person's card.
 */
public class FellowListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private final static String TAG = "FellowListActivity";

    /** 一次取的同事数 */
    private static final int PAGE_SIZE = 200;

    TextView titleTV;
    ListView fellowLV;
    FellowAdapter adapter;
    int contacterId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.addressbook_contacter_fellow);

        titleTV = (TextView) findViewById(R.id.common_title_tv);
        ImageView backBtn = (ImageView) findViewById(R.id.common_back_btn);
        backBtn.setVisibility(View.VISIBLE);
        backBtn.setOnClickListener(this);
        fellowLV = (ListView) findViewById(R.id.addressbook_contacter_fellow_list_view);
        adapter = new FellowAdapter(this);
        fellowLV.setAdapter(adapter);
        fellowLV.setOnItemClickListener(this);

        contacterId = getIntent().getIntExtra("extra_contacter_id", 0);
        new FellowLoadTask().executeOnExecutor(ThreadPools.COMMON_THREAD_POOL, contacterId);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.common_back_btn) {
            onBackPressed();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Contacter contacter = adapter.getItem(position);
        if (contacter == null) {
            return;
        }
        Intent intent = new Intent(this, ContacterCardActivity.class);
        intent.putExtra("extra_contacter_id", contacter.contacterId);
        // the colleague list carries card_version in updateTime
        intent.putExtra("extra_cardversion", contacter.updateTime);
        startActivity(intent);
    }

    class FellowLoadTask extends AsyncTask<Integer, Void, ReturnMessage> {
        @Override
        protected ReturnMessage doInBackground(Integer... params) {
            return ContactSyncManager.getInstance().getColleagues(params[0], 1, PAGE_SIZE);
        }

        @Override
        protected void onPostExecute(ReturnMessage result) {
            if (isFinishing()) {
                return;
            }
            if (!result.isSuccess()) {
                LogUtil.e(TAG, "FellowLoadTask->error code:%d", result.errorCode);
                ErrorHandler.showNetworkError(FellowListActivity.this, result.errorCode, null);
                return;
            }
            Map<String, Object> body = (Map<String, Object>) result.body;
            List<Contacter> fellows = new ArrayList<Contacter>();
            if (body.get("leader") != null) {
                fellows.addAll((List<Contacter>) body.get("leader"));
            }
            if (body.get("colleague") != null) {
                fellows.addAll((List<Contacter>) body.get("colleague"));
            }
            Object count = body.get("colleague_count");
            titleTV.setText(String.format(getString(R.string.contact_card_fellow_count), count != null ? count : fellows.size()));
            adapter.clear();
            adapter.addAll(fellows);
        }
    }

    class FellowAdapter extends ArrayAdapter<Contacter> {
        FellowAdapter(Context context) {
            super(context, R.layout.addressbook_fellow_list_item);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.addressbook_fellow_list_item, null);
            }
            Contacter contacter = getItem(position);
            ImageView portraitIV = (ImageView) convertView.findViewById(R.id.common_portrait_iv);
            TextView nameTV = (TextView) convertView.findViewById(R.id.contact_add_item_name_tv);
            TextView postTV = (TextView) convertView.findViewById(R.id.contact_add_item_post_tv);

            AvatarUtil.loadAvatarFromUrl(portraitIV, null, contacter.avatarUrl);
            nameTV.setText(contacter.name);
            String subTitle = "";
            if (!TextUtils.isEmpty(contacter.department)) {
                subTitle += contacter.department;
            }
            if (!TextUtils.isEmpty(contacter.title)) {
                subTitle += "  " + contacter.title;
            }
            postTV.setText(subTitle);
            return convertView;
        }
    }
}
