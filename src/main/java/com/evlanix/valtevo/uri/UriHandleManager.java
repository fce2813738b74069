/*
 * Routes incoming URIs to registered handlers through one shared instance. Each accepted handler
 * gets a fresh code, which becomes its map key and is also added to a UriMatcher with the
 * handler's authority and path, so parseUri can match a URI to a code and call that handler.
 */
package com.evlanix.valtevo.uri;

import android.content.UriMatcher;
import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class UriHandleManager {
	
	public static UriHandleManager sTheOne = new UriHandleManager();

	private final AtomicInteger codeGenerator = new AtomicInteger();
	private final Map<Integer, UriHandler> uriHandlersMap = new HashMap<Integer, UriHandler>();
	private final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	
	private UriHandleManager(){
		
	}
	
	
	public void register(UriHandler uriHandler) {
		addUriHandler(uriHandler);
	}

	public void parseUri(Uri uri) {
		if (null == uri) {
			return;
		}
		
		UriHandler uriHandler = getHandlerByUri(uri);
		if (null != uriHandler) {
			uriHandler.handleUri(uri);
		}
	}
	
	private void addUriHandler(UriHandler uriHandler) {
		if(null == uriHandler){
			return;
		}
		
		// containsValue compares with equals, so registering an equal handler twice keeps one
		// entry.
		if (uriHandlersMap.containsValue(uriHandler)) {
			return;
		}

		String authority = uriHandler.getHandleAuthority();
		String pathString = uriHandler.getHandlePathString();
		// A handler lacking an authority or a path is dropped without error.
		if (!TextUtils.isEmpty(authority)
				&& !TextUtils.isEmpty(pathString)) {
			int handlerCode = getHandlerCode();
			
			uriHandlersMap.put(handlerCode, uriHandler);
			uriMatcher.addURI(authority, pathString, handlerCode);
		} 
	}

	private UriHandler getHandlerByUri(Uri uri) {
		UriHandler uriHandler = null;
		int uriCode = uriMatcher.match(uri);
		// Codes start at 1 because the counter is incremented before use, so a negative result
		// means UriMatcher.NO_MATCH.
		if(uriCode >= 0){
			uriHandler = uriHandlersMap.get(uriCode);
		}
		return uriHandler;
	}

	private int getHandlerCode() {
		return codeGenerator.incrementAndGet();
	}

}
