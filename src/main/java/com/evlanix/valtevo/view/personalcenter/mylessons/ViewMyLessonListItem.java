/*
 * Shows a lesson as a clickable row holding its name and a category icon loaded with Picasso. The
 * data comes from a JSON object given through setLessonJsonObject, and updateContent also runs
 * after view binding. A tap anywhere on the row opens a LessonDetailPage with the same JSON
 * object.
 */
package com.evlanix.valtevo.view.personalcenter.mylessons;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evlanix.android.gui.page.PageActivity;
import com.evlanix.android.net.HttpClient;
import com.evlanix.valtevo.R;
import com.evlanix.valtevo.gui.page.personalcenter.mylessons.LessonDetailPage;
import com.evlanix.valtevo.gui.page.personalcenter.mylessons.LessonDetailPage_;
import com.squareup.picasso.Picasso;

import java.util.Locale;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

@EViewGroup(R.layout.view_my_lesson_category_item_view)
public class ViewMyLessonListItem extends LinearLayout implements View.OnClickListener{
    @ViewById
    ImageView iconImageView;

    @ViewById
    TextView titleTextView;

    JSONObject lessonJsonObject;

    public ViewMyLessonListItem(Context context) {
        this(context, null);
    }

    public ViewMyLessonListItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ViewMyLessonListItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Set in the three-argument constructor, which the other two chain to, so every instance
        // is clickable.
        setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // A tap before setLessonJsonObject passes null to the detail page.
        LessonDetailPage lessonDetailPage = new LessonDetailPage_();
        lessonDetailPage.setLessonDetailsJsonObject(lessonJsonObject);
        PageActivity.setPage(lessonDetailPage, true);
    }

    @AfterViews
    public void updateContent(){
        if (lessonJsonObject != null){
            titleTextView.setText(lessonJsonObject.optString("name"));
            updateIcon();
        }
    }

    private void updateIcon(){
        // Shows the placeholder until the image arrives; fit scales the image to the ImageView's
        // measured size.
        Picasso.with(getContext())
                .load(Uri.parse(getIconUrl()))
                .placeholder(R.drawable.white_round_bg)
                .fit()
                .into(iconImageView);
    }

    private String getIconUrl(){
        // The category id fills the path, e.g. category1_id 3 gives /img/course_category/3.png,
        // which is then turned into a full URL by HttpClient.createUrl.
        String url = String.format(Locale.US, "/img/course_category/%d.png", getCategoryID());

        return HttpClient.createUrl(url);
    }

    private int getCategoryID(){
        // optInt returns 0 when the key is missing or not numeric, so such lessons request 0.png.
        return lessonJsonObject == null ? 0 : lessonJsonObject.optInt("category1_id");
    }

    public void setLessonJsonObject(JSONObject lessonJsonObject) {
        this.lessonJsonObject = lessonJsonObject;
        updateContent();
    }

}
