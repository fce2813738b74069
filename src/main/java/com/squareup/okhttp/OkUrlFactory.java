/*
 * Adapts an OkHttpClient to the java.net URL API by turning http and https URLs into
 * HttpURLConnection objects backed by that client. Each open call works on a copy obtained from
 * copyWithDefaults, given the chosen proxy and handed to the plain or TLS connection class by
 * scheme. A standard ResponseCache can be wrapped in a CacheAdapter and set as the client's
 * internal cache, and read back later. Every method first checks the shared static $change hook
 * and, when it is set, forwards the call to it instead of running its own body.
 */
package com.squareup.okhttp;

import com.android.tools.fd.runtime.IncrementalChange;
import com.squareup.okhttp.internal.InternalCache;
import com.squareup.okhttp.internal.huc.CacheAdapter;
import com.squareup.okhttp.internal.huc.HttpURLConnectionImpl;
import com.squareup.okhttp.internal.huc.HttpsURLConnectionImpl;

import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.ResponseCache;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;

/**
 * Configures and creates HTTP connections.
 *
 * 创建HTTP连接并对其进行配置
 */
public final class OkUrlFactory implements URLStreamHandlerFactory, Cloneable {
    /**
     * When non-null, every method and the constructor pass their arguments to this object's
     * _access$dispatch and return its result, skipping the local logic.
     */
    public static volatile IncrementalChange $change;
    /**
     * Shared by all connections this factory opens; setResponseCache changes it in place, so later
     * connections see the new cache.
     */
    private OkHttpClient client;

    public OkUrlFactory(OkHttpClient client) {
        IncrementalChange incrementalChange = $change;
        if (incrementalChange != null) {
            Object[] objArr = new Object[2];
            objArr[0] = objArr;
            objArr[1] = client;
            incrementalChange._access$dispatch("init$args.([Ljava/lang/Object;Lcom/squareup/okhttp/OkHttpClient;)Ljava/lang/Object;", objArr);
            client = (OkHttpClient) objArr[1];
        }
        // With the hook set, the field is never assigned here, and the client may be replaced by
        // whatever the first dispatch wrote back into objArr[1].
        if (incrementalChange != null) {
            incrementalChange._access$dispatch("init$body.(Lcom/squareup/okhttp/OkUrlFactory;Lcom/squareup/okhttp/OkHttpClient;)V", this, client);
        } else {
            this.client = client;
        }
    }

    public OkHttpClient client() {
        IncrementalChange incrementalChange = $change;
        if (incrementalChange != null) {
            return (OkHttpClient) incrementalChange._access$dispatch("client.()Lcom/squareup/okhttp/OkHttpClient;", this);
        } else {
            return this.client;
        }
    }

    public OkUrlFactory setResponseCache(ResponseCache responseCache) {
        IncrementalChange incrementalChange = $change;
        if (incrementalChange != null) {
            return (OkUrlFactory) incrementalChange._access$dispatch("setResponseCache.(Ljava/net/ResponseCache;)Lcom/squareup/okhttp/OkUrlFactory;", this, responseCache);
        }
        // A null cache clears the client's internal cache rather than wrapping null in an adapter.
        this.client.setInternalCache(responseCache != null ? new CacheAdapter(responseCache) : null);
        return this;
    }

    public ResponseCache getResponseCache() {
        IncrementalChange incrementalChange = $change;
        if (incrementalChange != null) {
            return (ResponseCache) incrementalChange._access$dispatch("getResponseCache.()Ljava/net/ResponseCache;", this);
        }
        InternalCache internalCache = this.client.internalCache();
        // Only a cache installed through setResponseCache is a CacheAdapter, so any other internal
        // cache, or none, reads back as null.
        return internalCache instanceof CacheAdapter ? ((CacheAdapter) internalCache).getDelegate() : null;
    }

