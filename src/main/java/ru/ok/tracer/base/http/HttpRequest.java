/*
 * Holds a request's method, URL and body as untyped fields: one constructor fixes the method to
 * "POST", and the other stores three reflected Methods as given.
 */
package ru.ok.tracer.base.http;

import java.lang.reflect.Method;

public final class HttpRequest {
    public final Object body;
    public final Object url;
    public final Object method;

    public HttpRequest(String url, HttpRequestBody body) {
        this.method = "POST";
        this.url = url;
        this.body = body;
    }

    public HttpRequest(Method method, Method url, Method body) {
        this.method = method;
        this.url = url;
        this.body = body;
    }
}
