/*
 * Builds server URLs for images, videos and other resources by filling integer ids into fixed
 * relative path templates and passing the result through HttpClient.createUrl. It also adds a file
 * scheme to local paths. Every template uses %d, so callers must pass integral values in the
 * template's order.
 */
package com.evlanix.valtevo.utils;

import android.text.TextUtils;

import com.evlanix.net.HttpClient;

import java.util.Locale;

public class CommonUrlUtils {
	/**
	 * Each %d is filled with an id; for example, USER_PHOTO_URL_FORMAT with 42 gives
	 * /userinfo/get_figure?user_id=42 before createUrl.
	 */
	public static final String USER_PHOTO_URL_FORMAT = "/userinfo/get_figure?user_id=%d";
	public static final String USER_PROMOTION_URL_FORMAT = "/userinfo/get_promotion_figure?user_id=%d&course_id=%d";
	public static final String CATEGORY_ITEM_ICON_URL_FORMAT = "/img/course_category/%d.png";
	public static final String TRAINNING_VIDEO_THUMB_URL_FORMAT = "/course/getter/get_training_thumb?course_template_id=%d&video_id=%d";
	public static final String TEACHER_GALLERY_URL_FORMAT = "/userinfo/get_photo?user_id=%d&photo_index=%d&m=1";
	public static final String TEACHER_VIDEO_URL_FORMAT = "/userinfo/get_video?user_id=%d&video_index=%d&video_codec=0&force_http=1";
	public static final String COURSE_TEMPLATE_PHOTO_URL_FORMAT = "/course/getter/show_template_photo?course_template_id=%d";
	public static final String COURSE_TEMPLATE_ICON_URL_FORMAT = "/mc_pub/course_template_ico/%d.png";
	public static final String DISTRICT_PHOTO_UTL_FORMAT = "/district/site/get_photo_by_id?id=%d";
	public static final String FILE_SCHEME = "file://";
	
	/**
	 * Generic form of the helpers below for any template; too few arguments make String.format
	 * throw, and a non-integral argument for %d throws IllegalFormatConversionException.
	 */
	public static String getCommonUrlString(String urlFormat, Object ...objs){
		// Locale.ENGLISH makes the ids come out as ASCII digits whatever the device locale.
		String courseTemplateIconUrlString = String.format(Locale.ENGLISH, urlFormat, objs);
		courseTemplateIconUrlString = HttpClient.createUrl(courseTemplateIconUrlString);
		return courseTemplateIconUrlString;
		
	}
	
	public static String getUserPhotoImageUrlById(int userId){
		String photo_url = String.format(Locale.ENGLISH,
				USER_PHOTO_URL_FORMAT, userId);
		photo_url = HttpClient.createUrl(photo_url);
		return photo_url;
	}
	
	
	public static String getUserPromotionFigureUrl(int userId, int courseID) {
		String photo_url = String.format(Locale.ENGLISH,
				USER_PROMOTION_URL_FORMAT, userId, courseID);
		photo_url = HttpClient.createUrl(photo_url);
		return photo_url;
}


	public static String getCategoryIconUrlById(int categoryId){
		String icon_url =  String.format(Locale.ENGLISH,
						CATEGORY_ITEM_ICON_URL_FORMAT, categoryId);
		icon_url = HttpClient.createUrl(icon_url);
		return icon_url;
	}
	
	public static String getDistrictIconUrlById(int siteId){
		String icon_url =  String.format(Locale.ENGLISH,
				DISTRICT_PHOTO_UTL_FORMAT, siteId);
		icon_url = HttpClient.createUrl(icon_url);
		return icon_url;
	}
	
	public static String getTrainningVideoUrl(int course_template_id , int videoId){
		String url =  String.format(Locale.ENGLISH,
				TRAINNING_VIDEO_THUMB_URL_FORMAT, course_template_id, videoId);
		url = HttpClient.createUrl(url);
		return url;
	}
	
	public static String getTeacherGalleryUrl(int teacherId, int photoIndex){
		return HttpClient.createUrl(String.format(Locale.ENGLISH,TEACHER_GALLERY_URL_FORMAT, teacherId, photoIndex));
	}
	
	public static String getTeacherVideoUrl(int teacherId, int videoIndex){
		return HttpClient.createUrl(String.format(Locale.ENGLISH,TEACHER_VIDEO_URL_FORMAT, teacherId, videoIndex));
	}
	
	public static String getFilePathWithScheme(String filePath){
		if(TextUtils.isEmpty(filePath)){
			filePath = "";
		} else if(!filePath.startsWith(FILE_SCHEME)){
			filePath = FILE_SCHEME +  filePath;
		}
		return filePath;
	}
}
