/*
 * Drains the download queue on one background worker thread. Each pass first resumes a row still
 * marked downloading and otherwise takes the earliest waiting row. The row is marked downloading
 * before its transfer starts, and the transfer resumes from the bytes already on disk when the
 * server accepts a range. The volatile stopped flag, set in onDestroy, ends the worker between
 * buffer reads. The worker calls stopSelf itself only when the queue ran dry.
 */
package com.coder.kzxt.download;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.IBinder;
import android.text.TextUtils;

import com.coder.kzxt.broadcast.NetworkChangeReceicer;
import com.coder.kzxt.db.DataBaseDao;
import com.coder.kzxt.utils.Constants;
import com.coder.kzxt.utils.PublicUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

/**
 * 离线下载：按加入顺序逐个下载 DataBaseDao 下载列表里等待中的课时文件，
 * 边下边记进度，完成标为已完成；失败标为暂停并发出下载失败的广播（带课时 id）。
 * 没有可下载的课时时自行结束。运行期间注册网络变化的广播（系统只把它发给注册了的接收者），
 * 由 NetworkChangeReceicer 在转到移动网络且不允许时暂停下载。
 */
public class DownloadService extends Service {

	/** 下载失败的广播，extra "id" 为课时id */
	public static final String ACTION_DOWNLOAD_FAIL = "android.intent.action.CNCNC_DOWNLOAD_FAIL";

	/**
	 * Written on the main thread in onDestroy and read by the worker, hence volatile. It is
	 * checked before every buffer read.
	 */
	private volatile boolean stopped;
	private Thread worker;
	private NetworkChangeReceicer networkReceiver;

	public static void startService(Context context) {
		context.startService(new Intent(context, DownloadService.class));
	}

	public static void stopService(Context context) {
		context.stopService(new Intent(context, DownloadService.class));
	}

	/** 下载文件的保存目录：设置里选了 SD 卡时在 SD 卡上，否则在手机存储 */
	public static File getDownloadDir(Context context) {
		PublicUtils pu = new PublicUtils(context);
		if (pu.getSelectFlag() == 1 && !TextUtils.isEmpty(pu.getSecondSdcard())) {
			return new File(pu.getSecondSdcard() + "/Android/data/" + context.getPackageName()
					+ "/download/");
		}
		return new File(Constants.ROOT + "download/");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		networkReceiver = new NetworkChangeReceicer();
		registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public synchronized int onStartCommand(Intent intent, int flags, int startId) {
		// Runs for every startService call. A live worker already re-queries the table after each
		// row, so newly queued rows reach it and no second thread is started.
		if (worker == null || !worker.isAlive()) {
			stopped = false;
			worker = new Thread(new Runnable() {
				@Override
				public void run() {
					downloadAll();
				}
			});
			worker.start();
		}
		// With START_NOT_STICKY, the system does not restart the service after the process is
		// killed. A row left at status 1 is resumed first on the next start.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		// Sets the flag only. The worker finishes its current read, leaves the row marked
		// downloading and exits.
		stopped = true;
		unregisterReceiver(networkReceiver);
		super.onDestroy();
	}

	private void downloadAll() {
		DataBaseDao dao = DataBaseDao.getInstance(this);
		while (!stopped) {
			// 先接着下被中断的，再取等待中的
			HashMap<String, String> row = dao.query_Downing_Download();
			if (row.isEmpty()) {
				row = dao.query_Wait_Download();
			}
			if (row.isEmpty()) {
				break;
			}
			String id = row.get("id");
			// Marking the row before the transfer lets it be found as downloading again if the
			// process dies in the middle of a file.
			dao.updata_DownStatus(id, DataBaseDao.STATUS_DOWNLOADING);
			if (download(dao, row)) {
				dao.updata_DownStatus(id, DataBaseDao.STATUS_FINISH);
			} else if (!stopped) {
				dao.updata_DownStatus(id, DataBaseDao.STATUS_PAUSE);
				Intent fail = new Intent(ACTION_DOWNLOAD_FAIL);
				fail.putExtra("id", id);
				sendBroadcast(fail);
			}
		}
		// After a stop the service is already being destroyed, so stopSelf runs only when the
		// queue ran dry.
		if (!stopped) {
			stopSelf();
		}
	}

	/** 下载一个课时的文件，已下的部分续传；下完返回 true，失败或被停止返回 false */
	private boolean download(DataBaseDao dao, HashMap<String, String> row) {
		String id = row.get("id");
		String url = row.get("url");
		HttpURLConnection conn = null;
		try {
			File dir = getDownloadDir(this);
			dir.mkdirs();
			// Example: a url ending in /a1.mp4?t=5 gives the name a1.mp4, the extension .mp4 and
			// the file <id>.mp4. A name with no dot, or with only a leading dot, gives no
			// extension.
			String name = url.substring(url.lastIndexOf('/') + 1);
			int query = name.indexOf('?');
			if (query >= 0) {
				name = name.substring(0, query);
			}
			String ext = name.lastIndexOf('.') > 0 ? name.substring(name.lastIndexOf('.')) : "";
			File file = new File(dir, id + ext);
			long done = file.exists() ? file.length() : 0;

			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			// Asks only for the rest of the file; for example, 1048576 bytes on disk send
			// bytes=1048576-.
			if (done > 0) {
				conn.setRequestProperty("Range", "bytes=" + done + "-");
			}
			int code = conn.getResponseCode();
			// 206 means the server honoured the range. Any other 2xx is a full body, so counting
			// restarts at zero and the file is opened without append, which truncates it. A status
			// outside 2xx fails.
			if (code != HttpURLConnection.HTTP_PARTIAL) {
				if (code / 100 != 2) {
					return false;
				}
				done = 0; // 服务器不支持续传，从头下载
			}
			// For a 206 reply, Content-Length counts only the remaining bytes, so the bytes on
			// disk are added: 1000000 plus 4000000 gives 5000000. An unknown length stays -1.
			long total = conn.getContentLength() < 0 ? -1 : done + conn.getContentLength();
			InputStream in = conn.getInputStream();
			FileOutputStream out = new FileOutputStream(file, done > 0);
			byte[] buf = new byte[8192];
			long lastSaved = 0;
			int n;
			try {
				while (!stopped && (n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
					done += n;
					// Progress is written at most about every half second. lastSaved starts at 0,
					// so the first chunk is always saved.
					if (System.currentTimeMillis() - lastSaved > 500) {
						dao.updata_DownSize(id, file.getAbsolutePath(), done, total);
						lastSaved = System.currentTimeMillis();
					}
				}
			} finally {
				out.close();
				in.close();
			}
			// When the server gave no length, the final byte count also becomes the total.
			dao.updata_DownSize(id, file.getAbsolutePath(), done, total < 0 ? done : total);
			// A stop in the middle of a transfer returns false even though bytes were saved, so
			// the row is not marked finished.
			return !stopped;
		} catch (Exception e) {
			// Any exception counts as a failure, including a null url, whose substring call throws
			// inside this try.
			e.printStackTrace();
			return false;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
