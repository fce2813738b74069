/*
 * Checks the teacher application from the personal info page. A student opens the apply page,
 * picks a city on the dialog and confirms, after which the backend reports the new type and city.
 * A hook on each shown modal picks the city. A second test calls the upgrade endpoint directly to
 * check that it is refused for a teacher and for a city that takes no applications.
 */
package com.evlanix.valtevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.evlanix.net.HttpClient;
import com.evlanix.valtevo.gui.page.personalcenter.ApplyAsTeacherPage;
import com.evlanix.valtevo.gui.page.personalcenter.MyLessonPage;
import com.evlanix.valtevo.gui.page.personalcenter.PersonalConfigPage;
import com.evlanix.valtevo.model.AccountRequest;
import com.evlanix.valtevo.model.beans.personalcenter.PersonalCenterItemBean;

import org.json.JSONObject;
import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

/** A student applies to teach from the personal info page, choosing the city on the dialog. */
public class TeacherApplyTest extends TeachingRun {

    @Test
    public void studentAppliesAsTeacherInBeijing() throws Exception {
        startAs("13800000002", "student123");
        openPersonalItem(PersonalCenterItemBean.ItemType.ID_PERSON_INFO);
        assertTrue(AppRun.pageShown(PersonalConfigPage.class, 10000));
        assertTrue(AppRun.tap(page().findViewById(R.id.apply_as_teacher_buttongroup)));
        assertTrue(AppRun.pageShown(ApplyAsTeacherPage.class, 10000));
        // A one-element array lets the lambda pass out the row count it saw.
        final int[] cities = new int[1];
        // Runs for every modal shown; dialogs without cityListView are passed over.
        ModalShadow.onShown = d -> {
            ListView l = (ListView) d.findViewById(R.id.cityListView);
            if (l == null) return;
            layOut(d);
            // The list is laid out again on each check, since its rows exist only after layout;
            // the wait is for exactly 2 rows.
            AppRun.runUntil(() -> { layOut(d); return l.getChildCount() == 2; }, 10000);
            cities[0] = l.getChildCount();
            tapTextIn(l, "Beijing");   // the English names, as the locale is English
        };
        // Queued before the apply tap, so the city dialog is confirmed after the hook has picked
        // the city.
        ModalShadow.answer(R.id.confirmButton);
        AppRun.tap(page().findViewById(R.id.apply_as_teacher_button));
        assertTrue(AppRun.pageShown(MyLessonPage.class, 20000));
        assertEquals(2, cities[0]);
        assertTrue(ModalShadow.texts().toString(), ModalShadow.texts().contains(activity.getString(R.string.apply_as_teacher_success)));
        JSONObject me = AccountRequest.getSelfInfo();
        // After applying, the account type is 11 and city_id is 110100, the value stored for the
        // chosen city.
        assertEquals(11, me.optInt("type"));
        assertEquals(110100, me.optInt("city_id"));
    }

    static void tapTextIn(ListView l, String text) {
        for (int i = 0; i < l.getChildCount(); i++)
            if (textsOf(l.getChildAt(i)).contains(text)) {
                // Taps the row through the list's item click with its position and id, not a plain
                // view tap.
                AppRun.tapItem(l, l.getChildAt(i), i, l.getItemIdAtPosition(i));
                return;
            }
        // Fails when no visible row contains the text.
        throw new AssertionError("no " + text);
    }

    @Test
    public void aTeacherCannotApplyAgainAndTheCityMustTakeApplications() throws Exception {
        AppRun.loginAs("13800000001", "teacher123");
        // A logged-in teacher's upgrade call must fail.
        assertFailed(() -> HttpClient.instance().getJSONObject("/user/upgrade_as_teacher", null, null));
        AppRun.loginAs("13800000002", "student123");
        Map<String, Object> p = new HashMap<>();
        p.put("city_id", 500100);   // 重庆 takes no applications
        assertFailed(() -> HttpClient.instance().getJSONObject("/user/upgrade_as_teacher", p, null));
        // Both calls failed, so the student's type stays 10.
        assertEquals(10, AccountRequest.getSelfInfo().optInt("type"));
    }
}
