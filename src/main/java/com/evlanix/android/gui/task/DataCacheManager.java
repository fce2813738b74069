/*
 * Stores results in one map keyed by loader, method name and arguments, guarded by locking on the
 * map. Each call wraps its key and maximum age in a CachedCall whose run method TaskManager
 * invokes by name. run looks the key up and calls the loader by reflection only when no fresh
 * result exists, then stores and remembers what it got. syncCall returns that remembered Result
 * once TaskManager is done; ayncCall leaves delivery to the listener. The clear overloads remove
 * entries by exact key, by loader and method, or by loader alone.
 */
package com.evlanix.android.gui.task;

import com.evlanix.app.Utility;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Calls through TaskManager and keeps each successful result under its call: the loader (a class
 * or an object), the method name and the arguments (null and no arguments are the same call).
 * <p>
 * maxLiveTime: a kept result younger than this many milliseconds answers the call without running
 * it; a negative value (-1, Long.MIN_VALUE) always runs the call. Every result that arrives is
 * kept, so getCallResult finds it later.
 */
public class DataCacheManager {
	/**
	 * One shared store, so everyone who uses it sees everyone else's results.
	 */
	public static final DataCacheManager sTheOne = new DataCacheManager();

	private final Map<Key, Result> mResults = new HashMap<Key, Result>();

	public static class Result {
		private final Object mData;
		private final long mTime;

		Result(Object data) {
			mData = data;
			// Stamped when the Result is created, which in CachedCall.run is right after the
			// loader call returns.
			mTime = System.currentTimeMillis();
		}

		public Object getData() {
			return mData;
		}

		// Milliseconds since the result arrived.
		public long getLivingTime() {
			return System.currentTimeMillis() - mTime;
		}

		public boolean isExpired(long maxLiveTime) {
			// Strictly older than maxLiveTime counts as expired, so a result exactly that old is
			// still fresh, and any negative maxLiveTime expires every result.
			return getLivingTime() > maxLiveTime;
		}
	}

	private static final class Key {
		final Object mLoader;
		final String mFunName;
		final Object[] mParams;

		Key(Object loader, String funName, Object[] params) {
			mLoader = loader;
			mFunName = funName;
			// Copied so that later changes to the caller's array cannot alter a stored key's hash;
			// null and an empty array both become an empty array and therefore match.
			mParams = params == null ? new Object[0] : params.clone();
		}

		@Override
		public boolean equals(Object o) {
			if (!(o instanceof Key)) {
				return false;
			}
			Key k = (Key) o;
			// deepEquals compares nested arrays by content, so an int[] argument with equal
			// elements finds the same entry.
			return mLoader.equals(k.mLoader) && mFunName.equals(k.mFunName) && Arrays.deepEquals(mParams, k.mParams);
		}

		@Override
		public int hashCode() {
			// Built from the same three parts that equals uses, so equal keys hash alike.
			return (mLoader.hashCode() * 31 + mFunName.hashCode()) * 31 + Arrays.deepHashCode(mParams);
		}
	}

	// Null when nothing is kept for this call.
	public Result getCallResult(Object loader, String funName, Object[] params) {
		synchronized (mResults) {
			return mResults.get(new Key(loader, funName, params));
		}
	}

	// Keeps data as the result of the call without arguments.
	public void put(Object loader, String funName, Object data) {
		// Stored with a fresh timestamp, so a later call with the same key and a maxLiveTime finds
		// it fresh.
		put(new Key(loader, funName, null), data);
	}

	private Result put(Key key, Object data) {
		Result r = new Result(data);
		synchronized (mResults) {
			mResults.put(key, r);
		}
		return r;
	}

	public void clear() {
		synchronized (mResults) {
			mResults.clear();
		}
	}

	// Drops every result of the loader.
	public void clear(Object loader) {
		clear(loader, null, false, null);
	}

	// Drops the results of the method for any arguments.
	public void clear(Object loader, String funName) {
		clear(loader, funName, false, null);
	}

