(function (initParams) {
    /* The app joins these lines into one "javascript:" URL and calls this function with its init
       parameters, so every statement ends with a semicolon and no line comments are used. */
    if (window.WeiboJSBridge && window.WeiboJSBridge._ready) {
        return;
    }
    var queue = [];
    var callbacks = {};
    var listeners = {};
    var seq = 0;
    var transfer = window.WeiboJSBridgeDataTransfer;
    function loadFrame(src) {
        var frame = document.createElement('iframe');
        frame.style.display = 'none';
        frame.src = src;
        document.documentElement.appendChild(frame);
        setTimeout(function () {
            frame.parentNode.removeChild(frame);
        }, 0);
    }
    function notify() {
        if (transfer && transfer.invoke) {
            transfer.invoke();
        } else {
            loadFrame('wbplanet://bridge_invoke_message');
        }
    }
    function send(msgType, action, params, callback) {
        seq += 1;
        var id = String(seq);
        if (callback) {
            callbacks[id] = callback;
        }
        queue.push({msgType: msgType, action: action, callbackId: id, params: JSON.stringify(params || {})});
        notify();
    }
    window.WeiboJSBridge = {
        _ready: true,
        initParams: initParams,
        invoke: function (action, params, callback) {
            send('call', action, params, callback);
        },
        on: function (eventName, listener) {
            if (!listeners[eventName]) {
                listeners[eventName] = [];
                send('register', eventName, {}, null);
            }
            listeners[eventName].push(listener);
        },
        off: function (eventName) {
            if (listeners[eventName]) {
                delete listeners[eventName];
                send('unregister', eventName, {}, null);
            }
        },
        _messageQueue: function () {
            var data = JSON.stringify(queue);
            queue = [];
            if (transfer && transfer.transferData) {
                transfer.transferData(JSON.stringify({scene: 'SCENE_MESSAGEQUEUE', data: data}));
            } else {
                loadFrame('wbplanet://bridge_transfer_data/SCENE_MESSAGEQUEUE&' + btoa(unescape(encodeURIComponent(data))));
            }
            return data;
        },
        _handleMessage: function (message) {
            var i;
            var list;
            var callback;
            if (message.msgType === 'callback') {
                callback = callbacks[message.callbackId];
                if (callback) {
                    delete callbacks[message.callbackId];
                    callback(message.params);
                }
            } else if (message.msgType === 'event') {
                list = listeners[message.eventName] || [];
                for (i = 0; i < list.length; i++) {
                    list[i](message.params);
                }
            }
        }
    };
    var readyEvent = document.createEvent('Events');
    readyEvent.initEvent('WeiboJSBridgeReady', true, true);
    document.dispatchEvent(readyEvent);
})
