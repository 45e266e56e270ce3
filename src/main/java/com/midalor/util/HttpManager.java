/*
 * Builds one Apache HttpClient when the class loads and exposes it as a static field for the whole
 * app. Its thread-safe connection manager lets several threads run requests on the same client at
 * once.
 */
package com.midalor.util;

import org.apache.http.client.HttpClient;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * 全局共享的HttpClient（线程安全的连接池）。Android自带的是旧版Apache HttpClient，只用它有的API。
 */
public class HttpManager {

    private static final int TIMEOUT = 15 * 1000;

    public static final HttpClient sHttpClient;

    static {
        HttpParams params = new BasicHttpParams();
        // The connect wait and the socket read wait are both 15 seconds (15 * 1000 ms).
        HttpConnectionParams.setConnectionTimeout(params, TIMEOUT);
        HttpConnectionParams.setSoTimeout(params, TIMEOUT);
        SchemeRegistry registry = new SchemeRegistry();
        // Only http on port 80 and https on port 443 are registered, so URLs with any other scheme
        // have no socket factory here.
        registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        registry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
        sHttpClient = new DefaultHttpClient(new ThreadSafeClientConnManager(params, registry), params);
    }
}
