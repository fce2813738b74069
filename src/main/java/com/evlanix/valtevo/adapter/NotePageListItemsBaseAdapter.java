/*
 * Backs editable note lists with a list of JSONObject, and subclasses only supply
 * getChildItemView. The constructor converts the given array. When the list is empty and editable,
 * it adds one blank entry copied from a shared static default map, so an editable list starts with
 * at least one row. getView attaches a delete listener to every common item view; the listener
 * removes that row's entry and refreshes the list. getList returns the live list itself.
 */
package com.evlanix.valtevo.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.evlanix.valtevo.view.NotePageCommonItemView;
import com.evlanix.net.JSONUtility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class NotePageListItemsBaseAdapter extends BaseAdapter {
	/**
	 * Starts empty so that a null array still gives a usable list; org.json's JSONObject uses
	 * identity equality, so remove in deleteItem drops the very object a row was bound to.
	 */
	List<JSONObject> list = new ArrayList<JSONObject>();
	Context context;
	boolean editable;
	/**
	 * Shared by all instances and filled once, by the first constructor that finds it null; each
	 * blank entry copies it into a new JSONObject.
	 */
	public static Map<String, Object> sDefaultEmptyMap;

	public NotePageListItemsBaseAdapter(Context context, JSONArray array,
			boolean editable) {
		if (array != null) {
			this.list = JSONUtility.toArrayList(array);
		}
		if(sDefaultEmptyMap==null) {
			initDefaultEmptyMap();
		}
		this.context = context;
		this.editable = editable;
		// For example, a null array with editable set to true yields one blank row, and with
		// editable set to false yields none.
		if (getCount() == 0 && editable) {
			addEmptyItem();
		}
	}
	
	 private void initDefaultEmptyMap(){
		 // Defaults cover every field read by the question, keyword and sentence rows: ids are 0,
		 // text fields are empty, and rate starts at 1.
		 Map<String, Object> map = new HashMap<String, Object>();
			// 主键id
			map.put("id", 0);
			// 章节id
			map.put("lesson_id", 0);
			// 用户id
			map.put("buyer_id", 0);
			// 问题
			map.put("question", "");
			// 回答
			map.put("answer", "");
			// 评分，默认1分
			map.put("rate", 1);
			// 词汇
			map.put("word", "");
			// 词汇解释
			map.put("explain", "");
			// 句子
			map.put("sentence", "");

			// 进度
			map.put("progress", "");
			sDefaultEmptyMap = map;
	 }

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh child view is created on every call, and convertView is not reused.
		View view = getChildItemView(position);
		if (view instanceof NotePageCommonItemView) {
			((NotePageCommonItemView) view)
					.setOnNotePageItemDeletedListener(new NotePageCommonItemView.OnNotePageItemDeletedListener() {

						@Override
						public void onNotePageItemDeleted(JSONObject data) {
							deleteItem(data);
						}
					});
		}
		return view;
	}

	public abstract View getChildItemView(int position);

	/**
	 * 添加一行空项目
	 */
	public void addEmptyItem() {
		if (list != null) {
			// Each call appends a new copy of the defaults, so blank rows never share state.
			list.add(getDefaultEmptyJsonObject());
			notifyDataSetChanged();
		}
	}

	/**
	 * 删除一个项目
	 * 
	 * @param object
	 */
	public void deleteItem(JSONObject object) {
		if (list != null) {
			list.remove(object);
			notifyDataSetChanged();
		}
	}
	
	protected JSONObject getDefaultEmptyJsonObject(){
		return new JSONObject(sDefaultEmptyMap);
	}

	public List<JSONObject> getList() {
		return list;
	}
}
