package com.sellelor.uc.base.widget;

import java.io.Serializable;

/**
 * 通用提示框(CommonAlertDialog)的内容与按钮动作: 子类覆盖onConfirmBtnClick或onConfirm
 */
public class CommonAlertFrom implements Serializable {
    private static final long serialVersionUID = -3571604527366734317L;

    public String title;
    public String message;
    public String confirmBtnTitle;
    public String cancelBtnTitle;
    public boolean showCancelBtn;

    public CommonAlertFrom(String message, String confirmBtnTitle) {
        this(null, message, confirmBtnTitle, null, false);
    }

    /**
     * @param title 标题, null时不显示
     * @param message 内容
     * @param confirmBtnTitle 确认按钮文字, null时用默认文字
     * @param cancelBtnTitle 取消按钮文字, null时用默认文字
     * @param showCancelBtn 是否显示取消按钮
     */
    public CommonAlertFrom(String title, String message, String confirmBtnTitle, String cancelBtnTitle, boolean showCancelBtn) {
        this.title = title;
        this.message = message;
        this.confirmBtnTitle = confirmBtnTitle;
        this.cancelBtnTitle = cancelBtnTitle;
        this.showCancelBtn = showCancelBtn;
    }

    /** 确认按钮被点击 */
    public void onConfirmBtnClick() {
        onConfirm();
    }

    /** 确认 */
    public void onConfirm() {
    }

    /** 取消按钮被点击 */
    public void onCancelBtnClick() {
    }
}
