/*
 * Shows one contact's profile: the contact whose id arrives in the launching intent, or else the
 * signed-in user. initView binds the views and long-press listeners, then initData starts
 * DataLoadTask, which queries the contact DAO off the main thread and hands the result to
 * handleResult on the main thread. handleResult fills fixed rows, hides an empty email or
 * work-phone row, and adds one row per custom tag through initTag. Long-pressing a row opens a
 * menu from showUserInfoMenu, and UserInfoMenuClickListener turns the chosen entry into a dial,
 * copy or send-email action. On the user's own profile, tag rows open UserInfoUpdActivity, and
 * onActivityResult writes the returned value back into the matching row.
 */
package com.sellelor.uc.activity.settings;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.BaseActivity;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.DeviceUtil2;
import com.sellelor.uc.base.util.PromptUtil;
import com.sellelor.uc.base.util.ThreadPools;
import com.sellelor.uc.base.util.VerifyUtil;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.contact.ContacterMgr;
import com.sellelor.uc.biz.contact.CustomTag;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 用户信息详情
 */
public class UserInfoActivity extends BaseActivity implements View.OnClickListener, View.OnFocusChangeListener, View.OnLongClickListener { 
    public static final String TAG = UserInfoActivity.class.getSimpleName();
	
    public static final int REQUEST_PHONE_UPD = 1;
    /**
     * Request code for the tag editor opened from a tag row; onActivityResult acts only on this
     * code.
     */
    public static final int REQUEST_UPD_TAG = 2;
	
    /**
     * Set to this in onCreate and nulled in onDestroy; DataLoadTask and showUserInfoMenu test it
     * for null so no UI work is done after the activity is gone.
     */
    private Context instance;
    /**
     * Id from the extra_contacter_id extra, 0 when the extra is absent. A value above 0 means
     * another contact is shown, so tag rows get no arrow and cannot be edited; 0 or below means
     * the user's own profile.
     */
    private int contactID;
	
    // 标题
    private TextView textView;
    private ImageView backBtn;
	
    // 详情：控件、数据
    private TextView mAccountTV;// ID
    private TextView mNameTV;// 名字
    private TextView mSexTV;// 性别
    private TextView mDeptTV;// 部门
    private TextView mPositionTV;// 公司岗位（职位）
    private TextView mPhoneTV;// 手机

    private TextView mWorkPhoneTV;// 办公电话
    /**
     * Divider that is hidden together with workphoneRL when the contact has no work phone.
     */
    private View hiddenLine;
    private RelativeLayout workphoneRL;

    private RelativeLayout emailRL;
    private TextView emailTv;// Email
    private View hiddenEmailLine;
    /**
     * Last text read from the mobile edit box when it loses focus; cleared in onDestroy.
     */
    private String pnum;

    private RelativeLayout mPhoneRL;
    private RelativeLayout mAccountRL;
    private RelativeLayout mNameRL;
    
    private LinearLayout mobilePhoneLV;
    private EditText mMoilePhoneET;

    /**
     * Refers to the TagHolder that initTag built most recently; each row's own holder is kept in
     * tagMap.
     */
    private TagHolder holder;
    /**
     * One holder per displayed tag. onActivityResult looks entries up with a freshly built
     * CustomTag, so a hit depends on how CustomTag defines equals and hashCode.
     */
    private Map<CustomTag, TagHolder> tagMap;
	
