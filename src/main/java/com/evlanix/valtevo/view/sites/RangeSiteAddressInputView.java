/*
 * Address-entry widget: typing in an autocomplete box schedules a point-of-interest search for the
 * current city after a 3500 ms pause, and a progress bar fills while it waits. MapSearchManager
 * returns results through listener callbacks, and those results fill the dropdown. Picking a row
 * hands a copy of that POI to MapSearchManager.doChoosePoi, and onAddressValidated then writes the
 * address back into the box without starting a new search and locks the box. It may also show a
 * detailed-address field, whose edits are folded into the chosen POI's address and sent again.
 * Tapping the empty box lists the user's own sites, which are loaded in the background.
 */
package com.evlanix.valtevo.view.sites;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.evlanix.android.app.Application;
import com.evlanix.android.app.SimpleActivityLifecycleCallbacks;
import com.evlanix.android.gui.CircleProgressBar;
import com.evlanix.android.gui.SimpleTextWatcher;
import com.evlanix.android.gui.task.DataCacheManager;
import com.evlanix.android.gui.task.WebTaskListener;
import com.evlanix.android.phone.SoftInputMethodHelper;
import com.evlanix.android.utils.ProgressWindowHelper;
import com.evlanix.android.utils.ThreadUtility;
import com.evlanix.district.DistrictManager;
import com.evlanix.valtevo.R;
import com.evlanix.valtevo.model.AccountRequest;
import com.evlanix.valtevo.model.MapSearchManager;
import com.evlanix.valtevo.model.SiteRequest;
import com.evlanix.valtevo.model.beans.SiteInformation;
import com.evlanix.valtevo.view.Utility;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;

