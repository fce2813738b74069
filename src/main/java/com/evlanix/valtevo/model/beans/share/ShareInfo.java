/*
 * Holds the content of one share (title, text, icon bitmap or icon URL, link, Weibo link title and
 * a callback string) and the set of share targets it may go to. Targets are stored as ShareSubInfo
 * entries keyed by their type string, so hasType, hasAllType and hasNoType are plain map lookups,
 * and setAsCanShareAllType adds one bare entry for each of the three known targets.
 */
package com.evlanix.valtevo.model.beans.share;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Map;

public class ShareInfo {
    public static final String TO_WEIXIN = "weixin";
    public static final String TO_WEIXIN_TIMELINE = "pyq";
    public static final String TO_WEIBO = "weibo";

    String title = "";
    String content = "";
    Bitmap icon = null;
    String iconUrl = "";
    String url = "";
    String shareWeiboLinkTitle = "点击查看";
    String callBackAfterShare = "";

    /**
     * Keyed by ShareSubInfo.getType(), so adding a second entry with the same type replaces the
     * first and each type has at most one entry.
     */
    final Map<String, ShareSubInfo> shareSubInfoMap = new HashMap<String, ShareSubInfo>();

    public void addShareSubInfo(ShareSubInfo shareSubInfo){
        shareSubInfoMap.put(shareSubInfo.getType(), shareSubInfo);
    }

    public boolean hasType(String type) {
        return getShareSubInfo(type) != null;
    }

    /**
     * Only the three constants are checked, so other type strings in the map do not change the
     * result; with some but not all present, both hasAllType and hasNoType return false.
     */
    public boolean hasAllType() {
        return hasType(TO_WEIXIN) && hasType(TO_WEIXIN_TIMELINE) && hasType(TO_WEIBO);
    }

    public boolean hasNoType() {
        return !hasType(TO_WEIXIN) && !hasType(TO_WEIXIN_TIMELINE) && !hasType(TO_WEIBO);
    }

    /**
     * Each entry gets tId 0, and any entry added earlier for the same type is replaced, losing its
     * tId.
     */
    public void setAsCanShareAllType(){
        addShareSubInfo(new ShareSubInfo(TO_WEIXIN));
        addShareSubInfo(new ShareSubInfo(TO_WEIXIN_TIMELINE));
        addShareSubInfo(new ShareSubInfo(TO_WEIBO));
    }


    public void setCallBackAfterShare(String callBackAfterShare) {
        this.callBackAfterShare = callBackAfterShare;
    }
    public String getCallBackAfterShare() {
        return callBackAfterShare;
    }

    /**
     * Returns null when no entry was added for shareType, which is what hasType tests.
     */
    public ShareSubInfo getShareSubInfo(String shareType) {
        return shareSubInfoMap.get(shareType);
    }



    public void setTitle(String title) {
        this.title = title;
    }
    public void setContent(String content) {
        this.content = content;
    }
    public void setIcon(Bitmap icon) {
        this.icon = icon;
    }
    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }
    public void setUrl(String url) {
        this.url = url;
    }
    public void setShareWeiboLinkTitle(String shareWeiboLinkTitle) {
        this.shareWeiboLinkTitle = shareWeiboLinkTitle;
    }

    public String getTitle() {
        return title;
    }
    public String getContent() {
        return content;
    }
    public Bitmap getIcon() {
        return icon;
    }
    public String getIconUrl() {
        return iconUrl;
    }
    public String getUrl() {
        return url;
    }
    public String getShareWeiboLinkTitle() {
        return shareWeiboLinkTitle;
    }

    /**
     * One share target: its type string and an integer tId that stays 0 when the one-argument
     * constructor is used.
     */
    public static class ShareSubInfo {
        String type = "";
        int tId = 0;

        public ShareSubInfo(String type) {
            this.type = type;
        }

        public ShareSubInfo(String type, int tId) {
            this.type = type;
            this.tId = tId;
        }

        public  void settId(int tId) {
            this.tId = tId;
        }

        public  int gettId() {
            return this.tId;
        }

        public String getType() {
            return type;
        }
    }
}
