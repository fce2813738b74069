/*
 * Note bean plus a parse helper: parse hands the JSON text to fastjson, which fills the fields
 * through the setters by key, and returns the bean or null. The growth center page parses each
 * loaded note item with it before passing the list to the note pager.
 */
package com.evlanix.valtevo.model.beans.note;

import com.alibaba.fastjson.JSON;

/**
 * A lesson note written by the teacher for a buyer: the skill levels (0 when unset), the reviews
 * and the lesson it belongs to. Snake_case accessors decide the JSON keys fastjson binds. The
 * lesson times are kept in the server's text format.
 */
public class TeacherNoteInfo {

	/**
	 * The ids are ints, and an absent key leaves 0, which cannot be told from a real 0.
	 */
	private int lesson_id;
	private int buyer_id;
	private int seller_id;
	private int course_id;
	private int category0_id;
	/**
	 * grade and status are kept as the server's raw ints; this class gives them no meaning.
	 */
	private int grade;
	private int status;
	private int reading;
	private int writing;
	private int speaking;
	private int listening;
	/**
	 * String fields stay null when their key is absent.
	 */
	private String course_name;
	private String subject;
	private String content;
	private String review;
	private String review_seller_only;
	private String lesson_taught;
	private String address;
	/**
	 * The spellings site_adress and en_adress are part of the keys, so the accessor names must
	 * keep them for these values to bind.
	 */
	private String site_adress;
	private String en_adress;
	private String course_address;
	/**
	 * Stored as text, so no date parsing or time-zone conversion happens here.
	 */
	private String lesson_start_time;
	private String lesson_end_time;

	public int getLesson_id() {
		return lesson_id;
	}

	public void setLesson_id(int lesson_id) {
		this.lesson_id = lesson_id;
	}

	public int getBuyer_id() {
		return buyer_id;
	}

	public void setBuyer_id(int buyer_id) {
		this.buyer_id = buyer_id;
	}

	public int getSeller_id() {
		return seller_id;
	}

	public void setSeller_id(int seller_id) {
		this.seller_id = seller_id;
	}

	public int getCourse_id() {
		return course_id;
	}

	public void setCourse_id(int course_id) {
		this.course_id = course_id;
	}

	public int getCategory0_id() {
		return category0_id;
	}

	public void setCategory0_id(int category0_id) {
		this.category0_id = category0_id;
	}

	public int getGrade() {
		return grade;
	}

	public void setGrade(int grade) {
		this.grade = grade;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getReading() {
		return reading;
	}

	public void setReading(int reading) {
		this.reading = reading;
	}

	public int getWriting() {
		return writing;
	}

	public void setWriting(int writing) {
		this.writing = writing;
	}

	public int getSpeaking() {
		return speaking;
	}

	public void setSpeaking(int speaking) {
		this.speaking = speaking;
	}

	public int getListening() {
		return listening;
	}

	public void setListening(int listening) {
		this.listening = listening;
	}

	public String getCourse_name() {
		return course_name;
	}

	public void setCourse_name(String course_name) {
		this.course_name = course_name;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getReview() {
		return review;
	}

	public void setReview(String review) {
		this.review = review;
	}

	public String getReview_seller_only() {
		return review_seller_only;
	}

	public void setReview_seller_only(String review_seller_only) {
		this.review_seller_only = review_seller_only;
	}

	public String getLesson_taught() {
		return lesson_taught;
	}

	public void setLesson_taught(String lesson_taught) {
		this.lesson_taught = lesson_taught;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getSite_adress() {
		return site_adress;
	}

	public void setSite_adress(String site_adress) {
		this.site_adress = site_adress;
	}

	public String getEn_adress() {
		return en_adress;
	}

	public void setEn_adress(String en_adress) {
		this.en_adress = en_adress;
	}

	public String getCourse_address() {
		return course_address;
	}

	public void setCourse_address(String course_address) {
		this.course_address = course_address;
	}

	public String getLesson_start_time() {
		return lesson_start_time;
	}

	public void setLesson_start_time(String lesson_start_time) {
		this.lesson_start_time = lesson_start_time;
	}

	public String getLesson_end_time() {
		return lesson_end_time;
	}

	public void setLesson_end_time(String lesson_end_time) {
		this.lesson_end_time = lesson_end_time;
	}

	/**
	 * Never throws: a fastjson failure is printed and null comes back.
	 */
	public static TeacherNoteInfo parse(String json) {
		TeacherNoteInfo info = null;
		try {
			// For example, {"lesson_id":7,"reading":3} gives lesson_id 7, reading 3, writing 0 and
			// subject null.
			info = JSON.parseObject(json, TeacherNoteInfo.class);
		} catch (Throwable e) {
			// Catching Throwable also swallows errors, so callers see only the null result.
			e.printStackTrace();
		}
		// Callers must check for null, both after a failed parse and whenever fastjson returns
		// null.
		return info;
	}
}
