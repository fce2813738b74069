/*
 * Shows the details of one lesson template held in a JSON object, and lets the user start applying
 * with it. updateContent runs both when the views are bound and when setLessonDetails is called.
 * It fills the views only once both the JSON and the views exist. It copies the text fields
 * straight from JSON keys, starts a photo download by template id, and starts a blocking
 * training-video request on a background thread. That request hands its result to
 * updateTrainingVideoList on the UI thread. The click handler passes the same JSON object on to a
 * CreateNewUploadAudioPage.
 */
package com.evlanix.valtevo.view.personalcenter.mylessons;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evlanix.android.gui.FitSizeImageView;
import com.evlanix.android.gui.gallery.ImageLoaderTask;
import com.evlanix.android.gui.page.PageActivity;
import com.evlanix.android.gui.task.DataCacheManager;
import com.evlanix.android.gui.task.WebTaskListener;
import com.evlanix.android.net.HttpClient;
import com.evlanix.valtevo.R;
import com.evlanix.valtevo.gui.page.personalcenter.mylessons.CreateNewUploadAudioPage;
import com.evlanix.valtevo.gui.page.personalcenter.mylessons.CreateNewUploadAudioPage_;
import com.evlanix.valtevo.model.MyLessonRequest;
import com.evlanix.valtevo.view.Utility;

import java.util.Locale;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringRes;
import org.json.JSONArray;
import org.json.JSONObject;

@EViewGroup(R.layout.view_my_lesson_create_lesson_template_details)
public class ViewCreateNewLessonTemplates extends LinearLayout {

    @ViewById
    TextView lessonSubsidyPolicy;

    @ViewById
    TextView lessonDuration;

    @ViewById
    TextView lessonAuthor;

    @ViewById
    TextView lessonTraningPeriods;

    @ViewById
    FitSizeImageView lessonImage;

    @ViewById
    TextView lessonCopyrightPrice;

    @ViewById
    TextView lessonRequirements;

    @ViewById
    TextView lessonPrice;

    @ViewById
    TextView lessonTraningVideos;

    @ViewById
    LinearLayout lessonSubsidyPolicyLayout;

    @ViewById
    TextView lessonDesc;

    @StringRes(R.string.new_lesson_template_loading_video_list)
    String loadingTrainingVideoString;

    @StringRes(R.string.days)
    String dayString;

    @StringRes(R.string.rmb)
    String RMB;

    /**
     * Filled with the template id and then passed to HttpClient.createUrl; for id 42 the relative
     * path becomes /course/getter/show_template_photo?course_template_id=42.
     */
    private static final String TEMPLATE_PHOTO_URL_FORMAT = "/course/getter/show_template_photo"
            + "?course_template_id=%d";

    /**
     * Source of every displayed value, null until setLessonDetails runs; the same reference is
     * later handed to the upload page.
     */
    private JSONObject lessonDetailesJsonObject;

    public ViewCreateNewLessonTemplates(Context context) {
        this(context, null);
    }

