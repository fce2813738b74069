/*
 * Reads phone contacts and the device's own number through the Android content and telephony
 * services. getContactList queries the phone data table into ContactInfo items, normalising each
 * number, and shows a permission hint dialog when the list comes back empty.
 * getDisplayNameByPhoneNumber does a single reverse lookup. The content resolver is fetched lazily
 * from the constructor's Context and then reused. The device number is read from key-value storage
 * under SELF_PHONE_KEY, and if absent, from the telephony line number reduced to 11 digits.
 */
package com.evlanix.android.phone;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.PhoneLookup;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.widget.TextView;

import com.evlanix.android.R;
import com.evlanix.android.app.Application;
import com.evlanix.android.gui.BlockSelectorDialog;
import com.evlanix.android.utils.ProgressWindowHelper;
import com.evlanix.app.BasicStorageFactory;
import com.evlanix.model.grouplist.GroupModel;
import com.evlanix.model.grouplist.PinyinGroupFactory;
import com.evlanix.model.grouplist.TextGroupModel;

import java.util.ArrayList;
import java.util.List;

public class ContactInfoManager {
  //=========================================================================
  public static class ContactInfo implements  PinyinGroupFactory.PinyinGroupItemModel{
    String        mName;
    String        mNumber;
    TextGroupModel mGroup = null;

    public String getName() {
      return mName;
    }
    public String getPhoneNumber() {
      return mNumber;
    }
      @Override
      public GroupModel getGroup() {
          return mGroup;
      }

      @Override
      public String getText() {
          return mName;
      }

      @Override
      public TextGroupModel getTextGroup() {
          return mGroup;
      }

      @Override
      public void setGroup(GroupModel group) {
          // The cast happens on assignment, so a group that is not a TextGroupModel throws
          // ClassCastException here.
          mGroup = (TextGroupModel)group;
      }
  }
  public static final String[] PHONES_PROJECTION = new String[] {
    Phone.DISPLAY_NAME, Phone.NUMBER, Phone.CONTACT_ID };
  //=========================================================================
  public final static int          PHONE_NUMBER_MAX_COUNT = 11;
  //=========================================================================
  protected  ContentResolver  mContentResolver = null;
  protected  Context          mContext               = null;
  ArrayList<ContactInfo>      mContactInfo = null;
  final static public String SELF_PHONE_KEY    = "ContactInfoManager.SelfPhone";
  //=========================================================================
  public ContactInfoManager(Context context) {
    mContext = context;
  }

