/*
 * Describes a training video as a parcelable VideoInfo whose URL path is fixed at creation from
 * the course template id, the video id and the current cookie string. parseFromJSONObject reads
 * the id, name and description of a server record and passes the name as title and the description
 * as author name. In the parcel, the video id and author field follow the parent's data, and the
 * private Parcel constructor reads them back in that same order.
 */
package com.evlanix.valtevo.model;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.evlanix.valtevo.view.Utility;

import java.util.Locale;

import org.json.JSONObject;

public class TrainingVideoInfo extends VideoInfo {
	public static final String TAG = "TrainingVideoInfo";
	
	/**
	 * E.g. template 5 and video 9 give "...course_template_id=5&video_id=9&URL_COOKIE=" followed
	 * by the encoded cookie.
	 */
	public static final String TRAINING_VIDEO_URL_FORMAT = 
			"/course/getter/play_training_video?course_template_id=%d&video_id=%d&URL_COOKIE=%s";

	private int videoId;
	private String videoAuthor;
	
	private TrainingVideoInfo(
			String videoTitle, int courseTemplateId, int videoId, String authorName) {
		super(videoTitle, 
				String.format(Locale.US, TRAINING_VIDEO_URL_FORMAT,
						courseTemplateId, videoId, Uri.encode(getCookieString())), authorName);
		this.videoId = videoId;
	}
	
	public static TrainingVideoInfo parseFromJSONObject(int courseTemplateId, JSONObject videoInfoJsonObject){
		int videoId = videoInfoJsonObject.optInt("id");
		String title = Utility.replaceNullString(videoInfoJsonObject.optString("name"));
		String authorName = Utility.replaceNullString(videoInfoJsonObject.optString("description"));
		
		return new TrainingVideoInfo(title, courseTemplateId, videoId, authorName);
	}

	public int getVideoId() {
		return videoId;
	}

	public void setVideoId(int videoId) {
		this.videoId = videoId;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Write order (parent fields, then the int, then the string) must match the reads in the
		// Parcel constructor.
		super.writeToParcel(dest, flags);
		dest.writeInt(videoId);
		dest.writeString(videoAuthor);
	}
	
	private static String getCookieString() {
		String ret = Utility.getCookieString();
		
		return ret;
	}
	
	private TrainingVideoInfo(Parcel parcel){
		super(parcel);
		this.videoId = parcel.readInt();
		this.videoAuthor = parcel.readString();
	}
	
	public static final Parcelable.Creator<TrainingVideoInfo> 
		CREATOR = new Parcelable.Creator<TrainingVideoInfo>() {
		@Override
		public TrainingVideoInfo createFromParcel(Parcel source) {
			return new TrainingVideoInfo(source);
		}
		@Override
		public TrainingVideoInfo[] newArray(int size) {
			return new TrainingVideoInfo[size];
		}
		
	};
}
