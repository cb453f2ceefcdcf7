/*
 * Starts NewGuideActivity and passes the caller's source type, image resource id and text resource
 * id as intent extras.
 */
package com.sellelor.common.baselib.util

import android.content.Context
import android.content.Intent
import com.sellelor.common.baselib.widget.NewGuideActivity

object CustomActivityHelper {

    private var TAG_HEAD = CustomActivityHelper::class.java.simpleName

    // 显示新手引导
    fun showNewGuide(context: Context, fromtype: Int, imgId: Int, stringId: Int) {
        val intent = Intent(context, NewGuideActivity::class.java)
        // NEW_TASK lets a context that is not an Activity, such as the application context, start
        // this activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.putExtra("extra_new_guide_fromwhere", fromtype)
        intent.putExtra("extra_new_guide_image", imgId)
        intent.putExtra("extra_new_guide_content", stringId)
        context.startActivity(intent)
    }
}
