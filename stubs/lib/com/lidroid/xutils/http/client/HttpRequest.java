// Stand-in replacement of xUtils 2's HttpRequest, written for this project.
package com.lidroid.xutils.http.client;

public class HttpRequest {

    /** The request methods the app uses. */
    public enum HttpMethod {
        GET, POST
    }
}
