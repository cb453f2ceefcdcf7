/*
 * Builds and shows four kinds of modal dialog: a confirm prompt, a text input, a tappable item
 * list and a spinning loading indicator. Each public method gives a dialog fragment a callback
 * that, once handed a Context, inflates a layout, fills and wires its views, and wraps them in an
 * AlertDialog. The fragment is then shown under a fixed per-kind tag. The object keeps no mutable
 * state, only theme and tag constants. That tag is the only link from showLoadingDialog to
 * dismissLoadingDialog, which must get the same FragmentManager to find the dialog.
 */
package com.sellelor.common.baselib.widget

import android.app.AlertDialog
import android.app.Dialog
import android.app.DialogFragment
import android.app.FragmentManager
import android.content.Context
import android.support.annotation.ColorRes
import android.support.annotation.DrawableRes
import android.text.InputFilter
import android.view.LayoutInflater
import android.view.View
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import com.sellelor.common.baselib.R
import com.sellelor.common.baselib.util.NameLengthFilter
import me.drakeet.multitype.Items
import me.drakeet.multitype.MultiTypeAdapter

object DialogHelper {

    /**
     * Prefix for every tag below, so the loading tag comes out as "DialogHelper:loading".
     */
    private val TAG_HEAD = DialogHelper::class.java.simpleName

    /**
     * Text or colour overrides for a confirm-dialog button; a null field keeps what the layout
     * sets. Because color defaults to bl_clear_blue, Styles(text = "OK") also recolours the
     * button, and only an explicit null colour leaves it alone.
     */
    class Styles(val text: String? = null,
            @ColorRes val color: Int? = R.color.bl_clear_blue)

    /**
     * One row of the items dialog: icon resource (0 by default), label and text colour. As a plain
     * class it compares by identity, which showItemsDialog relies on to find its position.
     */
    class Item(
            @DrawableRes val icon: Int = 0,
            val text: String,
            @ColorRes val color: Int = R.color.bl_black_88)

    interface OnDialogConfirmListener {
        fun onConfirm()
    }

    interface OnDialogCancelListener {
        fun onCancel()
    }

    interface OnInputTextConfirmListener {
        fun onConfirm(inputText: String)
    }

    /**
     * position is the item's index in the list given to showItemsDialog, and item is that Item's
     * text.
     */
    interface OnItemConfirmListener {
        fun onConfirm(position: Int, item: String)
    }

    /**
     * All four dialog kinds use this same style; the separate constants only let them diverge.
     */
    private val USERCONFIRM_THEME = R.style.BL_Base_AlertDialog
    private val USERCONFIRM_TAG = TAG_HEAD + ":userconfirm"

    /**
     * Turns a Boolean cancelable into the listener form the other overload takes: true becomes a
     * do-nothing listener and false becomes null. The user's own cancelListener is passed through
     * on its own and only decides whether the cancel button shows.
     */
    fun alert(
            fragmentManager: FragmentManager,
            title: String? = null,
            message: String? = null,
            cancelable: Boolean = true,
            cancelBtnStyles: Styles? = null,
            confirmBtnStyles: Styles? = null,
            cancelListener: OnDialogCancelListener? = null,
            confirmListener: OnDialogConfirmListener? = null
    ) {
        alert(
                fragmentManager = fragmentManager,
                title = title,
                message = message,
                // a non-null listener only marks the dialog as cancelable
                emptyCancelListener = if (cancelable) object : OnDialogCancelListener {
                    override fun onCancel() {
                    }
                } else null,
                cancelBtnStyles = cancelBtnStyles,
                confirmBtnStyles = confirmBtnStyles,
                cancelListener = cancelListener,
                confirmListener = confirmListener
        )
    }

