/*
 * Wraps a course's JSON object and reads price, description, name and numeric fields on demand,
 * falling back to defaults for missing keys. One static RetrieveInfoTask, shared by all callers,
 * loads a course by id through CourseRequest's "getCourseInfoById"; its parseResult wraps the
 * returned JSON object.
 */
package com.evlanix.valtevo.model.beans;

import com.evlanix.android.gui.task.RequestInfo;
import com.evlanix.valtevo.model.CourseRequest;
import com.evlanix.valtevo.task.RetrieveInfoTask;
import com.evlanix.valtevo.view.Utility;

import org.json.JSONObject;

public class CourseInfo {
	protected static final JSONObject EMPTY_JSON_OBJECT = new JSONObject();
	protected static RetrieveInfoTask<CourseInfo> task = new RetrieveInfoTask<CourseInfo>() {

		@Override
		protected CourseInfo parseResult(Object resultMessage) {
			// Starts from a CourseInfo over the empty object, so a result that is not a JSONObject
			// still yields a usable instance whose getters return defaults.
			CourseInfo courseInfo = new CourseInfo(EMPTY_JSON_OBJECT);
			try{
				JSONObject courseInfoJsonObject = (JSONObject) resultMessage;
				courseInfo = new CourseInfo(courseInfoJsonObject);
			}catch(Exception e){}
			return courseInfo;

		}

		@Override
		protected RequestInfo makeRequestInfo(Object[] params) {
			RequestInfo info = new RequestInfo();
			info.mLoader = CourseRequest.class;
			info.mLoadFunName = "getCourseInfoById";
			info.mParams = params;
			return info;
		}
		
	};
	protected JSONObject courseInfObject;
	public CourseInfo(JSONObject courseInfObject) {
		this.courseInfObject = courseInfObject;
	}
	
	public JSONObject getCourseInfoJsonObject(){
		// Every getter reads through this method, so a null wrapped object behaves like an empty
		// one.
		return courseInfObject == null ? EMPTY_JSON_OBJECT : courseInfObject;
	}

	public String getPrice(){
		// A missing "price" starts as "" before replaceNullString is applied; description and name
		// follow the same path.
		return Utility.replaceNullString(getCourseInfoJsonObject().optString("price", ""));
	}
	public String getDescription(){
		return Utility.replaceNullString(getCourseInfoJsonObject().optString("description", ""));
	}
	public String getName() {
		return Utility.replaceNullString(getCourseInfoJsonObject().optString("name", ""));
	}
	public int getId(){
		return getCourseInfoJsonObject().optInt("id", 0);
	}
	public int getPeriod(){
		return getCourseInfoJsonObject().optInt("period", 0);
	}
	public int getSellerId(){
		// Unlike the other numeric getters, which default to 0, a missing seller id gives -1.
		return getCourseInfoJsonObject().optInt("seller_id", -1);
	}
	public int getBuyerCount(){
		return getCourseInfoJsonObject().optInt("buyer_count", 0);
	}
	public int getTeacherRate(){
		return getCourseInfoJsonObject().optInt("teaching_rate", 0);
	}
	public int getTeacherExp(){
		return getCourseInfoJsonObject().optInt("teaching_exp", 0);
	}
	public int getCurSaleInfoId(){
		return getCourseInfoJsonObject().optInt("cur_sale_info_id", 0);
	}
	public static void getCourseInfoById(int id, RetrieveInfoTask.OnRetrieveFinishedListener<CourseInfo> callback){
		getCourseInfoById(id, callback, false);
	}
	public static void getCourseInfoById(int id, RetrieveInfoTask.OnRetrieveFinishedListener<CourseInfo> callback, boolean showProgressBar){
		// The id is wrapped as the task's params and ends up as the argument list for the
		// "getCourseInfoById" request.
		task.getInfoAsync(RetrieveInfoTask.simpleParamsWrapper(id), callback, showProgressBar);
	}
	public static void clearCourseInfoById(int id){
		// Wraps the id with simpleParamWrapper, while the fetch uses simpleParamsWrapper.
		task.clear(RetrieveInfoTask.simpleParamWrapper(id));
	}
}
