/*
 * Lets the user pick one city from a list loaded through SiteRequest, replacing the parent
 * dialog's adapter with one that highlights the current choice. A click stores the city's JSON
 * from the row's tag and checks the confirm button. Confirming closes the dialog with RESULT_OK,
 * and any other result clears the selection.
 */
package com.evlanix.valtevo.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.evlanix.android.gui.task.RequestInfo;
import com.evlanix.android.locale.LocaleUtils;
import com.evlanix.valtevo.adapter.HttpBaseAapter;
import com.evlanix.valtevo.model.SiteRequest;
import com.evlanix.net.JSONUtility;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppliableCityChooseDialog extends CityChooseDialog {

	JSONObject selectedCityJsonObject;
	boolean isLocaleChina = true;

	@Override
	protected void start2LoadData() {
		// The locale is read before the adapter is created so that captions use the right name
		// field; the adapter must be set before the parent starts loading.
		isLocaleChina = LocaleUtils.isLocaleChina();
		
		super.setAdaAapter(new EnableCityHttpAdapter(mParent));
		super.start2LoadData();
	}
	
	@Override
	public void endModal(int r) {
		if(Activity.RESULT_OK != r){
			selectedCityJsonObject = null;
		}
		super.endModal(r);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		selectedCityJsonObject = (JSONObject) view.getTag();
		// Redrawing the list moves the highlight, because getView compares each row's JSON with
		// the selection.
		confirmButton.setChecked(true);
		if(getAdaAapter() != null){
			getAdaAapter().notifyDataSetChanged();
		}
	}

	public JSONObject getSelectedCityJsonObject() {
		return selectedCityJsonObject;
	}

	@Override
	public void onConfirmClicked() {
		if (confirmButton.isChecked()) {
			endModal(Activity.RESULT_OK);
		}
	}

	private class EnableCityHttpAdapter extends HttpBaseAapter {
		List<JSONObject> cities;

		public EnableCityHttpAdapter(Context context) {
			super(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			JSONObject cityAsTagJsonObject = (JSONObject) getItem(position);

			TextView tv = null;
			if (convertView != null && convertView instanceof TextView) {
				tv = (TextView) convertView;
			} else {
				tv = getDefaultChildTextView();
			}
			// The comparison is by reference, so a row is highlighted only if the selection is the
			// very object held in this adapter's list.
			tv.setBackgroundColor(cityAsTagJsonObject == selectedCityJsonObject ? checkTextViewBgColor
					: Color.WHITE);
			tv.setTextColor(cityAsTagJsonObject != selectedCityJsonObject ? normalTextColor
					: Color.WHITE);
			tv.setText(getItemCaption(position));
			// The tag is how onItemClick recovers this row's city.
			tv.setTag(cityAsTagJsonObject);

			return tv;
		}

		@Override
		public RequestInfo createRequestInfo() {
			RequestInfo requestInfo = new RequestInfo();
			requestInfo.mLoader = SiteRequest.class;
			requestInfo.mLoadFunName = "getAppliableCities";
			requestInfo.mParams = null;
			return requestInfo;
			
		}

		@Override
		public int getLoadedCount() {
			return null == cities ? 0 : cities.size();
		}

		@Override
		public Object getLoadedItem(int position) {
			return cities.get(position);
		}

		@Override
		public long getItemId(int position) {
			return ((JSONObject) getItem(position)).optInt("id");
		}

		public String getItemCaption(int position) {
			return ((JSONObject) getItem(position)).optString(isLocaleChina ? "name" : "en_name");
		}

		@Override
		public void onLoaded(Object result) {
			// A null result keeps any earlier list, and the count stays 0 until a list arrives.
			JSONArray citiesArray = (JSONArray) result;
			if(null != citiesArray){
				cities = JSONUtility.toArrayList(citiesArray);
			}
		}
	}
}
