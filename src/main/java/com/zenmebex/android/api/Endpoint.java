/*
 * Sends synchronous HTTP requests with OkHttp. Each call builds a request that asks for JSON, adds
 * the Authorization header when one was given, and executes it on the calling thread. The caller
 * owns the returned Response and must close it.
 */
package com.zenmebex.android.api;

import androidx.annotation.Nullable;

import com.google.gson.Gson;

import java.io.IOException;
import java.net.URI;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Blocking calls to the event platform's server, signed with the given Authorization value.
 */
public class Endpoint {
    /**
     * One client is shared by all endpoints, so their connection and thread pools are reused.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();

    private final String authentication;

    /**
     * Null means the request is unauthenticated and carries no Authorization header.
     */
    public Endpoint(@Nullable String authentication) {
        this.authentication = authentication;
    }

    /**
     * Blocks until the response headers arrive, so it cannot run on Android's main thread.
     */
    public Response get(URI uri) throws IOException {
        return execute(request(uri).get());
    }

    public Response post(URI uri, RequestBody body) throws IOException {
        return execute(request(uri).post(body));
    }

    /**
     * A RequestBody is sent as is, any other object as its JSON, null as no body.
     */
    public Response delete(URI uri, @Nullable Object body) throws IOException {
        if (body == null) {
            return execute(request(uri).delete());
        }
        // Any other object, such as a Map, is sent as its Gson JSON text; a RequestBody is passed
        // through without being serialized again.
        RequestBody requestBody = body instanceof RequestBody
                ? (RequestBody) body
                : JsonRequestBody.create(new Gson().toJson(body));
        return execute(request(uri).delete(requestBody));
    }

    private Request.Builder request(URI uri) {
        Request.Builder builder = new Request.Builder().url(uri.toString()).header("Accept", "application/json");
        if (authentication != null) {
            builder.header("Authorization", authentication);
        }
        return builder;
    }

    private Response execute(Request.Builder builder) throws IOException {
        // IOException covers connection failures; HTTP error statuses such as 404 still return a
        // Response.
        return CLIENT.newCall(builder.build()).execute();
    }
}
