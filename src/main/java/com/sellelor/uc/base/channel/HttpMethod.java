/*
 * Maps int method codes from the native caller to HttpURLConnection method names. valueOf(int)
 * returns GET for any code other than 0 or 1, e.g. 5 gives GET.
 */
package com.sellelor.uc.base.channel;

enum HttpMethod {
    GET(0,"GET"),

    POST(1,"POST");

    // ordinal of this enumeration's corresponding method
    private final int type;
    private final String method;

    HttpMethod(int type,String method) {
        this.type = type;
        this.method=method;
    }
    
    public int getType(){
        return type;
    }

    public String getMethod() {
        return method;
    }

    public static HttpMethod valueOf(int type) {
        switch (type) {
            case 0:
                return GET;
            case 1:
                return POST;
        }
        return GET;
    }
}