    public OkUrlFactory clone() {
        IncrementalChange incrementalChange = $change;
        if (incrementalChange != null) {
            return (OkUrlFactory) incrementalChange._access$dispatch("clone.()Lcom/squareup/okhttp/OkUrlFactory;", this);
        }
        // The new factory holds client.clone() rather than this client, so a later
        // setResponseCache on either factory changes only the client that factory holds.
        return new OkUrlFactory(this.client.clone());
    }

    public HttpURLConnection open(URL url) {
        IncrementalChange incrementalChange = $change;
        if (incrementalChange != null) {
            return (HttpURLConnection) incrementalChange._access$dispatch("open.(Ljava/net/URL;)Ljava/net/HttpURLConnection;", this, url);
        }
        // Uses the client's configured proxy, which may be null.
        return open(url, this.client.getProxy());
    }

    public HttpURLConnection open(URL url, Proxy proxy) {
        IncrementalChange incrementalChange = $change;
        if (incrementalChange != null) {
            return (HttpURLConnection) incrementalChange._access$dispatch("open.(Ljava/net/URL;Ljava/net/Proxy;)Ljava/net/HttpURLConnection;", this, url, proxy);
        }
        String protocol = url.getProtocol();
        // The proxy is set on the object returned by copyWithDefaults rather than on this.client,
        // so one call's proxy is not written to the shared client.
        OkHttpClient copyWithDefaults = this.client.copyWithDefaults();
        copyWithDefaults.setProxy(proxy);
        if (protocol.equals("http")) {
            return new HttpURLConnectionImpl(url, copyWithDefaults);
        }
        if (protocol.equals("https")) {
            return new HttpsURLConnectionImpl(url, copyWithDefaults);
        }
        // The scheme is compared case-sensitively, so a URL whose getProtocol returns neither
        // exactly "http" nor exactly "https" ends here, for example "ftp".
        throw new IllegalArgumentException("Unexpected protocol: " + protocol);
    }

    public URLStreamHandler createURLStreamHandler(final String str) {
        IncrementalChange incrementalChange = $change;
        if (incrementalChange != null) {
            return (URLStreamHandler) incrementalChange._access$dispatch("createURLStreamHandler.(Ljava/lang/String;)Ljava/net/URLStreamHandler;", this, str);
        }
        // Only the two schemes this factory can open get a handler; open would reject any other.
        if (str.equals("http") || str.equals("https")) {
            return new URLStreamHandler() {
                public static volatile IncrementalChange $change;

                public URLConnection openConnection(URL url) {
                    IncrementalChange incrementalChange = $change;
                    if (incrementalChange != null) {
                        return (URLConnection) incrementalChange._access$dispatch("openConnection.(Ljava/net/URL;)Ljava/net/URLConnection;", this, url);
                    }
                    // Delegates to the factory, so connections made through URL.openConnection get
                    // the same client copy and scheme dispatch as direct open calls.
                    return OkUrlFactory.this.open(url);
                }

                public URLConnection openConnection(URL url, Proxy proxy) {
                    IncrementalChange incrementalChange = $change;
                    if (incrementalChange != null) {
                        return (URLConnection) incrementalChange._access$dispatch("openConnection.(Ljava/net/URL;Ljava/net/Proxy;)Ljava/net/URLConnection;", this, url, proxy);
                    }
                    return OkUrlFactory.this.open(url, proxy);
                }

                public int getDefaultPort() {
                    IncrementalChange incrementalChange = $change;
                    if (incrementalChange != null) {
                        return ((Number) incrementalChange._access$dispatch("getDefaultPort.()I", this)).intValue();
                    }
                    // Port follows the scheme captured when the handler was made: 80 for "http",
                    // 443 for "https".
                    if (str.equals("http")) {
                        return 80;
                    }
                    if (str.equals("https")) {
                        return 443;
                    }
                    // Cannot be reached, since a handler is created only for "http" or "https".
                    throw new AssertionError();
                }
            };
        }
        // Under the URLStreamHandlerFactory contract, returning null lets the JVM fall back to its
        // default handler for that scheme.
        return null;
    }
}
