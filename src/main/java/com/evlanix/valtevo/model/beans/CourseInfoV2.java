/*
 * Data holder for one course: each private field has a getter and setter whose snake_case name
 * matches a JSON key, so a JSON binder can fill it through the setters. Nothing is checked or
 * derived, and values are stored as given.
 */
package com.evlanix.valtevo.model.beans;

/**
 * One course of the join-lesson list, a plain field holder for fastjson like TeacherInfo. Unset
 * fields stay null or 0.
 */
public class CourseInfoV2 {
    private int    id;
    private String name;
    /**
     * The ids are plain ints with 0 for absent, so a 0 cannot be told from a missing key.
     */
    private int    seller_id;
    private int    course_template_id;
    /**
     * Held as text, not a number, so the price keeps its exact form and no float rounding applies.
     */
    private String price;
    private int    period;
    private int    max_sell_count;
    private int    time_order_level;
    private int    distance;

    /**
     * Renaming any accessor changes the JSON key it maps to.
     */
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getSeller_id() {
        return seller_id;
    }

    public void setSeller_id(int seller_id) {
        this.seller_id = seller_id;
    }

    public int getCourse_template_id() {
        return course_template_id;
    }

    public void setCourse_template_id(int course_template_id) {
        this.course_template_id = course_template_id;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public int getPeriod() {
        return period;
    }

    public void setPeriod(int period) {
        this.period = period;
    }

    public int getMax_sell_count() {
        return max_sell_count;
    }

    public void setMax_sell_count(int max_sell_count) {
        this.max_sell_count = max_sell_count;
    }

    public int getTime_order_level() {
        return time_order_level;
    }

    public void setTime_order_level(int time_order_level) {
        this.time_order_level = time_order_level;
    }

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }
}
