/*
 * Loads notes for one course template via GrowthRequest.getNoteByCourseID, reusing the parent's
 * paging, item lookup and cache-based counting. Call setCourse before loading, since the id starts
 * at 0.
 */
package com.evlanix.valtevo.adapter.loader;

import com.evlanix.android.gui.task.RequestInfo;
import com.evlanix.valtevo.model.GrowthRequest;

public class StudentCourseNotePageLoader extends StudentNotePageLoader {

	private int courseTemplateID;

	@Override
	public RequestInfo createRequestInfo(int offset, int count) {
		RequestInfo ri = new RequestInfo();
		ri.mLoader = GrowthRequest.class;
		ri.mLoadFunName = "getNoteByCourseID";
		ri.mParams = new Object[]{courseTemplateID, offset, count};
		return ri;
	}

	public void setCourse(int mCourseTemplateID){
		this.courseTemplateID = mCourseTemplateID;
	}
}
