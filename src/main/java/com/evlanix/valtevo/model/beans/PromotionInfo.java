/*
 * Carries promotion content ids, URL and title, fixed at construction, plus share URL, title and
 * image URL that are set afterwards through setters and stay null until then.
 */
package com.evlanix.valtevo.model.beans;

public class PromotionInfo {

	int[]  ids;
	String contentUrl;
	String contentTitle;
	String pmShareUrl;
	String pmShareTitle;
    String pmShareImageUrl;
	
	public String getPmShareUrl() {
		return pmShareUrl;
	}

	public void setPmShareUrl(String pmShareUrl) {
		this.pmShareUrl = pmShareUrl;
	}

	public String getPmShareTitle() {
		return pmShareTitle;
	}

	public void setPmShareTitle(String pmShareTitle) {
		this.pmShareTitle = pmShareTitle;
	}

	public String getPmShareImageUrl() {
		return pmShareImageUrl;
	}

	public void setPmShareImageUrl(String pmShareImageUrl) {
		this.pmShareImageUrl = pmShareImageUrl;
	}

	public int[] getIds() {
		return ids;
	}	
	/**
	 * The ids array is stored as given and getIds returns that same array, so changes by either
	 * side are shared.
	 */
	public PromotionInfo(int[] ids,String contentUrl,String contentTitle)
	{
		this.ids=ids;
		this.contentUrl=contentUrl;
		this.contentTitle=contentTitle;
	}
	public String getContentUrl() {
		return contentUrl;
	}
	public String getContentTitle() {
		return contentTitle;
	}
	
}
