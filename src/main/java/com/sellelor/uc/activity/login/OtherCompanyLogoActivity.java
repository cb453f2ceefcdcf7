/*
 * Shows a full-screen company logo loaded from a file path passed in the intent, then sends the
 * user to the next screen. A logo that loads stays up for 1.5 seconds before moving on; a missing
 * or unreadable logo skips straight ahead. The next screen depends on the current user, checked in
 * a fixed order: phone confirmation, forced password change, incomplete profile, otherwise the
 * main screen. Each branch finishes this activity so the user cannot go back to the splash.
 */
package com.sellelor.uc.activity.login;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.MainActivity;
import com.sellelor.uc.base.common.Constants;
import com.sellelor.uc.biz.settings.AppBootstrap;
import com.sellelor.uc.biz.settings.UserInfo;

public class OtherCompanyLogoActivity extends Activity {
	/** Intent extra: file path of the company logo to show. */
	public static final String EXTRA_LOGO_PATH = "path";

	ImageView logoView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.init_splash);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		logoView = (ImageView) this.findViewById(R.id.app_start_img);
		String logoPath = getIntent().getStringExtra(OtherCompanyLogoActivity.EXTRA_LOGO_PATH);
		showLogo(logoPath);
	}
	
	private void showLogo(String logoPath) {
		// Returns null when the path is absent or the file cannot be decoded, which leads to the
		// immediate-forward branch.
		Drawable backgroundDrawable = Drawable.createFromPath(logoPath);
		if (backgroundDrawable != null) {
			// setBackground exists only from API 16, so older devices use the deprecated setter.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
				logoView.setBackgroundDrawable(backgroundDrawable);
			} else {
				logoView.setBackground(backgroundDrawable);
			}
			
			// show the logo for 1.5 seconds before continuing
			logoView.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					proceedAfterSplash();
				}
			}, 1500L);
			
		} else {
			proceedAfterSplash();
		}
	}
	
	void proceedAfterSplash(){
		final UserInfo user = MyApplication.getInstance().getCurrentUser();
		// With no logged-in user, every check is skipped and the main screen opens.
		if (user != null) {

			if(!AppBootstrap.isPhoneConfirmed(user.nickName)){
				startActivity(new Intent(this, ConfirmPhoneNumberActivity.class));
				finish();
				return;
			}
			
			// 显示强制修改初始密码界面
			if (user.needModifyInitialPwd()) {
				Intent intent = new Intent(this, InitialPwdModifyActivity.class);
				// The flag tells the password screen why it was opened: 1 first login, 2
				// admin-required change, 3 expired password. If none apply, no flag is sent.
				if (user.firstLoginApp) {
					intent.putExtra("extra_flag", 1);
				} else if (user.needInitialPwdModify) {
					intent.putExtra("extra_flag", 2);
				} else {
					if (user.pwdExpiredDays <= 0) {
						intent.putExtra("extra_flag", 3);
					}
				}
				
				startActivity(intent);
				finish();
				return;
			}
			
			if (user.needCompleteInfo()) {
				Intent intent = new Intent(this, CompleteUserInfoActivity.class);
				intent.putExtra("extra_flag", true);
				startActivity(intent);
				finish();
				return;
			}	
		}
		Intent intent = new Intent(this, MainActivity.class);
		// Removes any MainActivity instances above an existing one in the back stack.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}
}
