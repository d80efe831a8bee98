/*
 * Turns one finished HTTP response into the value a caller wants: raw text, a Gson-decoded object,
 * a Bitmap or a saved file path. Failures come back as ServerError values, or as null from asFile,
 * rather than being thrown. Each wrapper is single use, because every as* method checks and sets
 * mIsConsumed before touching the stream, so any second as* call throws IllegalStateException.
 * Each method tests the timeout flag first, then the exception flag, and only then branches on the
 * status code. Callers tell success from failure by checking the type of the returned object.
 */
package com.s1.lib.internal;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.gson.Gson;
import com.s1.lib.config.SkynetConfig;
import com.s1.lib.request.BaseResponse;
import com.s1.lib.utils.LogUtil;
import com.s1.lib.utils.Utils;

import java.io.FileOutputStream;
import java.lang.reflect.Type;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class ResponseWrapper {

	private BaseResponse mResponse;
	/**
	 * Set by every as* method before reading, since the response stream can be read only once.
	 */
	private boolean mIsConsumed;

	/**
	 * Shared single instances, so callers may compare a result against these constants by
	 * identity.
	 */
	public static final ServerError TIMEOUT_ERROR = new ServerError();
	public static final ServerError IO_ERROR = new ServerError();
	public static final ServerError PARSE_JSON_OBJECT_ERROR = new ServerError();
	public static final ServerError DATA_ERROR = new ServerError();
	public static final ServerError SHIT_LIKE_CMCC_ERROR = new ServerError();
	/**
	 * A negative value cannot collide with a real HTTP status, so it marks errors that did not
	 * come from a server reply.
	 */
	private static final int ERROR_CODE_UNSET = -75124;
	private static final String TAG = ResponseWrapper.class.getSimpleName();

	static {
		TIMEOUT_ERROR.err_code = ERROR_CODE_UNSET;
		TIMEOUT_ERROR.err_detail = "Timeout error";
		IO_ERROR.err_code = ERROR_CODE_UNSET;
		IO_ERROR.err_detail = "IO error";
		PARSE_JSON_OBJECT_ERROR.err_code = ERROR_CODE_UNSET;
		PARSE_JSON_OBJECT_ERROR.err_detail = "Parse JSON object error";
		DATA_ERROR.err_code = ERROR_CODE_UNSET;
		DATA_ERROR.err_detail = "Data error";
		SHIT_LIKE_CMCC_ERROR.err_code = ERROR_CODE_UNSET;
		SHIT_LIKE_CMCC_ERROR.err_detail = "Please reset your network, don't use Hot Spot like CMCC";
	}

	public ResponseWrapper(BaseResponse response) {
		this.mResponse = response;
	}

	/**
	 * A null cls or String.class returns the body text unchanged on a 200; any other class is
	 * decoded with Gson. Non-200 statuses and transport failures yield ServerError objects.
	 */
	public Object asObject(Class<?> cls) {
		if (mIsConsumed) {
			throw new IllegalStateException("The response has been consumed.");
		}
		mIsConsumed = true;

		Object entity = null;
		String respStr = Utils.getInputStreamAsString(mResponse.mResponseStream, "utf-8");
		int responseCode = mResponse.mResponseCode;

		if (mResponse.isTimeout) {
			if (SkynetConfig.DEBUG_VERSION) {
				LogUtil.i(TAG, mResponse.getUrl() + "---[TIMEOUT], " + responseCode + ","
						+ mResponse.exception.getMessage());
				mResponse.exception.printStackTrace();
			}
			entity = TIMEOUT_ERROR;
		} else if (mResponse.isException) {
			if (SkynetConfig.DEBUG_VERSION) {
				LogUtil.i(TAG, mResponse.getUrl() + "---[EXCEPTION], " + responseCode + ","
						+ mResponse.exception.getMessage());
				mResponse.exception.printStackTrace();
			}
			entity = IO_ERROR;
		} else {
			if (SkynetConfig.DEBUG_VERSION) {
				LogUtil.i(TAG, mResponse.getUrl() + "---" + respStr + ", " + responseCode);
			}
			// 200 - OK
			if (responseCode == 200) {
				if (cls == null || cls.equals(String.class)) {
					entity = respStr;
				} else {
					Gson gson = new Gson();
					try {
						// Payload wrapped in a "result" field
						JSONObject jObj;
						jObj = new JSONObject(respStr);
						// The body may wrap the payload in a "result" envelope. For example,
						// {"result":{"id":1}} decodes {"id":1} into cls, while a non-object,
						// non-array value such as {"result":5} gives PARSE_JSON_OBJECT_ERROR.
						if (jObj.has("result")) {
							Object obj = jObj.get("result");

							if (obj instanceof JSONObject) {
								entity = gson.fromJson(obj.toString(), cls);
							} else if (obj instanceof JSONArray) {
								entity = gson.fromJson(obj.toString(), cls);
							} else {
								entity = PARSE_JSON_OBJECT_ERROR;
							}
						} else {
							// Unwrapped payload
							entity = gson.fromJson(respStr, cls);
						}

					} catch (Exception e) {
						// Reached when the body is not a JSON object (for example a top-level
						// array like [1,2]) or when Gson rejected the data, so the whole body is
						// tried again as cls.
						try {
							entity = gson.fromJson(respStr, cls);
						} catch (Exception e1) {
							// server return unexpected error
							JSONObject errorObj;
							try {
								errorObj = new JSONObject(respStr);
								// A body such as {"error":1,"msg":"bad token"} becomes a
								// ServerError with code 200 and detail "bad token". The early
								// return keeps PARSE_JSON_OBJECT_ERROR from replacing it, and a
								// missing "msg" makes getString throw, which falls through to that
								// fallback.
								if (errorObj.has("error")) {
									ServerError serverError = new ServerError();
									serverError.err_code = responseCode;
									serverError.err_detail = errorObj.getString("msg");
									entity = serverError;
									return entity;
								}
							} catch (Exception e2) {
								if (SkynetConfig.DEBUG_VERSION) {
									LogUtil.i(TAG, e2.getMessage());
								}
							}
							entity = PARSE_JSON_OBJECT_ERROR;
						}
					}
				}
			} else if (responseCode >= 400 && responseCode <= 499) {
				// A 4xx body is first mapped straight onto ServerError's fields. Only if Gson
				// throws is a ServerError built by hand.
				try {
					entity = new Gson().fromJson(respStr, ServerError.class);
				} catch (Exception e) {
					if (SkynetConfig.DEBUG_VERSION) {
						e.printStackTrace();
					}
					ServerError serverError = new ServerError();
					// A 403 gets a fixed message instead of the raw body; every other 4xx keeps
					// the body text as its detail.
					if (responseCode != 403) {
						serverError.err_detail = respStr;
						serverError.err_code = responseCode;
						entity = serverError;
					} else {
						serverError.err_detail = "网络错误";
						serverError.err_code = responseCode;
						entity = serverError;
					}
				}
			} else {
				// Any status other than 200 or 4xx, for example 500 or 302, becomes a ServerError
				// carrying the raw body and the status.
				ServerError serverError = new ServerError();
				serverError.err_detail = respStr;
				serverError.err_code = responseCode;
				entity = serverError;
			}

		}
		return entity;
	}

	/**
	 * Same flow as the Class overload, but the target is a Type, so generic targets built with a
	 * Gson TypeToken, such as a list of some class, can be decoded. Only a null type returns the
	 * raw text.
	 */
	public Object asObject(Type type) {
		if (mIsConsumed) {
			throw new IllegalStateException("The response has been consumed.");
		}
		mIsConsumed = true;

		Object entity = null;
		String respStr = Utils.getInputStreamAsString(mResponse.mResponseStream, "utf-8");
		int responseCode = mResponse.mResponseCode;
		Header[] headers = mResponse.mAllHeaders;
		if (headers != null && headers.length <= 0) {
			for (Header header : headers) {
				String name = header.getName();
				if (name != null && name.equalsIgnoreCase("ServerInfo")) {
					break;
				}
			}
		}

		if (mResponse.isTimeout) {
			if (SkynetConfig.DEBUG_VERSION) {
				LogUtil.i(TAG, mResponse.getUrl() + "---[TIMEOUT], " + responseCode);
			}
			entity = TIMEOUT_ERROR;
		} else if (mResponse.isException) {
			if (SkynetConfig.DEBUG_VERSION) {
				LogUtil.i(TAG, mResponse.getUrl() + "---[EXCEPTION], " + responseCode);
				mResponse.exception.printStackTrace();
			}
			entity = IO_ERROR;
		} else {
			if (SkynetConfig.DEBUG_VERSION) {
				LogUtil.i(TAG, mResponse.getUrl() + "---" + respStr + ", " + responseCode);
			}
			// 200 - OK
			if (responseCode == 200) {
				if (type == null) {
					entity = respStr;
				} else {
					Gson gson = new Gson();
					try {
						// Payload wrapped in a "result" field
						JSONObject jObj;
						jObj = new JSONObject(respStr);
						if (jObj.has("result")) {
							Object obj = jObj.get("result");

							if (obj instanceof JSONObject) {
								entity = gson.fromJson(obj.toString(), type);
							} else if (obj instanceof JSONArray) {
								entity = gson.fromJson(obj.toString(), type);
							} else {
								entity = PARSE_JSON_OBJECT_ERROR;
							}
						} else {
							// Unwrapped payload
							entity = gson.fromJson(respStr, type);
						}

					} catch (Exception e) {
						try {
							entity = gson.fromJson(respStr, type);
						} catch (Exception e1) {
							// server return unexpected error
							JSONObject errorObj;
							try {
								errorObj = new JSONObject(respStr);
								if (errorObj.has("error")) {
									ServerError serverError = new ServerError();
									serverError.err_code = responseCode;
									serverError.err_detail = errorObj.getString("msg");
									entity = serverError;
									return entity;
								}
							} catch (Exception e2) {
								if (SkynetConfig.DEBUG_VERSION) {
									LogUtil.i(TAG, e2.getMessage());
								}
							}
							entity = PARSE_JSON_OBJECT_ERROR;
						}
					}
				}
			} else if (responseCode >= 400 && responseCode <= 499) {
				try {
					entity = new Gson().fromJson(respStr, ServerError.class);
				} catch (Exception e) {
					if (SkynetConfig.DEBUG_VERSION) {
						e.printStackTrace();
					}
					ServerError serverError = new ServerError();
					if (responseCode != 403) {
						serverError.err_detail = respStr;
						serverError.err_code = responseCode;
						entity = serverError;
					} else {
						serverError.err_detail = "网络错误";
						serverError.err_code = responseCode;
						entity = serverError;
					}
				}
			} else {
				ServerError serverError = new ServerError();
				serverError.err_detail = respStr;
				serverError.err_code = responseCode;
				entity = serverError;
			}

		}
		return entity;
	}

	/**
	 * On a 200 the stream is decoded as an image. A non-200 status, or an undecodable body, yields
	 * a ServerError with the status and a fixed detail. The stream is closed on both of those
	 * paths but not on the timeout or exception paths.
	 */
	public Object asBitmap() {
		if (mIsConsumed) {
			throw new IllegalStateException("The response has been consumed.");
		}
		mIsConsumed = true;

		Object entity = null;
		int responseCode = mResponse.mResponseCode;

		if (mResponse.isTimeout) {
			if (SkynetConfig.DEBUG_VERSION) {
				LogUtil.i(TAG, mResponse.getUrl() + "---[TIMEOUT], " + responseCode);
			}
			entity = TIMEOUT_ERROR;
		} else if (mResponse.isException) {
			if (SkynetConfig.DEBUG_VERSION) {
				LogUtil.i(TAG, mResponse.getUrl() + "---[EXCEPTION], " + responseCode);
			}
			entity = IO_ERROR;
		} else {
			// 200 - OK
			if (responseCode == 200) {
				// BitmapFactory returns null rather than throwing when the data is not a decodable
				// image, which is why the null check chooses the error path.
				Bitmap bitmap = BitmapFactory.decodeStream(mResponse.mResponseStream);
				if (bitmap != null) {
					consumeSafely();
					entity = bitmap;
					return entity;
				}
			}
			// Bitmap Exception
			consumeSafely();
			ServerError serverError = new ServerError();
			serverError.err_code = responseCode;
			serverError.err_detail = "Decode bitmap error";
			entity = serverError;
		}
		return entity;
	}

	/**
	 * Returns filePath only after a 200 body has been copied fully; every other outcome returns
	 * null with no error detail.
	 */
	public String asFile(String filePath) {
		if (mIsConsumed) {
			throw new IllegalStateException("The response has been consumed.");
		}
		mIsConsumed = true;

		String mediaPath = null;
		int responseCode = mResponse.mResponseCode;

		if (mResponse.isTimeout) {
			if (SkynetConfig.DEBUG_VERSION) {
				LogUtil.i(TAG, mResponse.getUrl() + "---[TIMEOUT], " + responseCode);
			}
			mediaPath = null;
		} else if (mResponse.isException) {
			if (SkynetConfig.DEBUG_VERSION) {
				LogUtil.i(TAG, mResponse.getUrl() + "---[EXCEPTION], " + responseCode);
			}
			mediaPath = null;
		} else {
			if (responseCode == 200) {
				// try-with-resources closes the output file. Any exception while opening or
				// copying leaves mediaPath null and continues to the close below.
				try (FileOutputStream fileOutputStream = new FileOutputStream(filePath)) {
					Utils.copyStream(mResponse.mResponseStream, fileOutputStream);
					mediaPath = filePath;
					consumeSafely();
					return mediaPath;
				} catch (Exception e) {
					mediaPath = null;
				}
			}
			// Download failed
			consumeSafely();
			mediaPath = null;
		}
		return mediaPath;
	}

	/**
	 * Closes the response stream and ignores close errors. It does nothing when there is no
	 * stream, and it does not set mIsConsumed, so it can be called without an as* method.
	 */
	public void consumeSafely() {
		if (mResponse.mResponseStream != null) {
			try {
				mResponse.mResponseStream.close();
			} catch (Exception ignore) {
			}
		}
	}
}
