/*
 * Sends GET or POST requests and reads JSON object answers, keeping server cookies across calls.
 * getJSONObject and postJSONObject resolve the path with createUrl and encode params with
 * encodeParams; request then adds stored cookies and caller headers, writes any body, stores new
 * cookies through keepCookies and parses the body. The cookie store is static, so every instance
 * and the fallback singleton share one session.
 */
package com.evlanix.net;

import com.evlanix.app.Application;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Array;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON requests to the app's server over HttpURLConnection.
 * <ul>
 * <li>A path such as "/user/auth" is made a full URL by createUrl.</li>
 * <li>GET sends the params in the query string, POST as an application/x-www-form-urlencoded
 * body; both UTF-8. Arrays and collections go as key[]=v for each item, maps as key[sub]=v, null
 * values are left out, anything else goes as its toString().</li>
 * <li>Every cookie the server sets (Set-Cookie) is kept in one store shared by all instances and
 * sent back in a Cookie header to hosts the cookie's domain matches.</li>
 * <li>The answer is parsed as a JSON object. A status outside 2xx or a body that is not a JSON
 * object gives null; network failures throw their IOException (e.g. ConnectException).</li>
 * </ul>
 */
public class HttpClient {
	private static final String RES_HTTP_CLIENT = "com.evlanix.net.HttpClient";
	private static final String RES_URL_CREATOR = "com.evlanix.net.HttpClientUrlCreator";
	private static final String RES_HOST_ADDR = "com.evlanix.net.hostaddr";

	private static final int CONNECT_TIMEOUT = 15000;
	private static final int READ_TIMEOUT = 30000;
	private static final String CHARSET = "UTF-8";

	/**
	 * Static and held only in memory, so cookies set by any request are sent by every instance for
	 * the life of the process.
	 */
	private static final BasicCookieStore sCookieStore = new BasicCookieStore();
	private static HttpClient sFallback = null;

	/**
	 * The client registered as application resource RES_HTTP_CLIENT; a plain HttpClient when
	 * there is none.
	 */
	public static HttpClient instance() {
		Application app = Application.getApplication();
		Object client = app == null ? null : app.getResource(RES_HTTP_CLIENT);
		if (client instanceof HttpClient) {
			return (HttpClient) client;
		}
		// The fallback is created once under the class lock and reused while no HttpClient
		// resource is registered.
		synchronized (HttpClient.class) {
			if (sFallback == null) {
				sFallback = new HttpClient();
			}
			return sFallback;
		}
	}

	/**
	 * Uses the HttpClientUrlCreator resource. Without one, a full http(s) URL stays as it is and a
	 * path is put after "http://" and the host of resource RES_HOST_ADDR.
	 */
	public static String createUrl(String url) {
		if (url == null) {
			url = "";
		}
		Application app = Application.getApplication();
		Object creator = app == null ? null : app.getResource(RES_URL_CREATOR);
		if (creator instanceof HttpClientUrlCreator) {
			return ((HttpClientUrlCreator) creator).createUrl(url);
		}
		if (url.startsWith("http://") || url.startsWith("https://")) {
			return url;
		}
		Object host = app == null ? null : app.getResource(RES_HOST_ADDR);
		return "http://" + (host == null ? "" : host) + url;
	}

	public CookieStore getCookieStore() {
		return sCookieStore;
	}

	public JSONObject getJSONObject(String url, Map<String, Object> params, Header[] headers) throws Exception {
		String fullUrl = createUrl(url);
		String query = encodeParams(params);
		if (query.length() > 0) {
			// Uses & when the URL already has a query, e.g. "/list?page=1" with a=2 gives
			// "/list?page=1&a=2".
			fullUrl += (fullUrl.indexOf('?') < 0 ? "?" : "&") + query;
		}
		return request("GET", fullUrl, null, headers);
	}

	public JSONObject postJSONObject(String url, Map<String, Object> params, Header[] headers) throws Exception {
		// Empty params still send a POST with an empty body, because encodeParams returns "" and
		// never null.
		return request("POST", createUrl(url), encodeParams(params), headers);
	}

	protected JSONObject request(String method, String url, String body, Header[] headers) throws IOException {
		URL u = new URL(url);
		HttpURLConnection conn = (HttpURLConnection) u.openConnection();
		try {
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setRequestMethod(method);
			conn.setUseCaches(false);
			conn.setRequestProperty("Accept", "application/json");
			String cookies = getCookieHeader(u.getHost(), "https".equalsIgnoreCase(u.getProtocol()));
			if (cookies.length() > 0) {
				conn.setRequestProperty("Cookie", cookies);
			}
			if (headers != null) {
				for (Header h : headers) {
					conn.addRequestProperty(h.getName(), h.getValue());
				}
			}
			if (body != null) {
				byte[] data = body.getBytes(CHARSET);
				conn.setDoOutput(true);
				// setRequestProperty replaces any Content-Type the caller passed in headers.
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + CHARSET);
				// The fixed length is the count of UTF-8 bytes, not of characters, e.g. "成都" is 6
				// bytes.
				conn.setFixedLengthStreamingMode(data.length);
				OutputStream out = conn.getOutputStream();
				try {
					out.write(data);
				} finally {
					out.close();
				}
			}
			// getResponseCode sends the request and reads the status; cookies are stored before
			// the status check, so even an error answer can set or clear them.
			int status = conn.getResponseCode();
			keepCookies(conn, u.getHost());
			if (status < 200 || status >= 300) {
				return null;
			}
			// Surrounding whitespace is trimmed; a JSON array or plain text fails parsing and
			// gives null, not an exception.
			String text = readAll(conn.getInputStream()).trim();
			try {
				return new JSONObject(text);
			} catch (JSONException e) {
				return null;
			}
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * "a=1&b=x%20y" style; null or empty params give "".
	 */
	protected static String encodeParams(Map<String, Object> params) throws IOException {
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			for (Map.Entry<String, Object> e : params.entrySet()) {
				appendParam(sb, e.getKey(), e.getValue());
			}
		}
		return sb.toString();
	}