    /**
     * emptyCancelListener is not wired to the cancel button. Whether it is null sets the
     * fragment's cancelable flag, and it is handed to the fragment as its cancel listener. The
     * button callbacks come from cancelListener and confirmListener alone.
     */
    fun alert(
            fragmentManager: FragmentManager,
            title: String? = null,
            message: String? = null,
            emptyCancelListener: OnDialogCancelListener? = null,
            cancelBtnStyles: Styles? = null,
            confirmBtnStyles: Styles? = null,
            cancelListener: OnDialogCancelListener? = null,
            confirmListener: OnDialogConfirmListener? = null
    ) {
        // getDialog runs each time the fragment needs its Dialog, so the views and click handlers
        // are rebuilt from the captured arguments rather than kept between calls.
        BaseDialogFragment.newInstance(
                cb = object : BaseDialogFragment.OnCallDialog {
                    override fun getDialog(context: Context): Dialog {
                        val inflater = LayoutInflater.from(context)
                        val contentView = inflater.inflate(R.layout.bl_widget_dialog_confirm, null)

                        val tvTitle = contentView.findViewById<View>(R.id.tv_userconfirm_title) as? TextView
                        val tvMessage = contentView.findViewById<View>(R.id.tv_userconfirm_message) as? TextView
                        val btnConfirm = contentView.findViewById<View>(R.id.btn_userconfirm_confirm) as? TextView
                        val btnCancel = contentView.findViewById<View>(R.id.btn_userconfirm_cancel) as? TextView

                        if (title.isNullOrEmpty()) {
                            tvTitle?.visibility = View.GONE
                        } else {
                            tvTitle?.text = title
                        }

                        if (message.isNullOrEmpty()) {
                            tvMessage?.visibility = View.GONE
                        } else {
                            tvMessage?.text = message
                        }
                        // With no title, the message becomes the only text and takes the darker
                        // bl_black_88 colour. The colour is set even when the message is hidden
                        // too, which has no visible effect.
                        if (tvTitle?.visibility == View.GONE && tvMessage != null) {
                            tvMessage.setTextColor(context.resources.getColor(R.color.bl_black_88))
                        }

                        // The cancel button shows only when there is something to call.
                        // cancelBtnStyles is still applied below, to a hidden button.
                        if (cancelListener == null) {
                            btnCancel?.visibility = View.GONE

                        }

                        cancelBtnStyles?.let {
                            it.color?.let {
                                btnCancel?.setTextColor(context.resources.getColor(it))
                            }
                            it.text?.let {
                                btnCancel?.text = it
                            }
                        }
                        confirmBtnStyles?.let {
                            it.color?.let {
                                btnConfirm?.setTextColor(context.resources.getColor(it))
                            }
                            it.text?.let {
                                btnConfirm?.text = it
                            }
                        }

                        // The dialog is created before the click handlers are set, because each
                        // handler has to dismiss this instance.
                        val dialog = AlertDialog.Builder(context, USERCONFIRM_THEME).setView(contentView).create()

                        // Dismiss comes first, so a listener that opens another dialog under the
                        // same tag finds this one already closing.
                        btnConfirm?.setOnClickListener {
                            dialog.dismiss()
                            confirmListener?.onConfirm()
                        }
                        btnCancel?.setOnClickListener {
                            dialog.dismiss()
                            cancelListener?.onCancel()
                        }

                        return dialog
                    }

                },
                cancelable = emptyCancelListener != null,
                cancelListener = emptyCancelListener
        ).showAllowingStateLoss(fragmentManager, USERCONFIRM_TAG)
    }

    private val INPUTTEXT_THEME = R.style.BL_Base_AlertDialog
    private val INPUTTEXT_TAG = TAG_HEAD + ":inputtext"

    /**
     * Text input dialog on the framework FragmentManager; the V4 method below builds the same
     * dialog through get.
     */
    fun showInputTextDialog(
            fragmentManager: FragmentManager,
            title: String? = null,
            hint: String? = null,
            content: String? = null,
            length: Int = 0,
            isBlock: Boolean? = false,
            confirmListener: OnInputTextConfirmListener? = null,
            cancelListener: OnDialogCancelListener? = null,
            isSupportChineseNumberLimit: Boolean? = false
    ) {
        showInputTextDialogBuild(
                title = title,
                hint = hint,
                content = content,
                length = length,
                isBlock = isBlock,
                confirmListener = confirmListener,
                cancelListener = cancelListener,
                isSupportChineseNumberLimit = isSupportChineseNumberLimit
        ).showAllowingStateLoss(fragmentManager, INPUTTEXT_TAG)
    }

    /**
     * Same dialog and tag as showInputTextDialog, hosted in a support-library fragment for support
     * FragmentManagers.
     */
    fun showInputTextV4Dialog(
            fragmentManager: android.support.v4.app.FragmentManager,
            title: String? = null,
            hint: String? = null,
            content: String? = null,
            length: Int = 0,
            isBlock: Boolean? = false,
            confirmListener: OnInputTextConfirmListener? = null,
            cancelListener: OnDialogCancelListener? = null,
            isSupportChineseNumberLimit: Boolean? = false
    ) {
        showInputTextDialogV4Build(
                title = title,
                hint = hint,
                content = content,
                length = length,
                isBlock = isBlock,
                confirmListener = confirmListener,
                cancelListener = cancelListener,
                isSupportChineseNumberLimit = isSupportChineseNumberLimit
        ).showAllowingStateLoss(fragmentManager, INPUTTEXT_TAG)
    }

