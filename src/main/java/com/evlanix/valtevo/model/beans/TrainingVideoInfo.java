/*
 * Builds a playable training-course video entry from a JSON object. The factory reads id, name and
 * description. The private constructor composes the play URL from the course id, the video id and
 * the current session cookie, and also sets a thumbnail URL. Instances pass between Android
 * components as Parcelables: writeToParcel and the Parcel constructor must read and write the same
 * fields in the same order, after the parent's fields.
 */
package com.evlanix.valtevo.model.beans;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.evlanix.valtevo.utils.CommonUrlUtils;
import com.evlanix.valtevo.view.Utility;

import java.util.Locale;

import org.json.JSONObject;

public class TrainingVideoInfo extends VideoInfo {
	public final static String TAG = "TrainingVideoInfo";
	/**
	 * Filled with trainingId, videoId and the URL-encoded cookie in that order; Locale.US keeps
	 * the %d digits ASCII whatever the device locale.
	 */
	public final static String TRAINING_VIDEO_URL_FORMAT = "/course/getter/play_training_video?course_template_id=%d&video_id=%d&URL_COOKIE=%s"; 
	
	private int videoId;
	
	private String videoAuthor;

	private TrainingVideoInfo(String videoName, int trainingId, int videoId, String description){
		// The cookie is read once here, so the stored URL keeps whichever session cookie was
		// current at construction.
		super(videoName, 
				com.evlanix.net.HttpClient.createUrl(String.format(Locale.US, TRAINING_VIDEO_URL_FORMAT, trainingId, videoId, Uri.encode(getCookieString()))),
				description
		);

		this.videoId = videoId;
		this.thumbnailUrl = CommonUrlUtils.getTrainningVideoUrl(trainingId, videoId);
	}
	
	public static TrainingVideoInfo parseFromJSONObject(int trainingId, JSONObject videoInfoJsonObject) {
		// A missing id yields optInt's default of 0, so the URL and thumbnail then use video id 0.
		int videoId = videoInfoJsonObject.optInt("id");
		String videoName = Utility.replaceNullString(videoInfoJsonObject.optString("name"));
		String videoDescription = Utility.replaceNullString(videoInfoJsonObject.optString("description"));
		return new TrainingVideoInfo(videoName, trainingId, videoId, videoDescription);
	}
	
	public int getVideoId() {
		return videoId;
	}

	public void setVideoId(int videoId) {
		this.videoId = videoId;
	}
	
	@Override
	public String getThumbnailUrl() {
		return thumbnailUrl;
	}
	
	public void writeToParcel(Parcel out, int flags) {
	    super.writeToParcel(out, flags);
		// Order must match the Parcel constructor: videoId first, then videoAuthor.
		out.writeInt(videoId);
		out.writeString(videoAuthor);
	}
	
	public static final Parcelable.Creator<TrainingVideoInfo> CREATOR = new Parcelable.Creator<TrainingVideoInfo>() {
		
		@Override
		public TrainingVideoInfo[] newArray(int size) {
			return new TrainingVideoInfo[size];
		}
		
		@Override
		public TrainingVideoInfo createFromParcel(Parcel source) {
			return new TrainingVideoInfo(source);
		}
	};
	
	private static String getCookieString() {
		String urlCookie = Utility.getCookieString();
		
		// Logs only whether the cookie exists, never its value.
		Log.d(TAG, urlCookie == null ? "URL cookie missing" : "URL cookie read");
		
		return urlCookie;
	}
	
	private TrainingVideoInfo(Parcel in){
		super(in);
		videoId = in.readInt();
		videoAuthor = in.readString();
	}
	
}
