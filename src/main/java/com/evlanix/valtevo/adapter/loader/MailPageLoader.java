/*
 * Pages mail entries, 10 at a time, through MailRequest's getAllMails call; each cached page is a
 * JSONArray of mail objects. getLoadedItem wraps the object at an index's in-page position in a
 * MailInfo. getLoadedCount sums consecutive cached pages and stores the total in mCount.
 */
package com.evlanix.valtevo.adapter.loader;

import com.evlanix.android.gui.task.DataCacheManager;
import com.evlanix.android.gui.task.PageLoader;
import com.evlanix.android.gui.task.RequestInfo;
import com.evlanix.valtevo.model.MailRequest;
import com.evlanix.valtevo.model.beans.MailInfo;

import org.json.JSONArray;
import org.json.JSONObject;

public class MailPageLoader extends PageLoader {

    public static final int PAGE_SIZE = 10;

    public MailPageLoader() {
        super(PAGE_SIZE);
    }

    @Override
    public RequestInfo createRequestInfo(int start, int count) {
        RequestInfo info = new RequestInfo();
        info.mLoader = MailRequest.class;
        info.mLoadFunName = "getAllMails";
        info.mParams = new Object[]{start, count};
        return info;
    }

    public MailInfo getLoadedItem(int index) {
        Object ret = getIndexHitLoadedPage(index);
        MailInfo info;
        // A page that is missing, or is not a JSONArray, gives null instead of a failed cast.
        if (ret == null || !(ret instanceof JSONArray)) {
            info = null;
        } else {
            int i = getIndexInPage(index);
            JSONArray result = (JSONArray) ret;
            JSONObject mailJsonObject = result.optJSONObject(i);
            // A MailInfo is built even when optJSONObject returned null for a position past the
            // page's end.
            info = new MailInfo(mailJsonObject);
        }
        return info;
    }

    @Override
    public int getLoadedCount() {
        int count;
        if (mCount == -1) {
            int offset = 0;
            count = 0;
            int pageSize = getPageSize();
            do {
                final RequestInfo requestInfo = createRequestInfo(offset, pageSize);
                DataCacheManager.Result ret = DataCacheManager.sTheOne.getCallResult(requestInfo.mLoader,
                        requestInfo.mLoadFunName, requestInfo.mParams);
                if (ret == null) {
                    break;
                }
                // The walk ends when a page has fewer than 10 entries or the next page is not
                // cached. mCount then holds the sum until something sets it back to -1.
                JSONArray courses = (JSONArray)ret.getData();
                count += courses.length();
                if (courses.length() != pageSize) {
                    break;
                }
                offset += pageSize;
            } while (true);
            mCount = count;
        } else {
            count = mCount;
        }
        return count;
    }
}
