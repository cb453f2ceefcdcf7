/*
 * Placeholder fragment whose whole view is a new, empty TextView built with the host activity as
 * its context, with nothing else to set up.
 */
package com.sellelor.common.baselib.ui

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

/**
 * 空白Fragment
 */
class BlankFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return TextView(activity)
    }
}
