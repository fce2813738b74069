package com.evlanix.valtevo.gui.page.personalcenter;

import com.evlanix.valtevo.adapter.loader.NotificationLoader;
import com.evlanix.valtevo.gui.page.CommonWebViewPage;

/**
 * Opening this page clears notification events of type 114 on every resume.
 */
public class TeacherManualPage extends CommonWebViewPage {
    @Override
    public void onResumePage() {
        super.onResumePage();
        clearEvent();
    }

    private void clearEvent() {
        NotificationLoader.sTheOne.clearEventByType(114);
    }
}
