/*
 * Shows an order awaiting payment and lets the user pay it through WeChat or Alipay, optionally
 * with a coupon code that is validated first. On each resume the page checks login and a mobile
 * number, loads the order JSON if none was set, renders it, and then handles any payment result
 * waiting from either channel. WeChat results are read from the public static sWxResp, while
 * Alipay results arrive through onResult and are kept in mMPayResult until the activity is
 * running. Coupon validation stores discountInfo, updates the discount view and recomputes the
 * shown total. Successful payments clear lesson, course and payment caches and switch to
 * LessonSchedulePage.
 */
package com.evlanix.valtevo.gui.page.personalcenter;

import android.app.ActionBar;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evlanix.android.app.Application;
import com.evlanix.android.gui.BlockIconDialog;
import com.evlanix.android.gui.page.ActionBarPage;
import com.evlanix.android.gui.task.DataCacheManager;
import com.evlanix.android.gui.task.TaskListener;
import com.evlanix.android.gui.task.TaskListenerChain;
import com.evlanix.android.gui.task.TaskManager;
import com.evlanix.android.gui.task.WebTaskListener;
import com.evlanix.app.BasicStorageFactory;
import com.evlanix.valtevo.R;
import com.evlanix.valtevo.adapter.loader.NotificationLoader;
import com.evlanix.valtevo.gui.page.LoginPage;
import com.evlanix.valtevo.model.AccountRequest;
import com.evlanix.valtevo.model.CourseRequest;
import com.evlanix.valtevo.model.LessonRequest;
import com.evlanix.valtevo.model.LessonTimeUtility;
import com.evlanix.valtevo.model.OrderInfo;
import com.evlanix.valtevo.model.PaymentRequest;
import com.evlanix.valtevo.model.SiteRequest;
import com.evlanix.valtevo.view.DiscountView;
import com.evlanix.valtevo.view.FigureImageView;
import com.evlanix.valtevo.view.PayNoticePopupDialog;
import com.evlanix.valtevo.view.ToastHelper;
import com.evlanix.valtevo.view.Utility;
import com.evlanix.valtevo.view.ValidMobileNumberPopupDialog;
import com.evlanix.valtevo.wxapi.WXPayEntryActivity;
import com.evlanix.net.JSONResultObject;
import com.evlanix.payment.alipay.PayResult;
import com.evlanix.payment.alipay.PayTask;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.EditorAction;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringRes;
import org.json.JSONArray;
import org.json.JSONObject;

@EFragment
public class OrderPayPage2 extends ActionBarPage implements PayTask.ResultListener{
	
	/**
	 * Static, so it is shared by every instance of this page; handleWxPayResult sets it back to
	 * null after acting on it, so each response is handled once.
	 */
	public static BaseResp sWxResp = null;
	/**
	 * Null until setOrderInfo is called or the order is fetched in onResumePage; updateOrderInfo
	 * may add a "site_info" entry to it.
	 */
	JSONObject mOrderInfo = null;
	/**
	 * Non-null only after the server accepted a coupon, which is what makes
	 * getValidatedDiscountCode send the typed code.
	 */
	JSONObject discountInfo = null;
	/**
	 * Holds an Alipay result until handleAlipPayResult runs while the activity is running; it is
	 * cleared there.
	 */
	PayResult mPayResult = null;
	/**
	 * Only used when mOrderInfo is null, as the argument for fetching the order.
	 */
	int mOrderId = 0;
	/**
	 * Created lazily on the first WeChat button click and reused afterwards.
	 */
	IWXAPI mWebchatPayApi = null;
	/**
	 * Set once a payment is started, so later resumes of this page skip the automatic pay notice.
	 */
	boolean startGo2PayPage = false;
	  
	@ViewById(R.id.discountEditText)
	EditText couponEditText;

	@ViewById(R.id.discountCodeBtn)
	ImageView clearDiscountCodeButton;

	@ViewById(R.id.total_price_text_view)
	TextView totalPriceTextView;

	@StringRes(R.string.rmb)
	String rmb;
	  
	@ViewById(R.id.discount_layout)
	DiscountView couponInfoView;
	  
