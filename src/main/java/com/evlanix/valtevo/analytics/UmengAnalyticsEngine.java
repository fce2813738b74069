/*
 * Adapts the app's IAnalytics interface to Umeng's static MobclickAgent API. The constructor
 * configures the agent once, and the other methods forward lifecycle, error and event calls to it.
 * UmengEvents holds the event id strings passed to onEvent.
 */
package com.evlanix.valtevo.analytics;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.evlanix.android.analytics.IAnalytics;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class UmengAnalyticsEngine implements IAnalytics
{

	public static final class UmengEvents
	{
		public static final String MAIN_PAGE_PV = "umeng_main_page_pv";

		public static final String MAIN_PAGE_UV = "umeng_main_page_uv";

		public static final String REGISTRE = "umeng_register";

		public static final String DETAILS_PAGE_PV = "umeng_details_page_pv";

		public static final String DETAILS_PAGE_UV = "umeng_details_page_uv";

		public static final String SUBMIT_ORDER = "umeng_submit_order";

		public static final String PAY_ORDER = "umeng_pay_order";

		public static final String PAY_AMOUNT = "umeng_pay_amount";
	}

	public UmengAnalyticsEngine(Application app)
	{
		init(app);
	}

	private void init(Application app)
	{
		// Setup errors are logged and swallowed, so the engine is still created when configuration
		// fails.
		try
		{
			MobclickAgent.setScenarioType(app, MobclickAgent.EScenarioType.E_UM_NORMAL);
			MobclickAgent.enableEncrypt(true);// 保存在本地的log是否加密，true为加密。
			// Umeng's own uncaught-exception capture is turned off, so errors are sent explicitly
			// through reportError.
			MobclickAgent.setCatchUncaughtExceptions(false);// no catch
		}
		catch (Exception e)
		{
			Log.d("UmengAnalyticsEngine", "init failed:" + e.getMessage());
			e.printStackTrace();
		}
	}

	@Override
	public boolean errReportEnabled()
	{
		return true;
	}

	@Override
	public void onStart(Context context)
	{
		// onStart and onStop map to Umeng's onResume and onPause session calls, so each onStart
		// needs a matching onStop for the same context.
		MobclickAgent.onResume(context);
	}

	@Override
	public void onStop(Context context)
	{
		MobclickAgent.onPause(context);
	}

	@Override
	public void setDebugMode(boolean enable)
	{
		MobclickAgent.setDebugMode(enable);
	}

	@Override
	public void reportError(Context context, Throwable ex)
	{
		MobclickAgent.reportError(context, ex);
		// onKillProcess follows the report so the agent can save its data before the process ends;
		// call this when the process is about to exit.
		MobclickAgent.onKillProcess(context);
	}

	@Override
	public void onEvent(Context context, String eventId, HashMap map)
	{
		// A null context falls back to the application instance, so events can be logged from code
		// that has no context.
		if (context == null)
		{
			context = com.evlanix.android.app.Application.instance();
		}

		// A null map sends a plain event; otherwise the map's entries go along as event
		// attributes.
		if (map == null)
		{
			MobclickAgent.onEvent(context, eventId);
		}
		else
		{
			MobclickAgent.onEvent(context, eventId, map);
		}
	}

}
