/*
 * Menu entry: label plus label color resource, defaulting to bl_black_88.
 */
package com.sellelor.common.baselib.widget

import com.sellelor.common.baselib.R

data class Menu constructor(val name: String, val textColor: Int = R.color.bl_black_88)
