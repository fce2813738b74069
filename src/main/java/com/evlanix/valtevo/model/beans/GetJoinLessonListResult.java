/*
 * Holds the courses and teacher details for lessons open to join; the constructor sets nothing, so
 * both lists stay null until their setters are called.
 */
package com.evlanix.valtevo.model.beans;

import java.util.List;

public class GetJoinLessonListResult {

	private List<CourseInfoV2> courses;
	private List<TeacherInfo> teacher_infos;
	
	public GetJoinLessonListResult()
	{
	}

	public List<CourseInfoV2> getCourses() {
		return courses;
	}

	public void setCourses(List<CourseInfoV2> courses) {
		this.courses = courses;
	}

	public List<TeacherInfo> getTeacher_infos() {
		return teacher_infos;
	}

	public void setTeacher_infos(List<TeacherInfo> teacher_infos) {
		this.teacher_infos = teacher_infos;
	}
}
