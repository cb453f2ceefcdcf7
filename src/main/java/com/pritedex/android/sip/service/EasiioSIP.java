package com.pritedex.android.sip.service;

/**
 * SIP status codes the SDK reports: the SIP response codes the stack gives for a registration,
 * and the SDK's own extended codes for states that have no SIP response.
 */
public class EasiioSIP {

    public enum SipCode {
        PJSIP_SC_UNKNOWN(0, "Unknown"),
        PJSIP_SC_TRYING(100, "Trying"),
        PJSIP_SC_RINGING(180, "Ringing"),
        PJSIP_SC_PROGRESS(183, "Session Progress"),
        PJSIP_SC_OK(200, "OK"),
        PJSIP_SC_ACCEPTED(202, "Accepted"),
        PJSIP_SC_BAD_REQUEST(400, "Bad Request"),
        PJSIP_SC_UNAUTHORIZED(401, "Unauthorized"),
        PJSIP_SC_FORBIDDEN(403, "Forbidden"),
        PJSIP_SC_NOT_FOUND(404, "Not Found"),
        PJSIP_SC_PROXY_AUTHENTICATION_REQUIRED(407, "Proxy Authentication Required"),
        PJSIP_SC_REQUEST_TIMEOUT(408, "Request Timeout"),
        PJSIP_SC_TEMPORARILY_UNAVAILABLE(480, "Temporarily Unavailable"),
        PJSIP_SC_BUSY_HERE(486, "Busy Here"),
        PJSIP_SC_REQUEST_TERMINATED(487, "Request Terminated"),
        PJSIP_SC_INTERNAL_SERVER_ERROR(500, "Server Internal Error"),
        PJSIP_SC_SERVICE_UNAVAILABLE(503, "Service Unavailable"),
        PJSIP_SC_DECLINE(603, "Decline"),
        PJSIP_SC_NETWORK_DISCONNECTED_EXTENDED(1001, "Network disconnected"),
        PJSIP_SC_NETWORK_DISCONNECTED_UNKNOWN_EXTENDED(1002, "Network disconnected (unknown network)"),
        PJSIP_SC_NETWORK_CHANGED_EXTENDED(1003, "Network changed"),
        PJSIP_SC_NO_LOGIN_STATUS_CODE_EXTENDED(1004, "Not logged in"),
        PJSIP_SC_SIP_LIBS_LOADING_FAILED_EXTENDED(1005, "SIP stack library loading failed"),
        PJSIP_SC_SIP_STACK_CREATION_FAILED_EXTENDED(1006, "SIP stack creation failed");

        private final int code;
        private final String msg;

        SipCode(int code, String msg) {
            this.code = code;
            this.msg = msg;
        }

        /**
         * Never null: a code that is not listed maps to PJSIP_SC_UNKNOWN.
         */
        public static SipCode get(int code) {
            for (SipCode sc : values()) {
                if (sc.code == code) {
                    return sc;
                }
            }
            return PJSIP_SC_UNKNOWN;
        }

        public int code() {
            return code;
        }

        public String msg() {
            return msg;
        }
    }
}
