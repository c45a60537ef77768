/*
 * Template for send steps that run as Callables: call delegates to execute, which runs the
 * subclass's doOperation and then passes the result and the operation itself to an optional
 * listener before returning it. Each subclass reports itself as a main or an extra step through
 * getOperationType.
 */
package com.weibo.planetvideo.composer.send.operation;

import com.weibo.planetvideo.composer.send.model.PublishResult;

import java.util.concurrent.Callable;

public abstract class BaseOperation<V extends PublishResult> implements Callable {

    protected OperationListener listener;

    @Override
    public Object call() {
        return execute();
    }

    public V execute() {
        V result = doOperation();
        if (listener != null) {
            listener.onResult(result, this);
        }
        return result;
    }

    public abstract OperationType getOperationType();

    public abstract V doOperation();

    public void setListener(OperationListener listener) {
        this.listener = listener;
    }

    public interface OperationListener {
        void onResult(PublishResult result, BaseOperation operation);
    }

    public enum OperationType {
        OPERATION_MAIN, OPERATION_EXTRA
    }
}
