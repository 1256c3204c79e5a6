/* JS side of WebViewJavascriptBridge.java, injected with loadUrl("javascript:...") after every load.
   A javascript: URL loses its line breaks: no line comments, every statement ends with a semicolon.
   Page -> app: WebViewJavascriptBridge.callHandler(name, data, callback) -> xzNative.send(name, json, callbackId).
   App -> page: WebViewJavascriptBridge._handleMessageFromJava({handlerName, data, callbackId} or {responseId, responseData}). */
(function () {
    if (window.WebViewJavascriptBridge) {
        return;
    }
    var handlers = {};
    var callbacks = {};
    var seq = 0;
    function toText(data) {
        return typeof data === 'string' ? data : JSON.stringify(data === undefined ? null : data);
    }
    function callHandler(name, data, callback) {
        var id = '';
        if (typeof callback === 'function') {
            id = 'js_cb_' + (++seq);
            callbacks[id] = callback;
        }
        window.xzNative.send(name || '', toText(data), id);
    }
    function _handleMessageFromJava(msg) {
        if (msg.responseId) {
            var callback = callbacks[msg.responseId];
            delete callbacks[msg.responseId];
            if (callback) {
                callback(msg.responseData);
            }
            return;
        }
        var handler = handlers[msg.handlerName];
        if (handler) {
            handler(msg.data, function (reply) {
                if (msg.callbackId) {
                    window.xzNative.response(msg.callbackId, toText(reply));
                }
            });
        }
    }
    window.WebViewJavascriptBridge = {
        callHandler: callHandler,
        send: function (data, callback) { callHandler('', data, callback); },
        registerHandler: function (name, handler) { handlers[name] = handler; },
        _handleMessageFromJava: _handleMessageFromJava
    };
    var ready = document.createEvent('Events');
    ready.initEvent('WebViewJavascriptBridgeReady', false, false);
    document.dispatchEvent(ready);
})();