	private static void appendParam(StringBuilder sb, String key, Object value) throws IOException {
		if (value == null) {
			return;
		}
		if (value instanceof Map) {
			for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
				// Nested maps recurse, e.g. {"a": {"b": 1}} gives a[b]=1, sent as a%5Bb%5D=1; the
				// sub-key goes in through string concatenation.
				appendParam(sb, key + "[" + e.getKey() + "]", e.getValue());
			}
		} else if (value instanceof Collection) {
			for (Object o : (Collection<?>) value) {
				appendParam(sb, key + "[]", o);
			}
		} else if (value.getClass().isArray()) {
			// Reflection on Array covers primitive arrays too, e.g. int[]{1, 2} under "ids" gives
			// ids[]=1&ids[]=2 before encoding.
			for (int i = 0; i < Array.getLength(value); i++) {
				appendParam(sb, key + "[]", Array.get(value, i));
			}
		} else {
			// The & separator comes only before a real pair, so skipped nulls and empty
			// collections leave no stray &.
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(URLEncoder.encode(key, CHARSET)).append('=')
					.append(URLEncoder.encode(value.toString(), CHARSET));
		}
	}

	/**
	 * "name=value; name2=value2" of the unexpired cookies whose domain matches host.
	 */
	protected String getCookieHeader(String host) {
		return getCookieHeader(host, true);
	}

	/**
	 * As getCookieHeader(host); secure-only cookies are left out unless secure is true.
	 */
	private String getCookieHeader(String host, boolean secure) {
		StringBuilder sb = new StringBuilder();
		// Expired cookies are purged from the shared store each time a header is built, so a
		// cookie dated by keepCookies drops out once its time passes.
		sCookieStore.clearExpired(new Date());
		for (Cookie c : sCookieStore.getCookies()) {
			if (domainMatches(c.getDomain(), host) && (secure || !c.isSecure())) {
				if (sb.length() > 0) {
					sb.append("; ");
				}
				sb.append(c.getName()).append('=').append(c.getValue());
			}
		}
		return sb.toString();
	}

	private static boolean domainMatches(String domain, String host) {
		if (domain == null || host == null) {
			// A cookie without a domain, or a missing host, counts as matching.
			return true;
		}
		domain = domain.toLowerCase();
		host = host.toLowerCase();
		// Suffix match at a dot boundary: domain a.b matches hosts a.b and x.a.b but not xa.b.
		return host.equals(domain) || host.endsWith("." + domain);
	}

	/**
	 * A cookie with Max-Age 0 or a past expiry replaces and so removes the one stored under its
	 * name, domain and path.
	 */
	protected void keepCookies(HttpURLConnection conn, String host) {
		for (Map.Entry<String, List<String>> field : conn.getHeaderFields().entrySet()) {
			if (field.getKey() == null || !field.getKey().equalsIgnoreCase("Set-Cookie")) {
				continue;
			}
			for (String header : field.getValue()) {
				List<HttpCookie> cookies;
				try {
					cookies = HttpCookie.parse(header);
				} catch (IllegalArgumentException e) {
					continue;
				}
				for (HttpCookie hc : cookies) {
					BasicClientCookie c = new BasicClientCookie(hc.getName(), hc.getValue());
					String domain = hc.getDomain();
					// A leading dot is dropped so ".a.b" and "a.b" are stored alike; a cookie
					// without a Domain is tied to the request host.
					if (domain != null && domain.startsWith(".")) {
						domain = domain.substring(1);
					}
					c.setDomain(domain == null ? host : domain);
					c.setPath(hc.getPath() == null ? "/" : hc.getPath());
					c.setSecure(hc.getSecure());
					// A negative max age from HttpCookie means none was given, so the cookie never
					// expires in the store; otherwise it becomes an absolute date, and the -1 ms
					// makes Max-Age 0 already expired.
					if (hc.getMaxAge() >= 0) {
						c.setExpiryDate(new Date(System.currentTimeMillis() + hc.getMaxAge() * 1000L - 1));
					}
					sCookieStore.addCookie(c);
				}
			}
		}
	}

	private static String readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			// read returns -1 at end of stream; the bytes are always decoded as UTF-8, whatever
			// charset the server declares.
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			return out.toString(CHARSET);
		} finally {
			in.close();
		}
	}
}
