/*
 * Lets the user search courses from a text field placed in the action bar, and shows the matches
 * in a list. onSetuptActionBar builds the field and wires an Rx chain. Each text change updates
 * the clear button, and blank text clears the list. Trimmed text that stays unchanged for 100 ms
 * is searched on an I/O thread, and the results go back to the adapter on the main thread.
 * searchCourseByKeyword first tries to answer by filtering a cached result whose keyword the new
 * text contains; otherwise it calls the server and caches the reply. The keyword and list position
 * are saved on pause and restored once the action bar is built again.
 */
package com.evlanix.valtevo.gui.page;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.jakewharton.rxbinding.widget.RxTextView;
import com.evlanix.android.app.Application;
import com.evlanix.android.gui.listview.ListViewPositionRecoder;
import com.evlanix.android.gui.page.ActionBarPage;
import com.evlanix.android.gui.task.DataCacheManager;
import com.evlanix.android.gui.task.WebTaskListener;
import com.evlanix.android.phone.SoftInputMethodHelper;
import com.evlanix.android.utils.ThreadUtility;
import com.evlanix.district.DistrictManager;
import com.evlanix.valtevo.R;
import com.evlanix.valtevo.adapter.SearchResultListAdapter;
import com.evlanix.valtevo.model.CourseRequest;
import com.evlanix.valtevo.model.beans.CourseSearchOption;
import com.evlanix.valtevo.model.beans.SearchResultInfo;
import com.evlanix.net.JSONResultObject;
import com.evlanix.net.JSONUtility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.Touch;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

@EFragment
public class SearchPage extends ActionBarPage
{
	private View mContainerView ;
	private ImageView mClearInputBtn;
	private EditText mSearchEditText;	
	
	@ViewById
	protected ListView searchResultListView;
	@ViewById
	protected View noSearchResultView;
		
	/**
	 * Created once with the page and attached in onResumePage; each search result resets it with a
	 * list or with null.
	 */
	final SearchResultListAdapter searchResultListAdapter = new SearchResultListAdapter();
	/**
	 * Keyed by the trimmed keyword as typed; read and written on the I/O thread inside switchMap,
	 * and never cleared while the page lives.
	 */
	final Map<String, SearchResultWrapper> localSearchResultCacheMap = new HashMap<>();
	
	/**
	 * Carries keyword and list position from onPause to the next onSetuptActionBar.
	 */
	final InstateState instateState = new InstateState();
	
