/*
 * Reuses the invite page's click handlers, share-info accessors and share logic unchanged,
 * overriding only view creation to set another title and inflate another layout. That layout's
 * buttons must carry the same IDs for the inherited handlers to fire.
 */
package com.evlanix.valtevo.gui.page.joinlesson;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evlanix.valtevo.R;

import org.androidannotations.annotations.EFragment;

@EFragment
public class InviteToJoinPageAfterPay extends InviteToJoinPage {
    @SuppressLint("InflateParams")
    @Override
    public View onCreatePageView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
        getActivity().setTitle(R.string.join_lesson_pay_finished_title);
        return inflater.inflate(R.layout.fragment_invite_to_join_after_pay, null);
    }

}
