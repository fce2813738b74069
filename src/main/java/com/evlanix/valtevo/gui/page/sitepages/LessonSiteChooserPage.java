/*
 * Single-choice lesson location picker on the base site chooser: it disables multi-select and sets
 * the title after the parent builds the view.
 */
package com.evlanix.valtevo.gui.page.sitepages;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evlanix.valtevo.R;

public class LessonSiteChooserPage extends BaseSiteChoosePage {

    public LessonSiteChooserPage() {
        isMutiSelectable = false;
    }

    @Override
    public View onCreatePageView(LayoutInflater inflater, ViewGroup container,
            Bundle b) {
        View ret = super.onCreatePageView(inflater, container, b);
        getActivity().setTitle(getString(R.string.choose_lesson_location));
        return ret;
    }
}