	@Override
	public View onCreatePageView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState)
	{
		return inflater.inflate( R.layout.fragment_search_page, null);			
	}
	
	@Override
	public void onResumePage() {
		super.onResumePage();
		// Attaches the adapter only once; later resumes find it already set.
		if (searchResultListView != null && searchResultListView.getAdapter() == null) {
			searchResultListView.setAdapter(searchResultListAdapter);
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		saveIntanceState();
	}
	
	private void saveIntanceState() {
		// Relies on onSetuptActionBar having created mSearchEditText before the first pause.
		instateState.keyword = mSearchEditText.getText().toString();
		instateState.recoder = ListViewPositionRecoder.parseListView(searchResultListView);
	}
	
	private void restoreInstanceState() {
		if (mSearchEditText != null) {
			// Setting the text emits through textChanges and so runs the search for the saved
			// keyword again; with no saved keyword the field takes focus, and its focus listener
			// shows the keyboard.
			if (!TextUtils.isEmpty(instateState.keyword)) {
				mSearchEditText.setText(instateState.keyword);
				mSearchEditText.setSelection(mSearchEditText.getText().length());
			}
			else {
				mSearchEditText.requestFocus();
			}
		}
		
		if (searchResultListView != null && instateState.recoder != null) {
			// The saved position is applied 50 ms later on the UI thread, not at once.
			ThreadUtility.postOnUiThreadDelayed(new Runnable() {
				@Override
				public void run() {
					instateState.recoder.setupListView(searchResultListView);
				}
			}, 50);
		}
	}
	
	@Touch(R.id.searchResultListView)
	protected boolean onSearchResultListVewTouched(View v, MotionEvent event) {
		// Hides the keyboard when the list is touched during typing, and returns false so the list
		// still handles the touch for scrolling and clicks.
		if (mSearchEditText != null && mSearchEditText.isFocused()) {
			SoftInputMethodHelper.hideCurrentSoftInputMethod(mSearchEditText);
		}
		return false;
	}
	
	@SuppressLint("InflateParams") @Override
	public void onSetuptActionBar( ActionBar   actionBar)
	{
		// A failure while building the custom view is printed and skipped, and
		// restoreInstanceState still runs afterwards.
		try {
			
		// The custom view fills the action bar and is inflated without a parent, so these layout
		// params are the only ones it gets.
		ActionBar.LayoutParams lp = new  ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);
		mContainerView   = LayoutInflater.from(Application.instance()).inflate(R.layout.action_bar_seach, null);
		mClearInputBtn = (ImageView)mContainerView.findViewById(R.id.seachClearBtn);
		mSearchEditText = (EditText)mContainerView.findViewById(R.id.searchEditText);
		
		mClearInputBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mSearchEditText.setText("");
			}
		});
		
		// Focus drives the soft keyboard: losing focus hides it and gaining focus shows it.
		mSearchEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {		
			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{
				if (!hasFocus) {
					SoftInputMethodHelper.hideCurrentSoftInputMethod(mSearchEditText);
				}
				else {
					SoftInputMethodHelper.showSoftInputMethod(mSearchEditText);
				}
			}
		});
		
		// This flag set shows only the custom view; home display is also switched off below.
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setDisplayShowCustomEnabled(true);		
		actionBar.setCustomView(mContainerView,lp); 
		actionBar.setDisplayShowHomeEnabled(false);
        actionBar.show(); 
        
        // Empty or blank input clears the list at once and goes on as an empty keyword, so that a
        // pending or running search for older text cannot fill the list again. Text must stay
        // unchanged for 100 ms before a search starts. switchMap drops the output of an older
        // keyword once a newer one arrives.
        RxTextView.textChanges(mSearchEditText) //监测输入框字符变化
                .subscribeOn(AndroidSchedulers.mainThread()) //运行在UI线程
                .filter(new Func1<CharSequence, Boolean>() { //输入过滤
                    @Override
                    public Boolean call(CharSequence charSequence) {
                    	
                        // Runs on the main thread for every change, including the current text
                        // that textChanges emits on subscribe, so the clear button matches the
                        // field from the start.
                        updateClearInputButtonStatus();
                        
                        if (TextUtils.isEmpty(charSequence) || charSequence.toString().trim().length() == 0) {
                        	updateSearchResultListAdapter(null);
                            return true;
                        }
                        return true;
                    }
                })	
                .map(new Func1<CharSequence, String>() { //输入内容处理
                    @Override
                    public String call(CharSequence charSequence) {
                        // Trimming makes "  java " and "java" the same keyword for both the cache
                        // lookup and the server query.
                        return charSequence.toString().trim();
                    }
                })
                .debounce(100, TimeUnit.MILLISECONDS)
                .observeOn(Schedulers.io()) //指定工作线程
                .switchMap(new Func1<CharSequence, Observable<SearchResultWrapper>>() { 
                    @Override
                    public Observable<SearchResultWrapper> call(CharSequence charSequence) {
                        Log.d("111", "search:[" +charSequence+"]");
                        String keyword = charSequence.toString();
                        Observable<SearchResultWrapper> observer = null;
                        // Any exception from the search, such as a failed server reply, becomes a
                        // wrapper with a null list, so the stream goes on and the list is simply
                        // cleared.
                        try {
                            observer = searchCourseByKeyword(keyword);
                        } catch (Exception e) {
                        }
                        if ( observer == null) {
                        	observer = Observable.just(new SearchResultWrapper(keyword, null));
                        }
                        
                        return observer;
                    }
                })
                .map(new Func1<SearchResultWrapper, List<SearchResultInfo>>() {
                    @Override
                    public List<SearchResultInfo> call(SearchResultWrapper searchResultWrapper) {
                        // A null list leads to an adapter reset with null and hides the no-result
                        // view.
                        return (searchResultWrapper != null) ? searchResultWrapper.searchResultInfos : null;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread()) //给监听者指定工作望线程
                .subscribe(new Subscriber<List<SearchResultInfo>>() {
                    @Override
                    public void onCompleted() {
                    	
                    }

                    // Under Rx rules no further results arrive after onError; this handler only
                    // logs the message.
                    @Override
                    public void onError(Throwable e) {
                        Log.d("Search page", "error:" + e.getMessage());
                    }

                    @Override
                    public void onNext(List<SearchResultInfo> searchResultInfos) {
                        // Delivered on the main thread, so the adapter and views are updated
                        // there.
                        updateSearchResultListAdapter(searchResultInfos);
                    }
                });
		
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		
		restoreInstanceState();
	}
	
	private void updateSearchResultListAdapter(List<SearchResultInfo> searchResultInfos) {
		if (searchResultListAdapter != null) {
			searchResultListAdapter.reset(searchResultInfos);
		}	
		if (noSearchResultView != null) {
			// Shown for a search that found nothing, hidden while there is no search.
			noSearchResultView.setVisibility(searchResultInfos != null && searchResultInfos.isEmpty() ? View.VISIBLE : View.GONE);
		}
	}
	
	private void updateClearInputButtonStatus() {
		// INVISIBLE rather than GONE keeps the button's space in the layout, so the field does not
		// shift as the user types.
		if (mSearchEditText.length() > 0) {
			mClearInputBtn.setVisibility(View.VISIBLE);
		}
		else {
			mClearInputBtn.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Uses a cached search whose keyword occurs in the new one, ignoring case, and narrows its
	 * results to those whose course or teacher name contains the new keyword. For example, after
	 * "ja" is cached, "java" matches it and returns only the cached items naming JAVA. Entries
	 * with a null list are skipped, and when several entries match, the first in HashMap order
	 * wins.
	 */
	private SearchResultWrapper findSearchResultInLocalCache(String keyword) {
		SearchResultWrapper searchResultWrapperInLocalCache = null;
		if (!TextUtils.isEmpty(keyword)) {
			String upKeywordString = keyword.toUpperCase();
			for (Map.Entry<String, SearchResultWrapper> localCachedSearchResultWrapper : localSearchResultCacheMap.entrySet()) {
				if (upKeywordString.contains(localCachedSearchResultWrapper.getKey().toUpperCase()) &&
						localCachedSearchResultWrapper.getValue().searchResultInfos != null) {
					List<SearchResultInfo> searchResultInfosInLocalCache = new ArrayList<SearchResultInfo>();
					for (SearchResultInfo searchResultInfo : localCachedSearchResultWrapper.getValue().searchResultInfos) {
						if (searchResultInfo.getCourseName().toString().toUpperCase().contains(upKeywordString) ||
								searchResultInfo.getTeacherName().toString().toUpperCase().contains(upKeywordString)) {
							// Each hit is parsed again with the upper-cased keyword, and the
							// wrapper built from these hits is not stored back into the cache.
							searchResultInfosInLocalCache.add(SearchResultInfo.parse(upKeywordString, searchResultInfo.getCourseInfo(), searchResultInfo.getTeacherInfo()));
						}
					}
					searchResultWrapperInLocalCache = new SearchResultWrapper(upKeywordString, searchResultInfosInLocalCache);
					break;
				}
			}
		}
		return searchResultWrapperInLocalCache;
	}

	private void storeIntoLocalCache(SearchResultWrapper searchResultWrapper) {
		if (searchResultWrapper != null) {
			String keyword = searchResultWrapper.keyword;
			// Empty keywords are not cached, and a repeated keyword overwrites its earlier entry.
			if (!TextUtils.isEmpty(keyword)) {
				localSearchResultCacheMap.put(keyword, searchResultWrapper);
			}
		}
	}
	
	/**
	 * Runs synchronously on the calling thread, which in the pipeline is the I/O scheduler, and
	 * blocks there on the server call.
	 */
	Observable<SearchResultWrapper> searchCourseByKeyword( @NonNull String keyword)
	{
		if (TextUtils.isEmpty(keyword)) {
			// An empty keyword yields a null list, meaning no search was made, so the list shows
			// empty with the no-result view hidden.
			return Observable.just(new SearchResultWrapper(keyword, null));
		}
		
		SearchResultWrapper searchResultWrapper = findSearchResultInLocalCache(keyword);

		if ( searchResultWrapper != null) {
			return Observable.just(searchResultWrapper);
		}

		// The server search is scoped to the id of the current city.
		CourseSearchOption opt = CourseSearchOption.build().setCityID( DistrictManager.sTheOne.getCurrentCity().getId()).setKeyword(keyword).setNoTeacherDup(false);
		
		// Long.MIN_VALUE is passed as the time argument here, whereas the promotion code fetch
		// passes five minutes.
		DataCacheManager.Result result = DataCacheManager.sTheOne.syncCall( CourseRequest.class, "search",
				new Object[] { 0, (byte) 0, opt },
				WebTaskListener.sDefault, "onProcessTaskMessage",
				Long.MIN_VALUE, false, false);

		// If the reply has no data or no courses array, an exception is thrown here, and the
		// switchMap catch turns it into a null-list wrapper.
		JSONObject jsonObject = (JSONObject) result.getData();
		JSONArray coursesInfo = (JSONArray) JSONResultObject.getRecursive(jsonObject, "courses");
		JSONArray teachersInfo = (JSONArray) JSONResultObject.getRecursive(jsonObject, "teacher_infos");

		List<SearchResultInfo> searchResults = new ArrayList<>();

		for (int i = 0; i < coursesInfo.length(); i++) {
			JSONObject courseInfo = coursesInfo.optJSONObject(i);
			// Each course is joined to the entry in teacher_infos whose id equals the course's
			// seller_id.
			JSONObject teacherInfo = JSONUtility.findJSONObjectByValue(teachersInfo, "id", JSONResultObject.getIntRecursive(courseInfo, "seller_id"));
			searchResults.add(SearchResultInfo.parse(keyword, courseInfo, teacherInfo));
		}
		
		searchResultWrapper = new SearchResultWrapper(keyword, searchResults);
		// Only server results are cached, keyed by the keyword as it was searched.
		storeIntoLocalCache(searchResultWrapper);
		return Observable.just(searchResultWrapper);
	}
	
	/**
	 * A null list means no search was made, while an empty list means a search found nothing; only
	 * the second case shows the no-result view.
	 */
	static class SearchResultWrapper {
		String keyword;
		List<SearchResultInfo> searchResultInfos;
		public SearchResultWrapper(String keyword, List<SearchResultInfo> searchResultInfos) {
			super();
			this.keyword = keyword;
			this.searchResultInfos = searchResultInfos;
		}
	}
	
	class InstateState {
		/**
		 * Starts empty, so the first restore gives the field focus instead of setting text.
		 */
		protected String keyword = "";
		protected ListViewPositionRecoder recoder = null;
	}
}
