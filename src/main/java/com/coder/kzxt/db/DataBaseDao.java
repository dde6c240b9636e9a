/*
 * Keeps the offline download queue in one SQLite table, with one row per lesson keyed by its id,
 * behind a single process-wide instance. Every public method is synchronized, so queue writes and
 * reads on this instance run one at a time across threads. Rows enter as waiting. The queries walk
 * rows by rowid, which follows the order in which rows were added, and updates address a row by
 * lesson id. Each query returns its rows as maps of column name to text.
 */
package com.coder.kzxt.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 本地数据库：离线下载的课时列表（表 download，每个课时一行）。
 * downloadStatus：0 暂停/失败，1 下载中，2 等待下载，3 已完成。
 */
public class DataBaseDao {

	public static final int STATUS_PAUSE = 0;
	public static final int STATUS_DOWNLOADING = 1;
	public static final int STATUS_WAIT = 2;
	public static final int STATUS_FINISH = 3;

	/**
	 * Created lazily by getInstance and never replaced afterwards.
	 */
	private static DataBaseDao instance;
	private final SQLiteOpenHelper helper;

	private DataBaseDao(Context context) {
		helper = new SQLiteOpenHelper(context, "ccsdy.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				// Runs only when the database file is first created. New rows start with 0 bytes
				// and status 2 (waiting) unless values say otherwise.
				db.execSQL("CREATE TABLE download ("
						+ "id TEXT PRIMARY KEY," // 课时id
						+ "treeid TEXT, treename TEXT, treepicture TEXT," // 课程id、名称、封面
						+ "tid TEXT, taskname TEXT," // 章节id、名称
						+ "name TEXT, url TEXT, path TEXT," // 课时名称、文件地址、本地文件
						+ "totalSize INTEGER DEFAULT 0, downloadedSize INTEGER DEFAULT 0,"
						+ "downloadStatus INTEGER DEFAULT 2)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	public static synchronized DataBaseDao getInstance(Context context) {
		if (instance == null) {
			// Keeps the application context, so the singleton does not hold whichever Activity or
			// Service called it first.
			instance = new DataBaseDao(context.getApplicationContext());
		}
		return instance;
	}

	/** 打开（必要时创建）数据库 */
	public synchronized SQLiteDatabase getConnection() {
		// SQLiteOpenHelper caches the open database, so calling this for each operation does not
		// reopen the file.
		return helper.getWritableDatabase();
	}

	/** 加入下载队列（等待下载）；已在列表中时返回 false */
	public synchronized boolean add_DownLoad(String id, String treeid, String treename,
			String treepicture, String tid, String taskname, String name, String url) {
		ContentValues values = new ContentValues();
		values.put("id", id);
		values.put("treeid", treeid);
		values.put("treename", treename);
		values.put("treepicture", treepicture);
		values.put("tid", tid);
		values.put("taskname", taskname);
		values.put("name", name);
		values.put("url", url);
		values.put("downloadStatus", STATUS_WAIT);
		// CONFLICT_IGNORE leaves an existing row with the same id untouched, including its
		// progress and status. insertWithOnConflict then returns -1, so the method answers false.
		return getConnection().insertWithOnConflict("download", null, values,
				SQLiteDatabase.CONFLICT_IGNORE) != -1;
	}

	/** 有下载的课程（treeid、treename、treepicture），按加入顺序 */
	public synchronized ArrayList<HashMap<String, String>> query_All_DownLoad() {
		// GROUP BY gives one row per course. MIN(rowid) orders courses by their first added
		// lesson; for example, lessons added for courses B, A, B list B before A.
		return query("SELECT treeid, treename, treepicture FROM download"
				+ " GROUP BY treeid ORDER BY MIN(rowid)");
	}

	/** 一门课程下载的全部课时 */
	public synchronized ArrayList<HashMap<String, String>> query_All_videoId(String treeid) {
		return query("SELECT * FROM download WHERE treeid = ? ORDER BY rowid", treeid);
	}

	/** 正在下载的课时，没有时为空 map */
	public synchronized HashMap<String, String> query_Downing_Download() {
		// If several rows are marked downloading, the lowest rowid wins.
		return first("SELECT * FROM download WHERE downloadStatus = ? ORDER BY rowid LIMIT 1",
				String.valueOf(STATUS_DOWNLOADING));
	}

	/** 最早加入、还在等待的课时，没有时为空 map */
	public synchronized HashMap<String, String> query_Wait_Download() {
		return first("SELECT * FROM download WHERE downloadStatus = ? ORDER BY rowid LIMIT 1",
				String.valueOf(STATUS_WAIT));
	}

	/** 改下载状态；id 为空（当前没有下载）时不做任何事 */
	public synchronized void updata_DownStatus(String id, int status) {
		// A null id, such as the one read from the empty map that means "nothing downloading", is
		// ignored instead of being used as a bind argument.
		if (id == null) {
			return;
		}
		ContentValues values = new ContentValues();
		values.put("downloadStatus", status);
		// An id that matches no row updates nothing and raises no error.
		getConnection().update("download", values, "id = ?", new String[] { id });
	}

	/** 记录下载进度与本地文件 */
	public synchronized void updata_DownSize(String id, String path, long downloadedSize,
			long totalSize) {
		ContentValues values = new ContentValues();
		// Values are overwritten, not added, so callers pass the running byte total, not a delta.
		values.put("path", path);
		values.put("downloadedSize", downloadedSize);
		values.put("totalSize", totalSize);
		getConnection().update("download", values, "id = ?", new String[] { id });
	}

	/** 从下载列表删除一个课时 */
	public synchronized void delete_DownLoad(String id) {
		getConnection().delete("download", "id = ?", new String[] { id });
	}

	private HashMap<String, String> first(String sql, String... args) {
		ArrayList<HashMap<String, String>> list = query(sql, args);
		// An empty map, never null, signals no match, so callers test isEmpty().
		return list.isEmpty() ? new HashMap<String, String>() : list.get(0);
	}

	/** 每行一个 map，列名对值（都按文本取出） */
	private ArrayList<HashMap<String, String>> query(String sql, String... args) {
		ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		Cursor cursor = getConnection().rawQuery(sql, args);
		try {
			while (cursor.moveToNext()) {
				HashMap<String, String> row = new HashMap<String, String>();
				for (int i = 0; i < cursor.getColumnCount(); i++) {
					// getString returns INTEGER columns such as downloadedSize as decimal text. A
					// NULL column, like path before any progress is saved, yields null.
					row.put(cursor.getColumnName(i), cursor.getString(i));
				}
				list.add(row);
			}
		} finally {
			cursor.close();
		}
		return list;
	}
}