  //=========================================================================
  public String getDisplayNameByPhoneNumber(String phone, String defaultName) {
    String displayName = defaultName;
    // The phone string is URI-encoded before it is appended to the filter URI, so characters such
    // as spaces or plus signs survive as part of the number segment.
    Uri uri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI,Uri.encode(phone));
    String projection[] = {PhoneLookup.DISPLAY_NAME};
    Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
    // defaultName is kept when the cursor is null or empty. The single-space name appears only if
    // the first row cannot be reached even though the count is non-zero.
    if(cursor != null && cursor.getCount() >= 1) {
      if(cursor.moveToPosition(0)) {
        displayName = cursor.getString(cursor.getColumnIndex(PhoneLookup.DISPLAY_NAME));
      }else {
        displayName =" ";
      }
    }
    if(cursor != null) {
      cursor.close();
    }
    return displayName;
  }

  //=========================================================================
  public List<ContactInfo> getContactList() {
    ArrayList<ContactInfo> contactList = null;
    contactList = new ArrayList<ContactInfo>();
    try {
      // The progress window is hidden on the null-cursor early return and again after the try, so
      // it closes after both a normal run and a caught exception.
      ProgressWindowHelper.showProgressWindow(true);
      ContentResolver cr = getContentResolver();
      Cursor           cursor =  cr.query(Phone.CONTENT_URI, PHONES_PROJECTION, null, null, null);
      if(cursor == null) {
        ProgressWindowHelper.hideProgressWindow();
        return contactList;
      }
      int nameIndex         = cursor.getColumnIndex(Phone.DISPLAY_NAME);
      int numberIndex       = cursor.getColumnIndex(Phone.NUMBER);
      while (cursor.moveToNext()) {
        ContactInfo ContactInfo = new ContactInfo();
        ContactInfo.mName       = cursor.getString(nameIndex);
        // Removes every hyphen, every space and every "+86"; for example "+86 138-0000-0000"
        // becomes "13800000000". A null number throws, which ends the loop and keeps the rows
        // gathered so far.
        ContactInfo.mNumber     = cursor.getString(numberIndex).replaceAll("-", "").replaceAll(" ","").replace("+86", "");
        contactList.add(ContactInfo);
      }
      cursor.close();
    }catch (Exception e) {
      e.printStackTrace();
    }
    ProgressWindowHelper.hideProgressWindow();
    // An empty list after the query, or after a caught exception, is treated as denied read access
    // and shows the hint dialog. The null-cursor path has already returned without it.
    if (contactList.size() == 0){
      showPermitionDeniedDialog();
    }
    return contactList;
  }

    public void showPermitionDeniedDialog() {

        String message = "";
        String title = mContext.getString(R.string.str_read_failed_title);
        // Chooses an instruction string specific to the manufacturer, falling back to the common
        // one for manufacturers not listed.
        Utils.Manufacturer manufacturer = Utils.getManufacturer();

        if(manufacturer == Utils.Manufacturer.MeiZu){
            message += mContext.getString(R.string.str_read_meizu);
        }
        else if(manufacturer == Utils.Manufacturer.XiaoMi){
            message += mContext.getString(R.string.str_read_xiaomi);
        }
        else if(manufacturer == Utils.Manufacturer.Smartisan){
            message += mContext.getString(R.string.str_read_smartisan);
        }
        else if(manufacturer == Utils.Manufacturer.Samsung){
            message += mContext.getString(R.string.str_read_samaung);
        }else{
            message += mContext.getString(R.string.str_read_common);
        }

        // Shows the title and message in a centred, transparent modal dialog built from the
        // read-only message layout, binding each string to a view by its id name.
        BlockSelectorDialog dlg = new BlockSelectorDialog(R.layout.dialog_message_readonly);
        dlg.addSetInfors(new BlockSelectorDialog.SetInfo("msg_dlg_title_view", title, TextView.class));
        dlg.addSetInfors(new BlockSelectorDialog.SetInfo("msg_dlg_text_view", message, TextView.class));
        dlg.setGravity(Gravity.CENTER);
        dlg.setBackgroundColor(Color.TRANSPARENT);
        dlg.setWindowAnimations(android.R.anim.fade_in);
        dlg.doModal();
    }
    /** 获取本机的电话号码.*/
  public String getSelfPhoneNumber(){
    //check the cache
    String phoneNumber = BasicStorageFactory.instance().getStorage().getString(SELF_PHONE_KEY, null);

    // A null or empty stored value falls through to the telephony service. The result is not
    // written back here; setSelfPhoneNumber is what stores it.
    if( phoneNumber == null || phoneNumber.length() <= 0){
      TelephonyManager tm = (TelephonyManager)Application.instance().getSystemService(Context.TELEPHONY_SERVICE);
      if(tm != null){
        // getLine1Number may return null or a formatted string; verifyPhoneNumberString turns
        // either into 11 digits or an empty string.
        phoneNumber = verifyPhoneNumberString(tm.getLine1Number());
      }else{
        phoneNumber = null;
      }

    }
    return phoneNumber;
  }
  //--------------------------------------------------------------------------
  private String verifyPhoneNumberString(String phoneString){
    // For null input this returns "", so this path yields an empty string, never null.
    if(phoneString ==  null) {
      phoneString = "";
    }else{
      // Strips every non-digit, then keeps the last 11 digits of a longer string. For example,
      // "+86 13800000000" gives 8613800000000 (13 digits) and then 13800000000, while a 10-digit
      // result becomes empty.
      phoneString = phoneString.replaceAll("[^\\d]", "");
      int phoneStringLength = phoneString.length();
      if(phoneStringLength > PHONE_NUMBER_MAX_COUNT) {
        phoneString = phoneString.substring(phoneStringLength - PHONE_NUMBER_MAX_COUNT);
      }else if(phoneString.length() != PHONE_NUMBER_MAX_COUNT) {
        phoneString = "";
      }
    }
    return phoneString;
  }
  //--------------------------------------------------------------------------
  /** 设置本机的电话号码.*/
  public void setSelfPhoneNumber(String phoneNumber){
    //put in the cache
    BasicStorageFactory.instance().getStorage().put(SELF_PHONE_KEY, phoneNumber);
  }

  //=========================================================================
  protected ContentResolver getContentResolver() {
    // The resolver is cached after the first call, and the constructor's Context must be non-null
    // by then.
    if(mContentResolver != null) {
      return mContentResolver;
    }
    mContentResolver = mContext.getContentResolver();
    return mContentResolver;
  }
  //=========================================================================
}
