/*
 * Share sheet offering friend-circle, WeChat-friend and Weibo targets. setShareInfo supplies the
 * content and hides each button whose type the ShareInfo does not list. A click on any of the
 * three buttons goes through share, which checks the type again, hands title, content, icon and
 * link to ShareTask, and ends the dialog.
 */
package com.evlanix.valtevo.view.dialogs;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.evlanix.android.app.Application;
import com.evlanix.android.gui.dialogview.BaseDialogView;
import com.evlanix.valtevo.R;
import com.evlanix.valtevo.model.beans.share.ShareInfo;
import com.evlanix.valtevo.task.ShareTask;
import com.evlanix.net.HttpClient;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.dialog_share_part)
public class ShareDialog extends BaseDialogView {

    @ViewById
    View shareWithFriendCircleLayout;
    @ViewById
    View shareWithWeixinFriendLayout;
    @ViewById
    View shareWithWeiboFriendLayout;

    protected ShareInfo shareInfo;
    /**
     * Overwritten on every share with the current activity, not the view's own context.
     */
    private Context context;


    public ShareDialog(Context context) {
        super(context);
    }


    @Click({R.id.shareWithFriendCircle, R.id.shareWithWeixinFriend, R.id.shareWithWeiboFriend})
    protected void shareFrientCircle(View v) {
        share(v.getId());
    }

    /**
     * Returns without ending the dialog when there is no current activity or no share info;
     * otherwise it ends with 0 even if the clicked target's type is not listed and nothing was
     * shared.
     */
    protected void share(int viewId) {
        context = Application.getCurrentActivity();
        if (context == null || shareInfo == null) {
            return;
        }

        String title = shareInfo.getTitle();
        String content = shareInfo.getContent();
        Bitmap iconBitmap = shareInfo.getIcon();
        String iconUrl = shareInfo.getIconUrl();
        String linkUrl = shareInfo.getUrl();
        String linkTitle =  shareInfo.getShareWeiboLinkTitle();
        
        switch (viewId) {
            case R.id.shareWithFriendCircle:
                if (shareInfo.hasType("pyq")) {
                    // The boolean selects the WeChat target: true for the friend-circle button
                    // here, false for a single friend below.
                    ShareTask.doShareWithWeixin(context, title, content, true, iconBitmap, HttpClient.createUrl(linkUrl), iconUrl);
                }
                break;
            case R.id.shareWithWeixinFriend:
                if (shareInfo.hasType("weixin")) {
                    ShareTask.doShareWithWeixin(context, title, content, false, iconBitmap, HttpClient.createUrl(linkUrl), iconUrl);
                }

                break;
            case R.id.shareWithWeiboFriend:
                if (shareInfo.hasType("weibo")) {
                    // Only the Weibo share also receives linkTitle.
                    ShareTask.doShareWithWeibo(context, title, content, HttpClient.createUrl(linkUrl), linkTitle, iconBitmap, iconUrl);
                }
                break;
            default:
                break;

        }
        endModal(0);
    }

    public void setShareInfo(ShareInfo shareInfo) {
        this.shareInfo = shareInfo;
        updateButtonVisibility();
    }

    protected void updateButtonVisibility() {
        // Visibility is applied only once views are bound; the friend-circle layout is the only
        // one checked, so all three are assumed to be bound together.
        if (this.shareInfo != null && shareWithFriendCircleLayout != null) {
            shareWithFriendCircleLayout.setVisibility(this.shareInfo.hasType("pyq")?View.VISIBLE:View.GONE);
            shareWithWeixinFriendLayout.setVisibility(this.shareInfo.hasType("weixin")?View.VISIBLE:View.GONE);
            shareWithWeiboFriendLayout.setVisibility(this.shareInfo.hasType("weibo")?View.VISIBLE:View.GONE);
        }
    }
}
