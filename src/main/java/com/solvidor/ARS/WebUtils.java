/*
 * Builds Apache HttpClient instances and uses them for one-shot JSON PUT and GET calls, plus a
 * HEAD probe for status codes and URL encoding. The createHttpClient overloads chain down to the
 * four-argument version, which returns the static cachedClient when setMockClient has set one,
 * else a fresh client with its own thread-safe connection manager. put and get each obtain a
 * client, add optional session and authorization headers, pass the response to a ResponseHandler2,
 * then shut down that client's connection manager, including a mock's. Exceptions are logged
 * rather than thrown: put catches all of them, get only three types.
 */
package com.solvidor.ARS;

import android.content.Context;

import com.solvidor.infrastructure.logging.Logger;
import com.solvidor.infrastructure.util.DebugUtils;
import com.solvidor.infrastructure.util.StringUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

public class WebUtils {

  /**
   * When non-null, every createHttpClient call returns this instead of building a client; only
   * setMockClient assigns it.
   */
  private static HttpClient cachedClient = null;
  /**
   * Returns an {@link HttpClient} with the default connection and socket timeouts.
   * 
   * @return An {@link HttpClient} as needed to perform HTTP calls
   */
  public static HttpClient createHttpClient(Context context, boolean configured) {
    // Connect timeout defaults to 5000 ms here and socket timeout to 30000 ms in the next
    // overload.
    return createHttpClient(context, configured, 5000);
  }
  
  public static HttpClient createHttpClient(Context context, boolean configured, int connectionTimeoutMS) {
    // Only the socket timeout is defaulted, to 30000 ms; the caller's connection timeout passes
    // through unchanged.
    return createHttpClient(context, configured, connectionTimeoutMS, 30000);
  }
  
