/*
 * Plain holder for a callback payload: a URL, a title, an image URL and a nested task object with
 * a share-callback string and a list of share types. Nothing is validated or defaulted.
 */
package com.evlanix.valtevo.interfaces.js.bean;

import java.util.List;

/**
 * 回调json
 */
public class JsCallAfterTaskBean {

    private String sr_url;
    private String sr_title;
    private String sr_img_url;
    /**
     * Stays null until set; callers that read the nested share settings must check it first.
     */
    private SrTaskObjBean sr_taskObj;

    public String getSr_url() {
        return sr_url;
    }

    public void setSr_url(String sr_url) {
        this.sr_url = sr_url;
    }

    public String getSr_title() {
        return sr_title;
    }

    public void setSr_title(String sr_title) {
        this.sr_title = sr_title;
    }

    public String getSr_img_url() {
        return sr_img_url;
    }

    public void setSr_img_url(String sr_img_url) {
        this.sr_img_url = sr_img_url;
    }

    public SrTaskObjBean getSr_taskObj() {
        return sr_taskObj;
    }

    public void setSr_taskObj(SrTaskObjBean sr_taskObj) {
        this.sr_taskObj = sr_taskObj;
    }

    /**
     * Nested type for the share settings, with the same plain getter and setter pattern.
     */
    public static class SrTaskObjBean {

        private String callBackAfterShare;
        private List<String> shareTypes;

        public String getCallBackAfterShare() {
            return callBackAfterShare;
        }

        public void setCallBackAfterShare(String callBackAfterShare) {
            this.callBackAfterShare = callBackAfterShare;
        }

        /**
         * Returns the stored list reference as it was set, or null if it never was.
         */
        public List<String> getShareTypes() {
            return shareTypes;
        }

        public void setShareTypes(List<String> shareTypes) {
            this.shareTypes = shareTypes;
        }
    }
}
