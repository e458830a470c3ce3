// Stand-in replacement of xUtils 2's HttpException, written for this project.
package com.lidroid.xutils.exception;

/** A failed request: the HTTP status (0 when no answer came) and the reason. */
public class HttpException extends Exception {

    private final int exceptionCode;

    public HttpException(int exceptionCode, String msg) {
        super(msg);
        this.exceptionCode = exceptionCode;
    }

    public HttpException(Throwable cause) {
        super(cause);
        this.exceptionCode = 0;
    }

    public int getExceptionCode() {
        return exceptionCode;
    }
}
