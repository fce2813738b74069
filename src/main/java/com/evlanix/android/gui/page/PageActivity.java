/*
 * Hosts every page of the app as a fragment in one container view, keeping the page stack in a
 * static list that all instances of this activity share, so the stack outlives a recreated
 * activity. Navigation goes through static wrappers that forward to whichever instance
 * sCurrentPageActivity holds. Each private method edits mPageStacks through
 * addPageToStack/removePageFromStack, which fire the page's stack callbacks. It then replaces the
 * container fragment with the new top page's root fragment and records that page in mCurrentPage.
 * Most wrappers report any exception, including a null current activity, and then attempt an app
 * restart.
 */
package com.evlanix.android.gui.page;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.evlanix.android.R;
import com.evlanix.android.analytics.AnalyticsUtils;
import com.evlanix.android.app.Application;
import com.evlanix.android.gui.task.ExitAppTask;
import com.evlanix.android.gui.task.RestartAppTask;
import com.evlanix.android.utils.T;
import com.evlanix.android.utils.ThreadUtility;
import com.squareup.picasso.PicassoTaskHelper;

import java.util.ArrayList;

/**
 * 支持基于单Activity多Fragment来简化Activity管理
 */
abstract public class PageActivity extends Activity {

	public static final String TAG = "PageActivity";
	//TODO 直接使用静态变量来共享行不行的通?静态变量会不会导致Activity被回收,致使泄露,或者会与Activity中所使用的变量的生存周期有干扰
	protected static ArrayList<ActivityPage> mPageStacks = new ArrayList<ActivityPage>();
	/**
	 * Page shown in the container. It is set after each navigation but stays null after onCreate
	 * restores a page, so _goPreviousPage then skips that page's own back handling.
	 */
	protected ActivityPage mCurrentPage = null;

	/**
	 * 由于Activity的多实例性,这里使用静态变量来保存当前的Activity,如果应用中存在多个Activity,可以利用此变量来获取当前显示的Activity 
	 */
	private static PageActivity sCurrentPageActivity = null;

	/**
	 * Registers itself as the current activity before anything else, so static navigation calls
	 * made during creation reach this instance.
	 */
	protected void onCreate(android.os.Bundle savedInstanceState) {
		sCurrentPageActivity = this;

		// An empty static stack has no pages to match the saved fragments, so the saved state is
		// dropped and the framework recreates nothing.
		if(savedInstanceState != null && mPageStacks.size() <= 0) { //页面仓库中没有缓存的页面,则丢弃保存的状态
			savedInstanceState = null;
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_frament_container);

		// Callers read needRelaunch() and must push the first page themselves; nothing is added to
		// the container here.
		if(savedInstanceState == null || mPageStacks.size() <=0) { //没有可恢复的页面,需要重新启动页面逻辑
			needRelaunch = true;
			return;
		}

		needRelaunch = false;

		// WARNING, 由于已有缓存的页面,故FragmentManager尝试恢复旧的Fragment,对于一个已经存在的Fragment先将其移除以避免产生叠加
		Fragment existFragment = getFragmentManager().findFragmentById(R.id.container);
		// The framework may already have restored the old fragment. executePendingTransactions
		// applies the removal before the replace below, so two page views never overlap.
		if(existFragment != null) {
			getFragmentManager().beginTransaction().remove(existFragment).commitAllowingStateLoss();
			getFragmentManager().executePendingTransactions(); //确保对于Fragment的Remove操作立刻生效
		}

		// Reinstalls the top page of the surviving static stack as the visible page.
		getFragmentManager().beginTransaction()
							.replace(R.id.container, mPageStacks.get(mPageStacks.size() - 1).getRootFragment())
							.commit();
	}

	@Override
    protected void onResume() {
	    super.onResume();

	    // The static wrappers follow the resumed instance when more than one exists.
	    sCurrentPageActivity = this;
    }

	@Override
	protected void onSaveInstanceState(Bundle outState) {
	    super.onSaveInstanceState(outState);
	    // Clears the pointer only if no newer instance has taken over. Static calls made before
	    // the next onResume then hit a null activity and take their error path.
	    if(sCurrentPageActivity == this) {
	    	sCurrentPageActivity = null;
	    }
	}

	@Override
	protected void onDestroy() {
	    super.onDestroy();
	    if(sCurrentPageActivity == this) {
	    	sCurrentPageActivity = null;
	    }
	}
	
