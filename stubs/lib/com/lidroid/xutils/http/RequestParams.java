// Stand-in replacement of xUtils 2's RequestParams, written for this project.
package com.lidroid.xutils.http;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Body parameters of a request. With a file among them the body is multipart/form-data, otherwise
 * application/x-www-form-urlencoded; text goes in the charset given (UTF-8 by default).
 */
public class RequestParams {

    private final String charset;
    private final List<Object[]> params = new ArrayList<Object[]>();
    private final String boundary = "----xutils" + UUID.randomUUID().toString().replace("-", "");

    public RequestParams() {
        this("UTF-8");
    }

    public RequestParams(String charset) {
        this.charset = charset;
    }

    public void addBodyParameter(String name, String value) {
        params.add(new Object[]{name, value});
    }

    public void addBodyParameter(String name, File file) {
        params.add(new Object[]{name, file});
    }

    private boolean isMultipart() {
        for (Object[] p : params) {
            if (p[1] instanceof File) {
                return true;
            }
        }
        return false;
    }

    /** The Content-Type header of the body that writeTo writes. */
    public String getContentType() {
        return isMultipart() ? "multipart/form-data; boundary=" + boundary
                : "application/x-www-form-urlencoded; charset=" + charset;
    }

    /** Writes the encoded body. */
    public void writeTo(OutputStream out) throws IOException {
        if (!isMultipart()) {
            StringBuilder sb = new StringBuilder();
            for (Object[] p : params) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode((String) p[0], charset)).append('=')
                        .append(p[1] == null ? "" : URLEncoder.encode((String) p[1], charset));
            }
            out.write(sb.toString().getBytes(charset));
            return;
        }
        for (Object[] p : params) {
            String head = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + p[0] + "\"";
            if (p[1] instanceof File) {
                File file = (File) p[1];
                out.write((head + "; filename=\"" + file.getName()
                        + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes(charset));
                InputStream in = new FileInputStream(file);
                try {
                    byte[] buf = new byte[8192];
                    for (int n; (n = in.read(buf)) != -1; ) {
                        out.write(buf, 0, n);
                    }
                } finally {
                    in.close();
                }
            } else {
                out.write((head + "\r\nContent-Type: text/plain; charset=" + charset + "\r\n\r\n"
                        + (p[1] == null ? "" : p[1])).getBytes(charset));
            }
            out.write("\r\n".getBytes(charset));
        }
        out.write(("--" + boundary + "--\r\n").getBytes(charset));
    }
}
