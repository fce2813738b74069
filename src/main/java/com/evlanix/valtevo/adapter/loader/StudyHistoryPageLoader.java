/*
 * Pages through a buyer's past lessons under a parent lesson, ten per request, via
 * CourseRequest.getBuyerHistoryLessons. Each page is a JSONObject: its lessons array holds the
 * rows, and its seller_infos and courses arrays are matched to a row by id.
 */
package com.evlanix.valtevo.adapter.loader;

import com.evlanix.android.gui.task.DataCacheManager;
import com.evlanix.android.gui.task.PageLoader;
import com.evlanix.android.gui.task.RequestInfo;
import com.evlanix.valtevo.model.CourseRequest;
import com.evlanix.valtevo.model.beans.StudyHistoryInfo;
import com.evlanix.net.JSONUtility;

import org.json.JSONArray;
import org.json.JSONObject;

public class StudyHistoryPageLoader extends PageLoader {

	private static final int PAGE_SIZE = 10;
	private int lessonId;
	private int buyerId;

	public StudyHistoryPageLoader(int parentLessonId, int buyerId) {
		super(PAGE_SIZE);
		this.lessonId = parentLessonId;
		this.buyerId = buyerId;
	}

	@Override
	public RequestInfo createRequestInfo(int offset, int count) {
		RequestInfo ri = new RequestInfo();
		ri.mLoader = CourseRequest.class;
		ri.mLoadFunName = "getBuyerHistoryLessons";
		ri.mParams =
				new Object[] { lessonId, buyerId, offset, (byte) count };
		return ri;
	}

	/**
	 * Returns null when the page holding index is not loaded. Otherwise it wraps the row at its
	 * in-page position, then looks up teacher and course by the seller and course ids read from
	 * that row, so setLessonInfo must run first.
	 */
	public StudyHistoryInfo getLoadedItem(int index) {
		Object ret = getIndexHitLoadedPage(index);
		StudyHistoryInfo info = null;
		if (ret == null) {
			return null;
		}
		int indexInPage = getIndexInPage(index);
		JSONObject result = (JSONObject) ret;
		JSONArray lessons = result.optJSONArray("lessons");
		JSONArray sellerinfos = result.optJSONArray("seller_infos");
		JSONArray courses = result.optJSONArray("courses");
		info = new StudyHistoryInfo();
		info.setLessonInfo(lessons.optJSONObject(indexInPage));
		info.setTeacherInfo(JSONUtility.findJSONObjectByValue(sellerinfos,
				"id", info.getSellerId()));
		info.setCourseInfo(JSONUtility.findJSONObjectByValue(courses,
				"id", info.getCourseId()));
		return info;
	}

	/**
	 * Same cached-page walk as the other loaders, but it also stops when a page has no lessons
	 * array; e.g. pages of 10 and 10 followed by a page without lessons give 20.
	 */
	@Override
	public int getLoadedCount() {
		int ret;
		if (mCount == -1) {
			// count cached pages until a page comes back short or is missing
			ret = 0;
			int step = getPageSize();
			while (true) {
				RequestInfo requestInfo = createRequestInfo(ret, step);
				DataCacheManager.Result r = DataCacheManager.sTheOne
						.getCallResult(requestInfo.mLoader,
								requestInfo.mLoadFunName, requestInfo.mParams);
				if (null == r) {
					break;
				}
				JSONObject result = ((JSONObject) r.getData());
				JSONArray lessons = result.optJSONArray("lessons");
				if (lessons == null) {
					break;
				}
				ret += lessons.length();
				if (lessons.length() != step) {
					break;
				}
			}
			mCount = ret;
		} else {
			ret = mCount;
		}
		return ret;
	}
}
