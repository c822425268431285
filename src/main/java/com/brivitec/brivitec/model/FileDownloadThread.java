/*
 * Downloads one byte range of a URL with an HTTP Range request and writes it at the same offset of
 * a local file, so that separate instances can fill different parts of one file. Other threads can
 * poll getDownloadSize and isFinished while it runs.
 */
package com.brivitec.brivitec.model;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载文件中 startPos 到 endPos 的一段，写入文件的同一位置
 */
public class FileDownloadThread extends Thread {
	private static final int BUFFER_SIZE = 8192;
	private URL url;
	private File file;
	private int startPos;
	private int endPos;
	private int curPos;
	private volatile int downloadSize = 0;
	private volatile boolean finished = false;

	public FileDownloadThread(URL url, File file, int startPos, int endPos) {
		this.url = url;
		this.file = file;
		this.startPos = startPos;
		this.curPos = startPos;
		this.endPos = endPos;
	}

	@Override
	public void run() {
		HttpURLConnection conn = null;
		InputStream in = null;
		RandomAccessFile raf = null;
		try {
			conn = (HttpURLConnection) url.openConnection();
			// The range is inclusive at both ends: 0 to 9999 asks for 10,000 bytes.
			conn.setRequestProperty("Range", "bytes=" + startPos + "-" + endPos);
			in = new BufferedInputStream(conn.getInputStream());
			raf = new RandomAccessFile(file, "rw");
			raf.seek(startPos);
			byte[] buf = new byte[BUFFER_SIZE];
			int len;
			while (curPos <= endPos && (len = in.read(buf, 0, BUFFER_SIZE)) != -1) {
				// Clamps the last chunk to the range: with curPos 8192 and endPos 9999, only 1808
				// bytes of a full 8192-byte read are written.
				if (len > endPos - curPos + 1) {
					len = endPos - curPos + 1;
				}
				raf.write(buf, 0, len);
				curPos += len;
				downloadSize += len;
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Set even after an IOException, so finished alone does not mean the whole range
			// arrived; compare getDownloadSize with endPos - startPos + 1.
			finished = true;
			try {
				if (in != null) {
					in.close();
				}
				if (raf != null) {
					raf.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	public boolean isFinished() {
		return finished;
	}

	public int getDownloadSize() {
		return downloadSize;
	}
}
