/*
 * Shows the account balance, the number of coupon tickets and a grid of recharge items. Each
 * resume re-runs all three loads. Tapping a recharge item opens a modal dialog. On a payment
 * choice, a recharge order is created on the server and its id is paid through the chosen Alipay
 * or WeChat payer.
 */
package com.evlanix.valtevo.gui.page;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.evlanix.android.app.Application;
import com.evlanix.android.gui.page.ActionBarPage;
import com.evlanix.android.gui.page.PageActivity;
import com.evlanix.android.gui.task.DataCacheManager;
import com.evlanix.android.gui.task.TaskListener;
import com.evlanix.android.gui.task.TaskListenerChain;
import com.evlanix.android.gui.task.WebTaskListener;
import com.evlanix.android.utils.T;
import com.evlanix.valtevo.R;
import com.evlanix.valtevo.adapter.bankaccount.CouponItemsAdapter;
import com.evlanix.valtevo.model.BankAccoutRequest;
import com.evlanix.valtevo.model.beans.bankaccount.AccountBalanceBean;
import com.evlanix.valtevo.model.beans.bankaccount.CouponItemBean;
import com.evlanix.valtevo.pay.AlipayOrderPay;
import com.evlanix.valtevo.pay.CommmonInternalResultHandler;
import com.evlanix.valtevo.pay.IOrderPay;
import com.evlanix.valtevo.pay.WeChatOrderPay;
import com.evlanix.valtevo.task.GetCouponTicketsTask;
import com.evlanix.valtevo.task.PaymentTask;
import com.evlanix.valtevo.view.CommonRectBarView;
import com.evlanix.valtevo.view.bankaccount.ViewCouponItem;
import com.evlanix.valtevo.view.dialogs.RechargeBankAccountDialogView;
import com.evlanix.valtevo.view.dialogs.RechargeBankAccountDialogView_;
import com.evlanix.net.JSONResultObject;

import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringRes;
import org.json.JSONException;
import org.json.JSONObject;

@EFragment
public class MyBankAccountPage extends ActionBarPage {

   @ViewById
   CommonRectBarView myCouponTickets;

   @ViewById
   TextView accoutBalanceTextView;

   @ViewById
   GridView couponItemsGridView;

   @ViewById
   View couponItemsLayout;

   @StringRes(R.string.coupon_ticket_amount_format)
   String couponTicketAcoumtFormat;

   CouponItemsAdapter adapter;

   @Override
   public View onCreatePageView(LayoutInflater inflater, ViewGroup container, Bundle b) {
     getActivity().setTitle(R.string.my_bank_account_caption);

     return inflater.inflate(R.layout.fragment_my_bank_account, null);
   }

   @Override
   public void onResumePage() {
      super.onResumePage();

      // Placeholder count, replaced once the coupon ticket list arrives.
      myCouponTickets.setDesc("0张");

      setupCouponItemGridView();
      setupAccountBalance();
      setupCouponTicket();
   }

   @Click(R.id.myCouponTickets)
   protected void onMyCouponTicketsClicked( View b ){

     PageActivity.setPage(new CouponTicketPage(), true );

   }

   private void setupAccountBalance(){
      TaskListenerChain l = new TaskListenerChain();
      l.addListener(WebTaskListener.sDefault);
      l.addListener((TaskListener.TaskMessage msg) -> {
        // Only type-2 messages with a JSONObject payload update the balance; anything else leaves
        // the text as it was.
        if( msg.getMessageType() == 2 && msg.getMessage() instanceof JSONObject  ){
          try{
            AccountBalanceBean bean = AccountBalanceBean.parseJson(msg.getMessage().toString() );
            setupAccoutBalanceTextView( bean );
          }catch( JSONException jex){
              jex.printStackTrace();
          }
        }
        return null;
      });
      DataCacheManager.sTheOne.ayncCall(BankAccoutRequest.class, "getAccountBalance", null, l, -1, true, true);
  }

