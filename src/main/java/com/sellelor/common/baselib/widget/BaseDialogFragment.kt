/*
 * Hosts a dialog built by a caller-supplied factory inside a platform DialogFragment, dims what
 * lies behind it, and reports cancellation to an optional listener. newInstance stores the
 * factory, the cancelable flag and the listener. onCreateDialog then asks the factory for the
 * dialog, onStart adjusts its window, and onCancel forwards to the listener. showAllowingStateLoss
 * sets the base class's shown flags by reflection, then adds the fragment with a commit that
 * tolerates state loss.
 */
package com.sellelor.common.baselib.widget

import android.app.Dialog
import android.app.DialogFragment
import android.app.FragmentManager
import android.content.Context
import android.content.DialogInterface
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle

import kotlin.jvm.JvmOverloads

open class BaseDialogFragment : DialogFragment() {
    protected var mCancelListener: DialogHelper.OnDialogCancelListener? = null
    protected var mOnCallDialog: OnCallDialog? = null
    /**
     * getDeclaredField sees only fields declared by that exact class, not inherited ones, so the
     * lookups go through the base DialogFragment class.
     */
    private val clz = DialogFragment::class.java

    companion object {
        /**
         * @param cancelListener 监听对话框取消的回调
         */
        @JvmOverloads
        fun newInstance(cb: OnCallDialog, cancelable: Boolean, cancelListener: DialogHelper.OnDialogCancelListener? = null): BaseDialogFragment {
            val baseDialogFragment = BaseDialogFragment().apply {
                this.setCancelable(cancelable)
                this.mCancelListener = cancelListener
                this.mOnCallDialog = cb
            }
            return baseDialogFragment
        }
    }

    /**
     * The factory lives only in a field, not in the arguments Bundle, so a fragment the system
     * recreates has a null factory and falls back to the default Dialog.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        if (mOnCallDialog == null) {
            return super.onCreateDialog(savedInstanceState)
        }
        return mOnCallDialog!!.getDialog(activity)
    }

    override fun onStart() {
        super.onStart()
        dialog?.let { it ->
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                it.window?.setBackgroundDrawable(ColorDrawable(0))
            }
            val window = dialog.window!!
            val lp = window.attributes
            lp.dimAmount = 0.3f
            window.attributes = lp
        }
    }

    /**
     * Runs only when the dialog is cancelled, for example by the back key, an outside touch or
     * cancel(); a plain dismiss does not reach the listener.
     */
    override fun onCancel(dialog: DialogInterface?) {
        super.onCancel(dialog)
        mCancelListener?.onCancel()
    }

    override fun showAllowingStateLoss(manager: FragmentManager, tag: String) {
        try {
            // Sets the base class's mDismissed to false and mShownByMe to true before adding; if
            // either field is missing, the error is only printed and the transaction still runs.
            val dismissed = clz.getDeclaredField("mDismissed")
            dismissed.isAccessible = true
            dismissed.set(this, false)
        } catch (e: NoSuchFieldException) {
            e.printStackTrace()
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        }

        try {
            val shown = clz.getDeclaredField("mShownByMe")
            shown.isAccessible = true
            shown.set(this, true)
        } catch (e: NoSuchFieldException) {
            e.printStackTrace()
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        }

        val ft = manager.beginTransaction()
        ft.add(this, tag)
        // commitAllowingStateLoss does not throw after onSaveInstanceState, but the add may then
        // be lost when state is restored.
        ft.commitAllowingStateLoss()

    }

    interface OnCallDialog {
        fun getDialog(context: Context): Dialog
    }
}
