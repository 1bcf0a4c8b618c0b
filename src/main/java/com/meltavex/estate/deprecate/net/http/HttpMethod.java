/*
 * Lists the HTTP verbs a request can use, each holding the exact method string that HttpRequest
 * passes to OkHttp's Request.Builder.method.
 */
package com.meltavex.estate.deprecate.net.http;

public enum HttpMethod {

    /**
     * POST
     */
    POST("POST"),
    /**
     * GET
     */
    GET("GET"),
    /**
     * PATCH
     */
    PATCH("PATCH"),
    /**
     * DELETE
     */
    DELETE("DELETE"),
    /**
     * HEAD
     */
    HEAD("HEAD"),
    /**
     * PUT
     */
    PUT("PUT"),;

    String method;

    private HttpMethod(String str) {
        method = str;
    }

    public String getString() {
        return method;
    }
}
