/*
 * Base class for loading one kind of info through DataCacheManager with a cache lifetime, either
 * asynchronously with a callback or synchronously with a return value. Subclasses supply
 * makeRequestInfo, which turns the caller's params into a loader, method name and arguments. They
 * also supply parseResult, which turns the raw reply into the info type. clear uses the same
 * mapping to drop a cached entry.
 */
package com.evlanix.valtevo.task;

import com.evlanix.android.gui.task.DataCacheManager;
import com.evlanix.android.gui.task.RequestInfo;
import com.evlanix.android.gui.task.TaskListener;
import com.evlanix.android.gui.task.WebTaskListener;

public abstract class RetrieveInfoTask<T> {

    /**
     * Set per instance; set it before a call, since each call reads the current value.
     */
    protected long cacheMaxLiveTime = CACHED_INFO_DEFAULT_LIVE_TIME;
    /**
     * 24 * 60 * 60 * 1000 is 86,400,000 ms, well inside the int range, so the product does not
     * overflow before widening to long.
     */
    protected final static long CACHED_INFO_DEFAULT_LIVE_TIME = 24 * 60 * 60 * 1000;//默认超时时间是24小时

    public interface OnRetrieveFinishedListener<S> {
        void onRetrieveFinished(S info);
    }

    public RetrieveInfoTask() {

    }

    public void getInfoAsync(Object[] params, OnRetrieveFinishedListener<T> callback, boolean showProgressBar) {
        RequestInfo rqInfo = makeRequestInfo(params);
        // The reply goes to OnGotInfoTaskListener, which parses it and then runs the default web
        // handling.
        DataCacheManager.sTheOne.ayncCall(rqInfo.mLoader, rqInfo.mLoadFunName, rqInfo.mParams,
                new OnGotInfoTaskListener(callback),
                "onProcessTaskMessage",
                cacheMaxLiveTime,
                showProgressBar,
                true);
    }

    public T getInfoSync(Object[] params, boolean showProgressBar) {
        RequestInfo rqInfo = makeRequestInfo(params);
        T info = null;
        DataCacheManager.Result rlt = DataCacheManager.sTheOne.syncCall(rqInfo.mLoader, rqInfo.mLoadFunName, rqInfo.mParams,
                WebTaskListener.sDefault,
                "onProcessTaskMessage",
                cacheMaxLiveTime,
                showProgressBar,
                true);

        if (rlt != null) {
            // A null result gives a null info without calling parseResult.
            info = parseResult(rlt.getData());
        }

        return info;
    }

    public void clear(Object[] params) {
        RequestInfo rqInfo = makeRequestInfo(params);
        // The params must match those of the earlier load for the same cached entry to be cleared.
        DataCacheManager.sTheOne.clear(rqInfo.mLoader, rqInfo.mLoadFunName, rqInfo.mParams);
    }

    protected abstract RequestInfo makeRequestInfo(Object[] params);

    protected abstract T parseResult(Object result);

    protected class OnGotInfoTaskListener implements TaskListener {

        private OnRetrieveFinishedListener<T> callback;

        public OnGotInfoTaskListener(OnRetrieveFinishedListener<T> callback) {
            this.callback = callback;
        }

        @Override
        public Object onProcessTaskMessage(TaskMessage m) {
            //处理网络返回结果的解析
            if (m != null && m.getMessageType() == 2 && callback != null) {
                // parseResult runs only for type 2 messages and only when a callback exists.
                T info = parseResult(m.getMessage());
                callback.onRetrieveFinished(info);
            }

            // 执行默认的逻辑，如错误消息弹出
            return WebTaskListener.sDefault.onProcessTaskMessage(m);
        }
    }

    public static Object[] simpleParamWrapper(Object param) {
        return new Object[]{param};
    }

    public static Object[] simpleParamsWrapper(Object... param) {
        // Returns the varargs array itself, so an array passed by the caller is not copied.
        return param;
    }

    public void setCacheMaxLiveTime(long cacheMaxLiveTime) {
        this.cacheMaxLiveTime = cacheMaxLiveTime;
    }
}
