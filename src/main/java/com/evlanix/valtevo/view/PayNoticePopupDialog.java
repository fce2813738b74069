/*
 * Notice dialog about payment with fixed resource texts; its "don't show" choice is stored under
 * NOTICE_DONT_SHOW_KEY, which is public so other code can read the same flag.
 */
package com.evlanix.valtevo.view;

import com.evlanix.valtevo.R;

public class PayNoticePopupDialog extends NoticePopupDialog{

    public final static String NOTICE_DONT_SHOW_KEY ="pay_notice_dont_show";

    public PayNoticePopupDialog(){
        super(R.string.pay_notice_title,R.string.pay_notice,R.string.pay_notice_checkbox_title,NOTICE_DONT_SHOW_KEY);
    }
}
