/*
 * Builds the right view for a LessonBlock based on its block type, using the current activity as
 * context, and binds the block to it before returning. Callers get null when there is nothing to
 * build.
 */
package com.evlanix.valtevo.view.lessonblocks;

import android.content.Context;

import com.evlanix.android.app.Application;
import com.evlanix.valtevo.model.beans.LessonBlock;

public class LessonBlockViewFactory {
	
	private LessonBlockViewFactory() {}
	
	public static LessonBlockView getLessonBlockView(LessonBlock lessonBlock) {
		LessonBlockView lessonBlockView = null;
		
		// A null block or a stopped activity returns null, so a view is only ever built with a
		// running activity as its context.
		if (lessonBlock == null || !Application.isCurrentActivityRunning())
			return lessonBlockView;
		
		Context context = Application.getCurrentActivity();
		switch (lessonBlock.getBlockType()) {
		case LessonBlock.T_LESSON_TO_JOIN:
			lessonBlockView = ToJoinLessonBlock_.build(context);
			break;
		case LessonBlock.T_SELF_SOLD_LESSON:
			lessonBlockView = SoldLessonBlock_.build(context);
			break;
		// Any other block type leaves the view null, so setLessonBlock is skipped and null is
		// returned.
		default:
			break;
		}
		if (lessonBlockView != null)
			lessonBlockView.setLessonBlock(lessonBlock);
		return lessonBlockView;
	}
}
