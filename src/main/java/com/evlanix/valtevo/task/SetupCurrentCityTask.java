/*
 * Decides whether the user's current city is served and, if not, switches the current city to
 * DistrictManager.DEFAULT_CITY_ID and shows a notice. setupCurrentCityOnSyncTask first looks for
 * the current city id in the enabled-city list. If the city is listed, it confirms by running a
 * course search for that city. The search's task messages reach SetupCurrentCityTaskListener and
 * then the callback held in the shared onCheckCurrentCityResultListener field. The public
 * checkCurrentCityEnabled overloads run the same search either blocking or through the data cache;
 * since one field holds the callback, a later check replaces the callback of one still pending.
 */
package com.evlanix.valtevo.task;

import com.evlanix.android.gui.task.DataCacheManager;
import com.evlanix.android.gui.task.TaskListener;
import com.evlanix.android.gui.task.TaskManager;
import com.evlanix.android.gui.task.WebTaskListener;
import com.evlanix.android.preference.PreferenceUtil;
import com.evlanix.android.utils.T;
import com.evlanix.app.OperationFailedException;
import com.evlanix.district.DistrictManager;
import com.evlanix.valtevo.model.CourseRequest;
import com.evlanix.valtevo.model.beans.CityInfomation;
import com.evlanix.valtevo.model.beans.CourseSearchOption;

import java.util.List;

/**
 * 检测当前选定城市是否已开通, 未开通时自动切换到默认城市
 */
public class SetupCurrentCityTask {

    /**
     * Preference key that saveCurrenCitySetStatus writes with the value 1 once the city question
     * has been settled.
     */
    private static final String CURRENT_CITY_HAS_SET_PREF_KEY = "SetupCurrentCityTask_current_city_has_set";

    /**
     * Single shared instance (the constructor is private), so every caller shares the one callback
     * field below.
     */
    public static SetupCurrentCityTask sTheOne = new SetupCurrentCityTask();

    private SetupCurrentCityTask(){}

    /**
     * Callback of the most recently started check; both check methods overwrite it, and
     * notifyOnCheckCurrentCityResult reads it when the search reports back, dropping the result if
     * it is null.
     */
    OnCheckCurrentCityResultListener onCheckCurrentCityResultListener;

    /**
     * When the current city already is the default city nothing happens, and the status is not
     * saved. A null enabled-city list counts as the city not being listed, so it falls through to
     * the immediate switch.
     */
    public void setupCurrentCityOnSyncTask (){
        if(getCurrenCitySetStatus() < 0){//城市设定状态尚未保存
            final int currentCityId = DistrictManager.sTheOne.getCurrentCity().getId();
            if(DistrictManager.DEFAULT_CITY_ID != currentCityId){//当前城市非默认城市
                List<CityInfomation> cityInfomations = CityInfomation.getEnabledCityInfomationsSync(false);
                boolean currentCityEnable = false;
                if(cityInfomations != null){
                    for(CityInfomation cityInfomation : cityInfomations){
                        if(cityInfomation.getCityId() == currentCityId) {
                            currentCityEnable = true;
                            break;
                        }
                    }
                }

                // Being listed is not enough on its own: the blocking search below must also
                // succeed before the city is kept.
                if(currentCityEnable){//当前城市可用
                    //同步检测当前城市是否暂未开通
                    checkCurrentCityEnabledsync(new OnCheckCurrentCityResultListener() {
                        @Override
                        public void onCheckCurrentCityResult(boolean enable) {
                            // false arrives only when the search fails with an
                            // OperationFailedException; a failure of any other kind gives no
                            // callback, so neither the switch nor the status save happens.
                            if(!enable){
                                DistrictManager.sTheOne.setCurrentCityById(DistrictManager.DEFAULT_CITY_ID);//自动将当前城市切换到默认城市
                                T.showLong("您当前城市暂未开通, 将自动切换到默认城市");
                            }
                            saveCurrenCitySetStatus();//更新城市设定状态
                        }
                    }, false);
                }else{
                    // The city is not in the enabled list, so it is switched without asking the
                    // server.
                    DistrictManager.sTheOne.setCurrentCityById(DistrictManager.DEFAULT_CITY_ID);//自动将当前城市切换到默认城市
                    T.showLong("您当前城市暂未开通, 将自动切换到默认城市");
                    saveCurrenCitySetStatus();//更新城市设定状态
                }
            }
        }
    }

