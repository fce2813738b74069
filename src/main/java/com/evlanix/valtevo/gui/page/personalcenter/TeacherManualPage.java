/*
 * Clears teacher-manual-updated notifications each time this web view page resumes, after the base
 * page's own resume handling runs.
 */
package com.evlanix.valtevo.gui.page.personalcenter;

import com.evlanix.valtevo.adapter.loader.NotificationLoader;
import com.evlanix.valtevo.gui.page.CommonWebViewPage;
import com.evlanix.valtevo.model.beans.Notification;

public class TeacherManualPage extends CommonWebViewPage {
    @Override
    public void onResumePage() {
        super.onResumePage();
        clearEvent();
    }

    private void clearEvent() {
        NotificationLoader.sTheOne.clearEventByType(Notification.T_TEACHER_MANUAL_UPDATED);
    }
}
