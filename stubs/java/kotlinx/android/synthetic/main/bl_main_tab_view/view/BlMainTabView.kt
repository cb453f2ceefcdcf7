// Stand-in for the kotlin-android-extensions synthetic view properties of layout bl_main_tab_view
// (the deprecated compiler plugin that generated them is not available): each property looks its
// view up by id.
@file:JvmName("BlMainTabViewSynthetic")
package kotlinx.android.synthetic.main.bl_main_tab_view.view

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.sellelor.common.baselib.R
import com.sellelor.common.baselib.ui.BadgeView

val View.iv_icon: ImageView
    get() = findViewById<ImageView>(R.id.iv_icon)!!

val View.tv_name: TextView
    get() = findViewById<TextView>(R.id.tv_name)!!

val View.red_dot: View
    get() = findViewById<View>(R.id.red_dot)!!

val View.badge_view: BadgeView
    get() = findViewById<BadgeView>(R.id.badge_view)!!
