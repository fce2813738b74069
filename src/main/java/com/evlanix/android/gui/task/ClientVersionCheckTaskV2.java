/*
 * Fetches a JSON answer from the version URL resource and accepts it only when its code is 0 and
 * it holds a result object. It then compares that object's version codes with the installed
 * version code. A failed request, a non-zero code and a missing result all end in a
 * ConnectException that carries the URL. sDefault is a shared instance, and the class keeps no
 * state between calls.
 */
package com.evlanix.android.gui.task;

import com.evlanix.app.Application;
import com.evlanix.net.HttpClient;

import java.net.ConnectException;

import org.json.JSONObject;

/**
 * Asks the server (resource "com.evlanix.net.versionurl") for the client versions. The answer's
 * "result" holds latest_version and required_version (version codes) and category_versoin.
 */
public class ClientVersionCheckTaskV2 {
	public static final ClientVersionCheckTaskV2 sDefault = new ClientVersionCheckTaskV2();

	private static final String RES_VERSION_URL = "com.evlanix.net.versionurl";
	private static final String RES_UPGRADE_URL = "com.evlanix.net.upgradeurl";

	/**
	 * Returns the version info; throws ConnectException when it cannot be had. With
	 * serverSideUpdate, a newer latest_version also starts downloading the apk at resource
	 * "com.evlanix.net.upgradeurl" (UpdateVersionTask), as a must when required_version is newer
	 * too.
	 */
	public JSONObject run(boolean serverSideUpdate) throws Exception {
		Application app = Application.getApplication();
		String url = (String) app.getResource(RES_VERSION_URL);
		JSONObject ret = HttpClient.instance().getJSONObject(url, null, null);
		// A missing code reads as -1 and so counts as a failure.
		JSONObject info = ret == null || ret.optInt("code", -1) != 0 ? null : ret.optJSONObject("result");
		if (info == null) {
			throw new ConnectException(url);
		}
		int versionCode = app.getVersionCode();
		String upgradeUrl = (String) app.getResource(RES_UPGRADE_URL);
		if (serverSideUpdate && upgradeUrl != null && info.optInt("latest_version") > versionCode) {
			// The update is a must when required_version also exceeds the installed code. For
			// example, installed 12 and latest 15 with required 13 gives a must, while required 10
			// gives an optional update.
			new UpdateVersionTask(null, HttpClient.createUrl(upgradeUrl), info.optInt("required_version") > versionCode);
		}
		return info;
	}
}
