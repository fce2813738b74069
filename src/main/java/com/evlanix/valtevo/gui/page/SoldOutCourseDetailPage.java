/*
 * Shows a course and its teacher on a page whose purchase area is hidden. In its place are a
 * leave-message button and a location button that leads to a site chooser. Callers pass either the
 * course JSON or a course id through setCourseInfo or setCourseId. updateContent then fills the
 * course fields directly, or first fetches the course by id and re-enters itself. Once the course
 * is known, the seller id inside it drives a teacher lookup that fills the name, intro, photo
 * pager and video button. Site lists are fetched on a background thread, cached in fields and
 * handed to one of two chooser pages, chosen by the course's site_attr value.
 */
package com.evlanix.valtevo.gui.page;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.search.core.PoiInfo;
import com.evlanix.android.app.Application;
import com.evlanix.android.gui.FitSizeViewPager;
import com.evlanix.android.gui.page.ActionBarPage;
import com.evlanix.android.gui.page.PageActivity;
import com.evlanix.android.gui.task.DataCacheManager;
import com.evlanix.android.gui.task.WebTaskListener;
import com.evlanix.android.net.HttpClient;
import com.evlanix.android.utils.ProgressWindowHelper;
import com.evlanix.android.utils.T;
import com.evlanix.android.utils.ThreadUtility;
import com.evlanix.district.DistrictManager;
import com.evlanix.valtevo.R;
import com.evlanix.valtevo.adapter.TeacherPhotoList;
import com.evlanix.valtevo.gui.page.sitepages.BaseSiteChoosePage;
import com.evlanix.valtevo.gui.page.sitepages.LeaveMsgToTeacherRangeSiteChooserPage;
import com.evlanix.valtevo.gui.page.sitepages.LeaveMsgToTeacherRecommendSiteChooserPage;
import com.evlanix.valtevo.model.AccountRequest;
import com.evlanix.valtevo.model.MapSearchManager;
import com.evlanix.valtevo.model.SiteRequest;
import com.evlanix.valtevo.model.beans.CourseInfo;
import com.evlanix.valtevo.model.beans.RangeSitesInformation;
import com.evlanix.valtevo.model.beans.SiteInformation;
import com.evlanix.valtevo.model.beans.UserInfo;
import com.evlanix.valtevo.model.beans.share.ShareInfo;
import com.evlanix.valtevo.task.RetrieveInfoTask;
import com.evlanix.valtevo.utils.CourseUtils;
import com.evlanix.valtevo.view.FigureImageView;
import com.evlanix.valtevo.view.VideoPlayerUtils;
import com.evlanix.valtevo.view.dialogs.ShareAllDialog;
import com.evlanix.valtevo.view.dialogs.ShareAllDialog_;
import com.evlanix.valtevo.view.sites.SitesUtils;
import com.evlanix.net.JSONResultObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringRes;
import org.json.JSONArray;
import org.json.JSONObject;

