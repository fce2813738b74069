/*
 * Dialog that lists the cities a server reports as enabled and lets the user switch the current
 * city. The adapter loads the list via SiteRequest.getEnabledCities, highlights the city that was
 * current when the dialog was built and scrolls to it. A tap sets the new city in DistrictManager
 * and has SetupCurrentCityTask check it. If the city is enabled, an event is posted, sites are
 * refreshed and the dialog closes; otherwise the previous city is restored and the dialog stays
 * open.
 */
package com.evlanix.valtevo.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.evlanix.android.gui.task.RequestInfo;
import com.evlanix.android.locale.LocaleUtils;
import com.evlanix.district.DistrictManager;
import com.evlanix.valtevo.R;
import com.evlanix.valtevo.adapter.HttpBaseAapter;
import com.evlanix.valtevo.events.Events;
import com.evlanix.valtevo.model.SiteManager;
import com.evlanix.valtevo.model.SiteRequest;
import com.evlanix.valtevo.task.SetupCurrentCityTask;
import com.evlanix.net.JSONUtility;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

public class MainPageCityChooseDialog extends CityChooseDialog{
    /**
     * Captured once when the dialog object is created; highlighting and auto-scroll use this
     * value, not later changes.
     */
    final long selectedCityId = DistrictManager.sTheOne.getCurrentCity().getId();
    boolean isLocaleChina = true;

    @Override
    protected void start2LoadData(){
        // The locale is read before the adapter loads, so captions pick the right field.
        isLocaleChina = LocaleUtils.isLocaleChina();
        titleTextView.setText(R.string.main_page_choose_enabled_city);
        confirmLayout.setVisibility(View.GONE);
        super.setAdaAapter(new EnableCityHttpAdapter(mParent));
        super.start2LoadData();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // The row id is the city "id" from the JSON, read with optInt, so a missing id becomes 0.
        validateCityIdEnableOrNot((int)id);
    }

    private void updateWhenCityIdOK(){
        if(getAdaAapter()!=null){
            getAdaAapter().notifyDataSetChanged();
        }

        EventBus.getDefault().post(new Events.OnCurrentCityChangedEvent());

        SiteManager.sTheOne.refreshSitesInfoAsync();

        endModal(-1);
    }

    /**
     * Tapping the current city closes the dialog at once without a server check, and a negative id
     * does nothing. The new city is set before the check so that the check runs against it, and it
     * is rolled back if not enabled.
     */
    private void validateCityIdEnableOrNot(final int cityId){
        final int oldCurCityId = DistrictManager.sTheOne.getCurrentCity().getId();

        if(cityId==oldCurCityId){
            updateWhenCityIdOK();
        }else if(cityId >= 0){
            DistrictManager.sTheOne.setCurrentCityById(cityId);
            SetupCurrentCityTask.sTheOne.checkCurrentCityEnabled(new SetupCurrentCityTask.OnCheckCurrentCityResultListener(){
                @Override
                public void onCheckCurrentCityResult(boolean enable) {
                    if(enable){
                        updateWhenCityIdOK();
                    }else{
                        DistrictManager.sTheOne.setCurrentCityById(oldCurCityId);
                    }
                }

            }, true);
        }
    }

    /**
     * Offsetting by half the list height puts the top of the target row at the vertical middle.
     */
    protected void scrollToPos(int targetPos){
        if(cityListView!=null){
            cityListView.setSelectionFromTop(targetPos,cityListView.getHeight()/2);
        }
    }

    private class EnableCityHttpAdapter extends HttpBaseAapter
    {
        List<JSONObject> cities;

        public EnableCityHttpAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final long cityId=getItemId(position);

            TextView view=null;
            // Reuses convertView only when it is a TextView; otherwise a fresh default row is
            // made.
            if(convertView!=null&&(convertView instanceof TextView)){
                view=(TextView)convertView;
            }else{
                view=getDefaultChildTextView();
            }

            view.setBackgroundColor(cityId==selectedCityId?checkTextViewBgColor:Color.WHITE);
            view.setTextColor(cityId==selectedCityId?Color.WHITE:normalTextColor);

            view.setText(getItemCaption(position));

            return view;
        }

        @Override
        public RequestInfo createRequestInfo() {
            RequestInfo requestInfo = new RequestInfo();
            requestInfo.mLoader = SiteRequest.class;
            requestInfo.mLoadFunName="getEnabledCities";
            requestInfo.mParams = null;
            return requestInfo;
        }

        @Override
        public int getLoadedCount() {
            // Reports 0 until onLoaded stores a list.
            return cities==null?0:cities.size();
        }

        @Override
        public Object getLoadedItem(int position) {
            return cities.get(position);
        }

        @Override
        public long getItemId(int position) {
            return ((JSONObject)getItem(position)).optInt("id");
        }

        public String getItemCaption(int position){
            // Chinese locales show "name"; others show "en_name".
            return ((JSONObject)getItem(position)).optString(isLocaleChina?"name":"en_name");
        }

        @Override
        public void onLoaded(Object data) {
            JSONArray jsonArray = (JSONArray) data;
            // A null payload leaves any earlier list in place; the confirm button is checked
            // either way.
            if(jsonArray!=null){
                cities=JSONUtility.toArrayList(jsonArray);
                invokeAutoScrollToSelected(cities);
            }

            if(confirmButton !=null){
                confirmButton.setChecked(true);
            }
        }

        /**
         * Finds the first row whose id matches the highlighted city. The scroll is posted 200 ms
         * later on the main looper, so it runs after this call returns. scrollToPos reads the list
         * height, which is 0 if the list is not laid out by then.
         */
        private void invokeAutoScrollToSelected(List<JSONObject> cities){
            int targetPos=-1;
            for(int i=0;i< cities.size();i++){
                if(cities.get(i).optInt("id")==selectedCityId){
                    targetPos=i;
                    break;
                }
            }

            if(targetPos>=0){
                final int fTargetPos=targetPos;
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        scrollToPos(fTargetPos);
                    }
                }, 200);
            }
        }
    }

}
