/*
 * Plain mutable holder; PageLoader builds one per page and passes its three fields to
 * DataCacheManager as they are.
 */
package com.evlanix.android.gui.task;

/**
 * One call for DataCacheManager: the method mLoadFunName of mLoader (a class for a static method,
 * else an object) with the arguments mParams.
 */
public class RequestInfo {
	public Object mLoader;
	public String mLoadFunName;
	public Object[] mParams;
}
