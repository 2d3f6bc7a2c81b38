/*
 * Sends JSON requests and downloads files over HttpURLConnection, with a 10 s connect timeout and
 * a 30 s read timeout. post writes the body, reads the whole reply into memory and converts it to
 * a Map via StringUtil. download can first check a result code in a response header, then streams
 * the body to a temporary file that is renamed to the cache path. The conn field holds the
 * connection of the latest call, so one instance should serve one call at a time.
 */
package com.draritra.android.zbm.chsh.net;

import android.util.Log;

import com.draritra.android.zbm.chsh.util.StringUtil;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class HttpClientPart {

	private static final long serialVersionUID = -2918402514549342996L;
	HttpURLConnection conn = null;
	int connTimeout = 10000;
	int readTimeout = 30000;

	public HttpClientPart() {
		super();
	}

	public void close() {
		
	}

	/* 发送消息 */
	public Map post(String url, String content) throws IOException {

		URL requestUrl = new URL(url);

		conn = (HttpURLConnection) requestUrl.openConnection();
		
		// 设置连接主机超时（单位：毫秒）
		conn.setConnectTimeout(connTimeout);

		// 设置从主机读取数据超时（单位：毫秒）
		conn.setReadTimeout(readTimeout);

		conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
		conn.setRequestProperty("Connection", "Keep-Alive");

		conn.setDoOutput(true);
		conn.setUseCaches(false);
		conn.connect();

		DataOutputStream out = new DataOutputStream(conn.getOutputStream());
		out.write(content.getBytes());
		out.flush();
		out.close();

		// For an HTTP error status this call throws an IOException, so the caller gets the
		// exception instead of a map.
		InputStream is = conn.getInputStream();
		byte[] respData = null;
		if (is != null) {
			ByteArrayOutputStream outStream = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len = 0;
			while ((len = is.read(buffer)) != -1) {
				outStream.write(buffer, 0, len);
			}
			is.close();
			respData = outStream.toByteArray();
		}

		String responeString = new String(respData);
		conn.disconnect();
		Map responeData = StringUtil.jsonToMapService(responeString);
		return responeData;
	}

	/* 从服务器下载文件 */
	public int download(String url, String tempPath, String cachePath, boolean checkLogin)
			throws IOException {
		URL requestUrl = new URL(url);
		conn = (HttpURLConnection) requestUrl.openConnection();
		// 设置连接主机超时（单位：毫秒）
		conn.setConnectTimeout(connTimeout);
		// 设置从主机读取数据超时（单位：毫秒）
		conn.setReadTimeout(readTimeout);
		conn.setDoOutput(true);
		conn.connect();
		
		// 判断是否登录超时与有获得标示头
		if (checkLogin) {
			String cd = StringUtil.notNull(conn.getHeaderFields().get("Content-disposition"));
			// Takes the text after the first '=' and drops ']', so a value such as [x=1] gives 1.
			// Text that does not parse gives 0, and the method returns early.
			int RESULT = StringUtil.parseInt(cd.substring(cd.indexOf("=") + 1).replace("]", ""), 0);
			if (RESULT != 1) {
				return RESULT;
			}
		}
		
		InputStream is = conn.getInputStream();

		if (is != null) {
			Log.i("HttpClientPart", "tempath" + tempPath);
			File tempFile = new File(tempPath);
			tempFile.delete();
			tempFile.createNewFile();
			FileOutputStream fos = new FileOutputStream(tempFile);
			byte[] buffer = new byte[1024];
			int len = 0;
			while ((len = is.read(buffer)) != -1) {
				fos.write(buffer, 0, len);
			}
			is.close();
			fos.close();
			File cacheFile = new File(cachePath);
			cacheFile.delete();
			// The copy goes to the temp file first, and the rename follows only after it finishes,
			// which keeps a partial download out of cachePath.
			tempFile.renameTo(cacheFile);
		}
		// A return of 1 means success, the same code the header check accepts.
		return 1;
	}
}
