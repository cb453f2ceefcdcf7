/*
 * Bridge between the web page and the app, injected by BridgeWebView after each page load.
 * Page to app: console.log("__JS_CALL_NATIVE_MESSAGE_PREFIX__" + message), where message is the JSON
 * {handlerName, data, jsCallbackId}; the app answers through _handleMessageFromNative with
 * {jsCallbackId, responseData, handlerName = success|fail|complete|cancel|trigger}.
 * App to page: _handleMessageFromNative({handlerName, data, javaCallbackId}); the page answers with
 * {javaCallbackId, responseData}. A value of a function called by the app as
 * "javascript:WebViewJavascriptBridge.fn()" comes back as "__JS_RETURN_DATA_PREFIX__fn/value".
 * Handler names are "<prefix>.<api>" (prefix bee, or bbs for BBS apps); window.bee and window.bbs
 * offer each api as a function taking an options object with the callbacks success, fail, complete,
 * cancel and trigger.
 * The script is sent as one javascript: URL: no line comments, no percent signs.
 */
(function () {
    if (window.WebViewJavascriptBridge) {
        return;
    }
    var CALL_PREFIX = "__JS_CALL_NATIVE_MESSAGE_PREFIX__";
    var RETURN_PREFIX = "__JS_RETURN_DATA_PREFIX__";
    var API_LIST = ["config", "checkJsApi", "getLocation", "sendTextMessageToApp", "sendImageMessageToApp",
        "sendFileMessageToApp", "pbxCall", "scanCode", "getWifiInfo", "getMobileId", "getNetworkType",
        "getUserAgentInfo", "chooseImage", "previewImage", "uploadImage", "downloadImage", "pickImage",
        "recordAudio", "playAudio", "previewFile", "processSubTask", "openAuditHistoryWindow",
        "requestParameter", "writeLog", "setBackModel", "showOptionMenu", "hideOptionMenuItems",
        "showOptionMenuItems", "hideAllFuncOptionMenuItem", "showAllFuncOptionMenuItem",
        "openSelectContactWindow", "setTitle", "setOptionButtons", "openViewWindow", "getDataFromOpener",
        "setBackDataForOpener", "toast", "alert", "confirm", "showActionSheet", "showDatePicker",
        "showTimePicker", "showDateTimePicker", "onReady", "closeWindow"];
    var STATUSES = ["success", "fail", "complete", "cancel", "trigger"];

    var messageHandlers = {};
    var responseCallbacks = {};
    var receiveQueue = [];
    var sentMessages = [];
    var defaultHandler = null;
    var uniqueId = 1;

    function parseData(data) {
        if (typeof data !== "string") {
            return data;
        }
        try {
            return JSON.parse(data);
        } catch (e) {
            return data;
        }
    }

    function toData(data) {
        if (data === undefined || data === null) {
            return null;
        }
        if (typeof data === "string") {
            return data;
        }
        var plain = {};
        var hasFunction = false;
        for (var key in data) {
            if (Object.prototype.hasOwnProperty.call(data, key)) {
                if (typeof data[key] === "function") {
                    hasFunction = true;
                } else {
                    plain[key] = data[key];
                }
            }
        }
        return JSON.stringify(hasFunction ? plain : data);
    }

    function postToNative(message) {
        sentMessages.push(message);
        console.log(CALL_PREFIX + JSON.stringify(message));
    }

    function doSend(message, callbacks) {
        if (callbacks) {
            var callbackId = "JS_CB_" + (uniqueId++) + "_" + new Date().getTime();
            responseCallbacks[callbackId] = callbacks;
            message.jsCallbackId = callbackId;
        }
        postToNative(message);
    }

    function asCallbacks(callback) {
        if (!callback) {
            return null;
        }
        if (typeof callback === "function") {
            return {success: callback, fail: callback, cancel: callback};
        }
        return callback;
    }

    function callHandler(handlerName, data, callback) {
        var message = {handlerName: handlerName, data: toData(data)};
        doSend(message, asCallbacks(callback === undefined && data && typeof data === "object" ? data : callback));
    }

    function send(data, callback) {
        doSend({data: toData(data)}, asCallbacks(callback));
    }

    function registerHandler(handlerName, handler) {
        messageHandlers[handlerName] = handler;
    }

    function answerNative(javaCallbackId, responseData) {
        postToNative({javaCallbackId: javaCallbackId, responseData: toData(responseData)});
    }

    function dispatchFromNative(messageJSON) {
        var message = typeof messageJSON === "string" ? JSON.parse(messageJSON) : messageJSON;
        if (message.jsCallbackId) {
            var callbacks = responseCallbacks[message.jsCallbackId];
            if (!callbacks) {
                return;
            }
            var status = message.handlerName || "success";
            var fn = callbacks[status];
            if (typeof fn === "function") {
                fn(parseData(message.responseData));
            }
            var keep = typeof callbacks.trigger === "function"
                || (status !== "complete" && typeof callbacks.complete === "function");
            if (!keep) {
                delete responseCallbacks[message.jsCallbackId];
            }
            return;
        }
        var responseCallback = null;
        if (message.javaCallbackId) {
            var javaCallbackId = message.javaCallbackId;
            responseCallback = function (responseData) {
                answerNative(javaCallbackId, responseData);
            };
        }
        var handler = message.handlerName ? messageHandlers[message.handlerName] : defaultHandler;
        if (!handler) {
            handler = defaultHandler;
        }
        if (handler) {
            handler(parseData(message.data), responseCallback || function () {});
        }
    }

    function _handleMessageFromNative(messageJSON) {
        var isAnswer = typeof messageJSON === "string" ? messageJSON.indexOf("\"jsCallbackId\"") >= 0 : !!messageJSON.jsCallbackId;
        if (receiveQueue && !isAnswer) {
            receiveQueue.push(messageJSON);
        } else {
            dispatchFromNative(messageJSON);
        }
    }

    function _fetchQueue() {
        var messages = JSON.stringify(sentMessages);
        sentMessages = [];
        console.log(RETURN_PREFIX + "_fetchQueue/" + messages);
        return messages;
    }

    function init(handler) {
        if (defaultHandler) {
            return;
        }
        defaultHandler = handler || null;
        var queued = receiveQueue;
        receiveQueue = null;
        for (var i = 0; queued && i < queued.length; i++) {
            dispatchFromNative(queued[i]);
        }
    }

    function makeApi(prefix) {
        var api = {};
        for (var i = 0; i < API_LIST.length; i++) {
            (function (name) {
                api[name] = function (options) {
                    options = options || {};
                    var callbacks = {};
                    for (var s = 0; s < STATUSES.length; s++) {
                        if (typeof options[STATUSES[s]] === "function") {
                            callbacks[STATUSES[s]] = options[STATUSES[s]];
                        }
                    }
                    callHandler(prefix + "." + name, options, callbacks);
                };
            })(API_LIST[i]);
        }
        api.on = function (eventName, handler) {
            registerHandler(prefix + "." + eventName, handler);
        };
        api.ready = function (fn) {
            if (typeof fn === "function") {
                fn(window.WebViewJavascriptBridge);
            }
        };
        return api;
    }

    var bridge = {
        init: init,
        send: send,
        registerHandler: registerHandler,
        callHandler: callHandler,
        _fetchQueue: _fetchQueue,
        _handleMessageFromNative: _handleMessageFromNative
    };
    window.WebViewJavascriptBridge = bridge;
    if (!window.bee) {
        window.bee = makeApi("bee");
    }
    if (!window.bbs) {
        window.bbs = makeApi("bbs");
    }
    /* messages that arrive before the page calls init are kept until then; pages that never call it
       get them after this script has run */
    setTimeout(function () {
        if (receiveQueue) {
            init(null);
        }
    }, 0);
    var readyEvent = document.createEvent("Events");
    readyEvent.initEvent("WebViewJavascriptBridgeReady", false, false);
    readyEvent.bridge = bridge;
    document.dispatchEvent(readyEvent);
})();
