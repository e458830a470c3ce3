// Stand-in replacement of xUtils 2's HttpUtils, written for this project.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.cookie.BasicClientCookie;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * HTTP requests and downloads on HttpURLConnection. The work runs on background threads and every
 * callback comes on the main thread. Cookies are kept like a browser does: Set-Cookie answers go
 * into the cookie store and the matching ones are sent with each request.
 */
public class HttpUtils {

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "HttpUtils");
            t.setDaemon(true);
            return t;
        }
    });
    private static final Pattern FILENAME = Pattern.compile("filename\\*?=\\s*\"?(?:UTF-8'')?([^\";]+)\"?");

    private final Handler main = new Handler(Looper.getMainLooper());
    private int connTimeout;
    private int soTimeout;
    private String charset = "UTF-8";
    private CookieStore cookieStore = new BasicCookieStore();

    public HttpUtils() {
        this(15 * 1000);
    }

    public HttpUtils(int connTimeout) {
        this.connTimeout = connTimeout;
        this.soTimeout = connTimeout;
    }

    public HttpUtils configSoTimeout(int soTimeout) {
        this.soTimeout = soTimeout;
        return this;
    }

    public HttpUtils configResponseTextCharset(String charset) {
        if (!TextUtils.isEmpty(charset)) {
            this.charset = charset;
        }
        return this;
    }

    public HttpUtils configCookieStore(CookieStore cookieStore) {
        this.cookieStore = cookieStore;
        return this;
    }

    public <T> void send(HttpRequest.HttpMethod method, String url, RequestCallBack<T> callBack) {
        send(method, url, null, callBack);
    }

    public <T> void send(final HttpRequest.HttpMethod method, final String url,
                         final RequestParams params, final RequestCallBack<T> callBack) {
        start(method, url, params, null, false, false, callBack);
    }

    public void download(String url, String target, RequestCallBack<File> callBack) {
        download(url, target, false, false, callBack);
    }

    public void download(String url, String target, boolean autoResume, boolean autoRename,
                         RequestCallBack<File> callBack) {
        start(HttpRequest.HttpMethod.GET, url, null, new File(target), autoResume, autoRename, callBack);
    }

    private <T> void start(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
                           final File target, final boolean resume, final boolean rename,
                           final RequestCallBack<T> callBack) {
        // This stub never calls the callback's onStart(), while xUtils calls it on the main thread
        // before the request runs.
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    execute(method, url, params, target, resume, rename, callBack);
                } catch (final Exception e) {
                    deliver(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onFailure(new HttpException(e), e.getMessage() != null ? e.getMessage() : e.toString());
                        }
                    }, callBack);
                }
            }
        });
    }

    @SuppressWarnings("unchecked")
    private <T> void execute(HttpRequest.HttpMethod method, String url, RequestParams params, File target,
                             boolean resume, boolean rename, final RequestCallBack<T> callBack) throws IOException {
        long offset = resume && target.exists() ? target.length() : 0;
        HttpURLConnection conn;
        String requestMethod = method.name();
        URL u = new URL(url);
        for (int redirects = 0; ; redirects++) {
            conn = (HttpURLConnection) u.openConnection();
            conn.setInstanceFollowRedirects(false);
            conn.setConnectTimeout(connTimeout);
            conn.setReadTimeout(soTimeout);
            conn.setRequestMethod(requestMethod);
            String cookies = cookieHeader(u);
            if (cookies.length() > 0) {
                conn.setRequestProperty("Cookie", cookies);
            }
            if (offset > 0) {
                conn.setRequestProperty("Range", "bytes=" + offset + "-");
            }
            // Here the params are used only as a POST body and are dropped for every other method,
            // unlike xUtils, which appends RequestParams query-string parameters to the URL for
            // any method and also sends a body with other entity-carrying methods such as PUT.
            if ("POST".equals(requestMethod)) {
                conn.setDoOutput(true);
                RequestParams body = params != null ? params : new RequestParams();
                conn.setRequestProperty("Content-Type", body.getContentType());
                OutputStream out = conn.getOutputStream();
                body.writeTo(out);
                out.close();
            }
            int code = conn.getResponseCode();
            storeCookies(u, conn.getHeaderFields());
            String location = conn.getHeaderField("Location");
            if (code < 300 || code > 308 || location == null || redirects == 10) {
                break;
            }
            conn.disconnect();
            u = new URL(u, location);
            if (code != 307 && code != 308) {
                requestMethod = "GET";
                params = null;
            }
        }
        final int code = conn.getResponseCode();
        if (code >= 300) {
            final String reason = conn.getResponseMessage() != null ? conn.getResponseMessage() : "HTTP " + code;
            InputStream err = conn.getErrorStream();
            if (err != null) {
                err.close();
            }
            deliver(new Runnable() {
                @Override
                public void run() {
                    callBack.onFailure(new HttpException(reason), reason);
                }
            }, callBack);
            return;
        }
        InputStream in = conn.getInputStream();
        final Object result;
        try {
            result = target == null ? readText(in) : readFile(conn, in, target, code == 206 ? offset : 0, rename, callBack);
        } finally {
            in.close();
        }
        deliver(new Runnable() {
            @Override
            public void run() {
                callBack.onSuccess(new ResponseInfo<T>((T) result));
            }
        }, callBack);
    }

    private String readText(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) != -1; ) {
            bytes.write(buf, 0, n);
        }
        return bytes.toString(charset);
    }

    /** Saves the body (appended after offset bytes when resuming), reporting progress about once a second. */
    private File readFile(HttpURLConnection conn, InputStream in, File target, long offset, boolean rename,
                          final RequestCallBack<?> callBack) throws IOException {
        File dir = target.getAbsoluteFile().getParentFile();
        if (dir != null) {
            dir.mkdirs();
        }
        long length = conn.getContentLengthLong();
        long total = length >= 0 ? length + offset : -1;
        long current = offset;
        long last = System.currentTimeMillis();
        OutputStream out = new FileOutputStream(target, offset > 0);
        try {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) != -1; ) {
                out.write(buf, 0, n);
                current += n;
                if (System.currentTimeMillis() - last >= 1000) {
                    last = System.currentTimeMillis();
                    progress(callBack, total, current);
                }
            }
        } finally {
            out.close();
        }
        progress(callBack, total, current);
        Matcher m = FILENAME.matcher(String.valueOf(conn.getHeaderField("Content-Disposition")));
        if (rename && m.find()) {
            File named = new File(dir, new File(m.group(1).trim()).getName());
            if (target.renameTo(named)) {
                return named;
            }
        }
        return target;
    }

    private void progress(final RequestCallBack<?> callBack, long total, final long current) {
        final long shown = total > 0 ? total : current;
        deliver(new Runnable() {
            @Override
            public void run() {
                callBack.onLoading(shown, current, false);
            }
        }, callBack);
    }

    private void deliver(Runnable r, RequestCallBack<?> callBack) {
        if (callBack != null) {
            main.post(r);
        }
    }

    /** The cookies of the store that match the URL's host and path and have not expired. */
    private String cookieHeader(URL url) {
        StringBuilder sb = new StringBuilder();
        String host = url.getHost();
        String path = url.getPath().length() == 0 ? "/" : url.getPath();
        Date now = new Date();
        for (Cookie c : cookieStore.getCookies()) {
            String domain = c.getDomain() == null ? host : c.getDomain().replaceFirst("^\\.", "");
            String cookiePath = c.getPath() == null ? "/" : c.getPath();
            if ((host.equalsIgnoreCase(domain) || host.toLowerCase().endsWith("." + domain.toLowerCase()))
                    && path.startsWith(cookiePath) && !c.isExpired(now)) {
                sb.append(sb.length() > 0 ? "; " : "").append(c.getName()).append('=').append(c.getValue());
            }
        }
        return sb.toString();
    }

    /** Puts each Set-Cookie of the answer into the store; the domain defaults to the request's host. */
    private void storeCookies(URL url, Map<String, List<String>> headers) {
        for (Map.Entry<String, List<String>> header : headers.entrySet()) {
            if (!"Set-Cookie".equalsIgnoreCase(header.getKey())) {
                continue;
            }
            for (String value : header.getValue()) {
                List<HttpCookie> parsed;
                try {
                    parsed = HttpCookie.parse("Set-Cookie:" + value);
                } catch (IllegalArgumentException e) {
                    continue;
                }
                for (HttpCookie hc : parsed) {
                    BasicClientCookie c = new BasicClientCookie(hc.getName(), hc.getValue());
                    c.setDomain(hc.getDomain() != null ? hc.getDomain().replaceFirst("^\\.", "") : url.getHost());
                    String path = url.getPath();
                    c.setPath(hc.getPath() != null ? hc.getPath()
                            : path.lastIndexOf('/') > 0 ? path.substring(0, path.lastIndexOf('/')) : "/");
                    if (hc.getMaxAge() >= 0) {
                        c.setExpiryDate(new Date(System.currentTimeMillis() + hc.getMaxAge() * 1000));
                    }
                    cookieStore.addCookie(c);
                }
            }
        }
    }
}
