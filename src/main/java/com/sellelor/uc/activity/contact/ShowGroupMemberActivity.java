/*
 * Shows a list of group members passed in through the launching intent, titles the screen with
 * their count, and opens a contact card for the tapped member. onCreate binds the views first and
 * then reads the intent, because initData writes the title and attaches the adapter to views that
 * initView looks up. The inner adapter reads the activity's memberList field directly and keeps no
 * copy of its own, so the rows shown are whatever that field holds when the ListView asks for
 * them. Each row reuses a view holder stored under a tag key on the recycled row view.
 */
package com.sellelor.uc.activity.contact;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.sellelor.uc.R;
import com.sellelor.uc.activity.BaseActivity;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.AvatarUtil;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.contact.ContacterMgr;

import java.util.List;

public class ShowGroupMemberActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private final static String TAG = "ShowGroupMemberActivity";

    Context instance;
    ImageView backBtn;
    TextView titleTV;
    FellowListAdapter adapter;
    ListView fellowLV;

    List<Contacter> memberList;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.addressbook_contacter_fellow);
        // Kept as the context for the adapter and for the card intent; onDestroy clears it.
        instance = this;

        // 初始化控件和数据
        initView();
        initData();
    }

    private void initData(){
        // 获取intent传递过来的值
        Intent data = this.getIntent();
        // This is null when the extra is missing; the adapter's getCount treats null as an empty
        // list, so the screen then shows no rows.
        memberList = data.getParcelableArrayListExtra("extra_contacter_list");

        // The title is rewritten only for a non-empty list; with zero members or no list it is
        // left as it was.
        if(memberList != null && memberList.size() > 0){
            updateTitle(memberList.size());
        }

        // 更新list显示
        adapter = new FellowListAdapter(instance, R.layout.addressbook_fellow_list_item);
        fellowLV.setAdapter(adapter);
        fellowLV.setOnItemClickListener(this);
    }

    private void initView(){
        titleTV = (TextView) findViewById(R.id.common_title_tv);
        backBtn = (ImageView) findViewById(R.id.common_back_btn);
        backBtn.setVisibility(View.VISIBLE);
        fellowLV = (ListView) findViewById(R.id.addressbook_contacter_fellow_list_view);

        backBtn.setOnClickListener(this);
    }


    @Override
    public void onClick(View v){
        LogUtil.d(TAG, "onClick-->v.id=%s", v.getId());
        switch (v.getId()){
            // 返回上一层
            case R.id.common_back_btn:
                onBackPressed();
                break;
            default:
                break;
        }
    }


    /**
     * update fellow list title
     */
    private void updateTitle(int mateCount){
        // Fills the count into the format string; for example, 5 members gives the resource text
        // with 5 substituted.
        titleTV.setText(String.format(getString(R.string.contact_group_member_count), mateCount));
    }

    /**
     * notify List adapter to refresh
     */
    private void notifyAdapterToRefresh(){
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View v, int position, long id){
        LogUtil.d(TAG, "onItemClick->view.id = %d, position = %d, id = %d", v.getId(), position, id);
        Intent intent = new Intent(instance, ContacterCardActivity.class);
        // The card screen is keyed by the member's ID together with its card version, and both are
        // passed as extras.
        Contacter contacter = adapter.getItem(position);
        // 名片中传递userID和cardVersion
        intent.putExtra("extra_contacter_id", contacter.contacterId);// groups chatter userID
        intent.putExtra("extra_cardversion", contacter.cardVersion);
        LogUtil.d(TAG, "userID=%d.cardVersion=%d ", contacter.contacterId, contacter.cardVersion);
        startActivity(intent);
    }

    @Override
    protected void onDestroy(){
        LogUtil.i(TAG, "onDestroy");
        super.onDestroy();
        // References are dropped so the destroyed activity no longer holds the list, the adapter
        // or the ListView.
        instance = null;
        memberList = null;
        if(adapter != null){
            adapter.clear();
            adapter = null;
        }
        fellowLV = null;
    }

    /**
     * 成员列表
     */
    public class FellowListAdapter extends ArrayAdapter<Object> implements SectionIndexer{
        private Context mContext;// 上下文
        /**
         * The layout inflated for each new row, taken from the constructor argument.
         */
        int mTextViewResourceID = 0;// 适配的layout

        public FellowListAdapter(Context context, int textViewResourceId){
            super(context, textViewResourceId);
            mTextViewResourceID = textViewResourceId;
            mContext = context;
        }

        @Override
        public int getCount(){
            // Rows are counted straight from the activity's memberList, so a null list yields zero
            // rows.
            return memberList != null ? memberList.size() : 0;
        }

        @Override
        public boolean areAllItemsEnabled(){
            // Returning false makes the ListView ask isEnabled for each position; the inherited
            // isEnabled returns true, so rows stay clickable.
            return false;
        }

        @Override
        public Contacter getItem(int position){
            // Positions outside 0 to getCount() minus 1 return null instead of throwing.
            if(position < 0 || position >= getCount()){
                return null;
            }
            return memberList.get(position);
        }

        @Override
        public long getItemId(int position){
            // The row position doubles as its ID.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent){
            AddViewHolder viewHolder = null;
            if(null == convertView){
                // The row is inflated with a null parent, so its root layout parameters are not
                // resolved against the ListView.
                convertView = LayoutInflater.from(mContext).inflate(mTextViewResourceID, null);
                viewHolder = new AddViewHolder();

                // 头像、名字、部门职位
                viewHolder.portraitIV = (ImageView) convertView.findViewById(R.id.common_portrait_iv);
                viewHolder.nameTV = (TextView) convertView.findViewById(R.id.contact_add_item_name_tv);
                viewHolder.signTV = (TextView) convertView.findViewById(R.id.contact_add_item_post_tv);

                // The holder is stored under the tag_add key rather than the plain tag, and it is
                // read back with the same key when the row is recycled.
                convertView.setTag(R.id.tag_add, viewHolder);
            }else{
                viewHolder = (AddViewHolder) convertView.getTag(R.id.tag_add);
            }

            Contacter contacter = memberList.get(position);

            AvatarUtil.loadAvatarFromUrl(viewHolder.portraitIV, null, contacter.avatarUrl);
            viewHolder.nameTV.setText(contacter.name);

            // 显示标签
            String subTitle = "";
            if(!TextUtils.isEmpty(contacter.department)){
                subTitle += contacter.department;
            }
            if(!TextUtils.isEmpty(contacter.title)){
                subTitle += "  " + contacter.title;
            }
            viewHolder.signTV.setText(subTitle);

            return convertView;
        }

        @Override
        public int getPositionForSection(int section){
            // Scans the ContacterMgr contacts list for the first entry whose upper-cased pinyin
            // initial equals the section character. For section 'B' and a name beginning with 'b'
            // at index 3, the result is 3. When nothing matches or the list is empty, the result
            // is -1.
            int position = -1;
            List<Contacter> contacters = ContacterMgr.getInstance().getContacters();
            int len = contacters != null ? contacters.size() : 0;
            for(int i = 0; i < len; i++){
                Contacter contacter = contacters.get(i);
                String first = contacter.pinyinName.substring(0, 1);
                char firstChar = first.toUpperCase().charAt(0);
                if(firstChar == section){
                    position = i;
                    break;
                }
            }
            return position;
        }

        /**
         * Every position maps to section 0, and getSections returns null, so no section labels are
         * supplied.
         */
        @Override
        public int getSectionForPosition(int position){
            // do nothing
            return 0;
        }

        @Override
        public Object[] getSections(){
            // do nothing
            return null;
        }
    }// end of the fellowlist adapter def

    public static class AddViewHolder{
        public TextView nameTV;// 人名
        public TextView signTV;// 标签
        public TextView catalogTV;// 目录
        public ImageView portraitIV;
    }
}
