// Stand-in replacement of xUtils 2's HttpException, written for this project.
package com.lidroid.xutils.exception;

/** A failed request and its reason. */
public class HttpException extends Exception {

    public HttpException(String msg) {
        super(msg);
    }

    public HttpException(Throwable cause) {
        super(cause);
    }
}