@EViewGroup(R.layout.view_address_input_edittext)
public class RangeSiteAddressInputView extends FrameLayout implements
		MapSearchManager.OnGotPoiSearchResultListener,
		MapSearchManager.OnGotReverseGeoCodeResultListener,
		AdapterView.OnItemClickListener, MapSearchManager.OnAddressValidatedListener {
	/**
	 * Delay in ms between the last edit and the search; it also sets the progress bar's step count
	 * (3500 / 10 = 350).
	 */
	static final int AUTO_SEARCH_PENDING_TIME = 3500;

	@ViewById
	AutoCompleteTextView addressEditText;

	@ViewById
	LinearLayout detailedAddressArea;

	@ViewById
	EditText detailedAddressEditText;

	@ViewById
	CircleProgressBar iconCircleProgressBar;

	@ViewById
	View clearTextButton;

	/**
	 * One reused Runnable: removeCallbacks can cancel it because the same instance is always
	 * posted, and its city and keyword are overwritten before each post.
	 */
	final AddressSearchTask addressSearchTask = new AddressSearchTask();
	/**
	 * Compared by identity in onCancelled, so a cancelled older task cannot reset a bar that a
	 * newer task has just shown.
	 */
	UpdateProgressBarTask updateProgressBarTask;

	/**
	 * Set by onAddressValidated; the detailed-address watcher rewrites its address and the
	 * activity-resume callback sends it again.
	 */
	PoiInfo userSelectedPoiInfo;

	/**
	 * Filled off the UI thread by retrieveOwnDefinedSites and shown by showDefaultDropDownMenu; it
	 * is replaced only when the request returns a JSONArray.
	 */
	protected final List<PoiInfo> selfDefinedPoiInfoList = new ArrayList<PoiInfo>();

	public RangeSiteAddressInputView(Context context) {
		this(context, null);
	}

	public RangeSiteAddressInputView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	@SuppressWarnings("deprecation")
	public RangeSiteAddressInputView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		// These three registrations and the lifecycle callback are undone only in
		// onDetachedFromWindow.
		MapSearchManager.instance().addOnAddressValidateListener(this);
		MapSearchManager.instance().addOnGotSearchResultListener(this);
		MapSearchManager.instance().addOnGotReverseGeoCodeListener(this);

		Application.instance().registerActivityLifecycleCallbacks(
				defaultOnActivityResumeCallBack);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		MapSearchManager.instance().removeOnAddressValidatedListener(this);
		MapSearchManager.instance().removeOnGotSearchResultListener(this);
		MapSearchManager.instance().removeOnGotReverseGeoCodeListener(this);
		Application.instance().unregisterActivityLifecycleCallbacks(
				defaultOnActivityResumeCallBack);
	}

	@Override
	protected Parcelable onSaveInstanceState() {
		// Saves with an empty address; setAddress("") also hides the clear button and re-enables
		// the box.
		setAddress("", false);
		return super.onSaveInstanceState();
	}

	@AfterViews
	protected void updateContent() {
		// Views that the layout lacks stay null, which is why each one is checked before use.
		if (addressEditText != null) {
			// A tap opens or closes the own-sites list only while the box is empty; a tap on text
			// does nothing extra.
			addressEditText.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (addressEditText != null
							&& addressEditText.length() == 0) {
						toggleDefaultDropDownMenu();
					}
				}
			});
			addressEditText.setOnItemClickListener(this);
			addressEditText.addTextChangedListener(onAddressEditTextChangedWatcher);
			detailedAddressEditText
					.addTextChangedListener(onDetailedAddressChangedWatcher);
		}

		// Own sites are fetched only for logged-in users, 50 ms after binding; the subclass
		// override moves the call to a background thread.
		if (AccountRequest.isLoggedIn()) {
			ThreadUtility.postOnUiThreadDelayed(new Runnable() {
				@Override
				public void run() {
					retrieveOwnDefinedSites();

				}
			}, 50);
		}
	}

	/**
	 * With needSearch false the watcher is detached around setText, so no search is scheduled, and
	 * any non-empty text also disables the box. For example, setAddress("X", false) shows X with
	 * the clear button and the box disabled, while setAddress("", either) hides the button and
	 * enables the box.
	 */
	public void setAddress(String address, boolean needSearch) {
		if (addressEditText != null) {
			if (!needSearch) {
				addressEditText
						.removeTextChangedListener(onAddressEditTextChangedWatcher);
			}
			addressEditText.setText(address);
			if (!TextUtils.isEmpty(address)) {
				addressEditText.setSelection(address.length());

			}

			if (!needSearch) {
				addressEditText
						.addTextChangedListener(onAddressEditTextChangedWatcher);
			}

			if (TextUtils.isEmpty(address)) {
				hideClearTextButton();
				enableAddressEdittext();
			} else {
				showClearTextButton();

				if (!needSearch) {
					disableAddressEdittext();
				}
			}
		}
	}

	protected void onAddressEditTextChanged(Editable editable) {
		// Every edit cancels the pending search and the bar, so a search runs only after 3500 ms
		// with no further edits.
		removePendingSearchTask();

		if (!TextUtils.isEmpty(editable.toString())) {
			showClearTextButton();

			// The city is read when the edit happens, not when the search runs.
			addressSearchTask
					.setCity(DistrictManager.sTheOne.getCurrentCity().getName());
			addressSearchTask.setKeyword(editable.toString());
			invokeSearchTaskDelayed();
		} else {
			hideClearTextButton();
		}
	}

	/**
	 * Replaces the affix part of the chosen POI's address with the detail text through SitesUtils,
	 * then resubmits that POI to the manager.
	 */
	protected void updateAffixAddress() {
		if (detailedAddressEditText != null && userSelectedPoiInfo != null) {
			String orgAddress = userSelectedPoiInfo.address;
			String newAffixAddress = detailedAddressEditText.getText()
					.toString();

			userSelectedPoiInfo.address = SitesUtils.updateAffixAddress(
					orgAddress, newAffixAddress);
			MapSearchManager.instance().doChoosePoi(userSelectedPoiInfo);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, final View view, int position,
			long id) {
		// Posting delays the choice until the current click dispatch has returned.
		ThreadUtility.postOnUiThreadDelayed(new Runnable() {
			@Override
			public void run() {
				// The POI comes from the clicked row view, not from the position; any other view
				// type yields null and nothing is chosen.
				doAddressChoosed(getChoosePoiInfo(view));
			}
		}, 10);
	}

	protected void doAddressChoosed(PoiInfo poiInfo) {

		// Picking a row rewrites the box text and so schedules a search; this cancels that search.
		removePendingSearchTask();

		showClearTextButton();

		if (poiInfo != null) {
			MapSearchManager.instance().doChoosePoi(poiInfo);
		}
	}

	@Override
	public void onAddressValidated(PoiInfo poiInfo, int flag) {
		// Stored even when the flag marks the address as not accepted.
		userSelectedPoiInfo = poiInfo;

		// The address counts as accepted only when the decoded flag part equals Integer.MIN_VALUE.
		// Level 2 is treated as city-level and hides the detail area; any other level shows it.
		if (MapSearchManager.getAddressValidFlag(flag) == Integer.MIN_VALUE) {
			int level = MapSearchManager.getAddressValidValue(flag);

			boolean isCityLevelAddress = (level == 2);

			// The shown text leaves out the affix; setAddress(..., false) fills the box without a
			// search and locks it.
			String address = SitesUtils.getDisplayedAddress(poiInfo.name,
					SitesUtils.removeAffixAddress(poiInfo.address));

			this.setAddress(address, false);

			hideDefaultDropDownMenu();
			// Only non city-level addresses take a detailed address
			if (!isCityLevelAddress) {
				showDetailedAddressArea();
			} else {
				hideDetailedAddressArea();
			}
		} else {
			hideDetailedAddressArea();
		}
	}

	protected void hideDetailedAddressArea() {
		if (detailedAddressArea != null) {
			detailedAddressArea.setVisibility(View.GONE);

			// The watcher is detached during this clear, so hiding the area does not rewrite the
			// POI.
			setDetailedAddress("", false);
		}
	}

	protected void showDetailedAddressArea() {
		if (detailedAddressArea != null) {
			detailedAddressArea.setVisibility(View.VISIBLE);

			// Reads the affix stored inside the POI address that onAddressValidated set just
			// before.
			String detailedAddress = SitesUtils
					.decodeAffixAddress(userSelectedPoiInfo.address);

            Log.d("111", "showDetailedAddressArea:"+detailedAddress);

			setDetailedAddress(detailedAddress, false);

		}
	}

	/**
	 * Same detach pattern as setAddress: with needUpdatePoiInfo false, updateAffixAddress is not
	 * triggered.
	 */
	protected void setDetailedAddress(String detailedAddress,
			boolean needUpdatePoiInfo) {
		if (detailedAddressEditText != null) {
			if (!needUpdatePoiInfo) {
				detailedAddressEditText
						.removeTextChangedListener(onDetailedAddressChangedWatcher);
			}
			detailedAddressEditText.setText(detailedAddress);
			if (!TextUtils.isEmpty(detailedAddress)) {
				detailedAddressEditText.setSelection(detailedAddress.length());

			}

			if (!needUpdatePoiInfo) {
				detailedAddressEditText
						.addTextChangedListener(onDetailedAddressChangedWatcher);
			}
		}
	}

	/**
	 * Returns a new PoiInfo with address, city, location, name and uid copied, so reassigning the
	 * copy's address leaves the adapter's item unchanged. It returns null for a null view or one
	 * that is not an AddressAutoCompleteItemView.
	 */
	protected static PoiInfo getChoosePoiInfo(View view) {
		PoiInfo poiInfo = null;
		if (view != null && view instanceof AddressAutoCompleteItemView) {
			poiInfo = ((AddressAutoCompleteItemView) view).getPoiInfo();

			PoiInfo r = new PoiInfo();

			r.address = poiInfo.address;
			r.city = poiInfo.city;
			r.location = poiInfo.location;
			r.name = poiInfo.name;
			r.uid = poiInfo.uid;

			return r;

		}
		return poiInfo;
	}

	@Override
	public void onGotReverseGeoCodeResult(ReverseGeoCodeResult result) {
		// The reverse-geocoded address is shortened, placed without a search, and locks the box.
		setAddress(Utility.getShortAddress(result.getAddress()), false);
	}

	@Override
	public void onGotSearchResult(List<PoiInfo> poiInfoList) {
		if (addressEditText != null) {
			// Each result set gets a fresh adapter, which replaces the own-sites adapter if it was
			// showing.
			addressEditText.setAdapter(new AddressAutoCompleteAdapter(
					poiInfoList));
			addressEditText.showDropDown();
		}
	}

	protected void removePendingSearchTask() {
		removeCallbacks(addressSearchTask);

		if (updateProgressBarTask != null) {
			// cancel(true) interrupts the sleeping loop in doInBackground.
			updateProgressBarTask.cancel(true);
		}

	}

	protected void invokeSearchTaskDelayed() {

		// Runs on this view's UI thread after 3500 ms unless removePendingSearchTask removes it
		// first.
		postDelayed(addressSearchTask, AUTO_SEARCH_PENDING_TIME);

		if (updateProgressBarTask != null) {
			updateProgressBarTask.cancel(true);
		}

		// The old bar task is cancelled before its replacement is created, so only one animates at
		// a time.
		updateProgressBarTask = new UpdateProgressBarTask(
				iconCircleProgressBar);
		updateProgressBarTask.execute(0);
	}

	@Click(R.id.clearTextButton)
	protected void clearText() {
		if (addressEditText != null) {
			// Clears both fields without a search or a POI rewrite; userSelectedPoiInfo itself is
			// kept.
			setAddress("", false);
		}

		if (detailedAddressEditText != null) {
			setDetailedAddress("", false);
		}
	}

	protected void showClearTextButton() {
		if (clearTextButton != null) {
			clearTextButton.setVisibility(View.VISIBLE);
		}
	}

	protected void hideClearTextButton() {
		if (clearTextButton != null) {
			clearTextButton.setVisibility(View.INVISIBLE);
		}
	}

	protected void enableAddressEdittext() {
		if (addressEditText != null) {
			addressEditText.setEnabled(true);
		}
	}

	protected void disableAddressEdittext() {
		if (addressEditText != null) {
			addressEditText.setEnabled(false);
		}
	}

	protected void toggleDefaultDropDownMenu() {
		if (addressEditText != null) {
			if (addressEditText.isPopupShowing()) {
				hideDefaultDropDownMenu();
			} else {
				showDefaultDropDownMenu();
			}
		}

	}

	protected void showDefaultDropDownMenu() {
		if (addressEditText != null) {
			// The adapter copies the list when it is built, so sites loaded later appear only when
			// the menu is opened again.
			addressEditText
					.setAdapter(new HistoryAddressAutoCompleteAdapter(
							selfDefinedPoiInfoList));

			addressEditText.showDropDown();
		}
	}

	protected void hideDefaultDropDownMenu() {
		if (addressEditText != null) {
			addressEditText.dismissDropDown();
		}
	}

	/**
	 * Runs on a background thread through the subclass; syncCall blocks until it returns, and the
	 * progress window is shown before it and hidden after it.
	 */
	@Background
	protected void retrieveOwnDefinedSites() {
		ProgressWindowHelper.showProgressWindow();

		DataCacheManager.Result result = DataCacheManager.sTheOne.syncCall(
				SiteRequest.class, "getOwnDefinedSites", (Object[]) null,
				WebTaskListener.sDefault, "onProcessTaskMessage",
				5 * 60 * 1000 /* 5分钟 */, false, true);

		ProgressWindowHelper.hideProgressWindow();

		if (result != null && result.getData() != null
				&& result.getData() instanceof JSONArray) {
			JSONArray rets = (JSONArray) result.getData();

			List<PoiInfo> poiInfos = new ArrayList<PoiInfo>();
			List<SiteInformation> list = SiteInformation.fromJSONArray(rets);
			if (list != null) {
				for (int i = 0; i < list.size(); i++) {
					PoiInfo poiInfo = SitesUtils
							.siteInfomation2PoiInfo(list.get(i));
					if (poiInfo != null) {

						// Each site's stored address holds both name and address; they are split
						// out and the city is blanked.
						poiInfo.city = "";

						poiInfo.name = SitesUtils
								.getNameFromDisplayedAddress(poiInfo.address);

						poiInfo.address = SitesUtils
								.getAddressFromDisplayedAddress(poiInfo.address);

						poiInfos.add(poiInfo);
					}

				}
			}

			// Clearing and refilling happen only on success, so a failed call keeps the previous
			// list.
			selfDefinedPoiInfoList.clear();
			selfDefinedPoiInfoList.addAll(poiInfos);
		}
	}

	private class AddressSearchTask implements Runnable {
		private String city;
		private String keyword;

		@Override
		public void run() {
			// Hides the keyboard on the UI thread before starting the search.
			ThreadUtility.postOnUiThread(new Runnable() {
				@Override
				public void run() {
					SoftInputMethodHelper.hideCurrentSoftInputMethod();
				}
			}, true);

			MapSearchManager.instance().doPoiSearch(city, keyword);
		}

		public void setCity(String city) {
			this.city = city;
		}

		public void setKeyword(String keyword) {
			this.keyword = keyword;
		}
	}

	protected class AddressAutoCompleteAdapter extends BaseAdapter implements
			Filterable {
		/**
		 * Copies the list, so later changes to the caller's list do not change the rows.
		 */
		final ArrayList<PoiInfo> poiInfos = new ArrayList<PoiInfo>();

		public AddressAutoCompleteAdapter(List<PoiInfo> poiInfoList) {
			poiInfos.addAll(poiInfoList);
		}

		@Override
		public int getCount() {
			return poiInfos.size();
		}

		@Override
		public Object getItem(int position) {
			// AutoCompleteTextView turns the picked item into box text, so picking a row puts the
			// POI name in the box.
			return poiInfos.get(position).name;
		}

		@Override
		public long getItemId(int position) {
			// Every id is 0; clicks are resolved from the row view instead.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			AddressAutoCompleteItemView v = null;
			if (convertView != null
					&& convertView instanceof AddressAutoCompleteItemView) {
				v = (AddressAutoCompleteItemView) convertView;
			} else {
				v = AddressAutoCompleteItemView_
						.build(RangeSiteAddressInputView.this.getContext());
			}
			v.setPoiInfo(poiInfos.get(position));

			return v;
		}

		@Override
		public Filter getFilter() {
			// performFiltering builds a list of prefix matches, but publishResults only notifies
			// observers; poiInfos is never replaced, so getCount still reports the full list.
			class InnerFilter extends Filter {

				@Override
				protected Filter.FilterResults performFiltering(
						CharSequence constraint) {
					FilterResults results = new FilterResults();
					// An empty constraint counts as matching everything.
					if (TextUtils.isEmpty(constraint)) {
						results.count = getCount();
						results.values = poiInfos;
					} else {
						String prefixString = constraint.toString()
								.toLowerCase(Locale.CHINA);

						final ArrayList<PoiInfo> newValues = new ArrayList<PoiInfo>();

						for (PoiInfo value : poiInfos) {

							if (!TextUtils.isEmpty(value.name)
									&& value.name.startsWith(prefixString))
								newValues.add(value);
						}

						results.count = newValues.size();
						results.values = newValues;
					}
					return results;
				}

				@Override
				protected void publishResults(CharSequence constraint,
						Filter.FilterResults results) {
					if (results != null && results.count > 0) {
						notifyDataSetChanged();
					} else {
						notifyDataSetInvalidated();
					}
				}
			}

			return new InnerFilter();
		}
	}

	protected class HistoryAddressAutoCompleteAdapter extends
			AddressAutoCompleteAdapter {

		public HistoryAddressAutoCompleteAdapter(List<PoiInfo> poiInfoList) {
			super(poiInfoList);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HistoryAddressAutoCompleteItemView v = null;
			if (convertView != null
					&& convertView instanceof HistoryAddressAutoCompleteItemView) {
				v = (HistoryAddressAutoCompleteItemView) convertView;
			} else {
				v = HistoryAddressAutoCompleteItemView_
						.build(RangeSiteAddressInputView.this.getContext());
			}
			// Rows are numbered from 1, so position 0 shows index 1.
			v.setPoiInfo(poiInfos.get(position), position + 1);

			return v;
		}
	}

	protected final class UpdateProgressBarTask extends
			AsyncTask<Integer, Float, Boolean> {
		CircleProgressBar progressBar;

		public UpdateProgressBarTask(CircleProgressBar progressBar) {
			this.progressBar = progressBar;
		}

		@Override
		protected void onPreExecute() {
			if (progressBar != null) {
				progressBar.setProgress(0);
				progressBar.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected void onCancelled() {
			// invokeSearchTaskDelayed assigns the new task before this runs on the UI thread, so a
			// replaced task skips the reset here.
			if (progressBar != null && updateProgressBarTask == this) {
				progressBar.setProgress(0);
				progressBar.setVisibility(View.INVISIBLE);
			}
		}

		@Override
		protected void onCancelled(Boolean result) {
			if (progressBar != null && updateProgressBarTask == this) {
				progressBar.setProgress(0);
				progressBar.setVisibility(View.INVISIBLE);
			}
		}

		/**
		 * 3500 / 10 = 350 steps, each sleeping 3500 / 350 = 10 ms, so the bar fills over about the
		 * same 3.5 s as the search delay.
		 */
		private static final int sProgress = AUTO_SEARCH_PENDING_TIME / 10;

		@Override
		protected Boolean doInBackground(Integer... params) {

			for (int i = 0; i < sProgress; ++i) {
				// Publishes fractions from 0/350 up to 349/350, which is about 0.997.
				publishProgress((i / (float) sProgress));
				try {
					Thread.sleep((long) (AUTO_SEARCH_PENDING_TIME / sProgress));
				} catch (InterruptedException e) {
					e.printStackTrace();
					break;
				}
			}
			return true;
		}

		@Override
		protected void onProgressUpdate(Float... values) {
			if (progressBar != null) {
				progressBar.setProgress(1.0f * values[0]);
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Hides the bar after a full run, at about the moment the delayed search fires.
			if (progressBar != null) {
				progressBar.setProgress(0);
				progressBar.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Must remain this same object, because setAddress removes and re-adds it by reference.
	 */
	protected TextWatcher onAddressEditTextChangedWatcher = new SimpleTextWatcher() {
		@Override
		public void afterTextChanged(Editable sequence) {
			onAddressEditTextChanged(sequence);
		}
	};

	/**
	 * Every change in the detail field rewrites and resends the chosen POI.
	 */
	protected TextWatcher onDetailedAddressChangedWatcher = new SimpleTextWatcher() {
		@Override
		public void afterTextChanged(Editable sequence) {
			updateAffixAddress();
		}
	};

	/**
	 * Registered with the Application, so it fires on every activity resume; it resends the chosen
	 * POI to the manager after 300 ms.
	 */
	protected SimpleActivityLifecycleCallbacks defaultOnActivityResumeCallBack = new SimpleActivityLifecycleCallbacks() {
		@Override
		public void onActivityResumed(Activity activity) {
			if (userSelectedPoiInfo != null) {
				ThreadUtility.postOnUiThreadDelayed(new Runnable() {
					@Override
					public void run() {
						MapSearchManager.instance().doChoosePoi(
								userSelectedPoiInfo);
					}
				}, 300);
			}
		}
	};
}
