/*
 * Wraps the course-selling endpoints as blocking static calls on the shared HttpClient. They cover
 * browsing categories and course templates, applying to teach a template, listing one's
 * applications and courses, and managing sites, listing state, interviews and sales limits. Each
 * endpoint has a URI_ path constant and a FUN_ constant spelling the method name. Every call turns
 * a null response into ConnectException(path) and code 0x901 into SessionExpiredException. Read
 * calls also throw on any other non-zero code and return only "result". Write calls return the
 * code or the whole response, leaving the meaning of a non-zero code to the caller.
 */
package com.evlanix.valtevo.model;

import com.evlanix.app.SessionExpiredException;
import com.evlanix.net.HttpClient;

import java.net.ConnectException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyLessonRequest {

    //卖课申请需要填写的课程
    public static final String URI_getLessonsListForCreateAsSeller =  "/course/teacher/top2_level_categories";
    public static final String FUN_getLessonsListForCreateAsSeller =  "getLessonsListForCreateAsSeller";
    /**
     * No parameters are sent. The "result" object is returned unwrapped, or null when "result" is
     * absent or is not an object, because optJSONObject does not throw.
     */
    public static JSONObject getLessonsListForCreateAsSeller() throws Exception{

        JSONObject jsonResult = HttpClient.instance().getJSONObject(URI_getLessonsListForCreateAsSeller, null, null);
        if (jsonResult == null) {
            throw new ConnectException(URI_getLessonsListForCreateAsSeller);
        }
        // optInt yields 0 when "code" is missing, so a response without a code is treated as
        // success. The same holds for every call in this class.
        int code = jsonResult.optInt("code");
        if (code == 0x901) {//未登录转登录
            throw new SessionExpiredException();
        }else if(code != 0){
            throw new ConnectException(URI_getLessonsListForCreateAsSeller);
        }
        return jsonResult.optJSONObject("result");
    }

    //卖课申请相关课程
    public static final String URI_getLessonsTemplatesByCategoryID =  "/course/getter/load_course_templates";
    public static final String FUN_getLessonsTemplatesByCategoryID =  "getLessonsTemplatesByCategoryID";
    /**
     * The category id goes out under the key "category_id". The templates come back as a
     * JSONArray, or as null when "result" is missing or is not an array.
     */
    public static JSONArray getLessonsTemplatesByCategoryID(int category_id) throws Exception{

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("category_id", category_id);  // 分类id
        JSONObject jsonResult = HttpClient.instance().getJSONObject(URI_getLessonsTemplatesByCategoryID, params, null);
        if (jsonResult == null) {
            throw new ConnectException(URI_getLessonsTemplatesByCategoryID);
        }
        int code = jsonResult.optInt("code");
        if (code == 0x901) {//未登录转登录
            throw new SessionExpiredException();
        }else if(code != 0){
            throw new ConnectException(URI_getLessonsTemplatesByCategoryID);
        }
        return jsonResult.optJSONArray("result");
    }

    //获取某课程的详情
    public static final String URI_getLessonsTemplateDetailsByID =  "/course/getter/course_template_by_id";
    public static final String FUN_getLessonsTemplateDetailsByID =  "getLessonsTemplateDetailsByID";
    /**
     * The template id is sent under the plain key "id", not "template_id". Only the "result"
     * object is returned, so the caller never sees the code on success.
     */
    public static JSONObject getLessonsTemplateDetailsByID(int template_id) throws Exception{
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("id", template_id);  // 课程id
        JSONObject jsonResult = HttpClient.instance().getJSONObject(URI_getLessonsTemplateDetailsByID, params, null);
        if (jsonResult == null) {
            throw new ConnectException(URI_getLessonsTemplateDetailsByID);
        }
        int code = jsonResult.optInt("code");
        if (code == 0x901) {//未登录转登录
            throw new SessionExpiredException();
        }else if(code != 0){
            throw new ConnectException(URI_getLessonsTemplateDetailsByID);
        }
        return jsonResult.optJSONObject("result");
    }
    //卖课申请提交
    public static final String URI_requestTeaching =  "/course/teacher/request_teaching";
    public static final String FUN_requestTeaching =  "requestTeaching";

    /**
     * This is the only request in this class sent with postJSONObject instead of getJSONObject.
     * isBase64 becomes 1 or 0; for example, true sends request_res_base64_encode=1. data is placed
     * in the map as given, so any encoding must already be applied. The full response is returned,
     * and any code other than 0x901 is left to the caller.
     */
    public static JSONObject requestTeaching(int id,int resType,String data,String dataType,boolean isBase64) throws Exception{

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("course_template_id", id);  // 课程模板id
        params.put("res_type", resType);  // 提交资质类型
        params.put("request_res_data", data);  // 文件内容
        params.put("request_res_ext", dataType);  // 文件类型
        params.put("request_res_base64_encode", isBase64 ? 1 : 0);  // 文件是否经过BASE64编码
        JSONObject jsonResult = HttpClient.instance().postJSONObject(URI_requestTeaching, params, null);
        if (jsonResult == null) {
            throw new ConnectException(URI_requestTeaching);
        }
        if (jsonResult.optInt("code") == 0x901) {//未登录转登录
            throw new SessionExpiredException();
        }
        return jsonResult;
    }
    //获取自己提交的申请
    public static final String URI_getRequestedCourseTemplates =  "/course/teacher/get_requested_course_templates";
    public static final String FUN_getRequestedCourseTemplates =  "getRequestedCourseTemplates";
    /**
     * This list fetcher takes no parameters and uses the same read rules: null, 0x901 and any
     * non-zero code all throw, and only "result" is returned.
     */
    public static JSONArray getRequestedCourseTemplates() throws Exception{

        JSONObject jsonResult = HttpClient.instance().getJSONObject(URI_getRequestedCourseTemplates, null, null);
        if (jsonResult == null) {
            throw new ConnectException(URI_getRequestedCourseTemplates);
        }
        int code = jsonResult.optInt("code");
        if (code == 0x901) {//未登录转登录
            throw new SessionExpiredException();
        }else if(code != 0){
            throw new ConnectException(URI_getRequestedCourseTemplates);
        }
        return jsonResult.optJSONArray("result");
    }
    //自己的课程
    public static final String URI_getAppliedCourseList =  "/course/teacher/get_courses_for_current";
    public static final String FUN_getAppliedCourseList =  "getAppliedCourseList";
    /**
     * Same read rules as getRequestedCourseTemplates, applied to the current user's own courses.
     */
    public static JSONArray getAppliedCourseList() throws Exception{
        JSONObject jsonResult = HttpClient.instance().getJSONObject(URI_getAppliedCourseList, null, null);
        if (jsonResult == null) {
            throw new ConnectException(URI_getAppliedCourseList);
        }
        int code = jsonResult.optInt("code");
        if (code == 0x901) {//未登录转登录
            throw new SessionExpiredException();
        }else if(code != 0){
            throw new ConnectException(URI_getAppliedCourseList);
        }
        return jsonResult.optJSONArray("result");
    }
    //获取建议课程
    public static final String URI_loadSuggestionLessons =  "/course/getter/load_adviceable_courses";
    public static final String FUN_loadSuggestionLessons =  "loadSuggestionLessons";
    /**
     * Same read rules, with no parameters sent. The returned array may be null if "result" is
     * absent.
     */
    public static JSONArray loadSuggestionLessons() throws Exception{

        JSONObject jsonResult = HttpClient.instance().getJSONObject(URI_loadSuggestionLessons, null, null);
        if (jsonResult == null) {
            throw new ConnectException(URI_loadSuggestionLessons);
        }
        int code = jsonResult.optInt("code");
        if (code == 0x901) {//未登录转登录
            throw new SessionExpiredException();
        }else if(code != 0){
            throw new ConnectException(URI_loadSuggestionLessons);
        }
        return jsonResult.optJSONArray("result");
    }
    //卖课申请建议提交
    public static final String URI_submitSuggestion =  "/course/lesson/submit_course_advice";
    public static final String FUN_submitSuggestion =  "submitSuggestion";
    /**
     * Returns the raw code instead of throwing on a non-zero value, so 0 means accepted and
     * anything else must be handled by the caller. 0x901 is never returned, because it throws
     * first.
     */
    public static int submitSuggestion(int course_id,String content) throws Exception{

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("course_id", course_id);
        params.put("content", content);
        JSONObject jsonResult = HttpClient.instance().getJSONObject(URI_submitSuggestion, params, null);
        if (jsonResult == null) {
            throw new ConnectException(URI_submitSuggestion);
        }
        int code = jsonResult.optInt("code");
        if (code == 0x901) {//未登录转登录
            throw new SessionExpiredException();
        }
        return code;
    }
    //获取自营门店
    public static final String URI_getSelfOperatedSites =  "/course/getter/self_operated_sites";
    public static final String FUN_getSelfOperatedSites =  "getSelfOperatedSites";
    /**
     * The course id is sent under "course_id", although the parameter is named id. The sites are
     * returned as the "result" array.
     */
    public static JSONArray getSelfOperatedSites(int id) throws Exception{

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("course_id", id);
        JSONObject jsonResult = HttpClient.instance().getJSONObject(URI_getSelfOperatedSites, params, null);
        if (jsonResult == null) {
            throw new ConnectException(URI_getSelfOperatedSites);
        }
        int code = jsonResult.optInt("code");
        if (code == 0x901) {//未登录转登录
            throw new SessionExpiredException();
        }else if(code != 0){
            throw new ConnectException(URI_getSelfOperatedSites);
        }
        return jsonResult.optJSONArray("result");
    }
    //保存自营门店
    public static final String URI_saveCourse =  "/course/teacher/save_course";
    public static final String FUN_saveCourse =  "saveCourse";
    /**
     * The whole siteIds list is stored as a single map value under "site_ids", and HttpClient
     * decides how it is encoded in the request. The raw code is returned.
     */
    public static int saveCourse(int id, java.util.List<Integer> siteIds)throws Exception{

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("id", id);
        params.put("site_ids", siteIds);
        JSONObject jsonResult = HttpClient.instance().getJSONObject(URI_saveCourse, params, null);
        if (jsonResult == null) {
            throw new ConnectException(URI_saveCourse);
        }
        int code = jsonResult.optInt("code");
        if (code == 0x901) {//未登录转登录
            throw new SessionExpiredException();
        }
        return code;
    }

    //课程下架
    public static final String URI_closeCourse =  "/course/teacher/disablecourse";
    public static final String FUN_closeCourse =  "closeCourse";
    /**
     * Shares its shape with openCourse below: only the path differs, and the raw code is returned
     * for the caller to judge.
     */
    public static int closeCourse(int course_id)throws Exception{

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("course_id", course_id);
        JSONObject jsonResult = HttpClient.instance().getJSONObject(URI_closeCourse, params, null);
        if (jsonResult == null) {
            throw new ConnectException(URI_closeCourse);
        }
        int code = jsonResult.optInt("code");
        if (code == 0x901) {//未登录转登录
            throw new SessionExpiredException();
        }
        return code;
    }

    //课程上架
    public static final String URI_openCourse =  "/course/teacher/enablecourse";
    public static final String FUN_openCourse =  "openCourse";
    /**
     * Mirror of closeCourse. The course id goes under "course_id", and a non-zero code other than
     * 0x901 is returned rather than thrown.
     */
    public static int openCourse(int course_id)throws Exception{

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("course_id", course_id);
        JSONObject jsonResult = HttpClient.instance().getJSONObject(URI_openCourse, params, null);
        if (jsonResult == null) {
            throw new ConnectException(URI_openCourse);
        }
        int code = jsonResult.optInt("code");
        if (code == 0x901) {//未登录转登录
            throw new SessionExpiredException();
        }
        return code;
    }

    //约定采访
    public static final String URI_applyInterview4Course =  "/course/teacher/apply_interview";
    public static final String FUN_applyInterview4Course =  "applyInterview4Course";
    /**
     * A list of template ids is sent under the single key "course_template_id". As with the other
     * write calls, the raw code is returned.
     */
    public static int applyInterview4Course(java.util.List<Integer> c_id)throws Exception{
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("course_template_id", c_id);
        JSONObject jsonResult = HttpClient.instance().getJSONObject(URI_applyInterview4Course, params, null);
        if (jsonResult == null) {
            throw new ConnectException(URI_applyInterview4Course);
        }
        int code = jsonResult.optInt("code");
        if (code == 0x901) {//未登录转登录
            throw new SessionExpiredException();
        }
        return code;
    }

    //更新课程最在售出数量
    public static final String URI_saveMaxSellCountById =  "/course/teacher/save_max_sell_count";
    public static final String FUN_saveMaxSellCountById = "saveMaxSellCountById";
    /**
     * Sends both the course id and the new limit. The raw code is returned, where 0 is the only
     * value the read calls in this class treat as success.
     */
    public static int saveMaxSellCountById(int course_id,int max_sell_count)throws Exception {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("course_id", course_id);
        params.put("max_sell_count", max_sell_count);
        JSONObject jsonResult = HttpClient.instance().getJSONObject(URI_saveMaxSellCountById, params, null);
        if (jsonResult == null) {
            throw new ConnectException(URI_saveMaxSellCountById);
        }
        int code = jsonResult.optInt("code");
        if (code == 0x901) {//未登录转登录
            throw new SessionExpiredException();
        }
        return code;
    }
}
