/*
 * Plain holder for a teacher's profile fields, with a getter and setter for each, storing values
 * exactly as given with no checks or conversion. Fields typed Object accept a value of any type,
 * so callers must check or cast what they read back. A new instance starts with null for objects
 * and strings and 0 for ints.
 */
package com.evlanix.valtevo.model.beans;

public class TeacherInfo {
    /**
     * Typed Object, so name, password, login_name, city_id, birth_date, is_verified, reg_time,
     * flag and login_time hold whatever value a setter supplied, with no fixed type.
     */
    private Object name;
    private String nickname;
    private Object password;
    private Object login_name;
    private Object city_id;
    private Object birth_date;
    private Object is_verified;
    /**
     * Numeric flags such as is_phone_public, is_male, speak_chinese and has_figure are ints rather
     * than booleans, so callers compare them against numbers; nothing here limits them to 0 or 1.
     */
    private int id;
    private int type;
    private int is_phone_public;
    private Object reg_time;
    private Object flag;
    private int is_male;
    private Object login_time;
    /**
     * photo_count, m_photo_count and video_count are independent counters; nothing here ties one
     * to another or keeps them non-negative.
     */
    private int photo_count;
    private int m_photo_count;
    private int video_count;
    private int has_figure;
    /**
     * Contact strings are stored as given, and an unset one reads back as null, not "".
     */
    private String email;
    private String qq_number;
    private String mobile_phone;
    private int degree;
    private String occupation;
    /**
     * Stored as an int, so any amount held here has no fractional part.
     */
    private int cashpledge;
    private int contact_type;
    private String contact_account;
    private String citizenship;
    private int speak_chinese;
    private String intro;

    public String getMobile_phone() {
        return mobile_phone;
    }

    public void setMobile_phone(String mobile_phone) {
        this.mobile_phone = mobile_phone;
    }

    /**
     * Returns the stored int unchanged; getMobile_phone applies no visibility rule based on this
     * value.
     */
    public int getIs_phone_public() {
        return is_phone_public;
    }

    public void setIs_phone_public(int is_phone_public) {
        this.is_phone_public = is_phone_public;
    }

    public Object getBirth_date() {
        return birth_date;
    }

    public void setBirth_date(Object birth_date) {
        this.birth_date = birth_date;
    }

    public String getQq_number() {
        return qq_number;
    }

    public void setQq_number(String qq_number) {
        this.qq_number = qq_number;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * Only stored here; StudyHistoryInfo reads a "has_figure" key from raw JSON on its own and
     * does not use this class.
     */
    public int getHas_figure() {
        return has_figure;
    }

    public void setHas_figure(int has_figure) {
        this.has_figure = has_figure;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    /**
     * Returns an Object, unlike getNickname's String, so callers wanting text must convert it
     * themselves.
     */
    public Object getName() {
        return name;
    }

    public void setName(Object name) {
        this.name = name;
    }

    public Object getCity_id() {
        return city_id;
    }

    public void setCity_id(Object city_id) {
        this.city_id = city_id;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Object getPassword() {
        return password;
    }

    public void setPassword(Object password) {
        this.password = password;
    }

    public Object getLogin_name() {
        return login_name;
    }

    public void setLogin_name(Object login_name) {
        this.login_name = login_name;
    }

    public Object getIs_verified() {
        return is_verified;
    }

    public void setIs_verified(Object is_verified) {
        this.is_verified = is_verified;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public Object getReg_time() {
        return reg_time;
    }

    public void setReg_time(Object reg_time) {
        this.reg_time = reg_time;
    }

    public Object getFlag() {
        return flag;
    }

    public void setFlag(Object flag) {
        this.flag = flag;
    }

    public int getIs_male() {
        return is_male;
    }

    public void setIs_male(int is_male) {
        this.is_male = is_male;
    }

    public Object getLogin_time() {
        return login_time;
    }

    public void setLogin_time(Object login_time) {
        this.login_time = login_time;
    }

    public int getPhoto_count() {
        return photo_count;
    }

    public void setPhoto_count(int photo_count) {
        this.photo_count = photo_count;
    }

    public int getM_photo_count() {
        return m_photo_count;
    }

    public void setM_photo_count(int m_photo_count) {
        this.m_photo_count = m_photo_count;
    }

    public int getVideo_count() {
        return video_count;
    }

    public void setVideo_count(int video_count) {
        this.video_count = video_count;
    }

    public int getDegree() {
        return degree;
    }

    public void setDegree(int degree) {
        this.degree = degree;
    }

    public String getOccupation() {
        return occupation;
    }

    public void setOccupation(String occupation) {
        this.occupation = occupation;
    }

    public int getCashpledge() {
        return cashpledge;
    }

    public void setCashpledge(int cashpledge) {
        this.cashpledge = cashpledge;
    }

    public int getContact_type() {
        return contact_type;
    }

    public void setContact_type(int contact_type) {
        this.contact_type = contact_type;
    }

    public String getContact_account() {
        return contact_account;
    }

    public void setContact_account(String contact_account) {
        this.contact_account = contact_account;
    }

    public String getCitizenship() {
        return citizenship;
    }

    public void setCitizenship(String citizenship) {
        this.citizenship = citizenship;
    }

    public int getSpeak_chinese() {
        return speak_chinese;
    }

    public void setSpeak_chinese(int speak_chinese) {
        this.speak_chinese = speak_chinese;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

}
