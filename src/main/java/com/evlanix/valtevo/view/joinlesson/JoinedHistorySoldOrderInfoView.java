/*
 * Renders one sold order from a finished lesson for the seller: the buyer's name, sex and figure,
 * the course, price, order number and status text, and optionally the address and time span.
 * Setting the order or either display flag calls updateContent. That method rebuilds a
 * HistorySoldOrderTaskOperator and refreshes the widgets in a fixed order, returning early until
 * both the views and the order exist. For the two refund-request statuses, setupTimeLapseView
 * fetches refund info off the UI thread. It then either marks the order refunded once seven days
 * past buyer_time have elapsed by server_time and redraws, or starts a countdown and passes the
 * buyer's refund reason to the task operator.
 */
package com.evlanix.valtevo.view.joinlesson;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evlanix.android.gui.CheckableImageView;
import com.evlanix.android.gui.TimeLapseView;
import com.evlanix.android.gui.task.DataCacheManager;
import com.evlanix.android.gui.task.WebTaskListener;
import com.evlanix.valtevo.R;
import com.evlanix.valtevo.model.HistoryOrderTaskOperator;
import com.evlanix.valtevo.model.HistorySoldOrderTaskOperator;
import com.evlanix.valtevo.model.LessonRequest;
import com.evlanix.valtevo.model.SiteManager;
import com.evlanix.valtevo.model.beans.SiteInformation;
import com.evlanix.valtevo.model.beans.SubOrderInfo;
import com.evlanix.valtevo.view.FigureImageView;
import com.evlanix.net.JSONResultObject;
import com.evlanix.net.Utility;

import java.util.Calendar;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.ColorRes;
import org.json.JSONObject;

/**
 * 已结束课程，出售的订单
 *
 */
@EViewGroup(R.layout.view_history_joined_oder_info)
public class JoinedHistorySoldOrderInfoView extends FrameLayout{

    /**
     * 604 800 seconds (7 × 24 × 3600), added to buyer_time to get the end of the refund window;
     * once server_time passes that sum the order is treated as refunded.
     */
    private final static int REFUNDING_PENDING_TIME_IN_SECONDS = 7*24*3600;
    /**
     * 259 200 seconds (3 × 24 × 3600), given to the countdown as both its show-in-days threshold
     * and its alert threshold.
     */
    private final static long SHOW_IN_DAYS_THRESHOLD_IN_SECONDS = 3*24*3600;
    /**
     * 30 000 ms, passed along with the order id to the refund-info call in setupTimeLapseView.
     */
    private final static int SERVER_TIME_CACHE_DURATION_IN_MILISECOND = 30*1000;

    /**
     * Widgets bound by id after inflation; each is null until then and stays null if the layout
     * lacks the id, so every setup method checks its own view before touching it.
     */
    @ViewById
    FigureImageView figureImageView;

    @ViewById
    TextView nameTextView;

    @ViewById
    TextView coursNameTextView;

    @ViewById
    TextView priceTextView;

    @ViewById
    TextView timeSpanTextView;

    @ViewById
    TextView orderNumberTextView;

    @ViewById
    CheckableImageView sexIndicator;

    @ViewById
    TextView lessonEndTextView;

    @ViewById
    View seperator;

    @ViewById
    TextView addressTextView;

    @ViewById
    TextView statusTextView;

    @ViewById
    TimeLapseView timeTickTextView;

    /**
     * Colors read from resources in the constructor, before any redraw; blue is used for the
     * unpaid, waiting, paid and refunding statuses, normalTextColor for the cancelled, refunded
     * and confirmed ones.
     */
    @ColorRes(R.color.blue_color)
    protected int blueColor;

    @ColorRes(R.color.red_color)
    protected int redColor;

    @ColorRes(R.color.text_color)
    protected int normalTextColor;
    
    /**
     * Replaced on every full redraw for the current order; setRefundingInfo casts it to
     * HistorySoldOrderTaskOperator, which holds because setupTaskOperator creates that type.
     */
    HistoryOrderTaskOperator historyOrderTaskOperator;
    /**
     * Address and time span are written only while showAddressAndTimeSpan is true; when it is
     * false those views keep whatever text they already had.
     */
    boolean showAddressAndTimeSpan = false;
    boolean showBottomSeperator = true;

