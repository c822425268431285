/*
 * Callers build the task with a parser and a listener, optionally set postParams or a
 * MultipartEntity, then execute it with one TaskParams. doInBackground opens an HttpURLConnection,
 * writes the body for POST or POST_FILE, and hands a 2xx response stream to parser.parse;
 * onPostExecute gives the TaskResult to the listener. A method value other than those two sends no
 * body, so the connection uses its default GET.
 */
package com.brivitec.brivitec.network;

import android.content.Context;
import android.os.AsyncTask;

import com.brivitec.brivitec.parser.IParser;
import com.brivitec.brivitec.utils.LogUtil;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.entity.mime.MultipartEntity;

/**
 * 按 httpmethod 发送 GET、表单 POST 或文件 POST，用解析器把返回内容转成 TaskResult.retObj，
 * 在主线程回调监听器。网络错误、非 2xx 状态或解析异常时 retObj 为 null。
 */
public class RequestTask extends AsyncTask<TaskParams, Void, TaskResult> {
	private static final String TAG = "RequestTask";
	/**
	 * 30000 ms applies separately to connecting and to each wait for data, so a slow but steady
	 * response can take longer than 30 s in total.
	 */
	private static final int TIMEOUT = 30000;

	private IParser parser;
	private MultipartEntity entity;
	private ITaskFinishListener listener;
	private List<NameValuePair> postParams;
	private String type;

	public RequestTask(Context context, IParser parser, ITaskFinishListener listener) {
		this(context, parser, null, listener);
	}

	public RequestTask(Context context, IParser parser, MultipartEntity entity, ITaskFinishListener listener) {
		this.parser = parser;
		this.entity = entity;
		this.listener = listener;
	}

	public void setTaskFinishListener(ITaskFinishListener listener) {
		this.listener = listener;
	}

	public void setPostParams(List<NameValuePair> postParams) {
		this.postParams = postParams;
	}

	public void setType(String type) {
		this.type = type;
	}

	@Override
	protected TaskResult doInBackground(TaskParams... params) {
		TaskResult result = new TaskResult();
		// Only params[0] is read; a null or malformed url makes new URL throw, and the catch turns
		// that into a null retObj.
		String url = params[0].get("url");
		String method = params[0].get("httpmethod");
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			if ("POST".equals(method)) {
				// The body is encoded before the connection is set up, so
				// setFixedLengthStreamingMode gets its exact byte length before anything is
				// written.
				byte[] body = formBody().getBytes("UTF-8");
				conn.setDoOutput(true);
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				conn.setFixedLengthStreamingMode(body.length);
				OutputStream out = conn.getOutputStream();
				out.write(body);
				out.close();
			} else if ("POST_FILE".equals(method)) {
				conn.setDoOutput(true);
				conn.setRequestMethod("POST");
				// POST_FILE requires entity to be set; a null entity throws here and reaches the
				// listener as a null retObj through the catch.
				conn.setRequestProperty("Content-Type", entity.getContentType().getValue());
				long length = entity.getContentLength();
				// getContentLength is negative when the size is unknown; chunked mode with 0 then
				// uses the default chunk size instead of a declared length.
				if (length >= 0) {
					conn.setFixedLengthStreamingMode(length);
				} else {
					conn.setChunkedStreamingMode(0);
				}
				OutputStream out = conn.getOutputStream();
				entity.writeTo(out);
				out.close();
			}
			int code = conn.getResponseCode();
			// Only 2xx responses are parsed; other codes are logged and leave retObj null, so a
			// listener cannot tell an HTTP error from a network failure, and a parser that returns
			// null looks the same.
			if (code >= 200 && code < 300) {
				InputStream in = conn.getInputStream();
				result.retObj = parser.parse(in);
			} else {
				LogUtil.e(TAG, method + " " + url + " -> HTTP " + code);
			}
		} catch (Exception e) {
			LogUtil.e(TAG, method + " " + url + " failed", e);
		} finally {
			// disconnect runs on success and failure alike and also covers the response stream,
			// which is not closed separately.
			if (conn != null) {
				conn.disconnect();
			}
		}
		return result;
	}

	/**
	 * Joins postParams as name=value pairs separated by '&', URL-encoding both sides in UTF-8; a
	 * null value gives "name=", and a null or empty list gives an empty body. E.g. [(a, "x y"),
	 * (b, null)] gives "a=x+y&b=".
	 */
	private String formBody() throws UnsupportedEncodingException {
		StringBuilder sb = new StringBuilder();
		if (postParams != null) {
			for (NameValuePair pair : postParams) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=');
				if (pair.getValue() != null) {
					sb.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
				}
			}
		}
		return sb.toString();
	}

	/**
	 * Runs on the main thread after doInBackground; a null listener drops the result, and
	 * setTaskFinishListener can swap the listener any time before this point.
	 */
	@Override
	protected void onPostExecute(TaskResult result) {
		if (listener != null) {
			listener.onTaskFinished(result);
		}
	}
}
