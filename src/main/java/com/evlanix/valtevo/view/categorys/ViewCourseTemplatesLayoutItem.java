/*
 * Renders one course template entry as a clickable item. A JSON object passed to
 * setCourseTemplateInfo supplies the name shown in desc and the id used to build the icon URL.
 * updateContent fills the item and runs both when the views are bound and when the data is set, so
 * whichever of those happens last fills the content. A click first opens a course search page for
 * the current template and then passes the click on to any listener the caller registered.
 */
package com.evlanix.valtevo.view.categorys;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlanix.android.gui.page.PageActivity;
import com.evlanix.valtevo.R;
import com.evlanix.valtevo.gui.page.CourseSearchPage;
import com.evlanix.valtevo.gui.page.CourseSearchPage_;
import com.evlanix.valtevo.picassohelp.PicassoHelp;
import com.evlanix.valtevo.utils.CommonUrlUtils;
import com.evlanix.net.JSONResultObject;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

@EViewGroup(R.layout.view_2nd_course_templates_child_item)
public class ViewCourseTemplatesLayoutItem extends FrameLayout{


    View.OnClickListener delegateOnClickListener;
    /**
     * This is the installed click handler. The page opens before the caller's listener runs, and
     * that listener receives this item view, not the child view that was touched.
     */
    View.OnClickListener onSelfClickedListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            openCourseTemplatePage(courseTemplateInfo);
            if(delegateOnClickListener != null){
                delegateOnClickListener.onClick(ViewCourseTemplatesLayoutItem.this);
            }
        }
    };

    public ViewCourseTemplatesLayoutItem(Context context) {
        this(context,null);
    }

    /**
     * Static, so other code can open the same page from template data without an item view.
     */
    public static void openCourseTemplatePage(JSONObject course_template_info) {
        CourseSearchPage page = new CourseSearchPage_();
        page.setCourseTemplatInfo(course_template_info);
        PageActivity.setPage(page,true);
    }

    public ViewCourseTemplatesLayoutItem(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public ViewCourseTemplatesLayoutItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Field initializers run before this constructor body, so the self listener already exists
        // here. Passing it through the overridden setter keeps it from being recorded as the
        // delegate.
        setOnClickListener(onSelfClickedListener);
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        super.setOnClickListener(onSelfClickedListener);
        if(l != onSelfClickedListener){
            this.delegateOnClickListener = l;
        }
    }

    @AfterViews
    protected void updateContent() {
        // Both values must be present. icon is null until the views are bound and
        // courseTemplateInfo is null until data is set, so earlier calls do nothing.
        if(icon != null && courseTemplateInfo != null){
            setupIcon();
            setupDesc();
        }
    }


    @ViewById
    TextView desc;

    protected void setupDesc() {
        if(desc != null){
            desc.setText(getTemplateName());
        }
    }

    @ViewById
    ImageView icon;

    protected void setupIcon() {
        PicassoHelp.load(getIconUrl())
                .placeholder(R.drawable.ic_course_template_default_icon)
                .into(icon);
    }

    private String getIconUrl() {
        // The template id is the argument for the %d in the icon path; for example, id 7 gives
        // /mc_pub/course_template_ico/7.png before the path is handed to CommonUrlUtils.
        return CommonUrlUtils.getCommonUrlString("/mc_pub/course_template_ico/%d.png",getTemplateId());
    }

    private String getTemplateName() {
        return JSONResultObject.getStringRecursive(courseTemplateInfo,"name");
    }

    private int getTemplateId() {
        return JSONResultObject.getIntRecursive(courseTemplateInfo,"id");
    }

    JSONObject courseTemplateInfo ;
    public void setCourseTemplateInfo(JSONObject course_template_info) {
        this.courseTemplateInfo = course_template_info;
        updateContent();
    }
}
