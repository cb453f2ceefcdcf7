// Stand-in for the kotlin-android-extensions synthetic view properties of layout
// meeting_encrypt_layout (the deprecated compiler plugin that generated them is not available):
// each property looks its view up by id in the activity.
@file:JvmName("MeetingEncryptLayoutSynthetic")
package kotlinx.android.synthetic.main.meeting_encrypt_layout

import android.app.Activity
import android.view.View
import android.widget.TextView
import com.sellelor.common.baselib.R
import com.sellelor.common.baselib.ui.TitleBar

val Activity.title_bar: TitleBar
    get() = findViewById<TitleBar>(R.id.title_bar)!!

val Activity.bg_shadow_view: View
    get() = findViewById<View>(R.id.bg_shadow_view)!!

val Activity.recording_pwd_tv: TextView
    get() = findViewById<TextView>(R.id.recording_pwd_tv)!!
