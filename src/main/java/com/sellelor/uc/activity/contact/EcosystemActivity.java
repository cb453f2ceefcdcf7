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
import com.sellelor.uc.base.common.ErrorHandler;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.AvatarUtil;
import com.sellelor.uc.base.util.ThreadPools;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.contact.ContacterCache;
import com.sellelor.uc.biz.contact.Department;

import java.util.List;
import java.util.Map;

/**
 * 生态圈: the partner organizations of the company, one level a screen. The first page
 * ("is_first_page") lists the top level (org 0); a sub-ecosystem opens another page for its
 * "extra_org_id", a member opens the contact card.
 */
public class EcosystemActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private final static String TAG = "EcosystemActivity";

    TextView titleTV;
    EcosystemAdapter adapter;
    int orgId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.addressbook_contacter_fellow);

        titleTV = (TextView) findViewById(R.id.common_title_tv);
        ImageView backBtn = (ImageView) findViewById(R.id.common_back_btn);
        backBtn.setVisibility(View.VISIBLE);
        backBtn.setOnClickListener(this);
        ListView listView = (ListView) findViewById(R.id.addressbook_contacter_fellow_list_view);
        adapter = new EcosystemAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        Intent intent = getIntent();
        orgId = intent.getBooleanExtra("is_first_page", false) ? 0 : intent.getIntExtra("extra_org_id", 0);
        titleTV.setText(intent.getStringExtra("extra_org_name"));
        new EcosystemLoadTask().executeOnExecutor(ThreadPools.COMMON_THREAD_POOL, orgId);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.common_back_btn) {
            onBackPressed();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = adapter.getItem(position);
        if (item instanceof Department) {
            Department dept = (Department) item;
            Intent intent = new Intent(this, EcosystemActivity.class);
            intent.putExtra("extra_org_id", dept.deptId);
            intent.putExtra("extra_org_name", dept.deptName);
            startActivity(intent);
        } else if (item instanceof Contacter) {
            Contacter contacter = (Contacter) item;
            Intent intent = new Intent(this, ContacterCardActivity.class);
            intent.putExtra("extra_contacter_id", contacter.contacterId);
            // the ecosystem list carries card_version in updateTime
            intent.putExtra("extra_cardversion", contacter.updateTime);
            startActivity(intent);
        }
    }

    class EcosystemLoadTask extends AsyncTask<Integer, Void, ReturnMessage> {
        @Override
        protected ReturnMessage doInBackground(Integer... params) {
            return ContacterCache.getInstance().fetchEcosystemList(params[0], 1);
        }

        @Override
        protected void onPostExecute(ReturnMessage result) {
            if (isFinishing()) {
                return;
            }
            if (!result.isSuccess() || result.body == null) {
                LogUtil.e(TAG, "EcosystemLoadTask->error code:%d", result.errorCode);
                ErrorHandler.showNetworkError(EcosystemActivity.this, result.errorCode, null);
                return;
            }
            Map<String, Object> body = (Map<String, Object>) result.body;
            Department current = (Department) body.get("org_current_info");
            if (current != null && !TextUtils.isEmpty(current.deptName)) {
                titleTV.setText(current.deptName);
            }
            adapter.clear();
            List<Object> children = (List<Object>) body.get("org_child_list");
            if (children != null) {
                adapter.addAll(children);
            }
        }
    }

    class EcosystemAdapter extends ArrayAdapter<Object> {
        EcosystemAdapter(Context context) {
            super(context, R.layout.addressbook_fellow_list_item);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.addressbook_fellow_list_item, null);
            }
            Object item = getItem(position);
            ImageView portraitIV = (ImageView) convertView.findViewById(R.id.common_portrait_iv);
            TextView nameTV = (TextView) convertView.findViewById(R.id.contact_add_item_name_tv);
            TextView postTV = (TextView) convertView.findViewById(R.id.contact_add_item_post_tv);
            if (item instanceof Department) {
                Department dept = (Department) item;
                portraitIV.setVisibility(View.GONE);
                nameTV.setText(dept.deptName);
                postTV.setText(String.valueOf(dept.totalNum));
            } else {
                Contacter contacter = (Contacter) item;
                portraitIV.setVisibility(View.VISIBLE);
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
            }
            return convertView;
        }
    }
}
