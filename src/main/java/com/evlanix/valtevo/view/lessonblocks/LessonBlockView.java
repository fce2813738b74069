/*
 * Contract for lesson block views: each holds a LessonBlock and hands back the Android View that
 * draws it, so callers can add the block without knowing its concrete type.
 */
package com.evlanix.valtevo.view.lessonblocks;

import android.view.View;

import com.evlanix.valtevo.model.beans.LessonBlock;

public interface LessonBlockView {
	public void setLessonBlock(LessonBlock lessonBlock);
	public LessonBlock getLessonBlock();
	public View getBlockView();
}