  public static HttpClient createHttpClient(Context context, boolean configured, int connectionTimeoutMS, int socketTimeoutMS) {
    
    // a mock client, if set, is returned; otherwise a new client is built each call
    HttpClient client = cachedClient;
    if(client == null) {

      final HttpParams params = new BasicHttpParams();
      HttpConnectionParams.setConnectionTimeout(params, connectionTimeoutMS);
      HttpConnectionParams.setSoTimeout(params, socketTimeoutMS);
      HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
      HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);
      // Turns off Expect: 100-continue so the request body goes out at once instead of waiting for
      // the server's interim reply.
      params.setBooleanParameter("http.protocol.expect-continue", false);
      String userAgent = DebugUtils.getUserAgent(context);
      // User-Agent is set only for a non-empty value; otherwise the library default stays.
      if(!StringUtils.isNullOrEmpty(userAgent)) {
        HttpProtocolParams.setUserAgent(params, userAgent);
      }

      final SchemeRegistry registry = new SchemeRegistry();
      // Only http on port 80 and https on 443 are registered, so a URL with any other scheme has
      // no socket factory in this client.
      registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));

      // Use browser-compatible (wildcard) hostname verification when checking the SSL certificate
      final SSLSocketFactory sslFactory = SSLSocketFactory.getSocketFactory();
      sslFactory.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
      registry.register(new Scheme("https", sslFactory, 443));

      final ClientConnectionManager connectionManager = new ThreadSafeClientConnManager(
          params,
          registry);

      // put and get always pass false, so they get a DefaultHttpClient unless a mock is set.
      if(configured) {
        client = new ConfiguredHttpClient(connectionManager, params);
      }
      else {
        client = new DefaultHttpClient(connectionManager, params);
      }
    }
     
    return client;
  }
  
  /**
   * The injected client is returned regardless of context, configured flag or timeouts; passing
   * null restores building new clients.
   */
  public static void setMockClient(HttpClient testClient) {
  	cachedClient = testClient;
  }

  public static void put(Context context, String tag, String url, String putValues, ResponseHandler2 responseHandler, String sessionToken) {
    WebUtils.put(context, tag, url, putValues, responseHandler, sessionToken, null);
  }

  public static void put(Context context, String tag, String url, String putValues, ResponseHandler2 responseHandler, String sessionToken, String authorizationToken) {
  	// Default timeouts apply: 5000 ms connect, 30000 ms socket.
  	HttpClient httpclient = WebUtils.createHttpClient(context, false);
    
  	try 
    {
    	//' Setup HttpPut and brand it accordingly
    	HttpPut httpput = new HttpPut(url);
    	httpput.setHeader(HTTP.CONTENT_ENCODING, HTTP.UTF_8);
    	httpput.setHeader(HTTP.CONTENT_TYPE, "application/json;charset=" + HTTP.UTF_8);
    	
      // A null token leaves the header out; an empty string is still sent as an empty header.
      if(sessionToken != null){
        httpput.setHeader("X-Von-Session", sessionToken);
      }
      
      if(authorizationToken != null) {
        httpput.setHeader("Authorization", authorizationToken);
      }
    
    	//' Setup the entity that will be attached to the request
    	StringEntity entity = new StringEntity(putValues, "utf-8");
    	httpput.setEntity(entity);
       
      // Logs the body string passed in rather than reading the entity back.
      Logger.getInstance().logRequestWithBody(tag, httpput, putValues);

    	//' Execute the request and handle the response accordingly
      HttpResponse response = httpclient.execute(httpput);
      // getResponseBody is read only after handleResponse, so the logged body is the one the
      // handler produced from this response.
      responseHandler.handleResponse(response);
      Logger.getInstance().logResponse(tag, response.getStatusLine().getStatusCode(), responseHandler.getResponseBody());
    }
    catch(Exception e) {
      
      // Any exception, including one from the handler, is logged with the tag and swallowed, so
      // the caller sees no error and the handler may never have been called.
      Logger.getInstance().logInfo("Exception in WebUtils.put [%1$s] - %2$s", tag, DebugUtils.getExceptionMessage(e));
    }
    finally {
      
      Logger.getInstance().logInfo("WebUtils.put finally Connection shutdown");
      // Runs whether or not the request succeeded, releasing the connection manager's connections.
      if(httpclient.getConnectionManager() != null) 
        httpclient.getConnectionManager().shutdown();
      else
        Logger.getInstance().logWarning("WebUtils.get Finnaly - trying to shutdown client = null");
    }
  }
  
  public static void get(Context context, String tag, String url, ResponseHandler2 responseHandler) {
    // Neither session nor authorization header is sent.
    WebUtils.get(context, tag, url, responseHandler, null);
  }
  
  public static void get(Context context, String tag, String url, ResponseHandler2 responseHandler, String sessionToken) {
    // No Authorization header is sent.
    WebUtils.get(context, tag, url, responseHandler, sessionToken, null);
  }

  public static void get(Context context, String tag, String url, ResponseHandler2 responseHandler, String sessionToken, String authorizationToken) {
    HttpClient httpclient = null;
    try {
              
      httpclient = WebUtils.createHttpClient(context, false);
    
      //' Setup HttpGet and brand it accordingly
      HttpGet httpget = new HttpGet();
      // A malformed URL string raises URISyntaxException here, which is caught below and only
      // logged.
      httpget.setURI(new URI(url));
      httpget.setHeader(HTTP.CONTENT_ENCODING, HTTP.UTF_8);
      httpget.setHeader(HTTP.CONTENT_TYPE, "application/json;charset=" + HTTP.UTF_8);
      if(sessionToken != null) {
        httpget.setHeader("X-Von-Session", sessionToken);
      }
      if(authorizationToken != null) {
      	httpget.setHeader("Authorization", authorizationToken);
      }
      // Every GET asks for US English; put sends no Accept-Language header.
      httpget.setHeader("Accept-Language", "EN-US");
       
      Logger.getInstance().logRequest(tag, httpget);

      // Now execute the request and handle the response accordingly
      HttpResponse response = httpclient.execute(httpget);
      responseHandler.handleResponse(response);
      Logger.getInstance().logResponse(tag, response.getStatusLine().getStatusCode(), responseHandler.getResponseBody());
    }
    catch(IOException e) {
      
      // Only these three exception types are caught; any other runtime exception, such as one from
      // the handler, propagates after the finally block runs.
      Logger.getInstance().logInfo("[%1$s] Exception in WebUtils.get - %2$s", tag, DebugUtils.getExceptionMessage(e));
    }
    catch(URISyntaxException e) {
      
      Logger.getInstance().logInfo("[%1$s] Exception in WebUtils.get - %2$s", tag, DebugUtils.getExceptionMessage(e));
    }
    catch(IllegalStateException e) {
      
      Logger.getInstance().logInfo("[%1$s] Exception in WebUtils.get - %2$s", tag, DebugUtils.getExceptionMessage(e));
    }
    finally {
      
      Logger.getInstance().logInfo("WebUtils.get Finally - Connection shutdown");
      if(httpclient.getConnectionManager() != null) 
        httpclient.getConnectionManager().shutdown();
      else
        Logger.getInstance().logWarning("WebUtils.get Finnaly - trying to shutdown client = null");
    }
  }
  
  public static int getUrlResponseCode(String url) {
    HttpURLConnection urlConnection = null;
    // Every path overwrites this; -1 reaches the caller only when getResponseCode returns it for a
    // reply that is not valid HTTP.
    int responseCode = -1;
    
    try{
      
      if(url.startsWith("https://") || url.startsWith("file://")) {
        
        // HTTPS and file URLs are assumed to be reachable
        responseCode = 200;
      }
      else {
        
        URL resourceURL = new URL(url);
        urlConnection = (HttpURLConnection)resourceURL.openConnection();
        urlConnection.setRequestProperty("Accept-Encoding", "identity");
        // Connect and read each time out after 2500 ms; a timeout throws and the method returns
        // 404.
        urlConnection.setConnectTimeout(2500);
        urlConnection.setReadTimeout(2500);
        // Using head method instead of get might save some bandwidth
        urlConnection.setRequestMethod("HEAD");
        responseCode = urlConnection.getResponseCode();        
      }
    }
    catch(Exception e) {
      
      Logger.getInstance().logInfo("WebUtils.getUrlResponseCode - Exception[%1$s]", DebugUtils.getExceptionMessage(e));
      responseCode = HttpURLConnection.HTTP_NOT_FOUND; // If we hit an exception it is likely the URL was not found
    }
    finally {
      if(urlConnection != null) {
        // Only the network branch opens a connection, so only it has anything to disconnect.
        urlConnection.disconnect();
      }
    }

    return responseCode;
  }
  
  public static String urlEncode(String toEncode){
	  // Starts as the input so that a failed encoding returns the string unchanged, and a null
	  // input returns null.
	  String encoded = toEncode;
  	try {
  		// Form encoding: a space becomes '+' and reserved characters are percent-escaped, e.g. "a
  		// b&c" becomes "a+b%26c".
  		encoded = URLEncoder.encode(toEncode, "utf-8");
  	} catch (Exception e){
  		Logger.getInstance().logInfo("Error URL Encoding String[%1$s], Exception[%2$s]", toEncode, DebugUtils.getExceptionMessage(e));
  	}
  	return encoded;
  }
}
