/*
 * Multi-select site picker that refuses to go back while no site is selected, unless the exit
 * follows a press of the action-bar tick.
 */
package com.evlanix.valtevo.gui.page.sitepages;

import android.app.ActionBar;
import android.view.View;

import com.evlanix.android.utils.T;
import com.evlanix.valtevo.R;

public class MultiSiteChooserPage extends BaseSiteChoosePage {

    public MultiSiteChooserPage() {
        isMutiSelectable = true;
    }

    @Override
    public void onSetuptActionBar(ActionBar actionBar) {
        getActivity().setTitle(getString(R.string.choose_lesson_location));
        super.onSetuptActionBar(actionBar);
    }

    @Override
    public boolean onGoPreviousPage() {
        boolean consumed = true;

        // With no site chosen and no tick press, a toast asks for one site and the back event is
        // reported consumed, so the page stays.
        if (getSelectedSiteInformations().size() == 0
                && !goBackByActionBarRightButton) {
            T.showLong(R.string.my_lesson_open_lesson_need_choose_one_site);
            consumed = true;
        } else {
            // Reset so the next back press is checked again.
            goBackByActionBarRightButton = false;
            consumed = super.onGoPreviousPage();
        }
        return consumed;
    }

    /**
     * Set only by the tick press; lets the next back through even with nothing selected.
     */
    boolean goBackByActionBarRightButton = false;

    @Override
    protected void onAciontBarRightButtonClicked(View v) {
        goBackByActionBarRightButton = true;
        super.onAciontBarRightButtonClicked(v);
    }

}