	@Override
    public void setRequestedOrientation(int requestedOrientation) {
	    super.setRequestedOrientation(requestedOrientation);
	    
	    // Errors from the pages are printed and swallowed, so the orientation request and its log
	    // line still complete.
	    try {
	    	notifyOnConfigurationChanged();
	    } catch(Exception e) {
	    	e.printStackTrace();
	    }
	    
	    Log.i(TAG, "App reset orientation [" + requestedOrientation + "]!");
    }	
   
	/**
	 * Forwards the current configuration to every stacked page, not just the visible one, skipping
	 * pages whose root fragment is null.
	 */
	protected void notifyOnConfigurationChanged() {
		Configuration newConf = getResources().getConfiguration();
		for(int i = 0; i < mPageStacks.size(); i++) {
			android.app.Fragment ff = mPageStacks.get(i).getRootFragment();
			if(ff != null) ff.onConfigurationChanged(newConf);
		}
	}
	
	@SuppressLint("NewApi")
    @Override
	public void onTrimMemory(int level) {
		// Levels above TRIM_MEMORY_COMPLETE force an exit. Levels from TRIM_MEMORY_BACKGROUND
		// through COMPLETE clear the image cache and request GC. Lower levels only reach super.
		if(level > TRIM_MEMORY_COMPLETE) {
			Log.i(TAG, "App exit due to less of memory!");
			Application.exitForcely();
		} else if(level >= TRIM_MEMORY_BACKGROUND) {
			Log.i(TAG, "App free memory due to less of memory!");
			PicassoTaskHelper.freeCache(this);
			System.gc();
		}
		
		super.onTrimMemory(level);
	}

	/**
	 * Written only in onCreate and read through the static needRelaunch().
	 */
	private boolean needRelaunch = false;

	/**
	 * With addOrReplace false the top page is swapped: [A,B] plus C gives [A,C], and on an empty
	 * stack C is simply pushed. With true it is pushed: [A,B] gives [A,B,C].
	 */
	private void _setPage(ActivityPage page, boolean addOrReplace){
		if(!addOrReplace) {
			if(mPageStacks.size() > 0) {
				removePageFromStack(mPageStacks.size() - 1);
			}
			
			addPageToStack(page);
			
			getFragmentManager().beginTransaction()
			.replace(R.id.container, page.getRootFragment())
			.commit();
		} else {
			addPageToStack(page);
			getFragmentManager().beginTransaction()
							    .replace(R.id.container, page.getRootFragment())
							    .commit();
		}
		hideCurrentSoftInputMethod();
		this.mCurrentPage = page;
	}

	private void _goPreviousPage() {
		// A page returning true from onGoPreviousPage consumes the back action and the stack is
		// left alone.
		if(mCurrentPage == null || !mCurrentPage.onGoPreviousPage()) { // 当前的页面没有自行处理返回操作
			// With zero or one page the activity finishes and the stack is not touched.
			if (mPageStacks.size() < 2) {
				finish();
				return;
			}
			
			removePageFromStack(mPageStacks.size() - 1);
			ActivityPage page = mPageStacks.get(mPageStacks.size() - 1);
			getFragmentManager().beginTransaction().replace(R.id.container, page.getRootFragment()).commit();
			this.mCurrentPage = page;
			
			hideCurrentSoftInputMethod();
		}
	}
	
