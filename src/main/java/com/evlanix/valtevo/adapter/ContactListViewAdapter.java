/*
 * Loads the phone's contacts and groups them by pinyin through the PinyinListAdapter base. Each
 * contact is shown with a category mark on the first row of its section. A selection list is
 * toggled by item clicks and read back as a copy.
 */
package com.evlanix.valtevo.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.evlanix.android.gui.PinyinListAdapter;
import com.evlanix.android.phone.ContactInfoManager;
import com.evlanix.valtevo.view.ContactViewItem;
import com.evlanix.valtevo.view.ContactViewItem_;
import com.evlanix.model.grouplist.PinyinGroupFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * 联系人摘要信息列表适配器
 *
 * @see ContactViewItem
 */
public class ContactListViewAdapter extends PinyinListAdapter<ContactInfoManager.ContactInfo>
        implements ContactViewItem.OnContactViewItemClickedListener {
    /**
     * Selected contacts in click order; membership uses the contacts' equals.
     */
    final ArrayList<ContactInfoManager.ContactInfo> mSelectedContactInfos = new ArrayList<ContactInfoManager.ContactInfo>();

    public ContactListViewAdapter(Context context) {
        super(context);
    }

    public void queryContactList() {
        // 获取列表, 并以拼音设分组, 设置 groupList
        try {
            // Any failure while reading or grouping contacts is printed and leaves the current
            // list as it was.
            List<ContactInfoManager.ContactInfo> list = (new ContactInfoManager(mContext)).getContactList();
            PinyinGroupFactory<ContactInfoManager.ContactInfo> pinyinGroupFactory = new PinyinGroupFactory<ContactInfoManager.ContactInfo>();
            setList(list, pinyinGroupFactory.group(list));
            notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ContactViewItem childView = null;
        if ((convertView != null) && (convertView instanceof ContactViewItem_)) {
            childView = (ContactViewItem) convertView;
        } else {
            childView = ContactViewItem_.build(mContext);
        }

        ContactInfoManager.ContactInfo item = (ContactInfoManager.ContactInfo) getItem(position);
        childView.setContactInfo(item, this);
        int section = getSectionForPosition(position);
        // The category mark appears only on the first row of a section. If section B starts at
        // position 4, row 4 shows the mark and row 5 does not.
        if (position == getPositionForSection(section)) {
            childView.setShowCategoryMark(true);
        } else {
            childView.setShowCategoryMark(false);
        }

        // Selection is set again on each bind because rows are recycled between contacts.
        childView.setSelected(isChecked(item));
        return childView;
    }

    protected boolean isChecked(ContactInfoManager.ContactInfo item) {
        return mSelectedContactInfos.contains(item);
    }

    public void clearSelectedList() {
        mSelectedContactInfos.clear();
    }

    public List<ContactInfoManager.ContactInfo> getCloneOfSelectedContacts() {
        // ArrayList.clone is shallow, so callers get a separate list holding the same contact
        // objects.
        return (List<ContactInfoManager.ContactInfo>)mSelectedContactInfos.clone();
    }

    @Override
    public void onContactViewItemClicked(ContactInfoManager.ContactInfo item) {
        // A click toggles membership. The row is not re-bound here, so the visible state changes
        // with the view's own handling or the next bind.
        if (mSelectedContactInfos.contains(item)) {
            mSelectedContactInfos.remove(item);
        } else {
            mSelectedContactInfos.add(item);
        }
    }

}
