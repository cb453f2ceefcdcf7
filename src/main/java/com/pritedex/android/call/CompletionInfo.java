/*
 * Holds the outcome of an asynchronous operation: whether it was asynchronous and succeeded, an
 * error code from the ERROR_* set with a sub-code and prompt text, a call-ending reason from the
 * CALL_ENDED_* set, and an auto-close flag. The single constructor sets every field, and the final
 * getters only read them back.
 */
package com.pritedex.android.call;

public class CompletionInfo {

    /**
     * Error codes are consecutive ints from 0 to 14; ERROR_UNKNOWN, value 0, is also the field
     * default for both the code and the sub-code.
     */
    public static final int ERROR_UNKNOWN = 0;
    public static final int ERROR_BINDING = 1;
    public static final int ERROR_ISERVICEPJSIP = 2;
    public static final int ERROR_HTTPREG_1 = 3;
    public static final int ERROR_HTTPREG_2 = 4;
    public static final int ERROR_REGISTER_CALLBACK = 5;
    public static final int ERROR_START_SIP = 6;
    public static final int ERROR_ADD_ACCOUNT_1 = 7;
    public static final int ERROR_ADD_ACCOUNT_2 = 8;
    public static final int ERROR_REGISTER_ACCOUNT = 9;
    public static final int ERROR_MAKE_CALL_1 = 10;
    public static final int ERROR_MAKE_CALL_2 = 11;
    public static final int ERROR_SERVICE_CONN_LOST = 12;
    public static final int ERROR_HTTPREG_3 = 13;
    public static final int ERROR_PJSIP = 14;


    /**
     * Ending reasons form their own range from 0 to 8 that overlaps the ERROR_* values, so a
     * number only has meaning when read through the getter it came from.
     */
    public static final int CALL_ENDED_NO = 0;

    public static final int CALL_ENDED_BY_USER = 1;
    public static final int CALL_ENDED_BY_PARTY = 2;
    public static final int CALL_ENDED_BY_SYSTEM = 3;

    public static final int CALL_ENDED_BY_ERROR = 4;
    public static final int CALL_EDNED_BY_PARTY_REJECT = 5;
    public static final int CALL_ENDED_BY_PSTN = 6;
    public static final int CALL_ENDED_BY_NETWORK_ERROR = 7;
    public static final int CALL_ENDED_BY_NETWORK_CHANGED = 8;

    /**
     * 是否是异步调用
     */
    boolean m_asyncCaller = false;
    /**
     * 是否异步调用成功
     */
    boolean m_success = false;
    /**
     * 如果异步调用失败，错误代码：
     */
    int m_errorCode = ERROR_UNKNOWN;
    int m_errorSubCode = ERROR_UNKNOWN;
    /**
     * 如果异步调用失败，错误前缀
     */
    String m_errorPrompt = null;
    /**
     * Fields are package-private and have no setters, so after construction only code in this
     * package can change them.
     */
    boolean m_autoCloaseOnSuccess = false;
    /**
     * 挂机的原因
     */
    int m_endingReason = CALL_ENDED_BY_ERROR;

    /**
     * Parameter order differs from field order: endingReason comes third, between success and
     * errorCode. Every field initializer above is overwritten here, so those defaults never
     * survive construction through this constructor.
     */
    public CompletionInfo(boolean async, boolean success, int endingReason, int errorCode, int errorSubCode, String errorPrompt, boolean autoCloaseOnSuccess) {
        this.m_endingReason = endingReason;
        this.m_asyncCaller = async;
        this.m_success = success;
        this.m_errorCode = errorCode;
        this.m_errorSubCode = errorSubCode;
        this.m_errorPrompt = errorPrompt;
        this.m_autoCloaseOnSuccess = autoCloaseOnSuccess;
    }

    /**
     * 得到挂机的原因
     *
     * @return
     */
    public final int getEndingReason() {
        return m_endingReason;
    }

    /**
     * 得到错误代码
     *
     * @return
     */
    public final int getErrorCode() {
        return m_errorCode;
    }


    /**
     * 得到错误提示
     *
     * @return
     */
    public final String getErrorPrompt() {
        return m_errorPrompt;
    }

    /**
     * 得到二级错误码
     *
     * @return
     */
    public final int getErrorSubCode() {
        return m_errorSubCode;
    }

    /**
     * 判断是否异步
     *
     * @return
     */
    public final boolean isAsyncCaller() {
        return m_asyncCaller;
    }


    /**
     * 判断成功后是否自动关闭
     *
     * @return
     */
    public final boolean isAutoCloaseOnSuccess() {
        return m_autoCloaseOnSuccess;
    }


    /**
     * 判断当前调用是否成功
     *
     * @return
     */
    public final boolean isSuccess() {
        return m_success;
    }

    /**
     * Prints the async flag, success flag, error code, sub-code and prompt only; the ending reason
     * and auto-close flag are left out.
     */
    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append(" m_asyncCaller:").append(m_asyncCaller);
        sb.append(" m_success:").append(m_success);
        sb.append(" m_errorCode:").append(m_errorCode);
        sb.append(" m_errorSubCode:").append(m_errorSubCode);
        sb.append(" m_errorPrompt:").append(m_errorPrompt);
        return sb.toString();
    }
}
