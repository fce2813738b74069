/*
 * Parcelable video record: writeToParcel writes name, url, desc and thumbnailUrl, and the Parcel
 * constructor reads them back in that same order. CREATOR rebuilds instances through that
 * constructor.
 */
package com.evlanix.valtevo.model.beans;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A playable video: its name, play URL, description and, when known, a thumbnail URL. Subclasses
 * append their own fields after these in writeToParcel and read them back in the same order.
 */
public class VideoInfo implements Parcelable {

	protected String name;
	protected String url;
	protected String desc;
	/**
	 * No constructor or setter here assigns it, so it stays null for a plain VideoInfo.
	 */
	protected String thumbnailUrl;

	public VideoInfo(String name, String url, String desc) {
		this.name = name;
		this.url = url;
		this.desc = desc;
	}

	/** Reads the fields in the order writeToParcel wrote them. */
	protected VideoInfo(Parcel in) {
		name = in.readString();
		url = in.readString();
		desc = in.readString();
		thumbnailUrl = in.readString();
	}

	public String getName() {
		return name;
	}

	public String getUrl() {
		return url;
	}

	public String getDesc() {
		return desc;
	}

	/** Null unless a subclass sets it. */
	public String getThumbnailUrl() {
		return thumbnailUrl;
	}

	@Override
	public int describeContents() {
		// 0 means the contents hold no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(name);
		out.writeString(url);
		out.writeString(desc);
		// Parcel string writes accept null, so any unset field comes back as null.
		out.writeString(thumbnailUrl);
	}

	public static final Parcelable.Creator<VideoInfo> CREATOR = new Parcelable.Creator<VideoInfo>() {
		@Override
		public VideoInfo createFromParcel(Parcel source) {
			// Always builds a plain VideoInfo, reading only the four strings.
			return new VideoInfo(source);
		}

		@Override
		public VideoInfo[] newArray(int size) {
			return new VideoInfo[size];
		}
	};
}
