/*
 * Holds the host, scheme and port of two endpoints: the web cluster and the UC access point. The
 * URL constructor parses each address with Uri, defaulting a missing scheme to https and a missing
 * or non-positive port to the scheme's standard port.
 */
package com.sellelor.uc.mq;

import android.net.Uri;
import android.text.TextUtils;

import com.sellelor.uc.base.log.LogUtil;

/**
 * 服务器数据
 *
 */
public class ServerData {
    public String  webIp;                                         // 公有云接入地址
    public String  webProtocol;                                   // 公有云Web协议类型 例如:https、http
    /**
     * 80 is only a default for the no-argument constructor; the other constructors overwrite it.
     */
    public int  webPort = 80;                                  // 公有云接入Web启动端口
    public String  ucasIp;                                        // UC接入点地址
    public String  ucasProtocol;                                  // UC接入服务协议类型 http、https、tcp
    public int  ucasPort = 80;                                 // UC接入点开放端口号
    
    public ServerData() {
    }
    
    public ServerData(String webProtocol, String webIp, int webPort, String ucasProtocol, String ucasIp, int ucasPort) {
        this.webProtocol = webProtocol;
        this.webIp = webIp;
        this.webPort = webPort;
        
        this.ucasProtocol = ucasProtocol;
        this.ucasIp = ucasIp;
        this.ucasPort = ucasPort;
    }
    
    public ServerData(String clusterUrl, String ucasUrl) {
        Uri uri = Uri.parse(ucasUrl);
        this.ucasIp = uri.getHost();
        this.ucasProtocol = uri.getScheme();
        this.ucasPort = uri.getPort();
        if (TextUtils.isEmpty(ucasProtocol)) {
        	this.ucasProtocol = "https";
        	LogUtil.w("ServerData", "Constructor->invalid ucas scheme: %s", uri.toString());
        }
        if (ucasPort <= 0) {
        	// The comparison ignores case, so "HTTPS" also maps to 443; any other scheme, such as
        	// tcp, falls back to 80.
        	this.ucasPort = this.ucasProtocol.equalsIgnoreCase("https") ? 443 : 80;
        	LogUtil.w("ServerData", "Constructor->invalid ucas port: %s", uri.toString());
        }
        
        uri = Uri.parse(clusterUrl);
        this.webIp = uri.getHost();
        this.webProtocol = uri.getScheme();
        this.webPort = uri.getPort();
        if (TextUtils.isEmpty(webProtocol)) {
        	this.webProtocol = "https";
        	LogUtil.w("ServerData", "Constructor->invalid web scheme: %s", uri.toString());
        }
        if (webPort <= 0) {
        	this.webPort = this.webProtocol.equalsIgnoreCase("https") ? 443 : 80;
        	LogUtil.w("ServerData", "Constructor->invalid web port: %s", uri.toString());
        }
    }
}
