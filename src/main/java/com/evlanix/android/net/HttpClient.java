package com.evlanix.android.net;

/**
 * The client the Android application registers under "com.evlanix.net.HttpClient". It works
 * exactly as com.evlanix.net.HttpClient and shares its cookie store.
 */
public class HttpClient extends com.evlanix.net.HttpClient {
}
