/*
 * Shows the details of one lesson the user may join and lets them confirm joining it. A JSON
 * object passed to setLessonToJoinInfo is the only data source, and each getter reads a key from
 * it, falling back to defaults or empty strings when the key is absent. updateContent first checks
 * the lesson start time and the user's own sub-order. It then fills the info, sub-order, discount,
 * total and join-bar views in order, parsing LessonToJoinInfo first because the later steps read
 * it. Tapping the bar's join button checks login and asks for confirmation before the join task
 * starts.
 */
package com.evlanix.valtevo.gui.page.joinlesson;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evlanix.android.gui.page.ActionBarPage;
import com.evlanix.android.gui.page.PageActivity;
import com.evlanix.android.utils.T;
import com.evlanix.valtevo.R;
import com.evlanix.valtevo.gui.page.personalcenter.OrderPayPage;
import com.evlanix.valtevo.gui.page.personalcenter.OrderPayPage_;
import com.evlanix.valtevo.model.beans.DiscountItem;
import com.evlanix.valtevo.model.beans.LessonToJoinInfo;
import com.evlanix.valtevo.model.beans.SiteInformation;
import com.evlanix.valtevo.task.CheckLoginTask;
import com.evlanix.valtevo.task.LessonToJoinTask;
import com.evlanix.valtevo.view.CommonSelectorDialog;
import com.evlanix.valtevo.view.DiscountView;
import com.evlanix.valtevo.view.SimpleLessonInfoView;
import com.evlanix.valtevo.view.SubOrdersListView;
import com.evlanix.valtevo.view.joinlesson.JoinLessonGridView;
import com.evlanix.net.JSONResultObject;
import com.evlanix.net.Utility;

import java.util.Calendar;
import java.util.Locale;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringRes;
import org.json.JSONException;
import org.json.JSONObject;

@EFragment
public class JoinLessonDetailsPage extends ActionBarPage {

    /**
     * Raw lesson JSON, null until setLessonToJoinInfo runs; getLessonToJoinInfo substitutes an
     * empty object, so the getters never receive null.
     */
    JSONObject lessonToJoinInfoJsonObject;

    @ViewById
    DiscountView discountViewView;

    @ViewById
    JoinLessonGridView joinLessonGridView;

    @ViewById
    SimpleLessonInfoView simpleLessonInfoView;

    @ViewById
    SubOrdersListView subOrderListView;

    @ViewById
    TextView totalPriceTextView;

    @ViewById
    TextView lessonCountTextView;

    @StringRes(R.string.join_lesson_discount_item_caption_format)
    String discountItemCaptionFormat;

    /**
     * Built by setupLessonToJoinInfo from the JSON. The discount, total-price and join-bar setups
     * read it, so it must be set before any of them runs.
     */
    LessonToJoinInfo lessonToJoinInfo;

