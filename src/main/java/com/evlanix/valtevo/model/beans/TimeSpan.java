/*
 * Holds a start and end Calendar pair and tells whether a moment falls inside it, counting both
 * ends as inside. Either bound may be null, and a span with a null bound never reports a hit.
 */
package com.evlanix.valtevo.model.beans;

import com.evlanix.net.Utility;

import java.util.Calendar;

public class TimeSpan {
	Calendar mStartCalendar;
	Calendar mEndCalendar;
	
	public TimeSpan() {
		super();
	}
	
	public TimeSpan(Calendar startCalendar, Calendar EndCalendar){
		mStartCalendar = startCalendar;
		mEndCalendar = EndCalendar;
	}
	
	public Calendar getStartCalendar() {
		return mStartCalendar;
	}
	
	public Calendar getEndCalendar() {
		return mEndCalendar;
	}
	
	public void setStartCalendar(Calendar startCalendar){
		mStartCalendar = startCalendar;
	}
	
	
	public void setEndCalendar(Calendar EndCalendar){
		mEndCalendar = EndCalendar;
	}
	
	public boolean equals(TimeSpan obj) {
		
		// Two spans match if both bounds are the same objects (both null counts), or if both
		// starts and both ends are non-null and compare equal by time. This overloads rather than
		// overrides equals(Object), so collections still compare spans by identity. A null
		// argument throws NullPointerException.
		return ((((getStartCalendar()==obj.getStartCalendar()) && (getEndCalendar()==obj.getEndCalendar()))  
				|| ((getStartCalendar() != null && obj.getStartCalendar() != null) && 
					((getStartCalendar().compareTo(obj.getStartCalendar()) == 0) 
							&& (getEndCalendar() != null && obj.getEndCalendar() != null) && getEndCalendar().compareTo(obj.getEndCalendar()) == 0)
					)		)
				);
	}
	
	public boolean isHit(Calendar calendar) {
		// Both ends count as inside: for 10:00=>11:00, both 10:00 and 11:00 return true. Any null
		// bound or null argument returns false.
		return mStartCalendar != null && mEndCalendar != null && calendar != null && mStartCalendar.compareTo(calendar) <= 0 && mEndCalendar.compareTo(calendar) >= 0;
	}
	
	public String toString(){
		return Utility.formatTimeAsServerFormat(getStartCalendar()) + "=>" + Utility.formatTimeAsServerFormat(getEndCalendar());
	}
}
