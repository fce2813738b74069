/*
 * Runs the startup sequence in a fixed order: version check, site info, categories, self info,
 * current city, banners, and the pending-payment check. It returns 1 on success or null when a
 * checked step fails.
 */
package com.evlanix.valtevo.task;

import com.evlanix.android.app.Application;
import com.evlanix.android.gui.task.ClientVersionCheckTaskV2;
import com.evlanix.android.gui.task.DataCacheManager;
import com.evlanix.android.gui.task.WebTaskListener;
import com.evlanix.valtevo.adapter.loader.BannerLoader;
import com.evlanix.valtevo.model.AccountRequest;
import com.evlanix.valtevo.model.SiteManager;
import com.evlanix.valtevo.view.BannerViewHelper;

public class LauncherTask {

	public Object run(boolean serverSideUpdate) {
		boolean success = false;

		DataCacheManager.Result updateCheckResult = DataCacheManager.sTheOne.syncCall(ClientVersionCheckTaskV2.sDefault, "run", new Object[] { serverSideUpdate }, WebTaskListener.sDefault,
				"onProcessTaskMessage", 300000L, false, false);
		// Each null or false result from a checked step aborts the run at once, so later steps are
		// skipped.
		if (updateCheckResult == null) {
			return null;
		}
		// launch site service
		if (SiteManager.sTheOne.refreshSitesInfoSync() == false) {
			return null;
		}

		// Its outcome is not checked; a failed category load does not stop startup.
		CategoryManager.sTheOne.refreshCategorysInfoOnSyncTask();

		{
			// Query self info
			DataCacheManager.Result selfInfoResult = DataCacheManager.sTheOne.syncCall(AccountRequest.class, "getSelfInfo", null, WebTaskListener.sDefault, "onProcessTaskMessage", 300000L, false, false);
			if (selfInfoResult == null) {
				return null;
			}
		}

		// setup current city
		SetupCurrentCityTask.sTheOne.setupCurrentCityOnSyncTask();

		// load banners
		new BannerLoader(Application.instance()).load(true);
		// re-fresh the banner
		BannerViewHelper.refreshBanner(false);
		 // When run off the main thread, this check runs inline rather than being scheduled.
		 CheckWaitToPayOrderTask.checkWaitToPayOrders();
		success = true;
		return success ? 1 : null;

	}
}
