/*
 * Models one node of the course category tree, built either from a server JSON object or from
 * constructor values. Nodes with flag 1 or 2 start without a child list, and all others start with
 * an empty one. addChilds creates the list on demand and records the parent's name on the child.
 * Two synthetic nodes, for hot and upcoming courses, use fixed ids near the top of the int range.
 */
package com.evlanix.valtevo.adapter;

import android.text.TextUtils;

import com.evlanix.net.JSONResultObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CourseCategoryItem {
	private static final String COURSECATEGORYITEM_CATEGORY_TYPE = "category_type";
	private static final String CourseCategoryItem_COUNT_BASE = "count_base";
	
	private static final String CourseCategoryItem_DESCRIPTION = "description";
	
	private static final String CourseCategoryItem_HIT_COUNT = "hit_count";
	private static final String CourseCategoryItem_FLAG = "flag";
	private static final String CourseCategoryItem_NODE_LEV = "node_lev";
	private static final String CourseCategoryItem_STATUS = "status";
	private static final String CourseCategoryItem_NAME = "name";
	private static final String CourseCategoryItem_PARENT_ID = "parent_id";
	private static final String CourseCategoryItem_ID = "id";
	
	private static final String CourseCategoryItem_HOTEST = "热门";
	private static final String CourseCategoryItem_VOTE = "即将上线";

	/**
	 * Synthetic ids: Integer.MAX_VALUE − 1 for the hot node and one below that for the vote node.
	 * Because equals compares ids only, these nodes match only nodes with the same id.
	 */
	private static final int CourseCategoryItem_HOTEST_ID = Integer.MAX_VALUE - 1;
	private static final int CourseCategoryItem_VOTE_ID = CourseCategoryItem_HOTEST_ID - 1;
	
	/**
	 * Null for flag 1 or 2 nodes until addChilds creates it. Empty for every other node.
	 */
	private List<CourseCategoryItem> mChildList;
	private int count_base;

	private int hit_count;
	private int flag;
	private int node_lev;
	private int status;
	private String desc;

	private int category_type;
	
	public String getParentName() {
		return parent_name;
	}

	/**
	 * Set only by the parent's addChilds, copying the parent's name at that moment. Null for
	 * top-level nodes.
	 */
	private String parent_name;
	private String name;
	private int parent_id;
	private int id;
	
	public static final int INVALID_CATEGORY_ID = -1;

	public CourseCategoryItem() {
	}

	public CourseCategoryItem(int hit_count, int flag, int node_lev, int status, String name, int parent_id, int id) {
		super();
		this.hit_count = hit_count;
		this.flag = flag;
		this.node_lev = node_lev;
		this.status = status;
		this.name = name;
		this.parent_id = parent_id;
		this.id = id;
		// Flags 1 and 2 mark nodes without a sub-list, so no child list is made.
		if ((flag == 1) || (flag == 2)) {
		} else {
			mChildList = new ArrayList<CourseCategoryItem>();
		}
	}
	
	/**
	 * count_base and category_type stay 0 when the shorter constructor is used.
	 */
	public CourseCategoryItem(int hit_count, int flag, int node_lev, int status, String name, int parent_id, int id,
							  int count_base, int category_type) {
		this(hit_count, flag, node_lev, status, name, parent_id, id);
		this.count_base = count_base;
		this.category_type = category_type;
	}
	
	public List<CourseCategoryItem> getChildList() {
		return mChildList;
	}

	public int getHitCount() {
		return hit_count;
	}

	public int getFlag() {
		return flag;
	}

	public int getNodeLev() {
		return node_lev;
	}

	public int getStatus() {
		return status;
	}

	public String getName() {
		return name;
	}

	public int getParentId() {
		return parent_id;
	}

	public int getId() {
		return id;
	}

	public String getTitle() {
		return name;
	}
	
	public void addChilds(CourseCategoryItem childItem) {
		// Created lazily, so children can also be added to flag 1 or 2 nodes. A later setName on
		// the parent does not update children's parent_name.
		if (mChildList == null) {
			mChildList = new ArrayList<CourseCategoryItem>();
		}
		mChildList.add(childItem);
		childItem.parent_name = name;
	}
	
	public static CourseCategoryItem getHotestCategoryItem() {
		CourseCategoryItem newItem = new CourseCategoryItem();
		newItem.id = CourseCategoryItem_HOTEST_ID;
		newItem.name = CourseCategoryItem_HOTEST;
		newItem.mChildList = new ArrayList<CourseCategoryItem>();
		return newItem;
	}
	
	public static CourseCategoryItem getVoteCategoryItem() {
		CourseCategoryItem newItem = new CourseCategoryItem();
		newItem.id = CourseCategoryItem_VOTE_ID;
		newItem.name = CourseCategoryItem_VOTE;
		newItem.mChildList = new ArrayList<CourseCategoryItem>();
		return newItem;
	}
	
	public static CourseCategoryItem jSONObjectToCourseCategoryItem(JSONObject tmpJsonObject) {
		CourseCategoryItem newItem = new CourseCategoryItem();
		// Missing numeric fields default to -1 and a missing name defaults to "".
		newItem.id = tmpJsonObject.optInt(CourseCategoryItem_ID, INVALID_CATEGORY_ID);// -1
		newItem.name = tmpJsonObject.optString(CourseCategoryItem_NAME, "");// ""
		newItem.hit_count = tmpJsonObject.optInt(CourseCategoryItem_HIT_COUNT, -1);// -1
		newItem.status = tmpJsonObject.optInt(CourseCategoryItem_STATUS, -1);// -1
		newItem.flag = tmpJsonObject.optInt(CourseCategoryItem_FLAG, -1);// -1
		newItem.node_lev = tmpJsonObject.optInt(CourseCategoryItem_NODE_LEV, -1);// -1
		newItem.parent_id = tmpJsonObject.optInt(CourseCategoryItem_PARENT_ID, -1);// -1
		
		newItem.category_type = tmpJsonObject.optInt(COURSECATEGORYITEM_CATEGORY_TYPE, -1);// -1
		newItem.count_base = tmpJsonObject.optInt(CourseCategoryItem_COUNT_BASE, -1);// -1
		
		// The description is read with getStringRecursive and kept as returned.
		newItem.desc = JSONResultObject.getStringRecursive(tmpJsonObject, CourseCategoryItem_DESCRIPTION);
		
		// Returns null when id is missing or name is empty, so callers must check. For example,
		// {"id":5} yields null and {"id":5,"name":"Art","flag":1} yields a leaf with no child
		// list.
		if ((newItem.id == INVALID_CATEGORY_ID) || TextUtils.isEmpty(newItem.name)) {
			newItem = null;
		} else if ((newItem.flag == 1) || (newItem.flag == 2)) {// 无子列表
		} else {
			newItem.mChildList = new ArrayList<CourseCategoryItem>();
		}
		return newItem;
	}

	public int getCountBase() {
		return count_base;
	}

	public void setCountBase(int value) {
		this.count_base = value;
	}

	public int getCategoryType() {
		return category_type;
	}

	public void setCategoryType(int value) {
		this.category_type = value;
	}

	public void setName(String _name) {
		this.name = _name;
	}
	
	/**
	 * This takes a CourseCategoryItem, so it overloads rather than overrides Object.equals. Calls
	 * typed as Object, including collection lookups, do not use this id comparison.
	 */
	public boolean equals(CourseCategoryItem object) {
		if ((object == null) || (this.getId() != object.getId())) {
			return false;
		} else {
			return true;
		}
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}
}
