/*
 * Gives JS bridge modules a shared way to register named handlers on a BridgeWebView and to call
 * named handlers on the JS side. A subclass passes a prefix and the bridge to the constructor,
 * which stores them and then runs the subclass's setup(), where registration is expected.
 * registerHandler and callHandler put the stored prefix in front of each name, while
 * registerNestedHandler uses only its own second-level prefix.
 */
package com.sellelor.uc.activity.common;

import com.sellelor.uc.jsbridge.BridgeWebView;
import com.sellelor.uc.jsbridge.FullCallbackHandler;

/**
 * js模块的基类，用于提供handler的注册管理
 */
public abstract class WebBridgeModule {

    private String prefix = null;
    private BridgeWebView bridge = null;

    /**
     * 模块的构造函数，必须提供
     *
     * @param prefix 用于配置命名前缀，作为注册名称的最终前缀部分，如果不需要配置则传空
     * @param bridge 用于关联BridgeWebView，不可为空
     */
    public WebBridgeModule(String prefix, BridgeWebView bridge) {
        this.bridge = bridge;
        if (prefix != null && !prefix.isEmpty()) {
            // A prefix of "app" is stored as "app.", so registerHandler("close", h) registers
            // "app.close"; a null or empty prefix leaves the field null and names pass unchanged.
            this.prefix = prefix + ".";
        }
        // setup() runs last so that handlers it registers already see the bridge and the prefix.
        this.setup();
    }

    /**
     * 需要子类实现
     */
    protected abstract void setup();

    /**
     * 提供子类快速注册context handler的方法
     *
     * @param name    将自动配置前缀，作为handler的名称
     * @param handler 注册的handler
     */
    protected void registerHandler(String name, FullCallbackHandler handler) {
        if (name == null || name.isEmpty()) {
            return;
        }

        if (this.prefix != null && !this.prefix.isEmpty()) {
            name = this.prefix + name;
        }
        this.bridge.registerHandler(name, handler);
    }

    /**
     * 提供子类快速注册二级命名的context handler方法
     *
     * @param prefix2 二级命名前缀，为空时直接使用name
     */
    protected void registerNestedHandler(String prefix2, String name, FullCallbackHandler handler) {
        if (name == null || name.isEmpty()) {
            return;
        }

        if (prefix2 != null && !prefix2.isEmpty()) {
            // The module's own prefix is not added here: prefix2 "user" and name "get" give
            // "user.get".
            name = prefix2 + "." + name;
        }
        this.bridge.registerHandler(name, handler);
    }

    /**
     * 提供向js端发提事件
     *
     * @param name       将自动配置前缀，作为handler的名称
     * @param jsonParams 传给js端的json参数
     */
    public void callHandler(String name, String jsonParams) {
        if (name == null || name.isEmpty()) {
            return;
        }

        if (this.prefix != null && !this.prefix.isEmpty()) {
            name = this.prefix + name;
        }
        this.bridge.callHandler(name, jsonParams, null);
    }

}