    private fun showInputTextDialogV4Build(
            title: String? = null,
            hint: String? = null,
            content: String? = null,
            length: Int = 0,
            isBlock: Boolean? = false,
            confirmListener: OnInputTextConfirmListener? = null,
            cancelListener: OnDialogCancelListener? = null,
            isSupportChineseNumberLimit: Boolean? = false
    ): BaseV4DialogFragment {
        // isBlock maps to cancelable as its negation, with null treated as blocking: false gives
        // cancelable true, while true or null gives false. cancelListener goes both to the
        // fragment and to the dialog's cancel button.
        return BaseV4DialogFragment.newInstance(
                cb = object : BaseV4DialogFragment.OnCallDialog {
                    override fun getDialog(context: Context): Dialog {
                        return get(context, title, hint, content, length, confirmListener, cancelListener, isSupportChineseNumberLimit)
                    }
                },
                cancelable = isBlock?.let { !it } ?: false,
                cancelListener = cancelListener
        )
    }

    private fun showInputTextDialogBuild(
            title: String? = null,
            hint: String? = null,
            content: String? = null,
            length: Int = 0,
            isBlock: Boolean? = false,
            confirmListener: OnInputTextConfirmListener? = null,
            cancelListener: OnDialogCancelListener? = null,
            isSupportChineseNumberLimit: Boolean? = false
    ): BaseDialogFragment {
        return BaseDialogFragment.newInstance(
                cb = object : BaseDialogFragment.OnCallDialog {
                    override fun getDialog(context: Context): Dialog {
                        return get(context, title, hint, content, length, confirmListener, cancelListener, isSupportChineseNumberLimit)
                    }
                },
                cancelable = isBlock?.let { !it } ?: false,
                cancelListener = cancelListener
        )
    }

    /**
     * Shared builder for both input-dialog hosts; internal so it can be reused without a fragment.
     */
    internal fun get(
            context: Context,
            title: String? = null,
            hint: String? = null,
            content: String? = null,
            length: Int = 0,
            confirmListener: OnInputTextConfirmListener? = null,
            cancelListener: OnDialogCancelListener? = null,
            isSupportChineseNumberLimit: Boolean? = false
    ): Dialog {
        val layout = LayoutInflater.from(context).inflate(R.layout.bl_widget_inputtext, null)
        val tv_title = layout.findViewById<View>(R.id.title) as? TextView
        val et_input = layout.findViewById<View>(R.id.input) as? EditText
        val tv_confirm = layout.findViewById<View>(R.id.confirm) as? TextView
        val tv_cancel = layout.findViewById<View>(R.id.cancel) as? TextView

        // A null title passed to setText leaves the title view empty rather than hiding it.
        tv_title?.setText(title)
        et_input?.setHint(hint)
        // Prefilled text puts the cursor at its end. For "abc", setSelection(3) puts the caret
        // after the last letter.
        content?.takeIf { it.isNotEmpty() }?.let {
            et_input?.setText(it)
            et_input?.setSelection(it.length)
        }
        // A length of 0 or less adds no filter. Otherwise the filter array is replaced outright,
        // so any filters from the layout are dropped. With length 10 and the flag unset,
        // LengthFilter stops input at 10 characters. The flag switches to NameLengthFilter(10)
        // instead.
        length.takeIf { it > 0 }?.apply {
            et_input?.setFilters(arrayOf<InputFilter>(if (isSupportChineseNumberLimit == true) NameLengthFilter(this) else InputFilter.LengthFilter(this)))
        }
        // focus the input and bring up the keyboard once the view is attached
        et_input?.post {
            et_input.requestFocus()
            val imm = et_input.context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
            imm?.showSoftInput(et_input, InputMethodManager.SHOW_IMPLICIT)
        }

        val dialog = AlertDialog.Builder(context, INPUTTEXT_THEME).setView(layout).create()
        // If the layout has no input view the listener still fires, with an empty string.
        tv_confirm?.setOnClickListener {
            dialog.dismiss()
            confirmListener?.onConfirm(et_input?.text?.toString() ?: "")
        }
        tv_cancel?.setOnClickListener {
            dialog.dismiss()
            cancelListener?.onCancel()
        }
        return dialog
    }

    private val ITEMS_THEME = R.style.BL_Base_AlertDialog
    private val ITEMS_TAG = TAG_HEAD + ":items"