	// Drops the result of this one call.
	public void clear(Object loader, String funName, Object[] params) {
		clear(loader, funName, true, params);
	}

	private void clear(Object loader, String funName, boolean exact, Object[] params) {
		// The empty name only fills the key; when not exact, the loop compares loader and funName
		// directly, and a null funName matches every method.
		Key key = new Key(loader, funName == null ? "" : funName, params);
		synchronized (mResults) {
			// Removing through the iterator keeps the traversal valid while entries are deleted.
			for (Iterator<Key> it = mResults.keySet().iterator(); it.hasNext();) {
				Key k = it.next();
				if (exact ? k.equals(key)
						: k.mLoader.equals(loader) && (funName == null || k.mFunName.equals(funName))) {
					it.remove();
				}
			}
		}
	}

	/**
	 * Blocks the calling thread (not the UI thread). Returns the kept or new result, or null when
	 * the call was given up.
	 */
	public Result syncCall(Object loader, String funName, Object[] params, Object listener, String listenerMethod,
			long maxLiveTime, boolean showProgress, boolean uiSafe) {
		CachedCall call = new CachedCall(loader, funName, params, maxLiveTime);
		// mResult is read once startSyncTask has returned, and it stays null unless run completed.
		TaskManager.sTheOne.startSyncTask(call, "run", null, listener, listenerMethod, showProgress, uiSafe);
		return call.mResult;
	}

	public void ayncCall(Object loader, String funName, Object[] params, Object listener, String listenerMethod,
			long maxLiveTime, boolean showProgress, boolean uiSafe) {
		CachedCall call = new CachedCall(loader, funName, params, maxLiveTime);
		TaskManager.sTheOne.startTask(call, "run", null, listener, listenerMethod, showProgress, uiSafe);
	}

	public void ayncCall(Object loader, String funName, Object[] params, TaskListener listener, long maxLiveTime,
			boolean showProgress, boolean uiSafe) {
		ayncCall(loader, funName, params, listener, null, maxLiveTime, showProgress, uiSafe);
	}

	// Always runs the call.
	public void ayncCall(Object loader, String funName, Object[] params, Object listener, String listenerMethod,
			boolean showProgress, boolean uiSafe) {
		// -1 makes run call the loader every time, while the new result is still stored.
		ayncCall(loader, funName, params, listener, listenerMethod, -1, showProgress, uiSafe);
	}

	// Always runs the call, without progress window, answering on the UI thread.
	public void ayncCall(Object loader, String funName, Object[] params, TaskListener listener) {
		ayncCall(loader, funName, params, listener, null, -1, false, true);
	}

	private class CachedCall {
		final Key mKey;
		final long mMaxLiveTime;
		/**
		 * Written in run and read by syncCall, possibly on different threads, hence volatile.
		 */
		volatile Result mResult;

		CachedCall(Object loader, String funName, Object[] params, long maxLiveTime) {
			mKey = new Key(loader, funName, params);
			mMaxLiveTime = maxLiveTime;
		}

		// Run by TaskManager, again for each retry.
		Object run() throws Throwable {
			Result r;
			// The lock covers only the lookup, not the loader call, so other calls are not blocked
			// while this one runs.
			synchronized (mResults) {
				r = mResults.get(mKey);
			}
			// Runs the loader when nothing is stored, the limit is negative, or the stored result
			// is too old; for example, a limit of 60000 and a result 75000 ms old runs again.
			if (r == null || mMaxLiveTime < 0 || r.isExpired(mMaxLiveTime)) {
				// A loader call that throws stores nothing, so an earlier result stays available
				// to getCallResult.
				r = put(mKey, Utility.callObjectMethod(mKey.mLoader, mKey.mFunName, mKey.mParams));
			}
			mResult = r;
			// TaskManager gets the raw data, while the Result with its timestamp stays in mResult
			// for syncCall.
			return r.getData();
		}
	}
}
