/*
 * Runs blocking HTTP GET and POST requests with 3-second connect and read timeouts, maps transport
 * failures onto the program's own exception types, and builds lookups from the JSON replies. The
 * three request methods follow one pattern: open a connection, require status 200, read the body,
 * then in a finally block close the reader or stream and disconnect through the two private
 * helpers. getBleProfile and getBuildingIdByMallId sit on top of readContentFromPost: each sends a
 * small JSON body and picks fields from the reply. Only constants are shared between calls, and
 * getBleProfile alone is synchronized on the class.
 */
package com.garvotro.loc.util;

import com.garvotro.loc.exception.LocationServerException;
import com.garvotro.loc.exception.NetworkException;
import com.garvotro.loc.exception.NetworkTimeoutException;
import com.garvotro.loc.exception.UnknownException;
import com.garvotro.loc.location.Coordinate;
import com.garvotro.loc.location.PathPoint;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpUtil {

	public static final String CHARSET = "UTF-8";

	static final String HTTP_METHOD_GET = "GET";
	static final String HTTP_METHOD_POST = "POST";

	/**
	 * Both timeouts are in milliseconds, as HttpURLConnection expects, so each phase may take up
	 * to 3 seconds.
	 */
	static final int CONNECT_TIMEOUT = 3000;
	static final int READ_TIMEOUT = 3000;

	static final String TAG = HttpUtil.class.getSimpleName();

	/**
	 * Returns the body with its line breaks removed, because readLine strips terminators and the
	 * lines are appended with no separator; a reply of "a\nb" comes back as "ab". A malformed URL
	 * raises an unchecked RuntimeException, not one of the declared types.
	 */
	public static String readContentFromGet(String url) throws LocationServerException, NetworkException, UnknownException, NetworkTimeoutException {
		URL getUrl = null;
		try {
			getUrl = new URL(url);
		} catch (MalformedURLException e) {
			LogMgr.e(TAG, "MalformedURLException url : " + url, e);
			throw new RuntimeException("MalformedURLException url : " + url);
		}

		HttpURLConnection connection = null;
		BufferedReader reader = null;

		StringBuilder lines = new StringBuilder();
		int statusCode = -1;

		try {
			connection = (HttpURLConnection) getUrl.openConnection();
			connection.setConnectTimeout(CONNECT_TIMEOUT);
			connection.setReadTimeout(READ_TIMEOUT);
			connection.setDoInput(true);
			connection.setRequestMethod(HTTP_METHOD_GET);
			connection.setInstanceFollowRedirects(true);

			// getResponseCode sends the request by itself, so no explicit connect() is needed
			// here. Any status other than 200, including 204 or an unfollowed redirect, is turned
			// into LocationServerException.
			statusCode = connection.getResponseCode();
			if (statusCode != HttpURLConnection.HTTP_OK) {
				throw new LocationServerException();
			}

			reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
			String line = null;
			while (null != (line = reader.readLine())) {
				lines.append(line);
			}
		} catch (LocationServerException e) {
			LogMgr.e(TAG, "url : " + url + ", statusCode : " + statusCode, e);
			throw new LocationServerException();
		} catch (SocketTimeoutException e) {
			LogMgr.e(TAG, "url : " + url, e);
			throw new NetworkTimeoutException();
		} catch (ConnectException e) {
			LogMgr.e(TAG, "url : " + url, e);
			throw new NetworkTimeoutException();
		} catch (IOException e) {
			LogMgr.e(TAG, "url : " + url, e);
			throw new NetworkException();
		} catch (Exception e) {
			LogMgr.e(TAG, "", e);
			throw new UnknownException();
		} finally {
			close(reader);
			disconnect(connection);
		}

		if (null == lines) {
			return null;
		} else {
			return lines.toString();
		}
	}

	/**
	 * Null is ignored, so callers can pass references that are still null when a failure came
	 * before they were assigned. A failed close is logged, not rethrown.
	 */
	private static void close(Closeable object) {
		if (null == object) {
			return;
		}
		try {
			object.close();
		} catch (IOException e) {
			LogMgr.e(TAG, "", e);
		}
	}

	/**
	 * Works like readContentFromGet, except that it writes the request body before reading the
	 * status. It also returns the body with its line breaks removed.
	 */
	public static String readContentFromPost(String url, String entinyBody)
			throws LocationServerException, UnknownException, NetworkException, NetworkTimeoutException {
		LogMgr.i(TAG, "url = " + url);
		URL postUrl = null;
		try {
			postUrl = new URL(url);
		} catch (MalformedURLException e) {
			LogMgr.e(TAG, "MalformedURLException url : " + url, e);
			throw new RuntimeException("MalformedURLException url : " + url);
		}

		HttpURLConnection connection = null;
		BufferedReader reader = null;

		StringBuilder lines = new StringBuilder();
		int statusCode = -1;

		try {
			connection = (HttpURLConnection) postUrl.openConnection();
			connection.setConnectTimeout(CONNECT_TIMEOUT);
			connection.setReadTimeout(READ_TIMEOUT);
			connection.setDoOutput(true);
			connection.setDoInput(true);
			connection.setRequestMethod(HTTP_METHOD_POST);
			connection.setUseCaches(false);
			connection.setInstanceFollowRedirects(true);
			// request header
			connection.setRequestProperty("Content-Type", "application/json");
			// The body must be fully written before getResponseCode, which waits for the reply.
			// writeBytes writes one byte per char, taking its low eight bits.
			connection.connect();

			DataOutputStream out = new DataOutputStream(connection.getOutputStream());
			out.writeBytes(entinyBody);
			out.flush();
			out.close();

			statusCode = connection.getResponseCode();

			if (statusCode != HttpURLConnection.HTTP_OK) {
				throw new LocationServerException();
			}

			reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
			String line = null;
			while (null != (line = reader.readLine())) {
				lines.append(line);
			}
		} catch (LocationServerException e) {
			LogMgr.e(TAG, "url : " + url + ", statusCode : " + statusCode, e);
			throw new LocationServerException();
		} catch (SocketTimeoutException e) {
			LogMgr.e(TAG, "url : " + url, e);
			throw new NetworkTimeoutException();
		} catch (ConnectException e) {
			LogMgr.e(TAG, "url : " + url, e);
			throw new NetworkTimeoutException();
		} catch (IOException e) {
			LogMgr.e(TAG, "url : " + url, e);
			throw new NetworkException();
		} catch (Exception e) {
			LogMgr.e(TAG, "url : " + url, e);
			throw new UnknownException();
		} finally {
			close(reader);
			disconnect(connection);
		}

		if (lines == null) {
			return null;
		} else {
			return lines.toString();
		}
	}

	private static void disconnect(HttpURLConnection connection) {
		if (connection != null) {
			connection.disconnect();
		}
	}

	/**
	 * Hands the response stream straight to PathPointParser instead of reading it into a string,
	 * and returns whatever the parser produces.
	 */
	public static List<PathPoint> readAdsorbFromGet(String url)
			throws LocationServerException, UnknownException, NetworkException, NetworkTimeoutException {

		URL getUrl = null;
		try {
			getUrl = new URL(url);
		} catch (MalformedURLException e) {
			LogMgr.e(TAG, "MalformedURLException url : " + url, e);
			throw new RuntimeException("MalformedURLException url : " + url);
		}

		HttpURLConnection connection = null;
		InputStream in = null;

		List<PathPoint> pathPoints = null;
		int statusCode = -1;

		try {
			connection = (HttpURLConnection) getUrl.openConnection();
			connection.setConnectTimeout(CONNECT_TIMEOUT);
			connection.setReadTimeout(READ_TIMEOUT);
			connection.setDoInput(true);
			connection.setRequestMethod(HTTP_METHOD_GET);
			connection.setInstanceFollowRedirects(true);
			connection.connect();

			statusCode = connection.getResponseCode();

			if (statusCode != HttpURLConnection.HTTP_OK) {
				throw new LocationServerException();
			}

			in = connection.getInputStream();
			// A failure inside the parser that is not an IOException falls through to the generic
			// catch and becomes UnknownException.
			pathPoints = PathPointParser.parse(in);
		} catch (LocationServerException e) {
			LogMgr.e(TAG, "url : " + url + ", statusCode : " + statusCode, e);
			throw new LocationServerException();
		} catch (SocketTimeoutException e) {
			LogMgr.e(TAG, "url : " + url, e);
			throw new NetworkTimeoutException();
		} catch (ConnectException e) {
			LogMgr.e(TAG, "url : " + url, e);
			throw new NetworkTimeoutException();
		} catch (IOException e) {
			LogMgr.e(TAG, "url : " + url, e);
			throw new NetworkException();
		} catch (Exception e) {
			LogMgr.e(TAG, "url : " + url, e);
			throw new UnknownException();
		} finally {
			close(in);
			disconnect(connection);

		}

		return pathPoints;
	}

	/**
	 * Builds a map from the number after '+' in each profile's uid to its coordinate. For example,
	 * a uid of "A+12" is stored under key 12, and a later entry with the same key overwrites an
	 * earlier one. A parse error is only logged, so entries read before the failing one are kept
	 * and the map is returned partly filled.
	 */
	public synchronized static HashMap<Integer, Coordinate> getBleProfile(String buildingId) throws LocationServerException, UnknownException, NetworkException, NetworkTimeoutException {
		HashMap<Integer, Coordinate> bleProfileMap = new HashMap<Integer, Coordinate>();
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("buildingId", buildingId);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		String bleprofiles = HttpUtil.readContentFromPost("http://loc1.example/LocationService.svc/GetIntNodeBeaconProfiles", jsonObject.toString());

		try {
			JSONObject bleprofileobject = new JSONObject(bleprofiles);
			if (bleprofileobject != null) {
				JSONArray jsonArray = bleprofileobject.getJSONArray("IntNodeBeaconProfiles");
				if (jsonArray != null && jsonArray.length() > 0) {
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject ibeaconObject = jsonArray.getJSONObject(i);
						String bid = ibeaconObject.getString("building");
						String fid = ibeaconObject.getString("floor");
						float x = (float) ibeaconObject.getDouble("x");
						float y = (float) ibeaconObject.getDouble("y");
						String uid = ibeaconObject.getString("uid");
						// A uid with no '+' or a non-numeric suffix throws here, which ends the
						// loop through the catch below.
						int minor = Integer.parseInt(uid.split("\\+")[1]);
						Coordinate coordinate = new Coordinate(x, y, fid, bid);
						bleProfileMap.put(minor, coordinate);
					}
				}
			}

		} catch (Exception e) {
			LogMgr.e(TAG,e);
		}

		return bleProfileMap;

	}

	/**
	 * Returns the Building field only when the reply's Status is 1, and null otherwise or on a
	 * JSON error. Network failures still propagate as the declared exceptions.
	 */
	public static String getBuildingIdByMallId(String mallId) throws LocationServerException, UnknownException, NetworkException, NetworkTimeoutException {
		String buildingId = null;

		// mallId is inserted without quotes, so a value of 42 sends {"mallid":42}.
		String entinyBody = "{\"mallid\":" + mallId + "}";
		String response = HttpUtil.readContentFromPost("http://loc2.example:81/LocationProfileService.svc/GetBuildingId", entinyBody);
		if (response != null) {
			try {
				JSONObject jsonObject = new JSONObject(response);
				if (jsonObject.getInt("Status") == 1) {
					buildingId = jsonObject.getString("Building");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return buildingId;
	}

}