    /**
     * Unlike the other builders this one uses hard casts, so a layout lacking rv or tv_title
     * throws when the dialog is built. No cancel listener is given to the fragment; cancelable is
     * simply !isBlock.
     */
    fun showItemsDialog(
            fragmentManager: FragmentManager,
            items: List<Item>,
            title: String = "",
            isBlock: Boolean = false,
            confirmListener: OnItemConfirmListener
    ) {
        BaseDialogFragment.newInstance(
                cb = object : BaseDialogFragment.OnCallDialog {
                    override fun getDialog(context: Context): Dialog {
                        val layout = LayoutInflater.from(context).inflate(R.layout.bl_widget_items, null)
                        val list = layout.findViewById<View>(R.id.rv) as RecyclerView
                        val tv_title = layout.findViewById<View>(R.id.tv_title) as TextView

                        // The title is set visible only when non-empty; with an empty title the
                        // view keeps its visibility from the layout.
                        if (title.isNotEmpty()) {
                            tv_title.visibility = View.VISIBLE
                            tv_title.text = title
                        }
                        val adapter = MultiTypeAdapter(Items())
                        list.setLayoutManager(LinearLayoutManager(context))
                        list.setAdapter(adapter)
                        val itemsViewBinder = ItemsViewBinder()
                        adapter.register(Item::class.java, itemsViewBinder)
                        // Item must be registered with the binder before setItems, or the adapter
                        // has no binder for those rows.
                        adapter.setItems(items)
                        adapter.notifyDataSetChanged()

                        val dialog = AlertDialog.Builder(context, ITEMS_THEME).setView(layout).create()

                        // Set after the dialog exists so the tap handler can dismiss it. indexOf
                        // matches by identity since Item does not override equals. If the same
                        // instance sits at indexes 1 and 4, a tap on either reports 1.
                        itemsViewBinder.listener = { item ->
                            dialog.dismiss()
                            confirmListener.onConfirm(items.indexOf(item), item.text)
                        }

                        return dialog
                    }
                },
                cancelable = !isBlock
        ).showAllowingStateLoss(fragmentManager, ITEMS_TAG)
    }

    private val LOADING_THEME = R.style.BL_Base_AlertDialog
    private val LOADING_TAG = TAG_HEAD + ":loading"

    /**
     * cancelable defaults to false, so unless asked otherwise the dialog stays up until
     * dismissLoadingDialog is called.
     */
    fun showLoadingDialog(
            fragmentManager: FragmentManager,
            text: String? = null,
            cancelable: Boolean = false,
            cancelListener: OnDialogCancelListener? = null
    ) {
        // endless rotation around the view's centre
        fun loadingAnimation(): Animation {
            // One full turn per 1000 ms, repeated forever at even speed. Both 0.5f values pivot on
            // the middle of the image.
            return RotateAnimation(0f, 360f,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f).apply {
                duration = 1000L
                repeatCount = Animation.INFINITE
                interpolator = LinearInterpolator()
            }
        }

        BaseDialogFragment.newInstance(
                cb = object : BaseDialogFragment.OnCallDialog {
                    override fun getDialog(context: Context): Dialog {
                        val layout = LayoutInflater.from(context).inflate(R.layout.bl_widget_dialog_loading, null)
                        val ivIc = layout.findViewById<View>(R.id.iv_ic) as ImageView
                        val tvTip = layout.findViewById<View>(R.id.tv_tip) as TextView
                        // A new animation is made on every getDialog call, so a rebuilt dialog
                        // spins again instead of reusing a finished one.
                        val loadingAnimation = loadingAnimation()
                        ivIc.setAnimation(loadingAnimation)
                        loadingAnimation.startNow()

                        // A null text keeps whatever tip the layout holds.
                        text?.let {
                            tvTip.text = it
                        }

                        val dialog = AlertDialog.Builder(context, LOADING_THEME).setView(layout).create()

                        return dialog
                    }
                },
                cancelable = cancelable,
                cancelListener = cancelListener
        ).showAllowingStateLoss(fragmentManager, LOADING_TAG)
    }

    /**
     * Finds the loading dialog by its tag in the given manager. If nothing is found, or the
     * fragment is not a framework DialogFragment, nothing happens. findFragmentByTag returns a
     * single fragment, so each call closes at most one loading dialog.
     */
    fun dismissLoadingDialog(fragmentManager: FragmentManager) {
        val df = fragmentManager.findFragmentByTag(LOADING_TAG)
        (df as? DialogFragment)?.let {
            // Only the fragment's Dialog is dismissed; the lookup and cast above are all this
            // method does with the fragment itself.
            it.dialog?.dismiss()
        }
    }
}