    public JoinedHistorySoldOrderInfoView(Context context, AttributeSet attrs,
                                          int defStyle) {
        super(context, attrs, defStyle);
    }

    public JoinedHistorySoldOrderInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public JoinedHistorySoldOrderInfoView(Context context) {
        super(context);
    }

    /**
     * The order on display; setupTimeLapseView compares its captured copy against this after the
     * slow lookup to tell whether the view was given another order meanwhile.
     */
    SubOrderInfo subOrderInfo;
    /**
     * The refund_info object from the last refund lookup, source of the buyer's refund reason;
     * null until one succeeds.
     */
    JSONObject refundingInfoJsonObject;

    /**
     * Runs after the views are bound and again from each setter, so it must tolerate being called
     * before either the views or the data exist.
     */
    @AfterViews
    @UiThread(propagation = UiThread.Propagation.REUSE)
    protected void updateContent() {
        // Before binding orderNumberTextView is null, and before data arrives subOrderInfo is
        // null; whichever of the two comes last does the real redraw.
        if (orderNumberTextView == null || subOrderInfo == null)
            return;
        
        //setup task operator
        setupTaskOperator();

        //setup order number
        setupOrderNumber();

        //setup order price
        setupOrderPrice();

        //setup course name
        setupCourseName();

        //setup buyer name
        setupName();

        //setup buyer sex
        setupSexIndicator();

        //setup address
        setupAddress();
        
        //setup buyer figure
        setupFigureImageView();

        //setup time span
        setupTimeSpan();

        //setup lesson end indicator
        setupEndIndicator();
        
        //setup status text
        setupStatus();
        
        //setup timelapse view
        setupTimeLapseView();
        
        //setup bottom seperator view
        setupBottomSeperator();
    }

    /**
     * A fresh operator per redraw, built from the current order.
     */
    protected void setupTaskOperator(){
        historyOrderTaskOperator=new HistorySoldOrderTaskOperator(this.getContext(), getSubOrderInfo());
    }

    /**
     * Runs in the background: captures the current order, looks up its refund info and compares
     * buyer_time plus the refund window with server_time. Does nothing for orders not in a
     * refund-request status, or when the result is not a JSONObject or either time string is
     * empty.
     */
    @Background
    protected void setupTimeLapseView() {
        SubOrderInfo orderInfo = subOrderInfo;
        if(isRefundingOrder()){

            // A blocking call, which is why this method runs off the UI thread.
            DataCacheManager.Result result = DataCacheManager.sTheOne.syncCall(LessonRequest.class,
                    "getRefundingInfo", new Object[] {  orderInfo.getSubOrderId() } ,
                    WebTaskListener.sDefault,
                    "onProcessTaskMessage",
                    SERVER_TIME_CACHE_DURATION_IN_MILISECOND ,
                    false,
                    true);

            if(result != null && (result.getData() instanceof JSONObject)){
                JSONObject retJsonObject =(JSONObject) result.getData();
                String refundingTimeString = JSONResultObject.getStringRecursive(retJsonObject, "buyer_time", "");
                String serverTimeString = JSONResultObject.getStringRecursive(retJsonObject, "server_time", "");
                if(!TextUtils.isEmpty(refundingTimeString) && !TextUtils.isEmpty(serverTimeString)){
                    Calendar endTimeCalendar = Utility.parseTimeFromServerFormat(refundingTimeString);
                    // Example: buyer_time at day 0 plus 604 800 s gives day 7; a server_time of
                    // day 8 is after that, so the order flips to refunded, while a server_time of
                    // day 5 leaves a two-day countdown.
                    endTimeCalendar.add(Calendar.SECOND, REFUNDING_PENDING_TIME_IN_SECONDS);
                    Calendar serverTimeCalendar = Utility.parseTimeFromServerFormat(serverTimeString);

                    if(serverTimeCalendar.after(endTimeCalendar)){
                        // refunding period is over, treat the order as refunded
                        orderInfo.setStatus(SubOrderInfo.S_REFUNDED_NO_FALT);
                        // The new status is written to the captured order even if the view has
                        // moved on, but a redraw happens only when that order is still shown; that
                        // redraw sees a non-refunding status, so it does not start another lookup.
                        if(orderInfo == subOrderInfo){
                            updateContent();
                        }
                    }else if(orderInfo == subOrderInfo){
                        // Still inside the window: the window end and the server time go to the
                        // countdown, then the buyer's refund reason is stored.
                        setTimeLapseTimeView(endTimeCalendar, serverTimeCalendar);
                        setRefundingInfo(retJsonObject.optJSONObject("refund_info"));
                    }
                }

            }
        }
    }

