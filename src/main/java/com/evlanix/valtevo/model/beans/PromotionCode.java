/*
 * Holds one promotion code's terms, filled from a server JSON object by parseJson and otherwise
 * exposed through plain getters and setters that do no checking.
 */
package com.evlanix.valtevo.model.beans;

import com.evlanix.net.Utility;

import java.util.Calendar;

import org.json.JSONObject;

public class PromotionCode  {

	int    id;
	int    flag;
	int    owner_id;
	int    target_id;
	int    group_id;
	int    beneficiary_id;
	int    max_times;
	/**
	 * Boxed Double set from optDouble, so a missing key stores NaN rather than null.
	 */
	Double gate_price;
	Double discount_price;
	float  discount_rate;
	boolean   reversible;
	String code_txt;
	/**
	 * Neither the getter nor the setter copies it, so callers share the Calendar instance.
	 */
	Calendar expiry_time;
	
	/**
	 * A null object gives null; otherwise missing integer keys become 0 and missing strings become
	 * empty, following org.json's opt defaults.
	 */
	public static PromotionCode parseJson(JSONObject promotionCodeObject)
	{
		PromotionCode ret=null;
		if(promotionCodeObject!=null)
		{
			ret=new PromotionCode();
			ret.id=promotionCodeObject.optInt("id");
			ret.flag=promotionCodeObject.optInt("flag");
			ret.owner_id=promotionCodeObject.optInt("owner_id");
			ret.target_id=promotionCodeObject.optInt("target_id");
			ret.group_id=promotionCodeObject.optInt("group_id");
			ret.beneficiary_id=promotionCodeObject.optInt("beneficiary_id");
			ret.max_times=promotionCodeObject.optInt("max_times");
			ret.gate_price=promotionCodeObject.optDouble("gate_price");
			ret.discount_price=promotionCodeObject.optDouble("discount_price");
			// Narrowed to float, so the value keeps only float precision, e.g. 0.85 is stored as
			// the nearest float.
			ret.discount_rate=(float) promotionCodeObject.optDouble("discount_rate");
			// Only the value 1 means reversible; a missing key or any other number gives false.
			ret.reversible=(promotionCodeObject.optInt("reversible",0)==1);
			ret.code_txt=promotionCodeObject.optString("code_txt");
			// A missing key passes an empty string to the parser.
			ret.expiry_time= Utility.parseTimeFromServerFormat(promotionCodeObject.optString("expiry_time"));
		}	
		return ret;
	}
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getFlag() {
		return flag;
	}
	public void setFlag(int flag) {
		this.flag = flag;
	}
	public int getOwner_id() {
		return owner_id;
	}
	public void setOwner_id(int owner_id) {
		this.owner_id = owner_id;
	}
	public int getTarget_id() {
		return target_id;
	}
	public void setTarget_id(int target_id) {
		this.target_id = target_id;
	}
	public int getGroup_id() {
		return group_id;
	}
	public void setGroup_id(int group_id) {
		this.group_id = group_id;
	}
	public int getBeneficiary_id() {
		return beneficiary_id;
	}
	public void setBeneficiary_id(int beneficiary_id) {
		this.beneficiary_id = beneficiary_id;
	}
	public int getMax_times() {
		return max_times;
	}
	public void setMax_times(int max_times) {
		this.max_times = max_times;
	}
	public Double getGate_price() {
		return gate_price;
	}
	public void setGate_price(Double gate_price) {
		this.gate_price = gate_price;
	}
	public Double getDiscount_price() {
		return discount_price;
	}
	public void setDiscount_price(Double discount_price) {
		this.discount_price = discount_price;
	}
	public float getDiscount_rate() {
		return discount_rate;
	}
	public void setDiscount_rate(float discount_rate) {
		this.discount_rate = discount_rate;
	}
	public boolean isReversible() {
		return reversible;
	}
	public void setReversible(boolean reversible) {
		this.reversible = reversible;
	}
	public String getCode_txt() {
		return code_txt;
	}
	public void setCode_txt(String code_txt) {
		this.code_txt = code_txt;
	}
	public Calendar getExpiry_time() {
		return expiry_time;
	}
	public void setExpiry_time(Calendar expiry_time) {
		this.expiry_time = expiry_time;
	}
}
