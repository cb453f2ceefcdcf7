/*
 * Carries a network kind plus proxy type, server, port and credentials as public fields. It is
 * filled field by field, through the full constructor, or through the static factory, and toString
 * lists all fields on one line.
 */
package com.sellelor.uc.biz.conf;

public class NetworkProxyInfo
{
    /**
     * Network kinds are single-bit values from 0x01 to 0x10 with 0 for unknown, while the proxy
     * types below run from 0 to 3.
     */
    public static final int MOBILENETWORKKIND_UNKNOW = 0x00;
    public static final int MOBILENETWORKKIND_DISABLED = 0X01;
    public static final int MOBILENETWORKKIND_WIFI = 0X02;
    public static final int MOBILENETWORKKIND_2G = 0X04;
    public static final int MOBILENETWORKKIND_3G = 0X08;
    public static final int MOBILENETWORKKIND_4G = 0X10;

    public static final int MOBILENETWORKPROXYTYPE_UNKNOW = 0x00;
    public static final int MOBILENETWORKPROXYTYPE_HTTP = 0X01;
    public static final int MOBILENETWORKPROXYTYPE_SOCKS4 = 0X02;
    public static final int MOBILENETWORKPROXYTYPE_SOCKS5 = 0X03;

    public int menNetworkType; // 网络类型
    public int menNetworkProxyType; // 代理类型
    public String mszProxyServer; // 代理服务器
    public int mnProxyPort; // 代理端口
    public String mszProxyUserName; // 用户名
    public String mszProxyPassWord; // 密码

    public NetworkProxyInfo()
    {
    } // 构造函数

    public NetworkProxyInfo(int menNetworkType, int menNetworkProxyType, int mnProxyPort, String mszProxyServer,
            String mszProxyUserName, String mszProxyPassWord)
    {
        this.menNetworkType = menNetworkType;
        this.menNetworkProxyType = menNetworkProxyType;
        this.mnProxyPort = mnProxyPort;
        this.mszProxyServer = mszProxyServer;
        this.mszProxyUserName = mszProxyUserName;
        this.mszProxyPassWord = mszProxyPassWord;
    }

    /**
     * Takes the password before the server address and user name, but passes them to the
     * constructor in the constructor's own order (port, server, user name, password). Callers must
     * follow this signature, not the constructor's.
     */
    public static NetworkProxyInfo getNetworkProxyInfo(int networkType, int proxyType, int proxyPort,
            String proxyPassWord, String proxyServerIP, String proxyUserName)
    {
        NetworkProxyInfo info = new NetworkProxyInfo(networkType, proxyType, proxyPort, proxyServerIP, proxyUserName,
                proxyPassWord);
        return info;
    }

    @Override
    public String toString()
    {
        return "NetworkProxyInfo [menNetworkType=" + menNetworkType + ", menNetworkProxyType=" + menNetworkProxyType
                + ", mszProxyServer=" + mszProxyServer + ", mnProxyPort=" + mnProxyPort + ", mszProxyUserName="
                + mszProxyUserName + ", mszProxyPassWord=" + mszProxyPassWord + "]";
    }
}