    public void checkCurrentCityEnabled(OnCheckCurrentCityResultListener onCheckCurrentCityResultListener){
        checkCurrentCityEnabled(onCheckCurrentCityResultListener, false, false);
    }

    public void checkCurrentCityEnabled(OnCheckCurrentCityResultListener onCheckCurrentCityResultListener, boolean showProgressBar){
        checkCurrentCityEnabled(onCheckCurrentCityResultListener, false, showProgressBar);
    }

    /**
     * isSyncCall picks the blocking TaskManager path or the DataCacheManager path; the two shorter
     * overloads always pass false, so they run asynchronously.
     */
    public void checkCurrentCityEnabled(OnCheckCurrentCityResultListener onCheckCurrentCityResultListener, boolean isSyncCall,  boolean showProgressBar){
        if(isSyncCall){
            checkCurrentCityEnabledsync(onCheckCurrentCityResultListener, showProgressBar);
        }else {
            checkCurrentCityEnabledAsync(onCheckCurrentCityResultListener, showProgressBar);
        }
    }

    /**
     * 同步检测当前城市是否暂未开通
     * @param onCheckCurrentCityResultListener 检测结果回调接口
     */
    public void checkCurrentCityEnabledsync(OnCheckCurrentCityResultListener onCheckCurrentCityResultListener, boolean showProgressBar){
        // The callback is stored before the task starts so that the task's messages find it in
        // place.
        this.onCheckCurrentCityResultListener = onCheckCurrentCityResultListener;
        // The search is filtered to the current city id with the single site id 0, and a completed
        // search is taken to mean the city is open.
        TaskManager.sTheOne.startSyncTask(CourseRequest.class, "search", new Object[]{0, (byte) 1, //以当前城市的课程搜索结果作为检验当前城市的标识
                CourseSearchOption.build().setCityID(DistrictManager.sTheOne.getCurrentCity().getId()).setSiteIDs(new Integer[]{0})}, new SetupCurrentCityTaskListener(), "onProcessTaskMessage", showProgressBar, true);

    }

    /**
     * 异步检测当前城市是否暂未开通
     * @param onCheckCurrentCityResultListener 检测结果回调接口
     */
    public void checkCurrentCityEnabledAsync(OnCheckCurrentCityResultListener onCheckCurrentCityResultListener, boolean showProgressBar){
        this.onCheckCurrentCityResultListener = onCheckCurrentCityResultListener;
        // Same request as the blocking check, routed through the data cache manager; the result
        // arrives later through the same listener class.
        DataCacheManager.sTheOne.ayncCall(CourseRequest.class, "search", new Object[]{0, (byte) 1, //以当前城市的课程搜索结果作为检验当前城市的标识
                CourseSearchOption.build().setCityID(DistrictManager.sTheOne.getCurrentCity().getId()).setSiteIDs(new Integer[]{0})}, new SetupCurrentCityTaskListener(), "onProcessTaskMessage", Long.MIN_VALUE, showProgressBar, true);
    }

    //拉取当前城市课表回调实现
    protected class SetupCurrentCityTaskListener implements TaskListener {
        @Override
        public Object onProcessTaskMessage(TaskMessage taskMessage) {
            // A completed task reports true and returns false, so this message gets no default
            // handling.
            if (taskMessage.getMessageType() == 2) {                   //任务完成: 当前城市已开通
                notifyOnCheckCurrentCityResult(true);//通知检测结果
            } else if (taskMessage.getMessageType() == 3) {              //任务失败: 当前城市未开通
                if(taskMessage.getMessage() instanceof OperationFailedException)
                    notifyOnCheckCurrentCityResult(false);//通知检测结果
                // Failures of every cause, not only OperationFailedException, are passed on to the
                // default web listener, and its return value is handed back.
                return WebTaskListener.sDefault.onProcessTaskMessage(taskMessage);
            }
            return false;
        }
    }

    private void notifyOnCheckCurrentCityResult(boolean enable){
        if(onCheckCurrentCityResultListener != null){
            onCheckCurrentCityResultListener.onCheckCurrentCityResult(enable);
        }
    }

    private long getCurrenCitySetStatus(){//是否已完成城市设定
        return -1;
    }

    private void saveCurrenCitySetStatus(){
        PreferenceUtil.putLong(CURRENT_CITY_HAS_SET_PREF_KEY, 1);//更新城市设定状态
    }

    /**
     * enable is true when the city search completed and false when it failed with an
     * OperationFailedException.
     */
    public interface OnCheckCurrentCityResultListener {
        void onCheckCurrentCityResult(boolean enable);
    }
}
