package com.evlanix.android.gui.page;

import android.app.ActionBar;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 此接口定义了Page的生命周期关键回调函数
 * 注意调用顺序
 */
public interface ActivityPage {
	/**Page被添加进Page栈后回调*/
	void onAddedToStack();

	/**Page从Page栈中被移除后回调*/
	void onRemoveFromStack();

	/**
	 * 设置actionbar回调
	 */
	void onSetuptActionBar(ActionBar actionBar);

	/**
	 * 创建界面的回调
	 */
	View onCreatePageView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

	/**
	 * 恢复Page时回调
	 */
	void onResumePage();

	/**
	 * 返回上一页时回调
	 */
	boolean onGoPreviousPage();

	/**
	 * 获取根Fragment，Activity添加Page时使用此Fragment
	 */
	Fragment getRootFragment();

}