    @SuppressLint("InflateParams")
    @Override
    public View onCreatePageView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActivity().setTitle(R.string.join_lesson_title);
        return inflater.inflate(R.layout.fragment_join_lesson, null);
    }

    /**
     * Runs once the views are bound and again on each setLessonToJoinInfo call. The two null
     * checks wait until both the views and the JSON exist, so whichever of the two comes second
     * does the work.
     */
    @AfterViews
    protected void updateContent() {
        if (simpleLessonInfoView != null) {
            if (lessonToJoinInfoJsonObject != null) {
                // The check returns false only when the lesson has already started, and in that
                // case the page goes back instead of showing the details.
                if (!judgeLessonInfoToJoin()) {
                    PageActivity.goPreviousPage();
                } else {
                    // Must come first, because the discount, total and bar setups below read
                    // lessonToJoinInfo.
                    setupLessonToJoinInfo();
                    setupSimpleLessonInfoView();
                    setupSubOrderInfoView();
                    setupDiscountView();
                    setupTotalPriceTextView();
                    setupLessonToJoinBarView();
                }
            }
        }
    }

    /**
     * Returns false only when the current time is past start_time, after showing a toast; every
     * other path returns true. With its own sub-order at status 0 and a pay_order_id of 0 or more,
     * it also opens the payment page for that order. At status 2 it shows an already-joined tip,
     * and with no sub-order or any other status it has no side effect.
     */
    private boolean judgeLessonInfoToJoin() {
        boolean b = false;
        Calendar curCalendar = Calendar.getInstance(Locale.CHINA);
        if (curCalendar.after(getStartTime())) {
            T.showLong("Class has been started, can not join!");
        } else {
            JSONObject SubOrderJsonObject = getSelfSubOrder();
            if (SubOrderJsonObject != null) {
                int orderStatus = JSONResultObject.getIntRecursive(SubOrderJsonObject, "status", -1);
                int orderId = JSONResultObject.getIntRecursive(SubOrderJsonObject, "pay_order_id", -1);
                if (orderStatus == 0 && orderId >= 0) { // not paid yet.
                    OrderPayPage page = new OrderPayPage_();
                    page.setOrderId(orderId);
                    // b is still set to true after this, so the caller goes on to fill this page's
                    // views as well.
                    PageActivity.setPage(page, false);
                    b = true;
                } else if (orderStatus == 2) {
                    T.showShort(R.string.joined_lesson_already_tips);
                    b = true;
                }
            }
            if (!b) {
                b = true;
            }
        }
        return b;
    }

    private void setupLessonToJoinInfo() {
        lessonToJoinInfo = new LessonToJoinInfo();
        lessonToJoinInfo.parseLessonPriceInfos(getLessonToJoinInfo());
        lessonToJoinInfo.parseBuyerInfos(getLessonToJoinInfo());
    }

    private void setupSimpleLessonInfoView() {
        if (simpleLessonInfoView != null) {
            simpleLessonInfoView.setCourseName(getCourseName());
            simpleLessonInfoView.setTeacherName(getSellerName());
            simpleLessonInfoView.setAddress(getAddress());
            simpleLessonInfoView.setFigureId(getSellerId());
        }
    }

    private void setupSubOrderInfoView() {
        if (subOrderListView != null) {
            subOrderListView.clearAllSubOrders();
            subOrderListView.addSubOrder(getSubOrderInfo());
        }
    }

    private void setupDiscountView() {
        if (discountViewView != null) {
            discountViewView.setDiscountItem(getDiscountItem());
        }
    }

    private void setupTotalPriceTextView() {
        if (totalPriceTextView != null) {
            // The US locale keeps a dot as the decimal separator on every device.
            totalPriceTextView.setText(String.format(Locale.US, "%.2f", getMyPayPrice()));
        }
    }

    private void setupLessonToJoinBarView() {
        if (joinLessonGridView != null) {
            joinLessonGridView.setLessonToJoinInfo(lessonToJoinInfo);
            joinLessonGridView.setOnSelToJoinLessonClickedListener(new JoinLessonGridView.OnSelToJoinButtonClickedListener() {
                @Override
                public void onSelToJoinButtonClicked() {
                    doJoinLesson();
                }
            });
        }
    }

    /**
     * The caption uses a 1-based position, so myPos 0 puts 1 into the format. The discount amount
     * is the rebate at that same position, and the promotion id is always 1.
     */
    private DiscountItem getDiscountItem() {
        DiscountItem discountItem = new DiscountItem();
        discountItem.setPromotionId(1);
        int myPos = lessonToJoinInfo.getMyPos();
        double rebate = lessonToJoinInfo.getRebatePrice(myPos);
        String des = String.format(Locale.US, discountItemCaptionFormat, (myPos + 1));
        discountItem.setDescription(des);
        discountItem.setDiscountPrice(rebate);
        return discountItem;
    }

    /**
     * Writes join_price and ext_fee into the stored lesson JSON itself once one has been set, then
     * returns it for the sub-order list. join_price is the course price string, or empty when
     * course_info is missing.
     */
    private JSONObject getSubOrderInfo() {
        JSONObject subJsonObject = getLessonToJoinInfo();
        try {
            subJsonObject.put("join_price", getCourseOriginalPrice());
            subJsonObject.put("ext_fee", getExtFee());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return subJsonObject;
    }

    /**
     * When start_time is missing or fails to parse, it falls back to a Calendar for the moment of
     * the call.
     */
    private Calendar getStartTime() {
        String startTime = JSONResultObject.getStringRecursive(getLessonToJoinInfo(), "start_time", "");
        Calendar time = Calendar.getInstance(Locale.CHINA);
        try {
            time = Utility.parseTimeFromServerFormat(startTime);
        } catch (Exception e) {

        }
        return time;
    }

    private JSONObject getSelfSubOrder() {
        return (JSONObject) JSONResultObject.getRecursive(getLessonToJoinInfo(), "self_sub_order");
    }

    private double getExtFee() {
        return JSONResultObject.getDoubleRecursive(getLessonToJoinInfo(), "ext_fee", 0.0d);
    }

    /**
     * Adds ext_fee (0 when absent) to the price at the user's position. For example, ext_fee 5.0
     * and price 120.5 give 125.5, which the total view shows as "125.50".
     */
    private double getMyPayPrice() {
        double myPayPrice = 0.0d;
        myPayPrice += getExtFee();
        myPayPrice += lessonToJoinInfo.getPrice(lessonToJoinInfo.getMyPos());
        return myPayPrice;
    }

    private String getCourseOriginalPrice() {
        String price = "";
        JSONObject courseJsonObject = getCourseInfo();
        if (getCourseInfo() != null) {
            price = courseJsonObject.optString("price", "");
        }
        return price;
    }

    private String getCourseName() {
        String courseName = "";
        JSONObject courseJsonObject = getCourseInfo();
        if (courseJsonObject != null) {
            courseName = courseJsonObject.optString("name", "");
        }
        return courseName;
    }

    private JSONObject getCourseInfo() {
        return (JSONObject) JSONResultObject.getRecursive(getLessonToJoinInfo(), "course_info");
    }

    private int getSellerId() {
        int sellerId = 0;
        JSONObject sellerJsonObject = getSellerInfo();
        if (sellerJsonObject != null) {
            sellerId = sellerJsonObject.optInt("id", 0);
        }
        return sellerId;
    }

    private String getSellerName() {
        String sellerName = "";
        JSONObject sellerJsonObject = getSellerInfo();
        if (sellerJsonObject != null) {
            sellerName = sellerJsonObject.optString("nickname", "");
        }
        return sellerName;
    }

    private JSONObject getSellerInfo() {
        return (JSONObject) JSONResultObject.getRecursive(getLessonToJoinInfo(), "seller_info");
    }

    private String getAddress() {
        String address = "";
        // When fromJSONObject returns null, the address stays empty.
        JSONObject lessonAddressInfoJsonObject = (JSONObject) JSONResultObject.getRecursive(getLessonToJoinInfo(), "site_info");
        SiteInformation siteInformation = SiteInformation.fromJSONObject(lessonAddressInfoJsonObject);
        if (siteInformation != null) {
            address = siteInformation.getAddress();
        }
        return address;
    }

    private int getLessonId() {
        return getLessonToJoinInfo().optInt("id", -1);
    }

    private int getCourseId() {
        int courseId = -1;
        JSONObject couseInfObject = getCourseInfo();
        if (couseInfObject != null) {
            courseId = couseInfObject.optInt("id", -1);
        }
        return courseId;
    }

    /**
     * Goes ahead only when the login check returns true. A missing course or lesson id defaults to
     * -1, which stops the join with a toast. Otherwise a yes/no dialog is shown modally, and only
     * the positive button starts LessonToJoinTask for that course and lesson pair.
     */
    protected void doJoinLesson() {
        // Check login status
        if (CheckLoginTask.checkAndJumpToLoginPage(true, false)) {
            int courseId = getCourseId();
            int lessonId = getLessonId();
            if (courseId < 0 || lessonId < 0) {
                T.showLong("Wrong lesson infomation, please refresh and try again!");
            } else {
                // Ask the user to confirm joining
                CommonSelectorDialog queryDialog = new CommonSelectorDialog(R.string.join_lesson_query_to_join_or_not, R.string.string_yes, R.string.string_no);
                // doModal blocks and returns the id of the button the user pressed.
                int id = queryDialog.doModal();
                if (id == R.id.positiveButton) {
                    LessonToJoinTask.joinLesson(courseId, lessonId);
                }
            }
        }

    }

    private JSONObject getLessonToJoinInfo() {
        return lessonToJoinInfoJsonObject == null ? new JSONObject() : lessonToJoinInfoJsonObject;
    }

    /**
     * Stores the JSON, then refreshes. Calling this before or after the views exist leads to one
     * full setup either way.
     */
    public void setLessonToJoinInfo(JSONObject lessonToJoinInfo) {
        this.lessonToJoinInfoJsonObject = lessonToJoinInfo;
        updateContent();
    }
}
