/*
 * Wraps three raw JSON objects for one studied lesson, its teacher and its course, and reads
 * display values from them on demand. Each getter first checks that its source object is set. When
 * it is not, the getter falls back to "" for text or -1 for ids, so callers can use the object
 * before all three setters have run.
 */
package com.evlanix.valtevo.model.beans;

import com.evlanix.valtevo.utils.CommonUrlUtils;
import com.evlanix.net.JSONResultObject;

import org.json.JSONObject;

public class StudyHistoryInfo {
    JSONObject lessonInfo;
    JSONObject teacherInfo;
    JSONObject courseInfo;

    /**
     * The name comes only from courseInfo's "name" key; the lesson and teacher objects are not
     * consulted.
     */
    public String getCourseName() {
        if (getCourseInfo() == null) {
            return "";
        } else {
            return JSONResultObject.getStringRecursive(courseInfo, "name", "");
        }
    }

    public String getStartTimeString() {
        if (getLessonInfo() == null) {
            return "";
        } else {
            return JSONResultObject.getStringRecursive(lessonInfo, "lesson_start_time", "");
        }
    }

    public String getEndTimeString() {
        if (getLessonInfo() == null) {
            return "";
        } else {
            return JSONResultObject.getStringRecursive(lessonInfo, "lesson_end_time", "");
        }
    }

    /**
     * Reads the teacher's "nickname" key, defaulting to "" when it is missing.
     */
    public String getTeacherName() {
        if (getTeacherInfo() == null) {
            return "";
        } else {
            return JSONResultObject.getStringRecursive(teacherInfo, "nickname", "");
        }
    }

    /**
     * The photo check reads teacherInfo, but the id comes from lessonInfo's "seller_id". With no
     * lesson info, the URL is built from -1.
     */
    public String getPhotoUrl() {
        if (!hasPhoto()) {
            return "";
        } else {
            return CommonUrlUtils.getUserPhotoImageUrlById(getSellerId());
        }
    }

    /**
     * True only when teacher info is set and its "has_figure" value is 1.
     */
    public boolean hasPhoto() {
        return getTeacherInfo() != null && teacherInfo.optInt("has_figure", 0) == 1;
    }

    public int getLessonSiteId() {
        if (getLessonInfo() != null) {
            return JSONResultObject.getIntRecursive(lessonInfo, "site_id", -1);
        } else {
            return -1;
        }
    }

    public int getCourseId() {
        if (getLessonInfo() != null) {
            return JSONResultObject.getIntRecursive(lessonInfo, "course_id", -1);
        } else {
            return -1;
        }
    }

    public int getSellerId() {
        if (getLessonInfo() != null) {
            return JSONResultObject.getIntRecursive(lessonInfo, "seller_id", -1);
        } else {
            return -1;
        }
    }

    public int getCourseLessonId() {
        if (getLessonInfo() != null) {
            return JSONResultObject.getIntRecursive(lessonInfo, "course_lesson_id", -1);
        } else {
            return -1;
        }
    }

    /**
     * Reads the "has_archive" key, returning -1 when lesson info or the key is absent.
     */
    public int getArchiveId() {
        if (getLessonInfo() != null) {
            return JSONResultObject.getIntRecursive(lessonInfo, "has_archive", -1);
        } else {
            return -1;
        }
    }

    public JSONObject getLessonInfo() {
        return lessonInfo;
    }

    public void setLessonInfo(JSONObject lessonInfo) {
        this.lessonInfo = lessonInfo;
    }

    public JSONObject getTeacherInfo() {
        return teacherInfo;
    }

    public void setTeacherInfo(JSONObject teacherInfo) {
        this.teacherInfo = teacherInfo;
    }

    public JSONObject getCourseInfo() {
        return courseInfo;
    }

    public void setCourseInfo(JSONObject courseInfo) {
        this.courseInfo = courseInfo;
    }
}
