package com.mivivik.retailpay.service;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;

import com.mivivik.retailpay.R;
import com.mivivik.retailpay.data.JSONHandler;
import com.mivivik.retailpay.data.entities.UserSession;
import com.mivivik.retailpay.singletons.Constants;
import com.mivivik.retailpay.singletons.Globals;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * One backend request per execute(), sent on its own thread to Settings.getServerUrl() + path with
 * the session's Bearer token. The answer is the envelope {"code", "message", "resource"}: on
 * success the command's parse() turns the resource into the result, storing what its callers read
 * back, before onSuccess; otherwise onError gets the envelope's message and the body. The listener
 * is called through the Handler when there is one, else on the worker thread.
 */
public abstract class ConnectionWorker implements Runnable {

	private static final int TIMEOUT = 30000;

	private final Context mContext;
	private final Handler mHandler;
	private final CommandListener<Object> mListener;
	private final String mMethod;
	private final String mPath;
	private final Object mBody;

	/**
	 * path is relative to the server URL, query included; body is a JSONObject, a JSONArray or null.
	 */
	protected ConnectionWorker(Context context, Handler handler, CommandListener<Object> listener, String method, String path, Object body) {
		mContext = context;
		mHandler = handler;
		mListener = listener;
		mMethod = method;
		mPath = path;
		mBody = body;
	}

	/**
	 * Whether Settings.isNetworkWarningVisible is ignored this session; the splash resets it at each
	 * launch. No request shows a connection warning yet.
	 */
	private static boolean mIgnoreConnectionWarningSetting;

	public static void setIgnoreConnectionWarningSetting(boolean ignoreConnectionWarningSetting) {
		mIgnoreConnectionWarningSetting = ignoreConnectionWarningSetting;
	}

	public void execute() {
		new Thread(this).start();
	}

	/**
	 * Turns the envelope's resource (JSONObject, JSONArray, a value or null) into the result passed
	 * to onSuccess. Commands override it to parse and store.
	 */
	protected Object parse(Object resource) throws Exception {
		return resource;
	}

	@Override
	public void run() {
		String message = null;
		Object result = null;
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(Globals.getSettings().getServerUrl() + mPath).openConnection();
			int status;
			String text;
			try {
				connection.setConnectTimeout(TIMEOUT);
				connection.setReadTimeout(TIMEOUT);
				connection.setRequestMethod(mMethod);
				connection.setRequestProperty("Accept", "application/json");
				UserSession session = Globals.getUserSession();
				if (session != null && session.getAuthToken() != null) {
					connection.setRequestProperty("Authorization", "Bearer " + session.getAuthToken());
				}
				if (mBody != null) {
					connection.setDoOutput(true);
					connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
					OutputStream out = connection.getOutputStream();
					out.write(mBody.toString().getBytes(StandardCharsets.UTF_8));
					out.close();
				}
				status = connection.getResponseCode();
				text = read(status < 400 ? connection.getInputStream() : connection.getErrorStream());
			} finally {
				connection.disconnect();
			}
			JSONObject json = null;
			try {
				json = new JSONObject(text);
			} catch (JSONException e) {
				// Not an envelope: the HTTP status tells what went wrong.
			}
			if (status == Constants.STATUS_CODE_OK && json != null && json.optInt("code") == Constants.RESPONSE_CODE_SUCCESS) {
				Object resource = json.opt("resource");
				result = parse(resource == JSONObject.NULL ? null : resource);
			} else {
				message = json != null && !json.isNull("message") ? json.getString("message") : statusMessage(status);
				result = json;
			}
		} catch (IOException e) {
			e.printStackTrace();
			message = mContext.getString(R.string.no_internet_connection);
			result = null;
		} catch (Exception e) {
			e.printStackTrace();
			message = Constants.ERROR_MESSAGE_SYSTEM_FAILURE;
			result = null;
		}
		final String errorMessage = message;
		final Object value = result;
		Runnable delivery = new Runnable() {
			@Override
			public void run() {
				if (errorMessage == null) {
					mListener.onSuccess(value);
				} else {
					mListener.onError(errorMessage, value);
				}
			}
		};
		if (mHandler != null) {
			mHandler.post(delivery);
		} else {
			delivery.run();
		}
	}

	private static String statusMessage(int status) {
		switch (status) {
			case 400: return Constants.RESPONSE_MESSAGE_BAD_REQUEST;
			case 401: return Constants.RESPONSE_MESSAGE_UNAUTHORIZED;
			case 403: return Constants.RESPONSE_MESSAGE_FORBIDDEN;
			case 417: return Constants.STATUS_MESSAGE_EXPECTATION_FAILED;
			case 500: return Constants.RESPONSE_MESSAGE_INTERNAL_SERVER_ERROR;
			default: return Constants.ERROR_MESSAGE_SYSTEM_FAILURE;
		}
	}

	private static String read(InputStream in) throws IOException {
		if (in == null) {
			return "";
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) != -1;) {
			bytes.write(buffer, 0, n);
		}
		in.close();
		return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
	}

	/**
	 * "?name=value&..." from name/value pairs, percent-encoded (a space as %20); null values are left
	 * out and dates go in the server format.
	 */
	protected static String query(Object... pairs) {
		StringBuilder query = new StringBuilder();
		for (int i = 0; i < pairs.length; i += 2) {
			Object value = pairs[i + 1];
			if (value == null) {
				continue;
			}
			if (value instanceof Date) {
				value = new SimpleDateFormat(Constants.DATABASE_TIME_FORMAT, Locale.UK).format((Date) value);
			}
			query.append(query.length() == 0 ? '?' : '&').append(pairs[i]).append('=')
					.append(Uri.encode(value.toString()));
		}
		return query.toString();
	}

	/**
	 * Adds name/value pairs to json and returns it.
	 */
	protected static JSONObject put(JSONObject json, Object... pairs) {
		try {
			for (int i = 0; i < pairs.length; i += 2) {
				json.put((String) pairs[i], pairs[i + 1]);
			}
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
		return json;
	}

	protected static JSONObject object(Object... pairs) {
		return put(new JSONObject(), pairs);
	}

	/**
	 * The entity a JSON object holds, or null for a missing one.
	 */
	protected static Object entity(Object json, JSONHandler handler) {
		return json == null || json == JSONObject.NULL ? null : handler.fromJSON((JSONObject) json);
	}

	@SuppressWarnings("unchecked")
	protected static <T> List<T> list(Object json, JSONHandler handler) throws JSONException {
		JSONArray array = (JSONArray) json;
		List<T> list = new ArrayList<T>();
		for (int i = 0; i < array.length(); i++) {
			list.add((T) handler.fromJSON(array.getJSONObject(i)));
		}
		return list;
	}
}
