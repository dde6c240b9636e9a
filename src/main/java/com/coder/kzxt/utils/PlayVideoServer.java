/*
 * Serves downloaded lesson files over HTTP on the loopback address. start opens one static
 * ServerSocket, and an accept thread gives each connection its own thread. serve parses the
 * request, resolves the name in the download directory, streams the whole file or one byte range,
 * and then closes the socket.
 */
package com.coder.kzxt.utils;

import android.content.Context;

import com.coder.kzxt.download.DownloadService;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;

/**
 * 本地视频服务：播放课时前启动，让播放器通过 http://127.0.0.1:PORT/文件名 播放已离线下载的课时文件
 * （DownloadService 的下载目录），支持 Range 以便拖动进度。只在本机回环地址上监听，
 * 整个应用只启动一次。
 */
public class PlayVideoServer {

	public static final int PORT = 8809;

	/**
	 * Static and shared by all instances; start creates it under the class lock only when it is
	 * absent or closed.
	 */
	private static ServerSocket server;
	private final Context context;

	public PlayVideoServer(Context context) {
		this.context = context.getApplicationContext();
	}

	/** 启动服务；已在运行时什么也不做，端口被占用时抛出异常 */
	public void start() throws Exception {
		synchronized (PlayVideoServer.class) {
			if (server != null && !server.isClosed()) {
				return;
			}
			server = new ServerSocket(PORT, 10, InetAddress.getByName("127.0.0.1"));
			// The accept loop watches this local copy and ends when accept throws, which it does
			// once the socket is closed.
			final ServerSocket listening = server;
			Thread accept = new Thread(new Runnable() {
				@Override
				public void run() {
					while (!listening.isClosed()) {
						try {
							final Socket socket = listening.accept();
							new Thread(new Runnable() {
								@Override
								public void run() {
									serve(socket);
								}
							}).start();
						} catch (Exception e) {
							return;
						}
					}
				}
			});
			accept.setDaemon(true);
			accept.start();
		}
	}

	private void serve(Socket socket) {
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					socket.getInputStream(), "UTF-8"));
			String requestLine = reader.readLine();
			String range = null;
			String line;
			// Headers end at the first empty line; only Range is kept, and it is matched without
			// regard to case.
			while ((line = reader.readLine()) != null && line.length() > 0) {
				if (line.toLowerCase().startsWith("range:")) {
					range = line.substring(6).trim();
				}
			}
			OutputStream out = socket.getOutputStream();
			String[] parts = requestLine == null ? new String[0] : requestLine.split(" ");
			if (parts.length < 2 || !parts[0].equals("GET")) {
				out.write(header("405 Method Not Allowed", null, 0).getBytes("UTF-8"));
				return;
			}
			String path = parts[1];
			if (path.indexOf('?') >= 0) {
				path = path.substring(0, path.indexOf('?'));
			}
			String name = URLDecoder.decode(path.substring(1), "UTF-8");
			File file = new File(DownloadService.getDownloadDir(context), name);
			// Empty names, names with a slash or '..', and names that are not existing files get
			// 404, so lookups stay at plain files directly in the download directory.
			if (name.length() == 0 || name.contains("/") || name.contains("..") || !file.isFile()) {
				out.write(header("404 Not Found", null, 0).getBytes("UTF-8"));
				return;
			}
			long length = file.length();
			long start = 0;
			long end = length - 1;
			String status = "200 OK";
			String contentRange = null;
			// Handled forms: bytes=100-199 serves bytes 100 to 199, bytes=100- serves from 100 to
			// the end, and bytes=-500 serves the last 500 bytes. An end past the file is clamped
			// to length - 1, and unparsable numbers fall back to start 0.
			if (range != null && range.startsWith("bytes=")) {
				String[] se = range.substring(6).split("-", -1);
				try {
					if (se[0].length() > 0) {
						start = Long.parseLong(se[0]);
						if (se.length > 1 && se[1].length() > 0) {
							end = Math.min(Long.parseLong(se[1]), length - 1);
						}
					} else if (se.length > 1) { // bytes=-500：最后 500 字节
						start = Math.max(0, length - Long.parseLong(se[1]));
					}
				} catch (NumberFormatException e) {
					start = 0;
				}
				// For example, for a 1000-byte file, bytes=2000- gives start 2000 > end 999, which
				// is answered with 416 and the total length.
				if (start > end) {
					out.write(("HTTP/1.1 416 Range Not Satisfiable\r\nContent-Range: bytes */"
							+ length + "\r\nContent-Length: 0\r\nConnection: close\r\n\r\n")
							.getBytes("UTF-8"));
					return;
				}
				status = "206 Partial Content";
				contentRange = "bytes " + start + "-" + end + "/" + length;
			}
			StringBuilder head = new StringBuilder(header(status, contentType(name), end - start + 1));
			if (contentRange != null) {
				// header ends with a blank line, so inserting at length - 2 puts Content-Range
				// just before the final CRLF, keeping it among the headers.
				head.insert(head.length() - 2, "Content-Range: " + contentRange + "\r\n");
			}
			out.write(head.toString().getBytes("UTF-8"));
			RandomAccessFile raf = new RandomAccessFile(file, "r");
			try {
				raf.seek(start);
				byte[] buf = new byte[8192];
				long left = end - start + 1;
				int n;
				// Each read is capped at left, so the body ends exactly at end.
				while (left > 0 && (n = raf.read(buf, 0, (int) Math.min(buf.length, left))) != -1) {
					out.write(buf, 0, n);
					left -= n;
				}
			} finally {
				raf.close();
			}
			out.flush();
		} catch (Exception e) {
			// 播放器中途断开连接
		} finally {
			try {
				socket.close();
			} catch (Exception e) {
				// 已关闭
			}
		}
	}

	private static String header(String status, String contentType, long length) {
		return "HTTP/1.1 " + status + "\r\n"
				+ (contentType == null ? "" : "Content-Type: " + contentType + "\r\nAccept-Ranges: bytes\r\n")
				+ "Content-Length: " + length + "\r\nConnection: close\r\n\r\n";
	}

	private static String contentType(String name) {
		String lower = name.toLowerCase();
		if (lower.endsWith(".mp4")) {
			return "video/mp4";
		} else if (lower.endsWith(".m3u8")) {
			return "application/vnd.apple.mpegurl";
		} else if (lower.endsWith(".ts")) {
			return "video/mp2t";
		} else if (lower.endsWith(".flv")) {
			return "video/x-flv";
		}
		return "application/octet-stream";
	}
}
