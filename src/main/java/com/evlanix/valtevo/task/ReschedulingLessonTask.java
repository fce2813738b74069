/*
 * Shows a confirmation dialog for moving a lesson, with a fee text chosen by how many days away
 * the lesson starts. On confirmation it opens the course page in rescheduling mode for that
 * lesson.
 */
package com.evlanix.valtevo.task;

import com.evlanix.android.gui.page.PageActivity;
import com.evlanix.android.gui.task.TaskListener;
import com.evlanix.valtevo.R;
import com.evlanix.valtevo.gui.page.CourseDetailPage;
import com.evlanix.valtevo.gui.page.CourseDetailPage_;
import com.evlanix.valtevo.model.beans.LessonBlock;
import com.evlanix.valtevo.view.CancelLessonConfirmDialog;

import java.util.Calendar;

public class ReschedulingLessonTask {

    public static void doTask(LessonBlock mLessonBlock
            , TaskListener feedbackTaskListener) {
        final CancelLessonConfirmDialog cdlg = new CancelLessonConfirmDialog(R.layout.dialog_cancel_lesson);
        int i = 0;

        Calendar now = Calendar.getInstance();
        // now moves forward one day on each pass, so the passes compare against one, two and three
        // days from now. A lesson 36 hours away fails the first test, passes the second, and picks
        // cancel_fee_1.
        for (i = 0; i < 3; i++) {
            now.add(Calendar.DAY_OF_YEAR, 1);
            if (mLessonBlock.getStartTime().compareTo(now) > 0) {
                //开课时间晚于当前基准日，继续比较下一天
                continue;
            } else {
                switch (i) {
                    case 0:
                        cdlg.setCancelFeeStrId(R.string.cancel_fee_0);
                        break;
                    case 1:
                        cdlg.setCancelFeeStrId(R.string.cancel_fee_1);
                        break;
                    case 2:
                        cdlg.setCancelFeeStrId(R.string.cancel_fee_2);
                        break;
                    default:
                        break;
                }
                break;
            }
        }
        // i reaches 3 only when every pass continued, which means the start is more than three
        // days away.
        if (i == 3) {
            cdlg.setCancelFeeStrId(R.string.cancel_fee_3);
        }

        int rlt = cdlg.doModal();
        if (rlt == R.id.confirm_button) {
            //进入预约改约课程页面
            CourseDetailPage page = new CourseDetailPage_();
            CourseDetailPage.ReschedulingInfo mReschedulingInfo = new CourseDetailPage.ReschedulingInfo();
            // The caller's listener and the lesson id go to the course page together in one
            // ReschedulingInfo.
            mReschedulingInfo.calledCallback = feedbackTaskListener;
            mReschedulingInfo.reschedulingLessonId = mLessonBlock.getLessonId();

            page.setCourseId(mLessonBlock.getCourseId());
            // The page opens with the lesson's course and site already selected.
            page.setInitSelectedSite(mLessonBlock.getSiteInfo());
            page.setReschedulingLessonInfo(mReschedulingInfo);
            PageActivity.setPage(page, true);
        }
    }

}
