/*
 * Wraps one mail's JSON and reads its fields with defaults instead of failing. A null JSON is
 * replaced on each access by a fresh empty object, so getters return defaults and setRead has no
 * lasting effect. getHyperlinkTitle turns the title into clickable, styled text around the linked
 * node's name.
 */
package com.evlanix.valtevo.model.beans;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;

import com.evlanix.net.Utility;

import java.util.Calendar;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class MailInfo {
	private final static String HYPER_LINK_MARK_STRING = "$(node_data)";
	private final static String HYPER_LINK_FORMAT = "《%s》";

	JSONObject mailJsonObject;
	
	public MailInfo(JSONObject mailJsonObject) {
		this.mailJsonObject = mailJsonObject;
	}
	
	public void setRead() {
		try {
			getJson().put("is_read", 1);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	public int getMailId() {return getJson().optInt("id",-1);}
	public int getSenderId() {return getJson().optInt("sender_id",-1);}
	public Calendar getMailTimeStamp() {
		String date = getJson().optString("send_time","");
		// An empty or missing send_time yields the current time.
		return TextUtils.isEmpty(date) ? Calendar.getInstance(Locale.CHINA) : Utility.parseTimeFromServerFormat(date);
	}
	public CharSequence getHyperlinkTitle(final View.OnClickListener onClickListener) {
		CharSequence ret = null; 
		String normalTitleString = getNormalTitle();
		// A title without the placeholder is returned as plain text.
		if(!normalTitleString.contains(HYPER_LINK_MARK_STRING)) ret = normalTitleString; 
		else {
			// Every placeholder is replaced by the node name in 《》, so "Joined $(node_data)" with
			// node "Art" becomes "Joined 《Art》".
			String orgNoteString = String.format(HYPER_LINK_FORMAT,getNodeName());
			String replacedString = normalTitleString.replace(HYPER_LINK_MARK_STRING, orgNoteString);
			SpannableString spanString = new SpannableString(replacedString);
			ret = spanString;
			ClickableSpan span = new ClickableSpan() {
				@Override
				public void onClick(View widget) {
					// The listener receives null rather than the clicked view.
					if(onClickListener != null) onClickListener.onClick(null);
				}
				
				@Override
				public void updateDrawState(TextPaint ds) {
					super.updateDrawState(ds);
					ds.setUnderlineText(false);//去掉下划线
					ds.setColor(0xFF2592E3);//更改文字颜色
				}
			};
			// The span covers only the first occurrence of the bracketed name.
			spanString.setSpan(span, replacedString.indexOf(orgNoteString) , 
					replacedString.indexOf(orgNoteString) + orgNoteString.length(), 
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		
		
		return ret;
		
	}
	public String getMessage() {return getJson().optString("message","");}
	public boolean isRead() {
		return getJson().optInt("is_read",0) == 1;
	}
	public int getFlag() {return getJson().optInt("flag",-1);}
	public String getNodeName() { return getNoteJsonObject() == null ? "" : getNoteJsonObject().optString("name","");}  
	public JSONObject getNoteJsonObject() { return getJson().optJSONObject("node_data"); }
	
	public String getNormalTitle() { return getJson().optString("title",""); }
	/**
	 * Each call with a null mail builds a new object, so writes made through it are not kept.
	 */
	private JSONObject getJson() { return  mailJsonObject == null ? new  JSONObject() : mailJsonObject; }
}
