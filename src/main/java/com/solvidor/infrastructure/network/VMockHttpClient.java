/*
 * Implements HttpClient without any network access by recording the request and answering with a
 * configured outcome. Callers set the status code, response body, delay, an IOException to throw
 * or an observer, then call the single-argument execute. That call stores the request URI and any
 * entity-carrying request, notifies the observer, sleeps, and then throws the stored exception or
 * returns a MockHttpResponse built from this client. The request getters read back what execute
 * stored; the other execute overloads, getParams and getConnectionManager only return null.
 */
package com.solvidor.infrastructure.network;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.UnsupportedCharsetException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

import com.solvidor.infrastructure.logging.LogCategory;
import com.solvidor.infrastructure.logging.Logger;

public class VMockHttpClient implements HttpClient {

    // how long the http client should take to process the request
    int executionDuration = 10;
    // http response code
    int responseCode = HttpStatus.SC_OK;
    // exception when executing the request
    IOException ioExceptionToThrow = null;
    // the http response body
    HttpEntity responseEntity = null;
    // request body
    HttpEntityEnclosingRequestBase requestWithBody = null;
    /**
     * State persists across calls: execute overwrites requestUri each time but requestWithBody
     * only for requests that carry an entity, and the two cached body values are never cleared.
     */
    String requestUri = null;
    String requestBodyAsString = null;
    InputStream requestBodyAsInputStream = null;
    // observer that gets notified during request execution
    ExecutionObserver mObserver = null;

    /**
     * Only one observer is kept; a later registration replaces it, and null turns notification
     * off.
     */
    public void registerExecutionObserver(ExecutionObserver observer) {
        this.mObserver = observer;
    }

    /**
     * Milliseconds, passed to Thread.sleep in execute; the default is 10.
     */
    public void setExecutionDuration(int duration) {
        this.executionDuration = duration;
    }

    public void setStatusCode(int code) {
        this.responseCode = code;
    }

    /**
     * If the StringEntity constructor throws UnsupportedCharsetException, the error is logged and
     * responseEntity keeps its previous value.
     */
    public void setResponseBody(String content) {
        try {
            responseEntity = new StringEntity(content, "utf-8");
        } catch (UnsupportedCharsetException e) {
            Logger.getInstance().logException("VMockHttpClient", e);
        }
    }

    /**
     * The stream is wrapped, not read; contentLength becomes the entity's reported length, and the
     * content can be consumed only once.
     */
    public void setResponseBodyAsInputStream(InputStream stream, long contentLength) {
        responseEntity = new InputStreamEntity(stream, contentLength);
    }

    /**
     * Once set, every later execute throws this exception after the delay, until it is set back to
     * null.
     */
    public void setIOExceptionToThrow(IOException e) {
        ioExceptionToThrow = e;
    }

    public String getRequestUri() {
        return requestUri;
    }

    /**
     * Returns the empty string when no entity-carrying request has been executed or it had no
     * entity, and null if reading the entity failed.
     */
    public String getRequestBody() {
        String body = "";
        if (requestWithBody != null && requestWithBody.getEntity() != null) {
            // Read the entity only once; later calls reuse the cached body.
            if (requestBodyAsString == null) {
                try {
                    requestBodyAsString = EntityUtils.toString(requestWithBody.getEntity(), "utf-8");
                } catch (IOException e) {
                    Logger.getInstance().logException(LogCategory.NETWORK, "VMockHttpClient.getRequestBody", e);
                }
            }
            body = requestBodyAsString;
        }
        return body;
    }

    public InputStream getRequestBodyAsInputStream() {
        // The content stream is fetched once and that same stream object is returned on later
        // calls, so bytes one caller reads are gone for the next.
        if (requestBodyAsInputStream == null && requestWithBody != null && requestWithBody.getEntity() != null) {
            try {
                requestBodyAsInputStream = requestWithBody.getEntity().getContent();
            } catch (IOException e) {
                Logger.getInstance().logException(LogCategory.NETWORK, "VMockHttpClient.getRequestBodyAsInputStream", e);
            }
        }
        return requestBodyAsInputStream;
    }

    @Override
    public HttpResponse execute(HttpUriRequest request) throws IOException {
        // The response is built before the request is recorded and is returned only when no
        // exception is configured.
        MockHttpResponse result = new MockHttpResponse(this);

        requestUri = request.getRequestLine().getUri();
        // Only entity-carrying requests, such as POST or PUT, are kept for the body getters.
        if (request instanceof HttpEntityEnclosingRequestBase) {
            requestWithBody = (HttpEntityEnclosingRequestBase) request;
        }
        if (mObserver != null) {
            // The observer runs on the calling thread before the delay, after this request's URI
            // has been stored.
            mObserver.onExecute(this);
        }
        try {
            // An interrupt ends the delay early and is only logged; execution then continues to
            // the result.
            Thread.sleep(executionDuration, 0);
        } catch (InterruptedException e) {
            Logger.getInstance().logException("VMockHttpClient", e);
        }

        if (ioExceptionToThrow != null) {
            throw ioExceptionToThrow;
        } else {
            return result;
        }
    }

    @Override
    public HttpParams getParams() {
        return null;
    }

    @Override
    public ClientConnectionManager getConnectionManager() {
        return null;
    }

    @Override
    public HttpResponse execute(HttpUriRequest request, HttpContext context) {
        return null;
    }

    @Override
    public HttpResponse execute(HttpHost host, HttpRequest request) {
        return null;
    }

    @Override
    public HttpResponse execute(HttpHost host, HttpRequest request, HttpContext context) {
        return null;
    }

    @Override
    public <T> T execute(HttpUriRequest request, ResponseHandler<? extends T> handler) {
        return null;
    }

    @Override
    public <T> T execute(HttpUriRequest request, ResponseHandler<? extends T> handler, HttpContext context) {
        return null;
    }

    @Override
    public <T> T execute(HttpHost host, HttpRequest request, ResponseHandler<? extends T> handler) {
        return null;
    }

    @Override
    public <T> T execute(HttpHost host, HttpRequest request, ResponseHandler<? extends T> handler, HttpContext context) {
        return null;
    }
}