    /**
     * Maps the order status to a string resource and a color. Any status not listed leaves the
     * resource id at 0, which clears the text and keeps the blue default. S_UNPAID and
     * S_WAIT_TO_PAY show the same text.
     */
    protected void fillStatusInfo2TextView(TextView statusTextView) {
        if (statusTextView != null) {
            int color = blueColor;
            int statusResourceId = 0;
            switch (subOrderInfo.getStatus()) {
                case SubOrderInfo.S_UNPAID:
                    statusResourceId = R.string.teacher_wait_to_pay;
                    color = blueColor;
                    break;
                    
                case SubOrderInfo.S_WAIT_TO_CONFIRM:
                    color = blueColor;
                    statusResourceId = R.string.teacher_wait_to_confirm;
                    break;
                case SubOrderInfo.S_WAIT_TO_PAY:
                    color = blueColor;
                    statusResourceId = R.string.teacher_wait_to_pay;
                    break;
                case SubOrderInfo.S_PAID:
                    color = blueColor;
                    statusResourceId = R.string.teacher_wait_to_take;
                    break;
                case SubOrderInfo.S_CANCELED_NO_PENALTY:
                    statusResourceId = R.string.teacher_lesson_cancled_by_buyer_no_penalty;
                    color = normalTextColor;
                    break;
                case SubOrderInfo.S_CANCELED_WITH_PENALTY:
                    statusResourceId = R.string.teacher_lesson_cancled_by_buyer_with_penalty;
                    color = normalTextColor;
                    break;
                case SubOrderInfo.S_REFUNDING_NO_FALT:
                    color = blueColor;
                    statusResourceId = R.string.teacher_refunding_request_by_buyer;
                    break;
                case SubOrderInfo.S_REFUNDING_WITH_FALT:
                    color = blueColor;
                    statusResourceId = R.string.teacher_refunding_request_by_buyer_with_fault;
                    break;
                case SubOrderInfo.S_REFUNDING_PENDING:
                    color = blueColor;
                    statusResourceId = R.string.teacher_refunding_pending;
                    break;
                case SubOrderInfo.S_REFUNDED_WITH_FALT:
                    color = normalTextColor;
                    statusResourceId = R.string.teacher_refunded_with_fault;
                    break;
                case SubOrderInfo.S_REFUNDED_NO_FALT:
                    color = normalTextColor;
                    statusResourceId = R.string.teacher_refunded;
                    break;

                case SubOrderInfo.S_CONFIRMED:
                    color = normalTextColor;
                    statusResourceId = R.string.teacher_confirmed;
                    break;

                case SubOrderInfo.S_CONFIRMED_CANCEL_WITH_FALT:
                    color = normalTextColor;
                    statusResourceId = R.string.teacher_confirmed_lesson_cancled_by_me_with_fault;
                    break;
                case SubOrderInfo.S_CONFRIMED_CANCEL_NO_FALT:
                    color = normalTextColor;
                    statusResourceId = R.string.teacher_confirmed_lesson_cancled_by_me;
                    break;

                case SubOrderInfo.S_CONFIRMED_NO_REFUND:
                    color = normalTextColor;
                    statusResourceId = R.string.teacher_refunding_denied;
                    break;
                // All three teacher-cancel statuses share one message.
                case SubOrderInfo.S_CANCELED_BY_TEACHER:
                case SubOrderInfo.S_CANCELED_BY_TEACHER_BEFOR_PAID:
                case SubOrderInfo.S_CANCELED_BY_TEACHER_BEFOR_PAID_CONFLICT:
                    statusResourceId = R.string.teacher_lesson_cancled_by_me;
                    color = normalTextColor;
                    break;
                case SubOrderInfo.S_CONFIRMED_REFUND_NO_FALT:
                    color = normalTextColor;
                    statusResourceId = R.string.teacher__confirmed_refunded_no_fault;
                    break;
                case SubOrderInfo.S_CONFIRMED_REFUND_WITH_FALT:
                    color = normalTextColor;
                    statusResourceId = R.string.teacher__confirmed_refunded_with_fault;
                    break;

            }

            statusTextView.setTextColor(color);
            // setText with id 0 would fail the resource lookup, so a zero id sets an empty string
            // instead.
            if(statusResourceId == 0){
                statusTextView.setText("");
            }else{
                statusTextView.setText(statusResourceId);
            }
        }
    }
    