	@Bean
	ToastHelper toastHelper;

	
	@Override
	public View onCreatePageView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		return inflater.inflate(R.layout.fragment_order_pay, container, false);
	}

	/**
	 * The layout and icon fields are set before calling super, which builds the action bar from
	 * them.
	 */
	@Override
    public void onSetuptActionBar(ActionBar actionBar) 
    {
        mActionBarLayoutId = R.layout.action_bar_with_right_button;
        mRightImageButtonResourceId = R.drawable.eye;
        getActivity().setTitle(R.string.order_pay_page_title);
        
        super.onSetuptActionBar(actionBar);
    }
	
	/**
	 * Consumes the editor action only when the field is empty; after starting validation it
	 * returns false, so the default handling of the action still runs.
	 */
	@EditorAction(R.id.discountEditText)
	protected boolean onSubmitDiscountCode(TextView view, int actionId, KeyEvent event)
	{
		if(actionId == EditorInfo.IME_ACTION_DONE)
		{
			if(couponEditText.length() <= 0) 
			{
				toastHelper.showToast(R.string.discount_need_input_first);
				return true;
			}
			
			validateCouponCode();
		}
		
		return false;
	}
	
	@Click(R.id.discountCodeBtn)
	protected void clearDiscountCode()
	{
		clearDiscountCodeButton.setVisibility(View.GONE);
		couponEditText.setText("");
		couponEditText.setEnabled(true);
		// Also empties the field again, hides the button through resetDiscountEditText and
		// recomputes the total without a discount.
		setDiscountInfo(null);
	}
	

	/**
	 * Requests payment method 3 only when WeChat is installed and supports the API; otherwise only
	 * a toast is shown.
	 */
	@Click(R.id.weigchatPayButton)
	protected void onPayByWebChat()
	{
		if(mWebchatPayApi == null) 
			mWebchatPayApi = WXAPIFactory.createWXAPI(getActivity(), null);
		
		if(!mWebchatPayApi.isWXAppInstalled()){
			Toast.makeText(getActivity(), R.string.need_install_wechat , Toast.LENGTH_LONG).show();
		}else if(!mWebchatPayApi.isWXAppSupportAPI()){
			Toast.makeText(getActivity(), R.string.need_update_wechat , Toast.LENGTH_LONG).show();
		}else{
			
			startGo2PayPage = true;
			
		    TaskManager.sTheOne.startUiSafeTask(PaymentRequest.class, "payOrder", new Object[]{new OrderInfo(mOrderInfo).getOrderId() , 3, getValidatedDiscountCode()}, new WebTaskListener()
		    {
		    	 @Override
			     public Object onProcessTaskMessage(TaskListener.TaskMessage message) 
			     {
		    		Object retObj = null;
		    		 
			    	// Type 2 carries the server JSON; other message types fall back to the default
			    	// WebTaskListener handling.
			    	if(message.getMessageType() == 2)
	 	    		{
			    		JSONObject ret = (JSONObject) message.getMessage();
						int code = ret.optInt("code");
			    			
			    				//成功
			    			if(code == 0)  
			    			{
								ret = ret.optJSONObject("result");
				    			
								// The app id comes from the server response and is stored on
								// WXPayEntryActivity before the SDK is registered with it.
								WXPayEntryActivity.APP_ID = ret.optString("appid");

								PayReq request = new PayReq();
								request.appId = WXPayEntryActivity.APP_ID;
								request.partnerId = ret.optString("partnerid");
								request.prepayId= ret.optString("prepayid");
								request.packageValue = ret.optString("package");
								request.nonceStr= ret.optString("noncestr");
								request.timeStamp= ret.optString("timestamp");
								request.sign= ret.optString("sign");
								
								// A failed registration only shows a toast; sendReq is still
								// called with the request.
								boolean ok = mWebchatPayApi.registerApp(WXPayEntryActivity.APP_ID);
								if(!ok) Toast.makeText(getActivity(), "Register failed!", Toast.LENGTH_LONG).show();
								
								mWebchatPayApi.sendReq(request);
			    			}
				    			//优惠券完全支付
			    			else if(code == 5100)  
			    			{			    				
								processPaidOKByCoupon();
			    			}
			    			else if(code ==  2003||code ==  2001 || code ==  2002)
			    			{
			    				processWhenPayFailed(code);
			    				
			    			}
			    			else
			    			{
		    					String errMsg = ret.optString("message");
		    					toastHelper.showToast(errMsg);		
			    			}
	 	    		}
			    	else
			    	{
			    		retObj = super.onProcessTaskMessage(message);
			    	}
					
					return retObj;
			    }
		    });	
		}
	}

	/**
	 * Same server call as WeChat but with method 2; on code 0 the "result" string is passed to
	 * PayTask.pay, which reports back through onResult on this page.
	 */
	@Click(R.id.alipayButton)
	protected void onPayByAlipay()
	{
		startGo2PayPage = true;
		
	    TaskManager.sTheOne.startUiSafeTask(PaymentRequest.class, "payOrder", new Object[]{new OrderInfo(mOrderInfo).getOrderId() , 2,getValidatedDiscountCode()}, new WebTaskListener()
	    {
	    	 @Override
		     public Object onProcessTaskMessage(TaskListener.TaskMessage message) 
		     {
	    		Object retObj = null;
	    		 
		    	if(message.getMessageType() == 2)
 	    		{
		    		JSONObject ret = (JSONObject) message.getMessage();
					int code = ret.optInt("code");
					
    				//成功
					if(code == 0) 
					{
						String ali_ret = ret.optString("result");
						PayTask.pay(ali_ret, OrderPayPage2.this);
					}
    				//优惠券完全支付
					else if(code == 5100)  
	    			{
						processPaidOKByCoupon();
	    			}
    				else if(code ==  2003 || code ==  2001 || code ==  2002)
	    			{
	    				processWhenPayFailed(code);
	    				
	    			}
	    			else
	    			{
						String errMsg = ret.optString("message");
						toastHelper.showToast(errMsg);	
	    			}
				}
		    	else
		    	{
		    		retObj = super.onProcessTaskMessage(message);
		    	}
				
				return retObj;
		    }
	    });	
		

	}

	
	  /**
	   * Clearing these caches makes the lesson, course and payment data load fresh on the schedule
	   * page that is opened next.
	   */
	  protected void processPaidOKByCoupon() {
		  
		  
			DataCacheManager.sTheOne.clear(LessonRequest.class);
			DataCacheManager.sTheOne.clear(CourseRequest.class);
			DataCacheManager.sTheOne.clear(PaymentRequest.class);
			NotificationLoader.sTheOne.invalidateLocalCache();
			
			this.getPageActivity().setPage(new LessonSchedulePage(),false);
			
	}

	/**
	 * Picks the dialog text from the server code, for example 2003 selects the expired message;
	 * any other code keeps the unknown-reason text.
	 */
	private void processWhenPayFailed(int code) {
		
		int contentResId = R.string.payment_failed_due_to_unknow_content;
		
		 switch (code) {
		case 2001:
			contentResId = R.string.payment_failed_due_to_canceled_content;
			break;
		case 2002:
			contentResId = R.string.payment_failed_due_to_paid_content;
			break;
		case 2003:
			contentResId = R.string.payment_failed_due_to_expired_content;
			break;
		default:
			break;
		}


		
		BlockIconDialog dialog = new BlockIconDialog(R.drawable.failed, R.string.payment_failed_title,contentResId);
  	    // The dialog is modal, so the page only navigates back after it is closed.
  	    dialog.doModal();
  	   
  	    this.getPageActivity().goPreviousPage();
		
	}

	/**
	 * Stores the result before handling it; if the activity is not running, handleAlipPayResult
	 * leaves it in place for onResumePage.
	 */
	@Override
	public void onResult(PayResult result) 
	{
		mPayResult = result;
		
		handleAlipPayResult();
	}
	
	/**
	 * Renders only when site info is present; otherwise it fetches the site, stores it in the
	 * order and calls itself again.
	 */
	public void updateOrderInfo()
	{
		OrderInfo orderInfo = new OrderInfo(mOrderInfo);
		JSONObject siteInfo = orderInfo.getSiteInfo();
		
		if(siteInfo != null)
		{
			View rootView = this.getView();
			
			TextView tv = (TextView) rootView.findViewById(R.id.teacher_name);
			tv.setText(orderInfo.getSellerName());
			
			tv = (TextView) rootView.findViewById(R.id.course_name);
			tv.setText(orderInfo.getCourseName());
			
			tv = (TextView) rootView.findViewById(R.id.site_text_view);
			tv.setText(Utility.getShortAddress(orderInfo.getSiteInfo().optString("address")));
			
			LinearLayout subOrderList = (LinearLayout) rootView.findViewById(R.id.sub_order_list);
			
			JSONArray subOrders = orderInfo.getSuborderInfos();
			LayoutInflater inflater = LayoutInflater.from(rootView.getContext());
			
			// Existing rows are removed first, so calling this again does not duplicate sub-order
			// rows.
			subOrderList.removeAllViews();
			for(int i=0; i<subOrders.length(); ++i)
			{
				View subOrderView = inflater.inflate(R.layout.view_sub_order_item, subOrderList, false);
				JSONObject subOrder = subOrders.optJSONObject(i);
				
				tv = (TextView) subOrderView.findViewById(R.id.lesson_time_text_view);
				tv.setText(LessonTimeUtility.formatLessonRange(getActivity(), subOrder));
				
				tv = (TextView)subOrderView.findViewById(R.id.price_text_view);
				// The price string from the JSON is shown unformatted after the currency symbol.
				tv.setText(getString(R.string.rmb) + subOrder.optString("price"));
				
				subOrderList.addView(subOrderView);
			}
			
			
			setTotalPrice(recalculateTotolPrice());
			
			tv = (TextView) rootView.findViewById(R.id.lesson_count_text_view);
			// With three sub-orders this shows "/3" followed by the lesson string.
			tv.setText("/" + subOrders.length() + getString(R.string.lesson));
			
			FigureImageView fv = (FigureImageView) rootView.findViewById(R.id.photo_image_view);
			fv.loadFigure(new OrderInfo(mOrderInfo).getSellerInfo());
			
			
		}
		else
		{	
			// Site info is missing: fetch it, store it in the order and redraw
			DataCacheManager.sTheOne.ayncCall(SiteRequest.class, "getSiteInfo", 
					new Object[]{orderInfo.getSiteId()},  new Object(){
	    		
	    		// The cache manager locates this callback by the method name passed after the
	    		// anonymous object, so the two names must match.
	    		public Object onGotOderInfo(TaskListener.TaskMessage message)
	    		{
	    			Object retObj = null;
	    			
	    			if(message.getMessageType() == 2)
	    			{
						JSONObject ret = (JSONObject) message.getMessage();
						
						try {
							mOrderInfo.put("site_info", ret);
						} catch (Exception e) {
							// A put failure is rethrown unchecked, since this callback cannot
							// throw the checked exception.
							throw new RuntimeException(e);
						}
						
						updateOrderInfo();
					}
	    			else
	    			{
	    				retObj = WebTaskListener.sDefault.onProcessTaskMessage(message);
	    			}
	    			return retObj;
	    		}
	    	}, "onGotOderInfo", 300000L, true, true);
		}

		
	}

	@Override
	public void onResumePage()
	{
		super.onResumePage();
		
		if(!AccountRequest.isLoggedIn())
		{
			this.getPageActivity().setPage(new LoginPage(),true);
		}
		
		// Because of the short-circuit, the validation dialog appears only when the stored phone
		// is the literal text "null"; if the user does not complete it, the page goes back.
		if(AccountRequest.getMobilePhone().equals("null") && !doValidMobile() )
		{
			this.getPageActivity().goPreviousPage();
		}
		else
		{
			if(mOrderInfo == null)
			{
			    DataCacheManager.sTheOne.ayncCall(PaymentRequest.class, "getOrderInfo", 
						new Object[]{mOrderId},  new Object(){			    		
			    		public Object onGotOderInfo(TaskListener.TaskMessage message)
			    		{
			    			Object retObj = null;
			    			
			    			if(message.getMessageType() == 2)
			    			{
								JSONObject ret = (JSONObject) message.getMessage();
								
								OrderPayPage2.this.setOrderInfo(ret);
								
								updateOrderInfo();
							}
			    			else
			    			{
			    				retObj = WebTaskListener.sDefault.onProcessTaskMessage(message);
			    			}
			    			return retObj;
			    		}
			    	}, "onGotOderInfo", 300000L, true, true);
			}
			else
			{
				updateOrderInfo();
			}
	
			// A waiting WeChat response takes priority; an Alipay result is looked at only when
			// there is none.
			if(sWxResp != null){
	    		handleWxPayResult();
			}else{
				handleAlipPayResult();
			}
			
			
			// The notice is shown automatically only until the user starts a payment from this
			// page.
			if(!startGo2PayPage) showPayNotice();
		}
    }

	private boolean doValidMobile()
	{
		ValidMobileNumberPopupDialog dilaog = new ValidMobileNumberPopupDialog(this.getActivity());
		int ret = dilaog.doModal();
		
		// The dialog reports success as 0; any other value counts as not validated.
		return (ret == 0);
	}
	
	private void showPayNotice()
	{
		// A stored value of 0, which is also the default, means the notice should still be shown.
		long dontShow = BasicStorageFactory.instance().getStorage().getLong("pay_notice_dont_show", 0);
		
		if(dontShow == 0)
		{	
			
			// Simulating the right button click opens PayNoticePopupDialog through
			// onAciontBarRightButtonClicked.
			getRightImageButton().performClick();
		}
	}
	
	protected void handleWxPayResult(){

		if(sWxResp != null)
		{	
			// In the WeChat SDK, errCode 0 is success and -2 is user cancellation; any other code
			// is shown with the SDK's error string.
			if(sWxResp.errCode == 0){
	    		DataCacheManager.sTheOne.clear(LessonRequest.class);
	    		DataCacheManager.sTheOne.clear(CourseRequest.class);
	    		DataCacheManager.sTheOne.clear(PaymentRequest.class);
	    		NotificationLoader.sTheOne.invalidateLocalCache();
	    		this.getPageActivity().setPage(new LessonSchedulePage(),false);
			}else if(sWxResp.errCode == -2){
				Toast.makeText(getActivity(), R.string.order_pay_was_canceld, Toast.LENGTH_LONG).show();
			}else{
				String failedString = this.getString(R.string.order_pay_failed);
				Toast.makeText(getActivity(), failedString +  sWxResp.errStr , Toast.LENGTH_LONG).show();
			}
		
			sWxResp = null;
		}
	} 
	
	
	/**
	 * Caches are cleared even when the activity is not running, but the status handling and the
	 * reset of mPayResult wait for a running activity.
	 */
	protected void handleAlipPayResult()
	{
		if(mPayResult != null)
		{	
    		DataCacheManager.sTheOne.clear(LessonRequest.class);
    		DataCacheManager.sTheOne.clear(CourseRequest.class);
    		DataCacheManager.sTheOne.clear(PaymentRequest.class);
			
    		if(Application.isCurrentActivityRunning())
    		{
	    		switch(mPayResult.getStatus())
	    		{
	    		// Status -1 keeps the user on this page; statuses 2 and 0 both show the pending
	    		// text and open the schedule page.
	    		case -1:
	    			//支付失败
	    			Toast.makeText(getActivity(), getString(R.string.purchase_failed), Toast.LENGTH_LONG).show();
	    			break;
	    		case 2:
	    			Toast.makeText(getActivity(), getString(R.string.purchase_pending), Toast.LENGTH_LONG).show();
	    			this.getPageActivity().setPage(new LessonSchedulePage(),false);
	    			break;
	    		case 0:
	    			NotificationLoader.sTheOne.invalidateLocalCache();
	    			Toast.makeText(getActivity(), getString(R.string.purchase_pending), Toast.LENGTH_LONG).show();
	    			this.getPageActivity().setPage(new LessonSchedulePage(),false);
	    			break;
	    		default:
	    			Toast.makeText(getActivity(), "unknow status:" + mPayResult.getMemo(), Toast.LENGTH_LONG).show();
	    			break;
	    		}
	    		
				NotificationLoader.sTheOne.invalidateLocalCache();
	    		mPayResult = null;
    		}
		}
	}
	
	@Override
	protected void onAciontBarRightButtonClicked(View view) 
	{
		PayNoticePopupDialog popupDialog = new PayNoticePopupDialog();
	    popupDialog.doModal();
	}
	
	
	
	
	protected void validateCouponCode() 
	{
		// The default web listener comes first in the chain, and the listener below then reads the
		// server reply.
		TaskListenerChain chain = new TaskListenerChain();
		
		chain.addListener(WebTaskListener.sDefault);
		chain.addListener( new TaskListener() 
		{	
			@Override
			public Object onProcessTaskMessage(TaskListener.TaskMessage message) {
				
				Object result = null;
				
				if (message != null && message.getMessageType() == 2) {

					JSONObject jsonResult = (JSONObject) message.getMessage();

					if (jsonResult != null) {

						// A missing code reads as -1, so it is treated as a rejected coupon.
						int code = JSONResultObject.getIntRecursive(jsonResult, "code", -1);
						final String msg = JSONResultObject.getStringRecursive(jsonResult, "message", "");

						if (code == 0) 
						{
							JSONObject discountJsonObject = (JSONObject) JSONResultObject.getRecursive(jsonResult, "result");

							setDiscountInfo(discountJsonObject);
						} else {
							setDiscountInfo(null);

							// Showing the failure dialog is posted to a Handler so it runs after
							// this callback returns rather than inside it.
							Handler mHandler = new Handler();
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									BlockIconDialog dialog = new BlockIconDialog(R.drawable.failed, msg);
									dialog.doModal();
								}
							});
						}
					}
					else {
						setDiscountInfo(null);

						Toast.makeText(getActivity(), R.string.discount_code_validate_failed, Toast.LENGTH_LONG).show();
					}
				}

				return result;
			}
		});
		
		// Sends the raw typed text and the order id; the reply arrives through the chain above.
		TaskManager.sTheOne.startUiSafeTask(PaymentRequest.class, "queryCoupon", new Object[]{couponEditText.getText().toString(), new OrderInfo(mOrderInfo).getOrderId() },   chain, true);
	}

	
    public void setOrderInfo(JSONObject orderInfo)
    {
        mOrderInfo = orderInfo;
    }

    public void setOrderId(int orderId)
    {
    	mOrderId = orderId;
    }
    
    
	
	/**
	 * For example, 12.5 becomes the currency symbol followed by "12.50"; nothing happens until the
	 * view is bound.
	 */
	protected void setTotalPrice(double price)
	{
		if(totalPriceTextView != null)
		{
			totalPriceTextView.setText(rmb + String.format("%.2f", price));
		}
	}

	/**
	 * The discount view is updated before the total is recomputed, because recalculateTotolPrice
	 * reads the discount from that view.
	 */
	protected void setDiscountInfo(JSONObject jsonObject) 
	{
		discountInfo = jsonObject;
		
		if(couponInfoView != null)
		{
			couponInfoView.setDiscountInfo(jsonObject);
		}
		
		resetDiscountEditText(jsonObject);
		
		setTotalPrice(recalculateTotolPrice());
	}
	
	/**
	 * The order total minus the view's discount, floored at zero; for example, a total of 100 with
	 * a discount of 120 gives 0.
	 */
	protected Double recalculateTotolPrice() 
	{
		double price = (getOrderInfo() == null) ? 0 : getOrderInfo().getTotalPrice();

		price -= (couponInfoView == null)?0:couponInfoView.getDiscountPrice();
		
		if(price < 0) price = 0;
		
		return price;
	}

	
	/**
	 * Locks the field while a coupon is applied, so the code sent with the payment matches the one
	 * that was validated.
	 */
	protected void resetDiscountEditText(JSONObject jsonObject)
	{
		if(jsonObject == null ) 
		{
			clearDiscountCodeButton.setVisibility(View.INVISIBLE);
			couponEditText.setEnabled(true);
			couponEditText.setText("");
		}
		else 
		{
			clearDiscountCodeButton.setVisibility(View.VISIBLE);
			couponEditText.setEnabled(false);
		}
	}
	
		
	/**
	 * Text that was typed but never accepted is not sent; for example, "ABC" gives "" while
	 * discountInfo is null.
	 */
	protected String getValidatedDiscountCode() 
	{
		String codeString = couponEditText.getText().toString();
		if(getDiscountInfo() == null) codeString = "";
		
		return codeString;
	}
	
	
	protected JSONObject getDiscountInfo() 
	{
		return discountInfo;
	}
	

	/**
	 * Wraps mOrderInfo in a new OrderInfo on each call; nothing is cached.
	 */
	protected OrderInfo getOrderInfo()
	{
		return new OrderInfo(mOrderInfo);
	}
}
