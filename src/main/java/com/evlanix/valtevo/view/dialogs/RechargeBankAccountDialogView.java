/*
 * Recharge dialog that shows a coupon item's description and ends with a payment-channel code when
 * the user picks Alipay or WeChat Pay. setCouponItemBean stores the item and refreshes the text,
 * which is also refreshed once views are bound; the phone placeholder in the description is filled
 * from the logged-in account.
 */
package com.evlanix.valtevo.view.dialogs;

import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import com.evlanix.android.gui.dialogview.BaseDialogView;
import com.evlanix.valtevo.R;
import com.evlanix.valtevo.model.AccountRequest;
import com.evlanix.valtevo.model.beans.bankaccount.CouponItemBean;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.dialog_recharge_for_my_bank_account)
public class RechargeBankAccountDialogView extends BaseDialogView {

    public static final int RECHARGE_VIA_ALIPAY = 1000; // 通过支付宝充值
    public static final int RECHARGE_VIA_WECHAT = 1001; // 通过微信充值


    CouponItemBean couponItemBean;

    @ViewById
    TextView rechargeCouponItemsTextView;

    public RechargeBankAccountDialogView(Context context) {
        super(context);
    }

    /**
     * Posted to the UI thread, so setCouponItemBean may be called from another thread; nothing is
     * shown until both the text view and the coupon item exist, and an empty description leaves
     * the text untouched.
     */
    @AfterViews
    @UiThread
    protected void updateContent(){
        if(rechargeCouponItemsTextView != null && couponItemBean != null){
            String couponDescription = couponItemBean.getDescription();
            if (!TextUtils.isEmpty(couponDescription) ){
                // Replace the phone placeholder with the last four digits of the logged-in user's phone
                String shownPhone = "";
                if(AccountRequest.isLoggedIn()){
                    shownPhone = AccountRequest.getMobilePhone();

                    if(!TextUtils.isEmpty(shownPhone) && shownPhone.length() >= 4){
                        shownPhone = shownPhone.substring(shownPhone.length()-4);
                    } else{
                        shownPhone = "";
                    }

                }
                // Example: description "Bonus for {phone}" with phone "12345678901" becomes "Bonus
                // for (8901)"; when logged out or with a phone under four characters it becomes
                // "Bonus for ()".
                shownPhone = String.format(SHOWN_PHONE_FORMAT_STRING, shownPhone);
                couponDescription = couponDescription.replace(COUPON_DESC_PHONE_FORMAT_STRING, shownPhone);
                rechargeCouponItemsTextView.setText(couponDescription);
            }



        }
    }

    @Click(R.id.chargeByAlipay)
    protected void onAlipayClicked(){
        endModal(RECHARGE_VIA_ALIPAY);
    }
    @Click(R.id.chargeByWechatPay)
    protected void onWeChatpayClicked(){
        endModal(RECHARGE_VIA_WECHAT);
    }

    /**
     * String.replace swaps every occurrence of this token in the description, not only the first.
     */
    static final String COUPON_DESC_PHONE_FORMAT_STRING = "{phone}";
    static final String SHOWN_PHONE_FORMAT_STRING = "(%s)";

    public void setCouponItemBean(CouponItemBean couponItemBean) {
        this.couponItemBean = couponItemBean;
        updateContent();
    }
}
