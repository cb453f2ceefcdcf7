// Stand-in for the kotlin-android-extensions synthetic view properties of layout bl_badge_view
// (the deprecated compiler plugin that generated them is not available): each property looks its
// view up by id.
@file:JvmName("BlBadgeViewSynthetic")
package kotlinx.android.synthetic.main.bl_badge_view.view

import android.view.View
import android.widget.TextView
import com.sellelor.common.baselib.R

val View.tv_num: TextView
    get() = findViewById<TextView>(R.id.tv_num)!!