	private InputMethodManager mInputMethodManager;
	/**
	 * The input method service is looked up once and cached. The keyboard is hidden only when the
	 * focused view is an EditText.
	 */
	public void hideCurrentSoftInputMethod() {
		if(mInputMethodManager == null) {
			mInputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		}
		
        View curFocus = getCurrentFocus();
        if(curFocus != null && curFocus instanceof EditText) {
            mInputMethodManager.hideSoftInputFromWindow(curFocus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
	}
	
	/**
	 * Finds the lowest page whose exact class matches (subclasses do not) and removes it together
	 * with everything above it: [A,B,C,D] with B gives [A].
	 */
	private void _popupPage(Class<? extends ActivityPage> pageClass) {

		int pageCount = mPageStacks.size();
		int targetPosition = 0;
		for(; targetPosition < pageCount; targetPosition++)
			if(mPageStacks.get(targetPosition).getClass() == pageClass) break;

		// Index 0 or no match leaves the stack unchanged, so the bottom page can never be popped
		// this way.
		if(targetPosition < 1 || targetPosition == pageCount) return; //如果该页面不存在或者是第一个页面,则不允许执行弹出操作

		// Removal runs from the top down, so each index stays valid while the list shrinks.
		for(int p = pageCount - 1; p >= targetPosition; p--)
			removePageFromStack(p);

		ActivityPage page = mPageStacks.get(mPageStacks.size() - 1);
		getFragmentManager().beginTransaction().replace(R.id.container, page.getRootFragment()).commit();
		this.mCurrentPage = page;
		
		hideCurrentSoftInputMethod();
	}
	
	/**
	 * Scanning from the top, removes every page until one of the exact class is found and shown:
	 * [A,B,C] with A gives [A].
	 */
	private void _goBackToPage(Class<?> pageClass) {
		int pageStacksCount = mPageStacks.size();
		ActivityPage page = null;
		for(int p = pageStacksCount - 1; p >= 0; p--) {
			page = mPageStacks.get(p);
			if(page.getClass() == pageClass) break;
			
			removePageFromStack(p);
			page = null;
		}
		
		// No match means the loop emptied the stack. The class is then instantiated through its
		// no-argument constructor and becomes the only page, so [A,B] with X gives [X].
		if(page == null) {
			try {
				_setPage((ActivityPage)pageClass.newInstance(), false);
			} catch(Exception e) {
				// Instantiation failures are rethrown unchecked, so the static wrapper's
				// report-and-restart path handles them.
				throw new RuntimeException(e);
			}
			return;
		}

		getFragmentManager().beginTransaction().replace(R.id.container, page.getRootFragment()).commit();
		this.mCurrentPage = page;
		
		hideCurrentSoftInputMethod();
	}
	/**
	 * Keeps the topmost page of that class and removes only the pages above it: [A,B,C] with B
	 * gives [A,B]. This differs from _popupPage, which also removes the match. Returns false and
	 * changes nothing if there is no match.
	 */
	private boolean _popToPage(Class<?> pageClass) {
		int pageIndex = _indexOfPage(pageClass);
		if(pageIndex < 0) {
			Log.d(TAG, "_popPage but not found, pageClass:" + (pageClass == null ? "null" : pageClass));
			return false;
		}

		int pageStacksCount = mPageStacks.size();
		for(int p = pageStacksCount - 1; p > pageIndex; p--)
			removePageFromStack(mPageStacks.get(p));
		
		ActivityPage page = mPageStacks.get(pageIndex);
		getFragmentManager().beginTransaction().replace(R.id.container, page.getRootFragment()).commit();
		this.mCurrentPage = page;
		
		hideCurrentSoftInputMethod();
		return true;
	}
	/**
	 * Same as the class variant, but matches the given page through indexOf.
	 */
	private boolean _popToPage(ActivityPage page) {
		int pageIndex = _indexOfPage(page);
		if(pageIndex < 0) {
			Log.d(TAG, "_popPage but not found:" + (page == null ? "null" : page));
			return false;
		}

		int pageStacksCount = mPageStacks.size();
		for(int p = pageStacksCount - 1; p > pageIndex; p--)
			removePageFromStack(mPageStacks.get(p));
		
		getFragmentManager().beginTransaction().replace(R.id.container, page.getRootFragment()).commit();
		this.mCurrentPage = page;
		
		hideCurrentSoftInputMethod();
		return true;
	}
	private int _indexOfPage(ActivityPage page) {
		if(page == null ) return -1;
		return mPageStacks.indexOf(page);
	}
	/**
	 * Searches from the top so the most recently pushed page of that class wins. A null class
	 * gives -1.
	 */
	private int _indexOfPage(Class<?> pageClass) {
		if(pageClass != null) {
			int pageCounts = mPageStacks.size();
			for(int p = pageCounts - 1; p >= 0; p--) {
				ActivityPage page = mPageStacks.get(p);
				if(page.getClass() == pageClass) return p;
			}
		}
		return -1;
	}
	private boolean _hasPage(ActivityPage page) {
		return _indexOfPage(page) >= 0;
	}
		
	protected int getCountOfPageStack() {
		return mPageStacks.size();
	}

	/**
	 * A null page is still appended, but only non-null pages get the callback.
	 */
	protected void addPageToStack(ActivityPage page) {
		mPageStacks.add(page);
		if(page != null) page.onAddedToStack();
	}
	
	protected void removePageFromStack(ActivityPage page) {
		mPageStacks.remove(page);
		if(page != null) page.onRemoveFromStack();
	}
	
	/**
	 * An index outside the stack is ignored.
	 */
	protected void removePageFromStack(int p) {
		if(p >= 0 && p < mPageStacks.size()) {
			removePageFromStack(mPageStacks.get(p));
		}
	}
	
	/**
	 * True for an empty stack as well as for a single page.
	 */
	protected boolean isLastPage() {
		return mPageStacks.size() < 2;	
	}
	
	/**
	 * 返回键:最后一个页面时退出应用,否则返回上一个页面
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is always consumed. On the last page it runs ExitAppTask. Otherwise
		// goPreviousPage is posted to the UI thread rather than run inside key dispatch.
		if(KeyEvent.KEYCODE_BACK == keyCode) {
			if(isLastPage()) {
				(new ExitAppTask(this)).doTask();
			} else {
				ThreadUtility.postOnUiThreadNonReuse(new Runnable(){
					@Override
					public void run() {
						goPreviousPage();
					}
				});
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	// ////////////////////////////////////////////////////////////////////
	// 页面操作的快捷方法
	// ///////////////////////////////////////////////////////////////////
	public ActivityPage _getCurrentPage() {
		return mCurrentPage;
	}
	
	/**
	 * Returns null when no activity is registered. That error is swallowed silently, unlike the
	 * other wrappers.
	 */
	public static ActivityPage getCurrentPage() {
		ActivityPage currentPage = null;
		try {
			currentPage = sCurrentPageActivity._getCurrentPage();
		} catch(Exception e) {}
		return currentPage;
	}

	public static boolean needRelaunch() {

		// Falls back to false after reporting and attempting a restart when no activity is
		// registered.
		boolean needRelaunch = false;
		try {
			needRelaunch = sCurrentPageActivity.needRelaunch;
		} catch(Exception e) {
			reportError(e);
			restart();
		}

		return needRelaunch;
	}
	
	/**
	 * Each navigation wrapper below follows one pattern: forward to the current instance, and on
	 * any exception report it, attempt a restart and return false where a result is needed.
	 */
	public static void setPage(ActivityPage fragment, boolean addOrReplace){
		try {
			sCurrentPageActivity._setPage(fragment, addOrReplace);
		} catch(Exception e) {
			reportError(e);
			restart();
		}
	}
	public static void goPreviousPage() {
		try {
			sCurrentPageActivity._goPreviousPage();
		} catch(Exception e) {
			reportError(e);
			restart();
		}
	}
	public static void goBackToPage(Class<?> pageClass) {
		try {
			sCurrentPageActivity._goBackToPage(pageClass);
		} catch(Exception e) {
			reportError(e);
			restart();
		}
	}
	public static void popupPage(Class<? extends ActivityPage> pageClass) {
		try {
			sCurrentPageActivity._popupPage(pageClass);
		} catch(Exception e) {
			reportError(e);
			restart();
		}
	}
	public static boolean hasPage(ActivityPage page) {
		try {
			return sCurrentPageActivity._hasPage(page);
		} catch(Exception e) {
			reportError(e);
			restart();
		}
		return false;
	}
	public static boolean popToPage(ActivityPage page) {
		try {
			return sCurrentPageActivity._popToPage(page);
		} catch(Exception e) {
			reportError(e);
			restart();
		}
		return false;
	}
	
	public static boolean popToPage(Class<?> pageClass) {
		try {
			return sCurrentPageActivity._popToPage(pageClass);
		} catch(Exception e) {
			reportError(e);
			restart();
		}
		return false;
	}
	
	/**
	 * Analytics is skipped when the Application instance is missing. Failures while reporting are
	 * swallowed so the error path itself cannot throw.
	 */
	private static void reportError(Throwable t) {
		try {
			if(Application.instance() != null) {
				AnalyticsUtils.getInstance().reportError(Application.instance(), t);
			}
			t.printStackTrace();
		} catch(Exception e) {}
	}
	
	private static final String APP_ERR_MSG = "App seems abnormal";
	private static final String APP_ERR_OPERATION_RESTART_AUTO_MSG = ", trying to restart!";
	private static final String APP_ERR_OPERATION_RESTART_MANUAL_MSG = ", please kill it and restart manually!";
	private static void restart() {
		// When doTask returns true, the user is told to restart manually instead.
		if(RestartAppTask.doTask(APP_ERR_MSG + APP_ERR_OPERATION_RESTART_AUTO_MSG, 2500)) {
			try {
				T.showLong(APP_ERR_MSG + APP_ERR_OPERATION_RESTART_MANUAL_MSG);
			} catch(Exception e) {}
		}
	}

}
