/*
 * Holds one server endpoint entry whose host, port, sign and https flag are all kept as strings.
 * fromJson reads them with optString, so missing keys become "".
 */
package com.velvovik.cloud.data;

import android.text.TextUtils;

import org.json.JSONObject;

public class ServerInfoData {
    private String host;
    private String sign;
    private String port;
	
	private String https;

	public static ServerInfoData fromJson(JSONObject jsonObject){
		ServerInfoData data = new ServerInfoData();
		data.setHost(jsonObject.optString("host"));
		data.setPort(jsonObject.optString("port"));
		data.https = jsonObject.optString("https");
		data.setSign(jsonObject.optString("sign"));
		
		return data;
	}

    public String getPort() {
		return port;
	}

	public void setPort(String port) {
		this.port = port;
	}
    
    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }
	
	/**
	 * Parses the https string as an integer, and any value above 0 enables HTTPS. So "1" gives
	 * true, while "0", "" or "-1" give false, and so does non-numeric text such as "yes", after
	 * its stack trace is printed.
	 */
	public boolean isHttpsEnabled() {
		if(!TextUtils.isEmpty(https)) {
			try {
				return Integer.parseInt(https) > 0;
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		
		return false;
	}
	
	public String getHttps() {
		return https;
	}

}
