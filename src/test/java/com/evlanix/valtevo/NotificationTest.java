package com.evlanix.valtevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.evlanix.android.gui.page.PageActivity;
import com.evlanix.valtevo.gui.page.ChatPage;
import com.evlanix.valtevo.gui.page.MainPage;
import com.evlanix.valtevo.gui.page.personalcenter.MailBoxPage;
import com.evlanix.valtevo.gui.page.personalcenter.PersonalCenterPageV2;
import com.evlanix.valtevo.model.beans.personalcenter.PersonalCenterItemBean;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import backend.BackendServer;
import backend.MessagesApi;

public class NotificationTest extends MessagesRun {

    @org.junit.Ignore("can hang: a modal dialog (nested Looper.loop) under the paused main looper; see the messages report")
    @Test
    public void theRedDotShowsAnEventUntilItsPageIsSeen() throws Exception {
        startAs("13800000002", "student123");           // the seed holds a new-mail event (99) for the student
        assertTrue("red dot on the main page", waitFor(this::redDot, 5000));
        openPersonalItem(PersonalCenterItemBean.ItemType.ID_MAIL_BOX);
        assertTrue(AppRun.pageShown(MailBoxPage.class, 5000));
        back();
        assertTrue(AppRun.pageShown(PersonalCenterPageV2.class, 5000));
        back();
        assertTrue(AppRun.pageShown(MainPage.class, 5000));
        assertTrue("red dot gone once the mail box is seen", waitFor(() -> !redDot(), 5000));
    }
}
