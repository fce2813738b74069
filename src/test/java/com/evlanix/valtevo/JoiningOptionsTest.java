/*
 * UI tests for the dialog that sets how many buyers can join one lesson of a course. The dialog
 * shows a wheel. pickOnWheel first installs a ModalShadow.onShown hook that lays the dialog out,
 * records the wheel's item count and drags the wheel. It then queues the confirm button as the
 * dialog's answer. Only after that does it tap the count view that opens the dialog. The outcome
 * is then read from the latest toast and from the count view's text, which must end in the number
 * followed by the person string.
 */
package com.evlanix.valtevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.evlanix.android.gui.page.PageActivity;
import com.evlanix.valtevo.gui.page.personalcenter.MyLessonPage;
import com.evlanix.valtevo.model.CourseRequest;
import com.evlanix.valtevo.model.beans.personalcenter.PersonalCenterItemBean;
import com.evlanix.valtevo.gui.page.personalcenter.mylessons.LessonDetailPage;
import com.evlanix.valtevo.gui.page.personalcenter.mylessons.LessonDetailPage_;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import antistatic.spinnerwheel.AbstractWheel;

/** A teacher sets how many buyers can join one lesson of a course, on the wheel picker. */
public class JoiningOptionsTest extends TeachingRun {

    /** Drags the wheel up by the given number of items, as a finger does. */
    static void dragWheelUp(AbstractWheel wheel, int items) {
        // Item height in pixels, which turns "items" into a drag distance.
        int h;
        try {   // the height of one item, as the wheel measures it
            // getItemDimension is looked up on the wheel's direct superclass, so this breaks if
            // the wheel's class hierarchy changes.
            java.lang.reflect.Method m = wheel.getClass().getSuperclass().getDeclaredMethod("getItemDimension");
            m.setAccessible(true);
            h = (Integer) m.invoke(wheel);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        // Every event shares this down time, and each event time steps 50 ms past it.
        long t = SystemClock.uptimeMillis();
        float x = wheel.getWidth() / 2f, y = wheel.getHeight() / 2f;
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // The drag goes up a quarter item per move. For items = 2 that is 8 moves, reaching y -
        // 2h. The finger lifts at the full distance 500 ms after the last move.
        for (int i = 1; i <= items * 4; i++)
            wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 50 * i, MotionEvent.ACTION_MOVE, x, y - i * h / 4f, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 50 * items * 4 + 500, MotionEvent.ACTION_UP, x, y - items * h, 0));
    }

    /** Taps the count, turns the dialog's wheel up by the given items and confirms. */
    int[] pickOnWheel(final int items) {
        // A one-element array lets the hook lambda hand the count back. It stays 0 if the dialog
        // never shows.
        final int[] wheelItems = new int[1];
        // The hook has to be in place before the tap below, because the dialog appears during that
        // tap.
        ModalShadow.onShown = d -> {
            // The dialog laid out as the screen shows it.
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
            AbstractWheel wheel = (AbstractWheel) d.findViewById(R.id.wheelVerticalView);
            wheelItems[0] = wheel.getViewAdapter().getItemsCount();
            dragWheelUp(wheel, items);
        };
        // The confirm press is queued before the dialog exists, so it is answered as soon as the
        // hook has dragged the wheel.
        ModalShadow.answer(R.id.confirm_button);
        AppRun.tap(activity.findViewById(R.id.courseMaxJoinableCount));
        return wheelItems;
    }

    @Test
    public void setHowManyCanJoin() throws Exception {
        openOwnCourse();
        final TextView count = (TextView) activity.findViewById(R.id.courseMaxJoinableCount);
        // The course opens with a count of 2.
        assertTrue(count.getText().toString(), count.getText().toString().contains("2"));
        // The wheel has 5 items. Dragging up 2 from the shown 2 gives 4, which the toast check
        // below expects.
        int[] wheelItems = pickOnWheel(2);
        assertEquals(5, wheelItems[0]);
        String person = activity.getString(R.string.person);
        assertTrue("saved", JoiningTest.waitFor(() -> "Update maximum student successful".equals(ShadowToast.getTextOfLatestToast())
                && count.getText().toString().endsWith("4" + person), 10000));
    }

    /** The course, as the backend gives it, opened by a teacher who does not sell it: the change is refused. */
    @Test
    public void anotherTeachersCourseIsNotChanged() throws Exception {
        startAs("13800000001", "teacher123");
        LessonDetailPage page = new LessonDetailPage_();
        // The detail page is fed course 1003 as the backend returns it, instead of being reached
        // through the teacher's own list.
        page.setLessonDetailsJsonObject(CourseRequest.getCourseInfoById(1003));
        PageActivity.setPage(page, true);
        assertTrue(AppRun.pageShown(LessonDetailPage.class, 5000));
        final TextView count = (TextView) activity.findViewById(R.id.courseMaxJoinableCount);
        pickOnWheel(1);
        assertTrue(JoiningTest.waitFor(() -> ShadowToast.showedToast("Update failed, please try again later"), 10000));
        // After the refusal the view still ends in 3 and the person string.
        assertTrue(count.getText().toString(), count.getText().toString().endsWith("3" + activity.getString(R.string.person)));
    }
}
