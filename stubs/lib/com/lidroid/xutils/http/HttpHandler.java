// Stand-in replacement of xUtils 2's HttpHandler, written for this project.
package com.lidroid.xutils.http;

/** Stands for a request under way; the callers keep no use of it. */
public class HttpHandler<T> {
}
