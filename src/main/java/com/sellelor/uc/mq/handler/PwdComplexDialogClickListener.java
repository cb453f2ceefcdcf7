package com.sellelor.uc.mq.handler;

import android.content.DialogInterface;
import android.content.Intent;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.activity.login.InitialPwdModifyActivity;
import com.sellelor.uc.base.log.LogUtil;

class PwdComplexDialogClickListener
	implements DialogInterface.OnClickListener
{
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		LogUtil.debug(SystemMessageHandler.TAG, "pwdComplexMsg->onDialogClick");
		// The activity starts from the application context, which is not an activity, so
		// FLAG_ACTIVITY_NEW_TASK is required.
		Intent i = new Intent(MyApplication.getInstance(), InitialPwdModifyActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		MyApplication.getInstance().startActivity(i);
	}
}
