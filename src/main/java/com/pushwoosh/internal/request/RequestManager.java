/*
 * Sends JSON POST requests to a push-service API and keeps the chosen server base URL in
 * preferences. Callers either call execute directly or enqueue requests for one lazily started
 * worker thread. The worker waits briefly, merges queued requests of a matching mergeable type
 * into one call, and runs execute. execute passes the HTTP exchange to postRequest, counts only
 * HTTP 200 with an API status_code of 200 as success, and stores any base_url the server returns.
 * postRequest and getServerUrl both read and overwrite the stored base URL, so a failed call
 * resets it to the configured or derived default.
 */
package com.pushwoosh.internal.request;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.pushwoosh.internal.utils.AppConfig;
import com.pushwoosh.internal.utils.AppPrefs;
import com.pushwoosh.internal.utils.JsonUtils;
import com.pushwoosh.internal.utils.PWLog;
import com.pushwoosh.internal.utils.PreferenceStore;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestManager {

	/**
	 * Shared by every enqueue caller and the single worker thread, and also the lock that guards
	 * workerThread.
	 */
	private static BlockingQueue<Request> requestQueue = new LinkedBlockingQueue<>();
	/**
	 * Null until the first enqueue. It is set back to null when the worker dies from an exception,
	 * so the next enqueue starts a fresh worker.
	 */
	private static Thread workerThread = null;


	/**
	 * Takes the stored base URL, or getServerUrl when none is stored or it equals the literal
	 * plain-HTTP address below. It posts {"request": params} to base plus method and parses the
	 * body as JSON. The result holds the HTTP code and the body's status_code. Errors are not
	 * swallowed: they propagate after the stored URL is reset.
	 */
	private static RequestResult postRequest(Context context, Map<String, Object> params, String method) throws IOException, JSONException {
		InputStream is = null;
		String urlString = "";
		// Never returned with these defaults: each path either fills it from a parsed response or
		// throws.
		RequestResult result = new RequestResult(500, 0, null);
		OutputStream os = null;

		try {
			StringBuilder serverUrlBuilder = new StringBuilder();
			String currentServers =  PreferenceStore.getBaseUrl(context);
			String defaultServerUrl = currentServers;

			final String LIVE_SERVER_ADDRESS = "http://cp.pushwoosh.com/json/1.3/";
			if (TextUtils.isEmpty(currentServers)) {
				defaultServerUrl = getServerUrl(context);
			}

			// Ensures the method name follows a slash, e.g. base "x/json/1.3" with method "m"
			// yields "x/json/1.3/m" rather than "x/json/1.3m".
			if (!defaultServerUrl.endsWith("/")) {
				defaultServerUrl += "/";
			}

			if (defaultServerUrl.equals(LIVE_SERVER_ADDRESS)) {
				defaultServerUrl = getServerUrl(context);
				PreferenceStore.setBaseUrl(context, defaultServerUrl);
			}
			// Stores whichever base was actually used, so the next call reads it back from
			// preferences first.
			PreferenceStore.setBaseUrl(context, defaultServerUrl); // store used server

			serverUrlBuilder.append(defaultServerUrl);
			serverUrlBuilder.append(method);

			URL url = new URL(serverUrlBuilder.toString());

			HttpURLConnection con = (HttpURLConnection) url.openConnection();
			con.setRequestMethod("POST");
			con.setRequestProperty("Content-Type","application/json; charset=utf-8");
			con.setDoOutput(true);

			JSONObject payload = new JSONObject();
			payload.put("request", JsonUtils.mapToJson(params));
			con.setRequestProperty("Content-Length", String.valueOf(payload.toString().getBytes().length));
			con.setUseCaches(false);

			os = con.getOutputStream();
			os.write(payload.toString().getBytes());
			os.flush();
			os.close();

			urlString = serverUrlBuilder.toString();

			// Read the input stream into a String
			is = new BufferedInputStream(con.getInputStream());
			ByteArrayOutputStream bo = new ByteArrayOutputStream( );

			int b = 0;
			byte[] buffer = new byte[1024];
			// read returns -1 at end of stream; a 0-byte read just loops again.
			while ((b = is.read(buffer)) >= 0) {
				bo.write(buffer, 0, b);
			}

			bo.close();
			String serverResponse = new String(bo.toByteArray()).trim();
			StringBuilder sb = new StringBuilder();

			String setAttributesRequestCode = "setAttributes";

			// setAttributes calls are not logged; every other method logs URL, payload and
			// response at info level.
			if (!setAttributesRequestCode.equals(method)){
				sb.append("\nx\n");
				sb.append("|     Pushwoosh request:\n");
				sb.append("| Url: ");
				sb.append(urlString);
				sb.append("\n");
				sb.append("| Payload: ");
				sb.append(payload.toString());
				sb.append("\n");
				sb.append("| Response: ");
				sb.append(serverResponse);
				sb.append("\nx");
				PWLog.info("RequestManager", sb.toString());
			}

			// A body that is not a JSON object throws here, before any status is recorded, and
			// goes to the catch below.
			JSONObject responseData = new JSONObject(serverResponse);
			result.setResponse(responseData);
			result.setHttpStatus(con.getResponseCode());
			// getInt throws JSONException when status_code is missing, which is handled like a
			// network error.
			int status = responseData.getInt("status_code");
			result.setApiStatus(status);
		} catch (Exception e) {
			// Any failure, including a malformed response, resets the stored base to the default,
			// so the next call starts from there.
			PreferenceStore.setBaseUrl(context, getServerUrl(context));
			throw e;
		} finally {
			if (is != null) {
				is.close();
			}
			if (os != null) {
				os.close();
			}
		}

		return result;
	}

	public static String buildContentUrl(Context context) {
		// Uses getServerUrl, not the stored base. It strips the API path and leaves a %s
		// placeholder for String.format, e.g. base + "/json/1.3/" gives base + "/content/%s".
		return getBaseUrl(context) + "/content/%s";
	}

	/**
	 * Mutable outcome of one call; 500/0/null are the starting values in both postRequest and
	 * execute.
	 */
	public static class RequestResult {
		private int httpStatus;
		private int apiStatus;
		private JSONObject response;

		public RequestResult(int httpStatus, int apiStatus, JSONObject response) {
			this.httpStatus = httpStatus;
			this.apiStatus = apiStatus;
			this.response = response;
		}

		public int getHttpStatus() {
			return httpStatus;
		}

		public void setHttpStatus(int httpStatus) {
			this.httpStatus = httpStatus;
		}

		public void setResponse(JSONObject response) {
			this.response = response;
		}

		public int getApiStatus() {
			return apiStatus;
		}

		public void setApiStatus(int apiStatus) {
			this.apiStatus = apiStatus;
		}

		public JSONObject getResponse() {
			return response;
		}
	}

	/**
	 * Sends params under request's method and lets the request parse a successful response, then
	 * returns it. On any failure it hands an exception to request.setException and returns null.
	 * QuietRequest instances skip debug and error logging.
	 */
	public static JSONObject execute(Context context, Map<String, Object> params, Request request) {
		if (!(request instanceof QuietRequest)) {
			PWLog.debug("RequestManager", "Try To send: " + request.getMethod());
		}

		Exception error = null;
		RequestResult result = new RequestResult(500, 0, null);

		// Makes exactly one attempt; both break and the catch fall through to the error handling
		// below.
		for (int i = 0; i < 1; i++) {
			try {
				result = postRequest(context, params, request.getMethod());
				if (200 == result.getHttpStatus() && 200 == result.getApiStatus()) {
					if (!(request instanceof QuietRequest)) {
						PWLog.debug("RequestManager", request.getMethod() + " response success");
					}

					final JSONObject data = result.getResponse();
					if (data != null) {
						// A server-supplied base_url replaces the stored one, so the next
						// postRequest uses it.
						if (data.has("base_url")) {
							PreferenceStore.setBaseUrl(context, data.optString("base_url"));
						}
						request.parseResponse(data);
					}

					return data;
				} else if (200 == result.getHttpStatus()){
						break;
					}
			} catch (Exception e) {
				error = e;
			}
		}

		if (error == null) {
			// The message is the response JSON as text, or empty when there is none.
			String errorText = ( result.getResponse() != null ) ? result.getResponse().toString() : "";
			error = new Exception(errorText);
		}
		if (!(request instanceof QuietRequest)) {
			PWLog.error("RequestManager", "ERROR: "  + error.getMessage() + ". Response = " + result.getResponse(), error);
		}
		request.setException(error);

		return null;
	}

	public static String getBaseUrl(Context context) {
		// Removes the API path, e.g. base + "/json/1.3/" becomes just the base with no trailing
		// slash.
		return getServerUrl(context).replace("/json/1.3/", "");
	}

	/**
	 * A request URL from AppConfig wins. Otherwise an application code that is empty or contains a
	 * dot gives the shared default host, and any other code gives a per-code subdomain. Stored
	 * preferences are not consulted.
	 */
	private static String getServerUrl(Context context) {
		String url = AppConfig.getInstance(context).getRequestUrl();
		if (TextUtils.isEmpty(url)) {
			String applicationCode = AppPrefs.getApplicationCode(context);
			if (TextUtils.equals(applicationCode, "") || applicationCode.contains(".")) {
				url = "https://cp.pushwoosh.com/json/1.3/";
			} else {
				url = "https://" + AppPrefs.getApplicationCode(context) + ".api.pushwoosh.com/json/1.3/";
			}
		}

		return url;
	}

	/** Merges the map of request parameters with a new request request parameters.
	 *  Used only for merging MergeableRequests.
	 */
	private static Map<String, Object> mergeParams(Context context, Map<String, Object> requestParams, Request newRequest) {

		// Changes and returns requestParams itself. A Map value is merged into an existing Map
		// under the same key, with new keys winning, and any other value replaces the old one.
		// E.g. {"a": {"x":1}} plus {"a": {"y":2}} gives {"a": {"x":1,"y":2}}.
		for(Map.Entry<String, Object> entry : newRequest.getParams(context).entrySet()) {
			String newKey = entry.getKey();
			Object newValue = entry.getValue();

			if(newValue instanceof Map) {
				Object existingValue = requestParams.get(newKey);
				if(existingValue != null && existingValue instanceof Map) {
					((Map)existingValue).putAll((Map)newValue);
					newValue = existingValue;
				}
			}

			requestParams.put(newKey, newValue);
		}
		return requestParams;
	}


	/**
	 * Places Request in the internal queue for later execution. Can be used to make sure that requests are done
	 * one by one.
	 *
	 * @param context - application context
	 * @param request - request to send to the server
	 */
	public static void enqueue(final Context context, final Request request) {
		// Setup a worker thread that handles queued requests
		synchronized (requestQueue) {
			// Checked under the queue lock, so concurrent first calls start only one worker.
			if (workerThread == null) {

				workerThread = new Thread() {

					@Override
					public void run() {
						try {
							while (true) {

								final ArrayList<Request> list = new ArrayList<Request>();
								// Blocks until a request arrives.
								Request request = requestQueue.take();
								// Without the Immediate annotation and with nothing else queued,
								// the worker sleeps one second so more requests can arrive and be
								// merged.
								boolean isImmediate = request.getClass().getAnnotation(Immediate.class) != null;

								// service delay - wait 1sec
								if(!isImmediate && requestQueue.size() == 0)
									sleep(1000);

								Map<String, Object> params = request.getParams(context);
								list.add(request);
								// Drains the queue once. It keeps requests whose class the first
								// request is an instance of and puts others back at the tail,
								// while i-- offsets the shrinking size. E.g. [A2, B, A3] takes A2,
								// requeues B, then takes A3, ending with [B].
								if(request instanceof MergeableRequest) {
									// merge requests in one API call
									for(int i = 0; i < requestQueue.size(); i++) {
										Request _request = requestQueue.take();
										if(_request.getClass().isInstance(request)) {
											params = mergeParams(context, params, _request);
											list.add(_request);
											i--;
										}
										else {
											requestQueue.add(_request);
										}
									}
								}

								// Only the first request goes to execute, which parses the
								// response itself; the loop below gives the same data to the
								// merged ones. On failure only the first request gets the
								// exception.
								final JSONObject data = execute(context, params, request);
								for(final Request r : list) {
									if(data != null && r != request) {
										try {
											r.parseResponse(data);
										} catch (JSONException e) {
											r.setException(e);
										}

									}
								}

								// Completion runs on the main thread for every request in the
								// batch, whether or not the call succeeded.
								new Handler(context.getMainLooper()).post(new Runnable() {
									@Override
									public void run() {
										for (Request reservedRequest: list) {
											reservedRequest.setProcessed();
										}
									}
								});
							}
						} catch (Exception e) {
							// An exception escaping the loop, such as an interrupt during take or
							// sleep, ends this worker.
							PWLog.exception(e);
							// Under the lock that enqueue reads it with, so the next request starts a new worker
							synchronized (requestQueue) {
								workerThread = null;
							}
						}
					}

				};

				workerThread.start();
			}
		}

		// Added after the worker check and outside the lock; the blocking queue handles concurrent
		// adds itself.
		requestQueue.add(request);
	}

}
