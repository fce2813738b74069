// Stand-in for the Baidu push SDK's com.baidu.android.pushservice.CustomPushNotificationBuilder: the
// look of push notifications (layout and view ids, flags, icons). The stand-in shows no
// notifications, so PushManager only keeps it.
package com.baidu.android.pushservice;

public class CustomPushNotificationBuilder {
    final int mLayoutId, mIconId, mTitleId, mTextId;
    int mFlags, mDefaults, mStatusbarIcon, mLayoutDrawable;

    public CustomPushNotificationBuilder(int layoutId, int layoutIconId, int layoutTitleId, int layoutTextId) {
        mLayoutId = layoutId;
        mIconId = layoutIconId;
        mTitleId = layoutTitleId;
        mTextId = layoutTextId;
    }

    public void setNotificationFlags(int flags) {
        mFlags = flags;
    }

    public void setNotificationDefaults(int defaults) {
        mDefaults = defaults;
    }

    public void setStatusbarIcon(int icon) {
        mStatusbarIcon = icon;
    }

    public void setLayoutDrawable(int drawableId) {
        mLayoutDrawable = drawableId;
    }
}