    private LinearLayout container;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
	// initView must run before initData, because the load task's result is written into the views
	// that initView binds.
	super.onCreate(savedInstanceState);
	setContentView(R.layout.setting_person_info);
	instance = this;
	initView();
	initData();
    }
	
    /**
    * 初始化控件
    */
    private void initView() {
    	backBtn = (ImageView) findViewById(R.id.common_back_btn);
    	textView = (TextView) findViewById(R.id.common_title_tv);
        textView.setText(R.string.setting_base_person_info);

    	backBtn.setVisibility(View.VISIBLE);

    	backBtn.setOnClickListener(this);
        
	// Only these rows, plus the phone number text, get long-press listeners; the back button is
	// the only view given this activity's click listener.
	workphoneRL = (RelativeLayout) findViewById(R.id.workphone_rl);
	workphoneRL.setOnLongClickListener(this);
	hiddenLine = findViewById(R.id.hidden_line);

	emailRL = (RelativeLayout) findViewById(R.id.email_rl);
	emailRL.setOnLongClickListener(this);
	mPhoneRL = (RelativeLayout) findViewById(R.id.mobile_rl);
	mPhoneRL.setOnLongClickListener(this);
	hiddenEmailLine = findViewById(R.id.hidden_email_line);
        
	mAccountTV = (TextView) findViewById(R.id.setting_user_info_id2);
	mNameTV = (TextView) findViewById(R.id.setting_user_info_name2);
	mSexTV = (TextView) findViewById(R.id.setting_user_info_sex2);
	mDeptTV = (TextView) findViewById(R.id.setting_user_info_dep2);
	mPositionTV = (TextView) findViewById(R.id.setting_user_info_job2);
	mPhoneTV = (TextView) findViewById(R.id.setting_user_info_phone2);
	// The number text also takes long presses, so pressing on the number itself opens the same
	// menu as pressing its row.
	mPhoneTV.setOnLongClickListener(this);
	mWorkPhoneTV = (TextView) findViewById(R.id.setting_user_info_workphone2);
	emailTv = (TextView) findViewById(R.id.setting_user_info_email2);
        
	mMoilePhoneET = (EditText) findViewById(R.id.edit);
	// Empty at start; initTag appends one inflated row per custom tag.
	container = (LinearLayout) findViewById(R.id.complete_userinfo_tag_container);
    
	mAccountRL = (RelativeLayout) findViewById(R.id.account_rl);
	mAccountRL.setOnLongClickListener(this);
	mNameRL = (RelativeLayout) findViewById(R.id.name_rl);
	mNameRL.setOnLongClickListener(this);
    }
	
    /**
    * 初始化数据
    */
    private void initData() {
        // A missing extra gives 0, which selects the signed-in user below.
        this.contactID = getIntent().getIntExtra("extra_contacter_id", 0);
             final int curId = MyApplication.getInstance().getAppUserId();
        
        // Both branches start the same task and differ only in the id, following the same rule as
        // getCurrentUserId.
        if (this.contactID > 0) {
             new DataLoadTask().executeOnExecutor(ThreadPools.COMMON_THREAD_POOL, contactID);
        }
        else {
            /** 异步加载数据 */
             new DataLoadTask().executeOnExecutor(ThreadPools.COMMON_THREAD_POOL, curId);
        }
    }
    
   /**
    * Id of the contact being shown, passed to callContacter when dialing.
    */
   private int getCurrentUserId() {
       return this.contactID > 0 ? this.contactID : MyApplication.getInstance().getAppUserId();
   }
    
   /**
    * Builds one row per tag, appends it to container, and records its holder in tagMap. A null or
    * empty list only logs and adds nothing.
    */
   private void initTag(List<CustomTag> tags) {
       if (tags == null || tags.size() <= 0){
           LogUtil.e(TAG, "initTag -> param is null or empty");
           return;
       }
        
       if (tagMap == null) {
           tagMap = new HashMap<CustomTag, TagHolder>(tags.size());
       }
        
       LayoutInflater inflater = (LayoutInflater) this.instance.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
       // A single params object is shared by every row added in the loop.
       LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
       lp.gravity = Gravity.TOP;
        
       for (final CustomTag tag : tags) {
           // Inflated with no parent; the layout params are applied by addView below.
           View itemView = inflater.inflate(R.layout.setting_userinfo_complete_item, null);
           
           holder = new TagHolder();
           holder.tagNameTV =  (TextView) itemView.findViewById(R.id.setting_user_info_tag_name);
           holder.tagValueTV = (TextView) itemView.findViewById(R.id.setting_user_info_tag_value);
            
           holder.tagNameTV.setText(tag.tagName);
           holder.tagValueTV.setText(tag.tagValue);
           
           Drawable drawable = getResources().getDrawable(R.drawable.arrow);
           // setCompoundDrawables draws with the drawable's own bounds, which start as 0,0,0,0, so
           // without this line the arrow would have no size.
           drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
          
           // The arrow appears only on the user's own profile, marking the row as editable.
           if (contactID <= 0) {
               holder.tagValueTV.setCompoundDrawables(null, null, drawable, null);
           }
            

           container.addView(itemView, lp);

	   itemView.setTag(tag.tagId);
            
           tagMap.put(tag, holder);
           LogUtil.d(TAG, "initTag -> tagid = %d", tag.tagId);
           
           itemView.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
		LogUtil.d(TAG, "onClick()->id = %d", tag.tagId);
		// Only the own profile opens the editor; the tag id travels as extra_tags, and the edited
		// value returns through onActivityResult.
		if (contactID <= 0) {
		Intent intent = new Intent(instance, UserInfoUpdActivity.class);
		intent.putExtra("extra_tags", tag.tagId);
		UserInfoActivity.this.startActivityForResult(intent, REQUEST_UPD_TAG);
		}
           	}
           });
       }
   }
	
   /**
    * Fills the screen from a loaded contact; a null contact only logs.
    */
   private void handleResult(Contacter con) {
        
       if (con == null){
           LogUtil.w(TAG, "invalid param");
    	   return;
       }
       
       int resID = -1;
	
       mAccountTV.setText(con.nickName);
       mNameTV.setText(con.name);

       // Maps the sex tag: "1" gives male, "2" gives female, and anything else, including a
       // missing tag (null), gives not set. For example, a value of "2" selects
       // contact_card_female.
       if("1".equals(tagValue(con, "tag_u_sex"))) {
           resID = R.string.contact_card_male;
       } else if ("2".equals(tagValue(con, "tag_u_sex"))) {
           resID = R.string.contact_card_female;
       } else {
           resID = R.string.contact_card_notset;
       }
       mSexTV.setText(getString(resID));

       mDeptTV.setText(con.department);
       mPositionTV.setText(con.title);
       mPhoneTV.setText(con.mobile);
       // 邮箱为空时，填充数据的行隐藏.
       if (TextUtils.isEmpty(con.email)) {
           emailRL.setVisibility(View.GONE);
           hiddenEmailLine.setVisibility(View.GONE);
       } else {
           emailTv.setText(con.email);
       }
        
       // 工作电话为空时，填充数据的行隐藏.
       if (TextUtils.isEmpty(tagValue(con, "tag_u_phone"))) {
           workphoneRL.setVisibility(View.GONE);
           hiddenLine.setVisibility(View.GONE);
       } else {
           mWorkPhoneTV.setText(tagValue(con, "tag_u_phone"));
       }
       // With no detail, no tag rows are built.
       if (con.detail != null) {
           initTag(con.detail.customTags);
       }
   }

   /**
    * The value of the contact's custom tag code (e.g. tag_u_sex, tag_u_phone), or null.
    */
   private static String tagValue(Contacter con, String code) {
       // A null detail or an unknown code both give null, which the callers treat as empty or as
       // no match.
       CustomTag tag = con.detail == null ? null : con.detail.findCustomTag(code);
       return tag == null ? null : tag.tagValue;
   }

   @Override
   protected void onDestroy() {
       LogUtil.i(TAG, "onDestroy");
	
       // Nulling instance makes a DataLoadTask that finishes later skip handleResult.
       instance = null;
       pnum = null;
       holder = null;
       if (tagMap != null) {
           tagMap.clear();
           tagMap = null;
        }
	
       super.onDestroy();
   }

   @Override
   public boolean onLongClick(View v) {
       switch (v.getId()) {
       case R.id.account_rl:
            showUserInfoMenu(mAccountTV, v);
            break;
       case R.id.name_rl:
            showUserInfoMenu(mNameTV, v);
            break;
       case R.id.mobile_rl:
       // The mobile row and its number text share one menu.
       case R.id.setting_user_info_phone2:
            showUserInfoMenu(mPhoneTV, v);
            break;
       case R.id.workphone_rl:
            showUserInfoMenu(mWorkPhoneTV, v);
            break;
       case R.id.email_rl:
            showUserInfoMenu(emailTv, v);
            break;
        }
        return false;
    }

   @Override
   public void onClick(View v) {
       switch (v.getId()) {
       case R.id.common_back_btn:
     	   onBackPressed();
     	   break;
       case R.id.account_rl:
           showUserInfoMenu(mAccountTV, v);
           break;
       case R.id.name_rl:
           showUserInfoMenu(mNameTV, v);
           break;
       case R.id.mobile_rl:
       case R.id.setting_user_info_phone2:
           showUserInfoMenu(mPhoneTV, v);
           break;
       case R.id.workphone_rl:
           showUserInfoMenu(mWorkPhoneTV, v);
           break;
       case R.id.email_rl:
           showUserInfoMenu(emailTv, v);
           break;
        }
    }

    /**
     * Builds a titled menu for one field. An empty text, such as data not yet loaded, shows
     * nothing. MenuIdList holds string ids parallel to the labels, so the listener can map a
     * tapped index back to an action. For example, the phone menu is [dial, copy, cancel], and
     * index 1 resolves to copy.
     */
    private void showUserInfoMenu(TextView tv, final View view) {
        if (tv == null || view == null || instance == null)
            return;

        String content = tv.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            return;
        }
        
        // These stay null unless the view id matches one of the branches below; each call from
        // onLongClick passes a matching id.
        List<Integer> MenuIdList = null;
        String[] Menus = null;
        String title = null;
        // Email menu entries are copy, send and cancel.
        if (view.getId() == R.id.email_rl) {  
            MenuIdList = new ArrayList<Integer>(5);
            MenuIdList.add(R.string.setting_userinfo_copy);
            MenuIdList.add(R.string.setting_userinfo_email_send);
            MenuIdList.add(R.string.setting_userinfo_cancle);
            
            int emailLen = MenuIdList.size();
            Menus = new String[emailLen];
            for(int i = 0; i < emailLen; i++) {
                Menus[i] = instance.getString(MenuIdList.get(i));
            }   
            // The title string resource is filled with the field's trimmed text.
            title = String.format(getResources().getString(R.string.setting_userinfo_email),
            		content);
        } else if (view.getId() == R.id.workphone_rl || view.getId() == R.id.mobile_rl || view.getId() == R.id.setting_user_info_phone2) {
            // 办公电话、手机
        	if (view.getId() == R.id.mobile_rl || view.getId() == R.id.setting_user_info_phone2) {
				title = String.format(
						getResources().getString(
								R.string.setting_userinfo_mobie_phone), content);
			} else if (view.getId() == R.id.workphone_rl) {
				title = String.format(
						getResources().getString(
								R.string.setting_userinfo_work_phone), content);
			}
            // Phone menus put dial first, then copy and cancel.
            MenuIdList = new ArrayList<Integer>(5);
            MenuIdList.add(R.string.setting_userinfo_phone_dial);
            MenuIdList.add(R.string.setting_userinfo_copy);
            MenuIdList.add(R.string.setting_userinfo_cancle);
            
            int mobileLen = MenuIdList.size();
            Menus = new String[mobileLen];
            for(int i = 0; i < mobileLen; i++) {
                Menus[i] = instance.getString(MenuIdList.get(i));
            }   
        } else if (view.getId() == R.id.account_rl) {
        	title = String.format(
					getResources().getString(
							R.string.setting_userinfo_account), content);
            MenuIdList = new ArrayList<Integer>(5);
            MenuIdList.add(R.string.setting_userinfo_copy);
            MenuIdList.add(R.string.setting_userinfo_cancle);
            
            int mobileLen = MenuIdList.size();
            Menus = new String[mobileLen];
            for(int i = 0; i < mobileLen; i++) {
                Menus[i] = instance.getString(MenuIdList.get(i));
            }   
        } else if (view.getId() == R.id.name_rl) {
        	title = String.format(
					getResources().getString(
							R.string.setting_userinfo_name), content);
            MenuIdList = new ArrayList<Integer>(5);
            MenuIdList.add(R.string.setting_userinfo_copy);
            MenuIdList.add(R.string.setting_userinfo_cancle);
            
            int mobileLen = MenuIdList.size();
            Menus = new String[mobileLen];
            for(int i = 0; i < mobileLen; i++) {
                Menus[i] = instance.getString(MenuIdList.get(i));
            }   
        }
        
        // The listener keeps the pressed view and the id list, so it knows which field and action
        // the selection refers to.
        PromptUtil.showMsgMenu(
                    title,
                    Menus,
                    instance, new UserInfoMenuClickListener(view, MenuIdList));            
    }

   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
       super.onActivityResult(requestCode, resultCode, data);
       if (data == null || resultCode != Activity.RESULT_OK) {
           LogUtil.w(TAG, "invalid resultCode or empty data from activity result");
    	 return;
       }
	
       switch(requestCode) {
           case REQUEST_UPD_TAG:
           {
        	   // Reads the tag_value, tag_name and tag_id extras returned by the tag editor.
        	   Bundle bundle = data.getExtras();
        	   String newValue = bundle.getString("tag_value");
        	   String newName = bundle.getString("tag_name");
        	   int newID = bundle.getInt("tag_id");
        	   // Built only to look up the tag's holder in tagMap.
        	   CustomTag t = new CustomTag();
        	   t.tagId = newID;
        	   t.tagName = newName;
        	   t.tagValue = newValue;
			
        	   // update user tag value on UI
        	   int len = container.getChildCount();
        	   for(int i = 0; i < len; i++) {
        		   // Requires each row in container to be a RelativeLayout whose second child is
        		   // the value TextView, as in setting_userinfo_complete_item, and requires tagMap
        		   // to hold an entry equal to t.
        		   TextView valueTV = (TextView) ((RelativeLayout)container.getChildAt(i)).getChildAt(1);
        		   // Matches by identity, so only the row that belongs to that tag is updated.
        		   if (tagMap.get(t).tagValueTV == valueTV) {
        			   valueTV.setText(newValue);
        		   }
        	   }

 	
        	   break;
           }
	
           default: break;
       }
    
   }
    
   /**
    * Runs the action chosen from a menu built by showUserInfoMenu, using the view and the id list
    * captured when the menu was built.
    */
   class UserInfoMenuClickListener implements DialogInterface.OnClickListener {
        private List<Integer> menuIdList;
        private View view;
        private UserInfoMenuClickListener(View view, List<Integer> menuIdList) {
            this.menuIdList = menuIdList;
            this.view = view;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // which is the position in the menu. Cancel matches no case below, so choosing it does
            // nothing beyond closing the menu.
            int menuId = menuIdList.get(which);
            if (view.getId() == R.id.workphone_rl) {
                switch (menuId) {
                case R.string.setting_userinfo_phone_dial:
                      // Dials the displayed number and passes the id of the contact being shown.
                      ContacterMgr.getInstance().callContacter(instance, getCurrentUserId(), mWorkPhoneTV.getText().toString().trim());
                      break;
                case R.string.setting_userinfo_copy:
                    DeviceUtil2.copyToClipboard(mWorkPhoneTV.getText().toString().trim());
                    PromptUtil.showToastMessage(getString(R.string.setting_userinfo_copy_success),
                          instance, true);
                    break;
                }
           } else if (view.getId() == R.id.mobile_rl || view.getId() == R.id.setting_user_info_phone2) {
                switch (menuId) {
                case R.string.setting_userinfo_phone_dial:
                   ContacterMgr.getInstance().callContacter(instance,getCurrentUserId(), mPhoneTV.getText().toString().trim());
                   break;
                case R.string.setting_userinfo_copy:
                    DeviceUtil2.copyToClipboard(mPhoneTV.getText().toString().trim());
                    PromptUtil.showToastMessage(getString(R.string.setting_userinfo_copy_success),
                          instance, true);
                    break;
                }
             } else if (view.getId() == R.id.email_rl) {
                switch (menuId) {
                case R.string.setting_userinfo_copy:
                    DeviceUtil2.copyToClipboard(emailTv.getText().toString().trim());
                    PromptUtil.showToastMessage(getString(R.string.setting_userinfo_copy_success),
                          instance, true);
                    break;
                case R.string.setting_userinfo_email_send:
                    // Passes through the overridden startActivity below, which checks that some
                    // app can handle mailto before launching.
                    Uri uri = Uri.parse(String.format("mailto:%s", emailTv.getText().toString().trim()));
                    Intent it = new Intent(Intent.ACTION_SENDTO, uri);
                    startActivity(it);
                    break;
                }
             } else if (view.getId() == R.id.account_rl) {
                switch (menuId) {
                case R.string.setting_userinfo_copy:
                    DeviceUtil2.copyToClipboard(mAccountTV.getText().toString().trim());
                    PromptUtil.showToastMessage(getString(R.string.setting_userinfo_copy_success),
                          instance, true);
                    break;
                }
             } else if (view.getId() == R.id.name_rl) {
                 switch (menuId) {
                 case R.string.setting_userinfo_copy:
                     DeviceUtil2.copyToClipboard(mNameTV.getText().toString().trim());
                     PromptUtil.showToastMessage(getString(R.string.setting_userinfo_copy_success),
                           instance, true);
                     break;
                 }
              }
            
        }
    }

    /**
     * The name and value views of one tag row, kept in tagMap so a row can be updated later.
     */
    class TagHolder {
        public TextView tagNameTV;
        public TextView tagValueTV;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        LogUtil.d(TAG, "onFocusChange->view.id = %d, hasFocus = %s", v.getId(), hasFocus);
        
        switch(v.getId()) {
        case R.id.edit:
            if (hasFocus == false) {
                // 手机号码输入框失去焦点，校验手机号码是否有效
                pnum = mMoilePhoneET.getText().toString();
                VerifyUtil.isPhoneNumValid(instance, pnum);
            }
            break;
       }
    }

    /**
     * Loads one contact on ThreadPools.COMMON_THREAD_POOL; onPostExecute runs on the main thread,
     * where views may be changed.
     */
    class DataLoadTask extends AsyncTask<Integer, Integer, ReturnMessage> {
        @Override
        protected ReturnMessage doInBackground(Integer... params) {
            // Takes exactly one id, the one chosen in initData.
            int currentUserId = params[0];
            return AppFactory.getContacterDAO().queryContacter(currentUserId);
        }

        @Override
        protected void onPostExecute(ReturnMessage result) {
            // instance is null once onDestroy has run, so the result is dropped.
            if (instance == null) {
                LogUtil.w(TAG, "onPostExecute -> Activity has been destroyed!");
             } else {
                	// Failed results are only skipped, so the views keep their layout defaults.
                	if(result.isSuccess()) {
                		LogUtil.i(TAG, "getInfo->body = %s", result.body);
                		// On success the body is expected to be a Contacter.
                		UserInfoActivity.this.handleResult((Contacter)result.body);
                	}
                	super.onPostExecute(result);
            }
		}
        
        @Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
    }
    
    /**
     * For intents whose text contains mailto, tel or http, first asks PackageManager whether any
     * activity can handle them. When none can, it shows a prompt instead of launching, so no
     * ActivityNotFoundException is thrown. The test is a substring search over intent.toString(),
     * so any intent whose description contains those letters anywhere also takes the checked path.
     */
    @Override
	public void startActivity(Intent intent) {
		// only mailto/tel/http intents are checked for a handling activity
		if (intent.toString().indexOf("mailto") == -1
				&& intent.toString().indexOf("tel") == -1
				&& intent.toString().indexOf("http") == -1) {
			super.startActivity(intent);
			return;
		}

		PackageManager pm = getPackageManager();
		List<ResolveInfo> activities = pm.queryIntentActivities(intent, 0);
		// The same no-email-client message is shown for unresolved tel and http intents.
		if (activities == null || activities.size() == 0) {
			LogUtil.w(TAG, "can't found activity for this intent->%s",
					intent.toString());
			PromptUtil.showProgressResult(
					instance,
					getString(R.string.setting_no_email_client_found), -1,
					null);
			return;
		}

		super.startActivity(intent);
	}
}