    /**
     * True when the order or its buyer JSON is missing; otherwise true only when has_figure is 1.
     */
    protected boolean hasFigure() {
        return subOrderInfo == null || subOrderInfo.getBuyerInfo() == null
                ||subOrderInfo.getBuyerInfo().optInt("has_figure", 0) == 1;
    }
    
    /**
     * -1 when there is no order; setupFigureImageView also passes -1 whenever hasFigure is false.
     */
    protected int getFigureUserId(){
        return subOrderInfo == null ? -1 : subOrderInfo.getBuyerId();
    }
    
    protected String getShownName(){
        return subOrderInfo == null ? "" : subOrderInfo.getBuyerName();
    }

    /**
     * Like hasFigure, true when buyer data is missing, otherwise only when is_male is 1; it sets
     * the checked state of sexIndicator.
     */
    private boolean isMale() {
        return subOrderInfo == null || subOrderInfo.getBuyerInfo() == null
                || subOrderInfo.getBuyerInfo().optInt("is_male", 0) == 1;
    }

    /**
     * A null refund_info is ignored, so an earlier reason is kept; otherwise it is stored and its
     * buyer_description is pushed to the task operator.
     */
    private void setRefundingInfo(JSONObject refundInfo){
        if(refundInfo != null){
            refundingInfoJsonObject = refundInfo;
            ((HistorySoldOrderTaskOperator) historyOrderTaskOperator).setRefundingDesc(getRefundingReason());
        }
    }

    /**
     * Empty until a lookup stores refund_info; optString also yields an empty string when
     * buyer_description is absent.
     */
    public String getRefundingReason(){
        return refundingInfoJsonObject == null ? "" : refundingInfoJsonObject.optString("buyer_description");
    }
    
    /**
     * startCalendar receives the end of the refund window from setupTimeLapseView. The refund
     * check is repeated because the status may change between the background lookup and this
     * UI-thread call.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    protected void setTimeLapseTimeView(Calendar startCalendar, Calendar serverCalendar){
        if (timeTickTextView != null ) {
            timeTickTextView.setVisibility(isRefundingOrder() ? View.VISIBLE : View.GONE);
            if(isRefundingOrder()){
                timeTickTextView.setShowInDaysModeThresholdSeconds(SHOW_IN_DAYS_THRESHOLD_IN_SECONDS);
                timeTickTextView.setAlertSeconds(SHOW_IN_DAYS_THRESHOLD_IN_SECONDS);
                timeTickTextView.setEndTime(startCalendar, serverCalendar);
            }
        }
    }

    /**
     * Only the two refund-request statuses count; S_REFUNDING_PENDING does not, so it never gets a
     * countdown.
     */
    private boolean isRefundingOrder() {
        return subOrderInfo.getStatus() == SubOrderInfo.S_REFUNDING_NO_FALT || subOrderInfo.getStatus() == SubOrderInfo.S_REFUNDING_WITH_FALT;
    }
    
