/*
 * A grid of users bound to view_user_info_grid_view. getView returns one SimpleUserInfoView per
 * item, reusing a recycled view of that type or building a new one, then sets that position's
 * UserInfo on it.
 */
package com.evlanix.valtevo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.evlanix.valtevo.R;
import com.evlanix.valtevo.model.beans.UserInfo;

import org.androidannotations.annotations.EViewGroup;

@EViewGroup(R.layout.view_user_info_grid_view)
public class UserGridView
        extends SimplerAdapterViewHelper<UserInfo>
{
    public UserGridView(Context context) {
        super(context);
    }

    public UserGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UserGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected View getView(int position, View convertView, ViewGroup parent) {
        SimpleUserInfoView view;
        // The type check keeps a recycled view of another type from being cast. Such a view is
        // dropped and a new one is built instead.
        if (convertView != null && convertView instanceof SimpleUserInfoView) {
            view = (SimpleUserInfoView) convertView;
        } else {
            view = SimpleUserInfoView_.build(getContext());
        }
        view.setUserInfo(getItem(position));
        return view;
    }
}
