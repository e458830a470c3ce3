// Stand-in replacement of xUtils 2's ResponseInfo, written for this project.
package com.lidroid.xutils.http;

/** A successful answer: the body text, or the downloaded file. */
public final class ResponseInfo<T> {

    public final T result;

    public ResponseInfo(T result) {
        this.result = result;
    }
}
