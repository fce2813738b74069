/*
 * Contract for objects that claim one authority and path and handle URIs that match them.
 */
package com.evlanix.valtevo.uri;

import android.net.Uri;

public interface UriHandler {

	public abstract void handleUri(Uri uri);

	public abstract String getHandleAuthority();

	public abstract String getHandlePathString();

}
