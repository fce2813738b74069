/*
 * Header that pages through a student's courses and shows the stages of the selected course. Each
 * attach requests the lesson list, removes adjacent duplicates, fills the pager and moves to the
 * preset index. Each selected course triggers a stage request. Its reply fills the radio group
 * with one cell per stage, checks the highest stage reached and shows that stage's remark. A
 * serial counter drops stage replies that belong to an earlier selection, and an optional listener
 * hears about each list load and each course change.
 */
package com.evlanix.valtevo.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evlanix.android.gui.CheckableImageViewRadioGroup;
import com.evlanix.android.gui.task.DataCacheManager;
import com.evlanix.android.gui.task.TaskListener;
import com.evlanix.android.gui.task.TaskListenerChain;
import com.evlanix.android.gui.task.WebTaskListener;
import com.evlanix.valtevo.R;
import com.evlanix.valtevo.adapter.CommonPagerAdapter;
import com.evlanix.valtevo.model.GrowthRequest;
import com.evlanix.net.JSONUtility;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONObject;

@EViewGroup(R.layout.view_student_growth_center_header)
public class StudentGrowthCenterHeaderView extends FrameLayout {
    @ViewById
    ViewPager viewPager;
    @ViewById
    View viewRoot;
    @ViewById
    View viewStageRoot;
    @ViewById
    CheckableImageViewRadioGroup viewStageContainer;
    @ViewById
    TextView textViewDesc;
    /**
     * Field initializers run after the super constructor, so getContext() here is already the
     * constructor's context.
     */
    private CoursePagerAdapter pagerAdapter = new CoursePagerAdapter(getContext());
    /**
     * Stages from the last accepted reply, or null while a request is pending. updateStageDesc
     * reads remarks from it.
     */
    private JSONArray stageArray;
    /**
     * Incremented on each stage request. A reply is applied only if the serial it captured still
     * equals this value.
     */
    private int stageRequestSerial;
    /**
     * Page chosen after the next course list load. setCurrentItem only stores it and does not move
     * the pager.
     */
    private int defaultSelectedIndex;
    private OnCourseUpdateListener courseChangeListener;

    public StudentGrowthCenterHeaderView(Context context) {
        this(context, null);
    }

    public StudentGrowthCenterHeaderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StudentGrowthCenterHeaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @AfterViews
    public void setupView() {
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Swipes, arrow clicks and the jump after a list load all arrive here, notifying
                // the listener and reloading stages.
                JSONObject courseObject = pagerAdapter.getItem(position);
                notifyCourseChanged(courseObject);
                refreshCourseStageList(courseObject);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        viewStageContainer.setOnCheckedChangeListener((group, checkedId) -> {
            // Shows the remark of the stage at the newly checked index.
            updateStageDesc(group.getCheckedIndex());
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Every attach reloads the course list, so detaching and reattaching repeats the request.
        refreshCourseList();
    }

    @Click(R.id.view_go_back)
    public void goBackCourse() {
        int current = viewPager.getCurrentItem();
        // At the first page the back arrow does nothing.
        if (current > 0)
            viewPager.setCurrentItem(current - 1);
    }

    @Click(R.id.view_go_forward)
    public void goNextCourse() {
        int current = viewPager.getCurrentItem();
        // At the last page, or with no pages, the forward arrow does nothing.
        if (current < pagerAdapter.getCount() - 1)
            viewPager.setCurrentItem(current + 1);
    }

    public int getCurrentItem() {
        return viewPager.getCurrentItem();
    }

    public void setCurrentItem(int position) {
        // Takes effect only when refreshCourseList next completes.
        defaultSelectedIndex = position;
    }

    public void setOnCourseChangeListener(OnCourseUpdateListener onCourseChangeListener) {
        this.courseChangeListener = onCourseChangeListener;
    }

    public void refreshCourseList() {
        TaskListenerChain chain = new TaskListenerChain();
        chain.addListener(WebTaskListener.sDefault);
        chain.addListener(message -> {
            // Only type-2 messages whose payload is a JSONArray are used. Anything else leaves the
            // pager unchanged.
            if (message != null && message.getMessageType() == 2) {
                if (message.getMessage() instanceof JSONArray) {
                    JSONArray courseArray = distinctCourseArray((JSONArray) message.getMessage());
                    pagerAdapter.refreshWith(courseArray);
                    notifyCourseLoaded(courseArray);
                    // An index other than the current item is left to onPageSelected to notify and
                    // load stages. Setting the item the pager already shows fires no
                    // onPageSelected, so that work is done directly.
                    if (defaultSelectedIndex != viewPager.getCurrentItem()) {
                        viewPager.setCurrentItem(defaultSelectedIndex);
                    } else {
                        // With an empty list getItem yields null, so the listener receives null
                        // and the stage area is only cleared.
                        JSONObject courseObject = pagerAdapter.getItem(defaultSelectedIndex);
                        notifyCourseChanged(courseObject);
                        refreshCourseStageList(courseObject);
                    }
                }
            }
            return null;
        });
        DataCacheManager.sTheOne.ayncCall(GrowthRequest.class, "loadLessons",
                (Object[]) null, chain, Long.MIN_VALUE, true, true);
    }

    private void refreshCourseStageList(JSONObject courseObject) {
        // The serial is taken before the request so the reply can tell whether it is still the
        // newest. Views and stageArray are cleared first, which also empties the stage area for a
        // null course or a template id of 0 or less.
        final int serial = ++stageRequestSerial;
        removeAllStageViews();
        stageArray = null;
        if (courseObject != null) {
            int courseTemplateID = courseObject.optInt("course_template_id");
            if (courseTemplateID > 0) {
                TaskListenerChain chain = new TaskListenerChain();
                chain.addListener(WebTaskListener.sDefault);
                chain.addListener(message -> {
                    // A reply for a course the user has already left is ignored.
                    if (serial != stageRequestSerial)
                        return null;
                    if (message != null && message.getMessageType() == 2) {
                        if (message.getMessage() instanceof JSONObject) {
                            stageArray = ((JSONObject) message.getMessage()).optJSONArray("course_levels");
                            // lesson_count is compared with each stage's min_period and max_period
                            // to mark reached stages and count progress.
                            int lessonCount = ((JSONObject) message.getMessage()).optInt("lesson_count");
                            if (stageArray != null && stageArray.length() > 0) {
                                refreshViewWithStages();
                                for (int i = 0; i < stageArray.length(); i++) {
                                    addStageView(stageArray.optJSONObject(i), lessonCount);
                                }
                                checkedDefaultStage(stageArray, lessonCount);
                            } else {
                                refreshViewWithNoStage();
                            }
                        }
                    }
                    return null;
                });
                DataCacheManager.sTheOne.ayncCall(GrowthRequest.class, "loadCourseStage",
                        new Object[]{courseTemplateID}, chain, Long.MIN_VALUE, true, true);
            }
        }
    }

    private void refreshViewWithNoStage() {
        viewStageRoot.setVisibility(GONE);
        textViewDesc.setText(R.string.no_stage_here);
    }

    private void refreshViewWithStages() {
        viewStageRoot.setVisibility(VISIBLE);
        textViewDesc.setText("");
    }

    private JSONArray distinctCourseArray(JSONArray courseArray) {
        if (courseArray == null)
            return null;

        ArrayList<Integer> shouldRemoveArray = new ArrayList<>();
        // Only neighbours are compared, so non-adjacent repeats survive: template ids [3,3,5,3]
        // keep indices 0, 2 and 3. The array is changed in place and returned.
        for (int i = 1; i < courseArray.length(); i++) {
            JSONObject stageObjectCurrent = courseArray.optJSONObject(i);
            JSONObject stageObjectPre = courseArray.optJSONObject(i - 1);
            if (stageObjectCurrent.optInt("course_template_id") == stageObjectPre.optInt("course_template_id")) {
                shouldRemoveArray.add(i);
            }
        }
        // remove from the back so earlier removals don't shift later indices
        for (int i = shouldRemoveArray.size() - 1; i >= 0; i--) {
            try {
                // A failed removal is swallowed and leaves that entry in the list.
                JSONUtility.removeAt(courseArray, shouldRemoveArray.get(i));
            } catch (Exception ignored) {
            }
        }
        return courseArray;
    }

    private void addStageView(JSONObject stageObject, int lessonCount) {
        if (stageObject == null)
            return;

        CourseStageView view = new CourseStageView(getContext());
        // Each cell is 70x80 dp. Every cell after the first gets a left margin, so the first sits
        // flush.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(com.evlanix.android.gui.Utility.dip2Px(70, getContext()), com.evlanix.android.gui.Utility.dip2Px(80, getContext()));
        params.gravity = Gravity.CENTER_VERTICAL;
        if (viewStageContainer.getChildCount() > 0) {
            params.setMargins(getResources().getDimensionPixelOffset(R.dimen.default_margin), 0, 0, 0);
        }
        view.setLayoutParams(params);
        int minScore = stageObject.optInt("min_period");
        int maxScore = stageObject.optInt("max_period");
        boolean isReach = lessonCount >= minScore;
        int achievedCount = 0;
        if (isReach) {
            // Example: min 5, max 9, 7 lessons gives min(7,9)-5+1 = 3, shown as 3/5. 12 lessons
            // caps at 5/5, and 4 lessons shows 0/5 and unreached.
            achievedCount = Math.min(lessonCount, maxScore) - minScore + 1;
        }
        view.setData(stageObject.optString("level_name", ""), String.format("%d/%d", achievedCount, maxScore - minScore + 1), isReach);
        viewStageContainer.addView(view);
    }

    private void checkedDefaultStage(JSONArray stageArray, int lessonCount) {
        int currentStage = 0;
        if (stageArray != null) {
            for (int i = 0; i < stageArray.length(); i++) {
                // currentStage ends as the highest index whose min_period is met. If none is met,
                // index 0 is still checked.
                int minScore = stageArray.optJSONObject(i).optInt("min_period");
                if (lessonCount >= minScore)
                    currentStage = i;
            }
        }
        viewStageContainer.checkByIndex(currentStage);
        // After 500 ms the checked cell's position is read. If the cell ends past the stage root's
        // right edge, the root scrolls to the cell's left.
        postDelayed(() -> {
            View currentCheckedView = viewStageContainer.getChildAt(viewStageContainer.getCheckedIndex());
            if (currentCheckedView != null) {
                int right = currentCheckedView.getRight();
                if (right > viewStageRoot.getRight())
                    viewStageRoot.scrollTo(currentCheckedView.getLeft(), 0);
            }
        }, 500);
    }

    private void updateStageDesc(int position) {
        // Cleared first so that an index with no stage object leaves the description empty.
        textViewDesc.setText("");
        if (stageArray != null) {
            JSONObject stageObject = stageArray.optJSONObject(position);
            if (stageObject != null)
                textViewDesc.setText(stageObject.optString("remark"));
        }
    }

    private void notifyCourseLoaded(JSONArray courseArray) {
        if (courseChangeListener != null) {
            courseChangeListener.onCourseLoad(courseArray);
        }
    }

    private void notifyCourseChanged(JSONObject courseObject) {
        if (courseChangeListener != null) {
            courseChangeListener.onCourseChange(courseObject);
        }
    }

    private void removeAllStageViews() {
        viewStageContainer.removeAllViews();
    }

    static class CoursePagerAdapter extends CommonPagerAdapter {
        private JSONArray courseList;
        private Context context;

        public CoursePagerAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            // Zero pages until the first refreshWith.
            return courseList == null ? 0 : courseList.length();
        }

        @Override
        public View generateView(int position) {
            TextView textView = new TextView(context);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.bigger_text_size));
            textView.setTextColor(context.getResources().getColor(R.color.blue_color));
            textView.setGravity(Gravity.CENTER);
            return textView;
        }

        @Override
        public void bindView(View view, int position) {
            JSONObject object = getItem(position);
            if (object != null) {
                ((TextView) view).setText(object.optString("name"));
            }
        }

        public JSONObject getItem(int position) {
            // optJSONObject returns null for an out-of-range position or a non-object entry, and
            // callers handle that null.
            return courseList.optJSONObject(position);
        }

        public void refreshWith(JSONArray array) {
            courseList = array;
            notifyDataSetChanged();
        }
    }

    /**
     * onCourseLoad receives the deduplicated array after each list load. onCourseChange receives
     * the selected course object, which may be null.
     */
    public interface OnCourseUpdateListener {
        void onCourseChange(JSONObject courseObject);

        void onCourseLoad(JSONArray courseArray);
    }
}
