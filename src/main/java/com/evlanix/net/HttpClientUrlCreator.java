/*
 * Registered, it replaces createUrl's default rule of keeping full URLs and prefixing paths with
 * the host.
 */
package com.evlanix.net;

/**
 * Turns the path the app asks for (e.g. "/user/auth") into a full URL. The application keeps one
 * under the resource "com.evlanix.net.HttpClientUrlCreator".
 */
public interface HttpClientUrlCreator {
	String createUrl(String url);
}