  private void  setupAccoutBalanceTextView( AccountBalanceBean  bean ){

    if( accoutBalanceTextView != null ){

      // Chinese currency format fixed at two decimals, so an amount of 12.5 is shown as 12.50
      // after the currency symbol.
      NumberFormat  format = NumberFormat.getCurrencyInstance(Locale.CHINA);
      format.setMaximumFractionDigits(2);
      format.setMinimumFractionDigits(2);

      accoutBalanceTextView.setText( format.format(bean.getAmount()) );
    }
  }

  private void  setupCouponItemGridView(){

    // The adapter survives across resumes and is reattached to the grid each time.
    if(adapter == null ){
      adapter  = new CouponItemsAdapter(Application.instance());
    }

    couponItemsGridView.setAdapter(adapter);
    couponItemsGridView.setOnItemClickListener((AdapterView<?> l, View v, int pos, long id) -> {
        if( v != null && v instanceof ViewCouponItem ){
           ViewCouponItem view = (ViewCouponItem)v;
           CouponItemBean bean = view.getCouponItemBean();

          onCouponItemClicked(bean);
       }
    });
    // The visibility is decided after loading: with zero items the whole coupon section is hidden.
    adapter.load(true, () -> couponItemsLayout.setVisibility( adapter.getCount() > 0 ? View.VISIBLE : View.GONE  ));
  }

  private void setupCouponTicket(){

      // The result is treated as a List. A null list leaves the placeholder count.
      GetCouponTicketsTask.doTask().subscribe( (Object o ) -> {

        List l = (List)o;

        if( l != null ) {
          myCouponTickets.setDesc(String.format(Locale.US, couponTicketAcoumtFormat, l.size() ));
        }
      });
  }


  protected void  onCouponItemClicked( CouponItemBean bean  ){
    if( bean != null ){

        RechargeBankAccountDialogView dialog = RechargeBankAccountDialogView_.build(Application.instance());
                                      dialog.setCouponItemBean(bean);
      // The dialog's result code selects the payment method; any other code does nothing.
      int resultCode =  dialog.doModal();
      // 1000: pay with Alipay, 1001: pay with WeChat
      if( resultCode == 1000 || resultCode == 1001 ){
            createRechargeOrder( bean, resultCode );
      }
    }
  }

  protected void  createRechargeOrder( CouponItemBean bean, int resultCode ){

    TaskListenerChain l = new TaskListenerChain();
    l.addListener(WebTaskListener.sDefault);
    l.addListener( (TaskListener.TaskMessage msg) -> {
      if( msg.getMessageType() == 2 ){
         // The order id is found recursively under "id" in the response; only a positive id leads
         // to payment.
         int orderId = 0;
          if( msg.getMessage() != null &&  msg.getMessage() instanceof  JSONObject ){
              orderId = JSONResultObject.getIntRecursive((JSONObject)msg.getMessage(),"id");
            if( orderId > 0 ){
              IOrderPay orderPay;
              // 1000 selects Alipay; any other accepted code, here 1001, selects WeChat.
              if( resultCode ==  1000 ){
                orderPay = AlipayOrderPay.create( getActivity(), CommmonInternalResultHandler.create(getActivity() ) );
              }else{
                orderPay = WeChatOrderPay.create(getActivity(), CommmonInternalResultHandler.create(getActivity() ) );
              }
              PaymentTask.payOrder(orderPay,orderId,"",0,"",0,new IOrderPay.OnPayResultListener() {
                @Override
                public void onPayResult(int resultCode) {
                    // Only a result code of 0 shows the pending-purchase message.
                    if( resultCode == 0 ){
                          T.showLong(R.string.purchase_pending);
                    }
                }
              });
            }
          }else{
              // Reached when the reply is of type 2 but carries no JSON object.
              T.showShort("Recharge failed, please try again later!");
          }
      }
      return  null;
    });
    // The server request is keyed by the chosen recharge item's id.
    DataCacheManager.sTheOne.ayncCall(BankAccoutRequest.class, "createRechargeOrder", new Object[]{bean.getId()}, l, -1, true, true);
  }

}
