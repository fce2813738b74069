/*
 * Signs in as a student through TeachingRun, opens the personal settings page and changes the
 * birthday on the date dialog's three wheels. The ModalShadow hook turns the wheels as the dialog
 * shows, and ModalShadow answers the confirm button, so each tap on the birthday field returns
 * with the dialog already handled. One test checks that the chosen date is saved to the backend
 * and that a dialog closed without confirming leaves the date as it was. The other checks that the
 * day wheel's length follows the chosen month and year.
 */
package com.evlanix.valtevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.TextView;

import com.evlanix.valtevo.gui.page.personalcenter.PersonalConfigPage;
import com.evlanix.valtevo.model.beans.personalcenter.PersonalCenterItemBean;

import org.junit.Test;

import antistatic.spinnerwheel.AbstractWheel;

/** The birthday in the personal settings, chosen on the year, month and day wheels. */
public class DatePickersTest extends TeachingRun {

    void openPersonalSettings() {
        openPersonalItem(PersonalCenterItemBean.ItemType.ID_PERSON_INFO);
        assertTrue(AppRun.pageShown(PersonalConfigPage.class, 10000));
        // The account's birthday before any change, so every later check starts from a known date.
        assertTrue(shows("2005-03-20"));
    }

    /** The dialog's year, month and day wheels turned to the items. */
    static void turn(android.app.Dialog d, int year, int month, int day) {
        // Children 0, 1 and 2 of the picker are the year, month and day wheels. Years count from
        // 1900 and months and days from 1, so 2006-11-09 is items 106, 10 and 8.
        ViewGroup wheels = (ViewGroup) d.findViewById(R.id.dialogNormalDatePicker);
        ((AbstractWheel) wheels.getChildAt(0)).setCurrentItem(year - 1900);
        ((AbstractWheel) wheels.getChildAt(1)).setCurrentItem(month - 1);
        ((AbstractWheel) wheels.getChildAt(2)).setCurrentItem(day - 1);
    }

    @Test
    public void aBirthdayChosenOnTheWheelsIsSaved() throws Exception {
        startAs("13800000002", "student123");
        openPersonalSettings();
        // Set before the tap: the hook turns the wheels as the dialog appears, and the queued
        // answer confirms it.
        ModalShadow.onShown = d -> turn(d, 2006, 11, 9);
        ModalShadow.answer(R.id.confirm_button);
        assertTrue(AppRun.tap(page().findViewById(R.id.personalCfgBirthday)));
        TextView birthday = (TextView) page().findViewById(R.id.personalCfgBirthday);
        assertEquals("2006-11-09", birthday.getText().toString());
        // The action bar's right button saves the settings; the user record the backend keeps must
        // then hold the new date.
        assertTrue(AppRun.tap(activity.getActionBar().getCustomView().findViewById(R.id.action_bar_right_image_button)));
        assertTrue(waitFor(() -> "2006-11-09".equals(server.user("13800000002").getString("birth_date")), 10000));
        // the saved day opens the wheels again; cancelled, the birthday stays
        ModalShadow.onShown = d -> {
            ViewGroup wheels = (ViewGroup) d.findViewById(R.id.dialogNormalDatePicker);
            assertEquals(2006 - 1900, ((AbstractWheel) wheels.getChildAt(0)).getCurrentItem());
            assertEquals(8, ((AbstractWheel) wheels.getChildAt(2)).getCurrentItem());
            turn(d, 1999, 1, 1);
        };
        assertTrue(AppRun.tap(birthday));
        assertEquals("2006-11-09", birthday.getText().toString());
    }

    @Test
    public void theDayWheelHoldsTheDaysOfTheChosenMonth() throws Exception {
        startAs("13800000002", "student123");
        openPersonalSettings();
        // 31 March turned to February of a common year: the 28th; of a leap year: the 29th
        ModalShadow.onShown = d -> turn(d, 2007, 3, 31);
        ModalShadow.answer(R.id.confirm_button);
        TextView birthday = (TextView) page().findViewById(R.id.personalCfgBirthday);
        AppRun.tap(birthday);
        assertEquals("2007-03-31", birthday.getText().toString());
        ModalShadow.onShown = d -> {
            ViewGroup wheels = (ViewGroup) d.findViewById(R.id.dialogNormalDatePicker);
            ((AbstractWheel) wheels.getChildAt(1)).setCurrentItem(1);
            // Month item 1 is February, so with the year still 2007 the day wheel holds 28 items.
            assertEquals(28, ((AbstractWheel) wheels.getChildAt(2)).getViewAdapter().getItemsCount());
        };
        ModalShadow.answer(R.id.confirm_button);
        AppRun.tap(birthday);
        // The 31st, which February lacks, became the 28th.
        assertEquals("2007-02-28", birthday.getText().toString());
        // Year item 108 is 2008 and day item 28 is the 29th, which the wheel offers because 2008
        // is a leap year.
        ModalShadow.onShown = d -> {
            ViewGroup wheels = (ViewGroup) d.findViewById(R.id.dialogNormalDatePicker);
            ((AbstractWheel) wheels.getChildAt(0)).setCurrentItem(2008 - 1900);
            ((AbstractWheel) wheels.getChildAt(2)).setCurrentItem(28);
        };
        ModalShadow.answer(R.id.confirm_button);
        AppRun.tap(birthday);
        assertEquals("2008-02-29", birthday.getText().toString());
    }
}