    /**
     * Hides the countdown on every redraw; only setTimeLapseTimeView, reached through the later
     * refund lookup, shows it again.
     */
    private void setupStatus() {
        if(statusTextView != null) {
            fillStatusInfo2TextView(statusTextView);
        }
        if(timeTickTextView != null){
            timeTickTextView.setVisibility(View.GONE);
         }
    }

    private void setupEndIndicator() {
        if (lessonEndTextView == null)
            return;
        // The ended label is visible only for S_CONFIRMED.
        int endIndicatorVisibility = subOrderInfo.getStatus() == SubOrderInfo.S_CONFIRMED ? View.VISIBLE : View.GONE;
        lessonEndTextView.setVisibility(endIndicatorVisibility);
    }

    /**
     * Builds the month-date string, a space, the start hour-minute, a dash and the end
     * hour-minute, taken from the order's start and end calendars.
     */
    private void setupTimeSpan() {
        if(timeSpanTextView == null || !showAddressAndTimeSpan)
            return;
        
        Calendar startTime = subOrderInfo.getStartTime();
        Calendar endTime = subOrderInfo.getEndTime();
        
        StringBuffer timeStr = new StringBuffer();
        timeStr.append(Utility.getMonthDateString(startTime)).append(' ')
               .append(Utility.getHourMinueString(startTime)).append('-')
               .append(Utility.getHourMinueString(endTime));
        timeSpanTextView.setText(timeStr);
    }

    private void setupFigureImageView() {
        if (figureImageView == null)
            return;

        figureImageView.loadFigure(hasFigure() ? getFigureUserId() : -1);
    }

    /**
     * Looks up the site by id and writes its address when the listener gets non-null information;
     * a null result leaves the previous text.
     */
    private void setupAddress() {
        if(addressTextView == null || !showAddressAndTimeSpan)
            return;
        
        SiteManager.sTheOne.getSiteInfomationByIdAsync(subOrderInfo.getSiteId(), 
                new SiteManager.OnGotSiteInformationListener() {

                    @Override
                    public void onGotSiteInformationListener(SiteInformation information) {
                        if(information != null){
                            addressTextView.setText(information.getAddress());
                        }                        
                    }
        });
    }

    private void setupName() {
        if (nameTextView == null)
            return;
        
        nameTextView.setText(getShownName());
    }

    private void setupSexIndicator() {
        if (sexIndicator == null)
            return;

        sexIndicator.setChecked(isMale());
    }

    private void setupCourseName() {
        if (coursNameTextView == null)
            return;
        coursNameTextView.setText(subOrderInfo.getCourseName());
    }

    private void setupOrderPrice() {
        if (priceTextView == null)
            return;
        // Concatenating with "" forces the CharSequence setText; a bare int would be read as a
        // resource id.
        priceTextView.setText("" + subOrderInfo.getPrice());
    }

    private void setupOrderNumber() {
        if (orderNumberTextView == null)
            return;
        // Same string conversion as the price.
        orderNumberTextView.setText("" + subOrderInfo.getPayOrderId());
    }

    private void setupBottomSeperator() {
        if (seperator == null)
            return;
        seperator.setVisibility(showBottomSeperator ? View.VISIBLE : View.GONE);
    }
    
    /**
     * Redraws at once. A refund lookup still running for the previous order will then find it no
     * longer current and skip the countdown.
     */
    public void setSubOrderInfo(SubOrderInfo subOrderInfo) {
        this.subOrderInfo = subOrderInfo;
        updateContent();
    }

    public SubOrderInfo getSubOrderInfo() {
        return subOrderInfo;
    }
    
    /**
     * The operator from the latest full redraw; null before the first one.
     */
    public HistoryOrderTaskOperator getHistoryOrderTaskOperator() {
        return historyOrderTaskOperator;
    }

    /**
     * Each setter redraws immediately, so the flags may be set before or after setSubOrderInfo.
     */
    public void setShowAddressAndTimeSpan(boolean showAddressAndTimeSpan) {
        this.showAddressAndTimeSpan = showAddressAndTimeSpan;
        updateContent();
    }

    
    public void setShowBottomSeperator(boolean showBottomSeperator) {
        this.showBottomSeperator = showBottomSeperator;
        updateContent();
    }

}
