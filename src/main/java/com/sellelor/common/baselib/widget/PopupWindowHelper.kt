package com.sellelor.common.baselib.widget

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.PopupWindow
import android.widget.TextView
import com.sellelor.common.baselib.R
import me.drakeet.multitype.Items
import me.drakeet.multitype.MultiTypeAdapter

/**
 * Popup Window Helper
 */
object PopupWindowHelper {

    /**
     * Show Menu
     *
     * @param context respect application environment content
     * @param menus  The menu item list to display
     * @param resultListener  Result listener
     * @param position  The anchor view to which the popup window is positioned
     * @param adjustx  The X additional offset based on the anchor
     * @param adjusty  The Y additional offset based on the anchor
     */
    fun showMenu(context: Context, menus: List<String>, resultListener: IDialogResultListener<String>,
                 position: View, adjustx: Int? = 0, adjusty: Int? = 0) {
        // Every popup here is built fresh per call and is not cached, so no state carries over
        // between shows.
        val popupWindow = PopupWindow(context)
        popupWindow.width = ViewGroup.LayoutParams.WRAP_CONTENT
        popupWindow.height = ViewGroup.LayoutParams.WRAP_CONTENT
        // A non-null background lets outside touches dismiss the popup on older platform versions;
        // a transparent color keeps it invisible.
        popupWindow.setBackgroundDrawable(ColorDrawable(ContextCompat.getColor(context, R.color.bl_transparent)))
        popupWindow.isOutsideTouchable = true
        // Being focusable lets the popup take key events, so Back closes it before reaching the
        // activity.
        popupWindow.isFocusable = true

        // With a null parent the layout root's own params are ignored; the popup's WRAP_CONTENT
        // size applies instead.
        val view = LayoutInflater.from(context).inflate(R.layout.bl_popupwindow_menu, null)
        popupWindow.contentView = view
        val menusView = view.findViewById<View>(R.id.menus)
        val recyclerView = menusView as? RecyclerView
        val adapter = Items()
        val multiTypeAdapter = MultiTypeAdapter(adapter)
        recyclerView?.layoutManager = LinearLayoutManager(context)
        recyclerView?.adapter = multiTypeAdapter
        multiTypeAdapter.register(String::class.java,
            MenuViewBinder(object : MenuViewBinder.OnItemClickListener {
                override fun onItemClick(menu: String) {
                    // Dismissing first also removes the anchor layout listener before the caller
                    // reacts to the choice.
                    popupWindow.dismiss()
                    resultListener.onDataResult(menu)
                }
            }))
        multiTypeAdapter.setItems(menus)
        multiTypeAdapter.notifyDataSetChanged()

        // A null offset is treated the same as the default 0.
        val xoff = adjustx ?: 0
        val yoff = adjusty ?: 0

        // The content has to be measured before showing, because the x offset below needs its
        // width.
        val widthSpec = makeDropDownMeasureSpec(popupWindow.width)
        val heightSpec = makeDropDownMeasureSpec(popupWindow.height)

        // Align the popup right of anchor
        view.measure(widthSpec, heightSpec)
        // Example: anchor 200 px wide, content 120 px, adjustx 0 gives 80, so the right edges line
        // up.
        val xoffset = position.width - popupWindow.contentView.measuredWidth + xoff
        // The drop-down normally starts below the anchor; subtracting its height moves the top up
        // to the anchor's top. Example: height 48, adjusty 10 gives -38.
        val yoffset = -position.height + yoff

        // Runs on every layout pass of the anchor's tree for as long as it is registered.
        val mShowMenuPositionListener = object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // Close the popup once its anchor is no longer shown
                if (popupWindow.isShowing && !position.isShown) {
                    popupWindow.dismiss()
                }
            }
        }
        position.viewTreeObserver.addOnGlobalLayoutListener(mShowMenuPositionListener)

        popupWindow.showAsDropDown(position, xoffset, yoffset)
        // Removal happens on any dismissal path: item click, outside touch, Back, or the
        // hidden-anchor check.
        popupWindow.setOnDismissListener {
            position.viewTreeObserver.removeOnGlobalLayoutListener(mShowMenuPositionListener)
        }
    }

    /**
     * Show Custom Menu
     *
     * @param context respect application environment content
     * @param menus  The menu item list to display
     * @param resultListener  Result listener
     * @param position  The anchor view to which the popup window is positioned
     * @param adjustx  The X additional offset based on the anchor
     * @param adjusty  The Y additional offset based on the anchor
     */
    fun showCustomMenu(context: Context, menus: List<Menu>, resultListener: IDialogResultListener<String>,
                       position: View, adjustx: Int? = 0, adjusty: Int? = 0) {
        val popupWindow = PopupWindow(context)
        popupWindow.width = ViewGroup.LayoutParams.WRAP_CONTENT
        popupWindow.height = ViewGroup.LayoutParams.WRAP_CONTENT
        popupWindow.setBackgroundDrawable(ColorDrawable(ContextCompat.getColor(context, R.color.bl_transparent)))
        popupWindow.isOutsideTouchable = true
        popupWindow.isFocusable = true

        val view = LayoutInflater.from(context).inflate(R.layout.bl_popupwindow_menu, null)
        popupWindow.contentView = view
        val menusView = view.findViewById<View>(R.id.menus)
        val recyclerView = menusView as? RecyclerView
        val adapter = Items()
        val multiTypeAdapter = MultiTypeAdapter(adapter)
        recyclerView?.layoutManager = LinearLayoutManager(context)
        recyclerView?.adapter = multiTypeAdapter
        // Items are Menu objects, but the result handed to the listener is still a String.
        multiTypeAdapter.register(Menu::class.java,
            CustomMenuViewBinder(object : CustomMenuViewBinder.OnItemClickListener {
                override fun onItemClick(menu: String) {
                    popupWindow.dismiss()
                    resultListener.onDataResult(menu)
                }
            }))
        multiTypeAdapter.setItems(menus)
        multiTypeAdapter.notifyDataSetChanged()

        val xoff = adjustx ?: 0
        val yoff = adjusty ?: 0

        val widthSpec = makeDropDownMeasureSpec(popupWindow.width)
        val heightSpec = makeDropDownMeasureSpec(popupWindow.height)

        // Align the popup right of anchor
        view.measure(widthSpec, heightSpec)
        val xoffset = position.width - popupWindow.contentView.measuredWidth + xoff
        val yoffset = -position.height + yoff

        val mShowMenuPositionListener = object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // Close the popup once its anchor is no longer shown
                if (popupWindow.isShowing && !position.isShown) {
                    popupWindow.dismiss()
                }
            }
        }
        position.viewTreeObserver.addOnGlobalLayoutListener(mShowMenuPositionListener)

        popupWindow.showAsDropDown(position, xoffset, yoffset)
        popupWindow.setOnDismissListener {
            position.viewTreeObserver.removeOnGlobalLayoutListener(mShowMenuPositionListener)
        }
    }

    /**
     * Show Pointer Window
     *
     * @param context respect application environment content
     * @param position  The anchor view to which the popup window is positioned
     * @param titleText  The title text
     * @param cancelText  The text on the cancel button
     * @param confirmText  The text on the confirm button
     * @param cancelListener  The listener for cancel button
     * @param confirmListener    The listener for confirm button
     */
    fun showPointerWindow(context: Context, position: View, titleText: String? = null,
                          cancelText: String? = null, confirmText: String? = null,
                          cancelListener: OnPopupWindowCancelListener? = null,
                          confirmListener: OnPopupWindowConfirmListener? = null): PopupWindow {
        // The popup is returned so the caller can dismiss it; buttons here close it themselves.
        val popupWindow = PopupWindow(context)
        popupWindow.width = ViewGroup.LayoutParams.WRAP_CONTENT
        popupWindow.height = ViewGroup.LayoutParams.WRAP_CONTENT
        popupWindow.setBackgroundDrawable(ColorDrawable(ContextCompat.getColor(context, R.color.bl_transparent)))
        popupWindow.isOutsideTouchable = true
        popupWindow.isFocusable = true

        val view = LayoutInflater.from(context).inflate(R.layout.bl_widget_show_pointer_window, null)
        popupWindow.contentView = view

        val titleRaw = view.findViewById<View>(R.id.tv_title)
        val titleView = titleRaw as? TextView
        val cancelRaw = view.findViewById<View>(R.id.btn_cancel)
        val cancelView = cancelRaw as? TextView
        val okRaw = view.findViewById<View>(R.id.btn_ok)
        val okView = okRaw as? TextView

        // A null text leaves the view empty.
        titleView?.text = titleText

        cancelView?.text = cancelText
        cancelView?.setOnClickListener {
            // The popup closes even when no listener was given.
            popupWindow.dismiss()
            cancelListener?.onCancel()
        }

        okView?.text = confirmText
        okView?.setOnClickListener {
            popupWindow.dismiss()
            confirmListener?.onConfirm()
        }

        val widthSpec = makeDropDownMeasureSpec(popupWindow.width)
        val heightSpec = makeDropDownMeasureSpec(popupWindow.height)
        view.measure(widthSpec, heightSpec)
        popupWindow.showAsDropDown(position, 0, 0)
        return popupWindow
    }


    /**
     * Only WRAP_CONTENT maps to UNSPECIFIED, where the size is ignored; any other value is taken
     * as an exact size, e.g. 300 gives EXACTLY 300.
     */
    private fun makeDropDownMeasureSpec(measureSpec: Int): Int {
        var mode = 0
        if (measureSpec == ViewGroup.LayoutParams.WRAP_CONTENT) {
            mode = View.MeasureSpec.UNSPECIFIED
        } else {
            mode = View.MeasureSpec.EXACTLY
        }
        return View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.getSize(measureSpec), mode)
    }

    /**
     * @remark 点击事件监听回调
     */
    interface IDialogResultListener<T> {
        /**
         * Called with the tapped item's text, after the popup has been dismissed.
         */
        fun onDataResult(result: T)
    }

    /**
     * On Cancel Listener for Pointer Window
     */
    interface OnPopupWindowCancelListener {
        fun onCancel()
    }

    /**
     * On Confirm Listener for Pointer Window
     */
    interface OnPopupWindowConfirmListener {
        fun onConfirm()
    }

}
