/*
 * Named HTTP status codes as int constants, grouped by class: 1xx informational, 2xx success, 3xx
 * redirection, 4xx client error and 5xx server error. HttpChannel.sendRequestDs compares a
 * response code only against HTTP_OK. Any other value, including other 2xx codes such as 204 or
 * 206, makes it return ErrorCode.SOCKET_RETRY.
 */
package com.sellelor.uc.base.channel;

/**
 * 
 * HTTP状态编码
 *
 */
public interface HTTPStatus {
    public static final int HTTP_CONTINUE = 100;
    public static final int HTTP_SWITCHING_PROTOCOLS = 101;
    /**
     * This is the only constant the channel code reads. A download starts reading its body only on
     * exactly this code.
     */
    public static final int HTTP_OK = 200;
    public static final int HTTP_CREATED = 201;
    public static final int HTTP_ACCEPTED = 202;
    public static final int HTTP_NONAUTHORITATIVE = 203;
    public static final int HTTP_NO_CONTENT = 204;
    public static final int HTTP_RESET_CONTENT = 205;
    public static final int HTTP_PARTIAL_CONTENT = 206;
    public static final int HTTP_MULTIPLE_CHOICES = 300;
    public static final int HTTP_MOVED_PERMANENTLY = 301;
    public static final int HTTP_FOUND = 302;
    public static final int HTTP_SEE_OTHER = 303;
    public static final int HTTP_NOT_MODIFIED = 304;
    public static final int HTTP_USEPROXY = 305;
    /**
     * The list goes from 305 to 307 because 306 is reserved and unused in HTTP.
     */
    public static final int HTTP_TEMPORARY_REDIRECT = 307;
    /**
     * Client error codes start here. readResponse still hands their headers to the native side
     * before the caller sees the code.
     */
    public static final int HTTP_BAD_REQUEST = 400;
    public static final int HTTP_UNAUTHORIZED = 401;
    public static final int HTTP_PAYMENT_REQUIRED = 402;
    public static final int HTTP_FORBIDDEN = 403;
    public static final int HTTP_NOT_FOUND = 404;
    public static final int HTTP_METHOD_NOT_ALLOWED = 405;
    public static final int HTTP_NOT_ACCEPTABLE = 406;
    public static final int HTTP_PROXY_AUTHENTICATION_REQUIRED = 407;
    public static final int HTTP_REQUEST_TIMEOUT = 408;
    public static final int HTTP_CONFLICT = 409;
    public static final int HTTP_GONE = 410;
    public static final int HTTP_LENGTH_REQUIRED = 411;
    public static final int HTTP_PRECONDITION_FAILED = 412;
    public static final int HTTP_REQUESTENTITYTOOLARGE = 413;
    public static final int HTTP_REQUESTURITOOLONG = 414;
    public static final int HTTP_UNSUPPORTEDMEDIATYPE = 415;
    public static final int HTTP_REQUESTED_RANGE_NOT_SATISFIABLE = 416;
    public static final int HTTP_EXPECTATION_FAILED = 417;
    /**
     * Server error codes start here. Like 4xx codes, they make sendRequestDs return SOCKET_RETRY
     * and leave the connection open.
     */
    public static final int HTTP_INTERNAL_SERVER_ERROR = 500;
    public static final int HTTP_NOT_IMPLEMENTED = 501;
    public static final int HTTP_BAD_GATEWAY = 502;
    public static final int HTTP_SERVICE_UNAVAILABLE = 503;
    public static final int HTTP_GATEWAY_TIMEOUT = 504;
    public static final int HTTP_VERSION_NOT_SUPPORTED = 505;
}
