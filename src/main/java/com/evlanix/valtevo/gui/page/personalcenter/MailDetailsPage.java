/*
 * Shows one mailbox message that is held as a JSON object. setMailDetailJsonObject stores the
 * object and calls updateContent, which also runs after view injection, so whichever of the two
 * happens last fills in the title and the body. In the title, the "$(node_data)" placeholder is
 * replaced by the node name wrapped in 《》 and drawn in a colored, non-underlined span. When the
 * page resumes and the mail's is_read value is zero, MailRequest.getMailByID is called
 * asynchronously with the mail id. Every field read goes through getMailJsonObjectOrEmpty, so a
 * missing object yields defaults instead of failing.
 */
package com.evlanix.valtevo.gui.page.personalcenter;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evlanix.android.gui.page.ActionBarPage;
import com.evlanix.android.gui.task.DataCacheManager;
import com.evlanix.android.gui.task.TaskListener;
import com.evlanix.valtevo.R;
import com.evlanix.valtevo.model.MailRequest;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.ColorRes;
import org.json.JSONObject;

/**
 * 信箱详细内容显示界面
 */
@EFragment()
public class MailDetailsPage extends ActionBarPage {
    /**
     * Marker inside the title text that setTitle swaps for the node name.
     */
    private static final String HYPER_LINK_MARK_STRING = "$(node_data)";
    /**
     * Wraps the node name, so a node named "Algebra" becomes "《Algebra》".
     */
    private static final String HYPER_LINK_FORMAT = "《%s》";
    @ViewById
    TextView mailTitle;
    @ViewById
    TextView mailContent;
    @ColorRes(R.color.blue_color)
    int hyperLinkColor;
    /**
     * Null until setMailDetailJsonObject is called, and the getters then fall back to an empty
     * object.
     */
    JSONObject mailDetailJsonObject;
    Handler mHandler = new Handler();

    @Override
    public View onCreatePageView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_personal_mail_detail, null);
    }

    @AfterViews
    protected void updateContent() {
        // Both halves are needed because this runs from two places: mailTitle is null before views
        // are injected, and the JSON is null before the setter runs.
        if (mailDetailJsonObject != null && mailTitle != null) {
            setTitle(getTitle());
            setMailContent(getMessage());
        }
    }

    @Override
    public void onResumePage() {
        super.onResumePage();
        // A mail with no is_read key counts as unread, because optInt defaults to 0, so it also
        // triggers the call.
        if (!isRead()) {
            setMailAsReaded();
        }
    }

    void setMailAsReaded() {
        // Passes the mail id, or -1 when "id" is absent, as the only argument to MailRequest's
        // getMailByID through the shared cache manager.
        DataCacheManager.sTheOne.ayncCall(MailRequest.class, "getMailByID", new Object[]{getMailID()}, new TaskListener() {

            @Override
            public Object onProcessTaskMessage(TaskMessage message) {
                if (message.getMessageType() == 2)
                    //TODO update UI
                    ;
                return null;
            }
        }, -1L, false, true);
    }

    @SuppressLint("InflateParams")
    @Override
    public void onSetuptActionBar(ActionBar actionBar) {
        getActivity().setTitle(R.string.personal_mail_detail_page_title);
        super.onSetuptActionBar(actionBar);
    }

    /**
     * Set the title of this page with a clickable span string
     * if the original string contains a hyper link
     *
     * @param str original title in string format
     */
    private void setTitle(String str) {
        // getTitle returns "" rather than null, so contains cannot fail here, and an empty title
        // is set as plain text.
        if (!str.contains(HYPER_LINK_MARK_STRING)) {
            mailTitle.setText(str);
        } else {
            // For example, "Reply in $(node_data)" with node "Algebra" becomes "Reply in
            // 《Algebra》", and the span covers indexOf("《Algebra》") to that index plus 9. Only the
            // first occurrence gets the span.
            String hiperLinkStr = String.format(HYPER_LINK_FORMAT, getNodeName());
            String originaStr = str.replace(HYPER_LINK_MARK_STRING, hiperLinkStr);
            SpannableString spanString = new SpannableString(originaStr);
            spanString.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View textView) {
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    // Keeps the default link drawing but removes the underline and uses the
                    // injected blue color.
                    super.updateDrawState(ds);
                    ds.setUnderlineText(false);
                    ds.setColor(hyperLinkColor);
                }
            }, originaStr.indexOf(hiperLinkStr), originaStr
                    .indexOf(hiperLinkStr) + hiperLinkStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            mailTitle.setText(spanString);
            // Without LinkMovementMethod, a ClickableSpan in a TextView does not receive touch
            // events.
            mailTitle.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    private int getMailID() {
        return getMailJsonObjectOrEmpty().optInt("id", -1);
    }

    private String getTitle() {
        return getMailJsonObjectOrEmpty().optString("title", "");
    }

    private String getMessage() {
        return getMailJsonObjectOrEmpty().optString("message", "");
    }

    private boolean isRead() {
        return getMailJsonObjectOrEmpty().optInt("is_read", 0) != 0;
    }

    /**
     * Yields node_data when present and otherwise a fresh empty object, so a mail without a node
     * renders the placeholder as "《》".
     */
    private JSONObject getNodeJsonObjectOrEmpty() {
        return getMailJsonObjectOrEmpty().optJSONObject("node_data") == null
                ? new JSONObject() : getMailJsonObjectOrEmpty().optJSONObject("node_data");
    }

    private int getNodeType() {
        return getNodeJsonObjectOrEmpty().optInt("type", -1);
    }

    private String getNodeName() {
        return getNodeJsonObjectOrEmpty().optString("name", "");
    }

    private int getNodeID() {
        return getNodeJsonObjectOrEmpty().optInt("course_id", -1);
    }

    private JSONObject getMailJsonObjectOrEmpty() {
        // A new empty object is returned on each call while no mail is set, so every getter
        // returns its default.
        return mailDetailJsonObject == null ? new JSONObject() : mailDetailJsonObject;
    }

    public void setMailDetailJsonObject(JSONObject mailDetailJsonObject) {
        this.mailDetailJsonObject = mailDetailJsonObject;
        // Refreshes immediately if the views already exist; otherwise @AfterViews fills them
        // later.
        updateContent();
    }

    public void setMailContent(String str) {
        // Before view injection this is null and the text is dropped, but updateContent sets it
        // again later.
        if (mailContent != null) {
            mailContent.setText(str);
        }
    }
}