    public ViewCreateNewLessonTemplates(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ViewCreateNewLessonTemplates(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @AfterViews
    protected void updateContent() {
        // lessonImage being non-null stands for the views having been bound, so whichever of view
        // binding or setLessonDetails happens second is the one that fills the views.
        if (lessonDetailesJsonObject != null && lessonImage != null){
            lessonAuthor.setText(lessonDetailesJsonObject.optString("creator_name"));

            lessonPrice.setText(getPriceWithRMBMark(lessonDetailesJsonObject.optString("price")));

            lessonDuration.setText(lessonDetailesJsonObject.optString("period"));

            lessonCopyrightPrice.setText(getPriceWithRMBMark(lessonDetailesJsonObject.optString("license_fee")));

            lessonDesc.setText(lessonDetailesJsonObject.optString("description"));

            String subsidyPolicyString = lessonDetailesJsonObject.optString("subsidy_policy");
            lessonSubsidyPolicy.setText(subsidyPolicyString);
            // optString gives "" for a missing key, so trim is applied to a non-null value and a
            // blank or whitespace-only policy hides its whole section.
            lessonSubsidyPolicyLayout.setVisibility(TextUtils.isEmpty(subsidyPolicyString.trim()) ? View.GONE : View.VISIBLE);

            // Placeholder text that stays until updateTrainingVideoList replaces it, or stays for
            // good if the request returns no data.
            lessonTraningVideos.setText(loadingTrainingVideoString);

            String traningPeriodsString  = lessonDetailesJsonObject.optString("training_period");
            // A missing or empty training_period is shown as "0" followed by the days string, so
            // the field is never just the unit.
            if (TextUtils.isEmpty(traningPeriodsString)){
                traningPeriodsString = "0";
            }
            lessonTraningPeriods.setText(traningPeriodsString + dayString);

            lessonRequirements.setText(lessonDetailesJsonObject.optString("teaching_term"));

            // Both loads start on every pass through the guard, so calling setLessonDetails again
            // starts fresh requests.
            getLessonTemplatePhoto();

            getTrainingVideoList();
        }
    }

    /**
     * On success the bitmap goes into lessonImage; on failure the image is left as it was.
     */
    private void getLessonTemplatePhoto() {
        ImageLoaderTask currentImageLoaderTask = ImageLoaderTask.Build(getContext());
        currentImageLoaderTask.setOnImageLoaderTaskLoadedListner(new ImageLoaderTask.OnImageLoaderTaskLoadedListner() {
            @Override
            public void onImageLoaded(Bitmap bitmap) {
                lessonImage.setImageBitmap(bitmap);
            }

            @Override
            public void onImageLoadFailed() {

            }
        });

        currentImageLoaderTask.execute(getLessonImageUrl());
    }

    /**
     * When the JSON has no usable id, templateID is -1 and the empty string is handed to the image
     * loader unchanged.
     */
    private String getLessonImageUrl() {
        int templateID = getLessonTemplateID();
        String url = "";
        if (templateID >= 0) {
            url = String.format(Locale.US, TEMPLATE_PHOTO_URL_FORMAT, templateID);
            url = HttpClient.createUrl(url);
        }
        return url;
    }

    /**
     * Returns -1 when there is no JSON or it has no "id" key.
     */
    private int getLessonTemplateID() {
        int lessonID = -1;
        if (lessonDetailesJsonObject != null) {
            lessonID = lessonDetailesJsonObject.optInt("id", -1);
        }
        return lessonID;
    }

    /**
     * Runs on a background thread; syncCall blocks until DataCacheManager answers for
     * MyLessonRequest's getLessonsTemplateDetailsByID with the template id. A null result or null
     * data leaves the loading text in place.
     */
    @Background
    protected void getTrainingVideoList() {
        int lessonTemlateID = lessonDetailesJsonObject.optInt("id", -1);
        if (lessonTemlateID >= 0 ){
            final DataCacheManager.Result result = DataCacheManager.sTheOne.syncCall(
                    MyLessonRequest.class, "getLessonsTemplateDetailsByID",
                    new Object[]{lessonTemlateID}, WebTaskListener.sDefault, "onProcessTaskMessage", -1L, false, true);

            if (result != null && result.getData() != null){
                updateTrainingVideoList(result);
            }
        }
    }

    /**
     * REUSE runs the body at once when already on the main thread; otherwise it is posted there.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    protected void updateTrainingVideoList(DataCacheManager.Result result) {
        // The result data is cast to JSONObject. If there is no training_videos array, the loop
        // below adds nothing.
        JSONArray trainingviewList = ((JSONObject)result.getData()).optJSONArray("training_videos");

        StringBuilder trainVideosStringBuilder = new StringBuilder();

        // The null check sits in the loop condition, so an absent array gives zero passes; entries
        // that are not objects are skipped. For names "A" and "B" the text is "A\nB\n".
        for (int i = 0; trainingviewList != null && i < trainingviewList.length(); i++) {
            JSONObject trainingViewItem = trainingviewList.optJSONObject(i);
            if (trainingViewItem != null){
                trainVideosStringBuilder.append(trainingViewItem.optString("name")).append("\n");
            }
        }

        // An item without a name still adds "\n", so the no-video tip is shown only when no object
        // entries were found at all.
        if (trainVideosStringBuilder.toString().length()> 0){
            lessonTraningVideos.setText(trainVideosStringBuilder);
        }else {
            lessonTraningVideos.setText(R.string.create_lesson_item_training_no_video_tip);
        }
    }

    /**
     * Puts the currency string resource in front of whatever Utility.getPriceSpannableString
     * returns for the raw price text.
     */
    private String getPriceWithRMBMark(String price) {
        return RMB
                + Utility.getPriceSpannableString(price);
    }

    /**
     * Safe to call before the views are bound: the JSON is stored now and shown later when binding
     * calls updateContent.
     */
    public void setLessonDetails(JSONObject jsonObject) {
        this.lessonDetailesJsonObject = jsonObject;
        updateContent();
    }

    @Click
    void lessonApplication() {
        CreateNewUploadAudioPage createNewUploadAudioPage =
                CreateNewUploadAudioPage_.builder().build();
        createNewUploadAudioPage.setLessonTemplateJsonObject(lessonDetailesJsonObject);
        PageActivity.setPage(createNewUploadAudioPage, true);
    }
}