@EFragment
public class SoldOutCourseDetailPage extends ActionBarPage
        implements
        ViewPager.OnPageChangeListener {
    @ViewById(R.id.course_desc_text_view)
    TextView courseDescTextView;
    @ViewById(R.id.figure_image_view)
    FigureImageView teacherFigureImageView;
    @ViewById
    TextView location_button;
    @ViewById(R.id.teaching_rate_text_view)
    TextView teachingRateTextView;
    @ViewById(R.id.student_count_text_view)
    TextView studentCountTextView;
    @ViewById(R.id.price_text_view)
    TextView coursePriceTextView;
    @ViewById(R.id.peroid_text_view)
    TextView periodTextView;
    @ViewById(R.id.teaching_hour_text_view)
    TextView teachingHourTextView;
    @ViewById(R.id.photo_view_pager)
    FitSizeViewPager teacherPhotoViewPager;
    @ViewById(R.id.photo_count_text_view)
    TextView teacherPhotoCountTextView;
    @ViewById(R.id.teacher_name_text_view)
    TextView teacherNameTextView;
    @ViewById(R.id.play_image_view)
    ImageView playVideoImageView;
    @ViewById
    View maxSellCountInfoLayout;
    @ViewById
    TextView maxSellCountInfoTextView;
    @ViewById
    View moreLessonButtonArea;
    @ViewById
    View leaveMsgToTeacherButton;
    @StringRes(R.string.rmb)
    String strRMB;
    @StringRes(R.string.minute)
    String strMinute;

    @ViewById
    ImageView locationImageView;
    @ViewById
    ImageView totalTeachTimeIcon;
    @ViewById
    ImageView maxSellCountInfoImageView;
    @ViewById
    TextView teachingHourUnitTextView;

    /**
     * Both location_button, which is bound by its field name, and this field refer to the
     * R.id.location_button view.
     */
    @ViewById(R.id.location_button)
    TextView locationButton;
    @StringRes(R.string.choose_lesson_location)
    String chooseLocationCaptrion;


    @ViewById
    LinearLayout locationBtnLayout;

    @StringRes(R.string.max_sell_count_format)
    String maxSellCountFormat;

    /**
     * Sites and site ranges from the last successful load. While either list holds entries,
     * onChoseSite opens the chooser without fetching again.
     */
    List<SiteInformation> mSelfOperationSites = new ArrayList<SiteInformation>();
    List<RangeSitesInformation> mRangeSiteInformations = new ArrayList<RangeSitesInformation>();
    /**
     * When non-null, this site is preselected in the chooser. The recommend chooser receives it as
     * the selected site, and the range chooser gets it replayed as a map POI choice.
     */
    SiteInformation mSelectedSite = null;
    PagerAdapter mPhotoAdapter = null;
    JSONObject mTeacherInfo = null;
    JSONObject mCourseInfo = null;
    /**
     * A value of -1 means no id was given. updateContent loads nothing unless this is non-negative
     * or mCourseInfo is set.
     */
    int mCourseId = -1;
    /**
     * Kept so that reopening the chooser reuses the same page instance when its type still matches
     * the course's site_attr.
     */
    BaseSiteChoosePage mSitePage;

    /**
     * Selects the action bar layout with a right-hand image button and gives that button the share
     * icon. Taps on it reach onAciontBarRightButtonClicked.
     */
    public SoldOutCourseDetailPage() {
        mActionBarLayoutId = R.layout.action_bar_with_right_button;
        mRightImageButtonResourceId = R.drawable.action_bar_right_share;
    }

    @Override
    @SuppressLint("InflateParams")
    public View onCreatePageView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Locks the activity to portrait before the layout is inflated. The layout is inflated
        // with a null root, which is why the lint warning is suppressed.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        return inflater.inflate(R.layout.fragment_sold_out_course_detail, null);
    }

    @AfterViews
    @UiThread(propagation = UiThread.Propagation.REUSE)
    protected void updateContent() {
        // setCourseInfo and setCourseId may run before injection has bound the views. Returning
        // here is harmless because the @AfterViews call runs this method again once the views
        // exist.
        if (locationBtnLayout == null || moreLessonButtonArea == null || leaveMsgToTeacherButton == null) {
            return;
        }
        location_button.setText(R.string.leave_msg_to_teacher_check_location_caption);
        locationBtnLayout.setVisibility(View.VISIBLE);
        moreLessonButtonArea.setVisibility(View.GONE);
        leaveMsgToTeacherButton.setVisibility(View.VISIBLE);
        // With course JSON present, everything is shown at once. With only an id, the course is
        // fetched and the callback re-enters this method, which then takes the first branch. With
        // neither, the page stays blank.
        if (getCourseId() >= 0 || mCourseInfo != null) {
            if (mCourseInfo != null) {
                retrieveTeacherInfo();
                setupCourseInfo();
                setupTitleText();
            } else {
                retrieveCourseInfo();
            }
        }
    }

    protected void retrieveCourseInfo() {
        if (getCourseId() >= 0) {
            CourseInfo.getCourseInfoById(getCourseId(),
                    new RetrieveInfoTask.OnRetrieveFinishedListener<CourseInfo>() {
                        @Override
                        public void onRetrieveFinished(CourseInfo info) {
                            // The JSON must be stored before updateContent is called, so that the
                            // second pass takes the display branch instead of fetching again.
                            mCourseInfo = info.getCourseInfoJsonObject();
                            updateContent();
                        }
                    }, true);
        }
    }

    protected void retrieveTeacherInfo() {
        // getSellerId returns -1 only when there is no course JSON. A course without seller_id
        // yields optInt's 0, which still passes this check.
        if (getSellerId() >= 0) {
            UserInfo.getUserInfoById(getSellerId(),
                    new RetrieveInfoTask.OnRetrieveFinishedListener<UserInfo>() {
                        @Override
                        public void onRetrieveFinished(UserInfo info) {
                            mTeacherInfo = info.getUserInfoJsonObject();
                            setupTeacherInfo();
                        }
                    }, true);
        }
    }

    private void setupCourseInfo() {
        coursePriceTextView.setText(CourseUtils.getCoursePriceString(Application.getCurrentActivity(),
                mCourseInfo, R.string.joinable_class_price_format));
        // Shows the period as a per-unit suffix; for example, a period of 45 becomes "/45"
        // followed by the minute string.
        periodTextView.setText("/" + mCourseInfo.optString("period") + strMinute);
        studentCountTextView.setText(getKiloString(mCourseInfo.optInt("buyer_count")));
        float teachingHour = getTeachHour();
        int teachingRate = getTeachingRate();
        teachingRateTextView.setText(teachingRate + "");
        teachingHourTextView.setText(getKiloString(teachingHour));
        // Hours from 100 to 999 get an "h" unit. Outside that range, the unit view keeps whatever
        // text it already has.
        if (teachingHour > 99 && teachingHour < 1000){
            teachingHourUnitTextView.setText("h");
        }
        // The cast truncates the hours, so 2.9 hours counts as 2 for the level. The resulting
        // level sets the drawable level of the teach-time icon.
        final int level = CourseUtils.calculateTeacherLevel((int) teachingHour, teachingRate);

        if (totalTeachTimeIcon != null) {
            totalTeachTimeIcon.setImageLevel(level);
        }

        // getMaxSellCount passes 1 as the fallback for a missing key, so such courses still show
        // the info view. Only values of 0 or below hide it.
        int maxSellCount = getMaxSellCount();
        if (maxSellCount >= 1) {
            showMaxSellCountInfoView(maxSellCount);
        } else {
            hideMaxSellCountInfoView();
        }
    }

    private void showMaxSellCountInfoView(int maxSellCount) {
        if (maxSellCountInfoLayout != null) {
            maxSellCountInfoLayout.setVisibility(View.VISIBLE);
            // The count doubles as the image level, so the icon can vary with the count.
            maxSellCountInfoImageView.setImageLevel(maxSellCount);
            maxSellCountInfoTextView.setText(String.format(Locale.US, maxSellCountFormat, maxSellCount));
        }
    }

    private void hideMaxSellCountInfoView() {
        if (maxSellCountInfoLayout != null) {
            maxSellCountInfoLayout.setVisibility(View.GONE);
        }
    }

    private int getTeachingRate() {
        return mCourseInfo.optInt("teaching_rate");
    }

    private float getTeachHour() {
        // teaching_exp is divided by 60 as a float; for example, 150 gives 2.5 hours, which
        // getKiloString then shows as "3".
        return (float) mCourseInfo.optInt("teaching_exp") / 60;
    }

    private int getMaxSellCount() {
        return JSONResultObject.getIntRecursive(mCourseInfo, "max_sell_count", 1);
    }

    /**
     * Rounds to a whole number first, then abbreviates values of 1000 and up to one decimal,
     * rounded half up. For example, 1234 gives "1.2K", 999.6 rounds to 1000 and gives "1.0K", and
     * 999.4 gives "999".
     */
    private String getKiloString(float number) {
        int roundUpNumber = Math.round(number);
        String kiloString;
        if (roundUpNumber >= 1000f) {
            BigDecimal bigDecimal = (new BigDecimal(roundUpNumber / 1000f)).setScale(1,
                                                                                     BigDecimal.ROUND_HALF_UP);
            kiloString = bigDecimal.floatValue() + "K";
        } else {
            kiloString = "" + roundUpNumber;
        }
        return kiloString;
    }

    /**
     * With REUSE, the body runs directly when called on the UI thread and is posted to the UI
     * thread otherwise.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    protected void setupTeacherInfo() {
        teacherFigureImageView.loadFigure(mTeacherInfo);
        playVideoImageView.setVisibility(getTeacherVideoCount() > 0 ? View.VISIBLE : View.GONE);
        teacherNameTextView.setText(mTeacherInfo.optString("nickname"));
        courseDescTextView.setText(JSONResultObject.getStringRecursive(mTeacherInfo, "intro"));
        mPhotoAdapter = new TeacherPhotoList(getActivity(), mTeacherInfo);
        teacherPhotoViewPager.setAdapter(mPhotoAdapter);
        teacherPhotoViewPager.setOnPageChangeListener(this);
        // Primes the "n/total" counter for the new adapter. onPageSelected reads the pager's
        // current item, not the argument passed here.
        onPageSelected(0);
    }

    private int getTeacherVideoCount() {
        // These getters are null-guarded so they stay usable before the course or teacher lookup
        // has finished.
        return mTeacherInfo == null ? 0 : mTeacherInfo.optInt("video_count");
    }

    private int getSellerId() {
        return mCourseInfo == null ? -1 : mCourseInfo.optInt("seller_id");
    }

    private String getTeacherName() {
        return mTeacherInfo == null ? "" : mTeacherInfo.optString("nickname");
    }

    @Override
    protected void onAciontBarRightButtonClicked(View v) {
        // Any exception while building the share data ends in a retry toast instead of a crash.
        // Causes include teacher info not yet loaded or the figure drawable not being a
        // BitmapDrawable.
        try {
            showShareDialog();
        } catch (Exception e) {
            T.showLong(R.string.toast_share_failed_retry);
        }
    }

    private void showShareDialog() {
        String titleFormat = getPageActivity().getString(R.string.share_title);
        String title = String.format(titleFormat,
                                     mTeacherInfo.optString("nickname"), mCourseInfo.optString("name"));
        String content = mCourseInfo.optString("description");
        Bitmap icon = ((BitmapDrawable) teacherFigureImageView.getDrawable()).getBitmap();
        // A relative poster path holding the teacher id, then the course id; for example, teacher
        // 12 and course 34 give "/mobile/poster#/12/34".
        String url = String.format(Locale.CHINA,
                                   "/mobile/poster#/%d/%d",
                                   mTeacherInfo.optInt("id"),
                                   mCourseInfo.optInt("id"));
        String shareWeiboLinkTitle = getPageActivity().getString(R.string.share_weibo_link_title);
        ShareInfo shareInfo = new ShareInfo();
        shareInfo.setTitle(title);
        shareInfo.setContent(content);
        shareInfo.setIcon(icon);
        shareInfo.setUrl(url);
        shareInfo.setShareWeiboLinkTitle(shareWeiboLinkTitle);
        shareInfo.setAsCanShareAllType();
        ShareAllDialog dialog = ShareAllDialog_.build(getActivity());
        dialog.setShareInfo(shareInfo);
        dialog.doModal();
    }

    private void setupTitleText() {
        // Both onSetuptActionBar and updateContent call this, because the action bar and the
        // course JSON can become ready in either order. Whichever call runs once both exist sets
        // the title.
        if (mCourseInfo != null && getTitleTextView() != null) {
            getTitleTextView().setText(mCourseInfo.optString("name"));
        }
    }

    @Override
    public void onSetuptActionBar(ActionBar actionBar) {
        super.onSetuptActionBar(actionBar);
        setupTitleText();
    }

    @Click({
        R.id.play_image_view
    })
    protected void onPlayVideo() {
        if (mTeacherInfo != null) {
            // Builds the URL of the teacher's first video (video_index=0) from the teacher id.
            // Nothing plays until teacher info has loaded.
            String content_url = HttpClient.createUrl(String.format(Locale.US,
                    "/userinfo/get_video?user_id=%d&video_index=0&video_codec=0&force_http=1",
                    mTeacherInfo.optInt("id")));
            VideoPlayerUtils.playSingleVideo(getActivity(), content_url, getTeacherName());
        }
    }

    @Click({
        R.id.pager_container,
        R.id.photo_view_pager,
        R.id.photo_count_text_view
    })
    protected void onOpenCommentPage() {
        // Passes the course JSON as it is held now, which is still null if the course has not
        // loaded yet.
        CommentViewPage commentViewPage = new CommentViewPage_();
        commentViewPage.setCourseInfo(mCourseInfo);
        PageActivity.setPage(commentViewPage, true);
    }
    @Click
    protected void leaveMsgToTeacherButton() {
        LeaveMsgToTeacherPage page = new LeaveMsgToTeacherPage_();
        page.setCourseInfo(mCourseInfo);
        page.setSellerInfo(mTeacherInfo);
        PageActivity.setPage(page, true);
    }


    @Click(R.id.location_button)
    protected void onChoseSite() {
        if (mCourseInfo == null) {
            return;
        }

        //查找正在登录的用户是否乱来了, 是的话提示一下就完事了
        if (mTeacherInfo == null || AccountRequest.isMe(mTeacherInfo.optInt("id")) == false) {
            // Cached lists skip the network. An empty cache triggers a background load that opens
            // the chooser itself on success.
            if (mSelfOperationSites.size() > 0 || mRangeSiteInformations.size() > 0) {
                openLessonSiteChoosePage();
            } else {
                int couseId = mCourseInfo.optInt("id");
                int saleInfoId = mCourseInfo.optInt("cur_sale_info_id");
                retrieveSelfOperationSites(couseId, saleInfoId);
            }
        } else {
            T.showLong(R.string.cant_operate_owned_lesson);
        }
    }

    /**
     * Runs on a background thread, so syncCall can block there. The progress window is shown
     * before the call and hidden after it, whatever the result.
     */
    @Background
    protected void retrieveSelfOperationSites(int couseId, int saleInfoId) {
        ProgressWindowHelper.showProgressWindow();
        // Looks up sites for this course, this seller and the current city, passing a 24-hour span
        // along with the call.
        DataCacheManager.Result result = DataCacheManager.sTheOne.syncCall(SiteRequest.class,
                                                                                      "loadCourseSiteInfos",
                                                                                      new Object[]{couseId,
                                                                                                   getSellerId(),
                                                                                                   DistrictManager.sTheOne.getCurrentCity()
                                                                                                           .getId()},
                                                                                      WebTaskListener.sDefault,
                                                                                      "onProcessTaskMessage",
                                                                                      24 * DateUtils.HOUR_IN_MILLIS,
                                                                                      false, true);

        ProgressWindowHelper.hideProgressWindow();

        if (result != null && result.getData() != null && result.getData() instanceof JSONObject) {
            JSONObject rets = (JSONObject) result.getData();
            if (rets != null) {
                JSONArray recommendSites = (JSONArray) JSONResultObject.getRecursive(rets,
                                                                                     "sites");
                JSONArray rangeSites = (JSONArray) JSONResultObject.getRecursive(rets, "site_ranges");
                // Clearing first means a reload replaces the cached lists instead of appending to
                // them.
                mSelfOperationSites.clear();
                mRangeSiteInformations.clear();
                mSelfOperationSites.addAll(SiteInformation.fromJSONArray(recommendSites));
                mRangeSiteInformations.addAll(RangeSitesInformation.parseJson(rangeSites));
                // If the response is not a JSONObject, or holds no sites and no ranges, the method
                // ends without opening anything or telling the user.
                if (mSelfOperationSites.size() > 0 || mRangeSiteInformations.size() > 0) {
                    openLessonSiteChoosePage();
                    return;
                }
            }

        }

    }

    /**
     * The background loader calls this, so REUSE moves that call onto the UI thread. Calls from
     * the click handler run directly.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    protected void openLessonSiteChoosePage() {
        // A site_attr of 0, which is also the fallback when the key is missing, picks the range
        // chooser. Any other value picks the recommend chooser.
        if (getCourseSiteAttr() == 0) {
            mSitePage = (mSitePage != null && mSitePage instanceof LeaveMsgToTeacherRangeSiteChooserPage) ? mSitePage
                    : new LeaveMsgToTeacherRangeSiteChooserPage();
            ((LeaveMsgToTeacherRangeSiteChooserPage) mSitePage).addRangeSitesInfomation(mRangeSiteInformations);
            ((LeaveMsgToTeacherRangeSiteChooserPage) mSitePage).setCourseInfo(mCourseInfo);
            ((LeaveMsgToTeacherRangeSiteChooserPage) mSitePage).setTeacherInfo(mTeacherInfo);


            // The preselected site is replayed as a map POI choice, posted with a 500 ms delay so
            // that it runs after this method has gone on to open the chooser.
            if (mSelectedSite != null) {
                final PoiInfo selected = SitesUtils.siteInfomation2PoiInfo(mSelectedSite);
                ThreadUtility.postOnUiThreadDelayed(new Runnable() {
                    public void run() {
                        MapSearchManager.instance().doChoosePoi(selected);
                    }
                }, 500);

            }
        } else {
            mSitePage = (mSitePage != null && mSitePage instanceof LeaveMsgToTeacherRecommendSiteChooserPage) ?
                    mSitePage
                    : new LeaveMsgToTeacherRecommendSiteChooserPage();
            mSitePage.setSeletedSiteInformation(mSelectedSite);
            ((LeaveMsgToTeacherRecommendSiteChooserPage) mSitePage).addRangeSitesInfomation(mRangeSiteInformations);
            ((LeaveMsgToTeacherRecommendSiteChooserPage) mSitePage).setCourseInfo(mCourseInfo);
            ((LeaveMsgToTeacherRecommendSiteChooserPage) mSitePage).setTeacherInfo(mTeacherInfo);
        }
        // Both choosers receive the self-operated site list before the page is pushed onto the
        // activity.
        mSitePage.setSiteInformations(mSelfOperationSites);
        PageActivity.setPage(mSitePage, true);
    }

    private int getCourseSiteAttr() {
        return JSONResultObject.getIntRecursive(mCourseInfo, "site_attr", 0);
    }


    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
            int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        if (mPhotoAdapter != null) {
            // Shows the 1-based position over the total; for example, the third of five photos
            // reads "3/5". An empty adapter clears the text.
            if (mPhotoAdapter.getCount() < 1) {
                teacherPhotoCountTextView.setText("");
            } else {
                teacherPhotoCountTextView.setText((teacherPhotoViewPager.getCurrentItem() + 1) +
                                                          "/" + mPhotoAdapter.getCount());
            }
        }
    }

    /**
     * Each setter re-runs updateContent, which does nothing until the views are bound.
     */
    public void setCourseInfo(JSONObject courseInfo) {
        mCourseInfo = courseInfo;
        updateContent();
    }

    public void setCourseId(int courseId) {
        mCourseId = courseId;
        updateContent();
    }

    public int getCourseId() {
        return mCourseId;
    }
}
