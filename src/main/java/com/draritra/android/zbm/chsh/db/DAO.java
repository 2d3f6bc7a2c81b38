/*
 * Wraps one app-private SQLite database file, one private SharedPreferences file and a set of
 * folders under external storage. createDao builds an instance bound to an Activity and a file
 * name. Each SQL method opens the database, runs caller-built SQL text and closes it again, so the
 * db field holds a live handle only during a call. close needs db to be set, so openCreateDB must
 * run first. The static preference and folder helpers need no instance; the folder getters only
 * build paths, while makeProjectDir and the image and sound getters create folders.
 */
package com.draritra.android.zbm.chsh.db;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DAO {
	private static final String CORE_SP = "qhcore";
	
	private Activity context = null;
	
	private String dbName = "";
	SQLiteDatabase db = null;

	public Activity getContext() {
		return context;
	}

	public void setContext(Activity context) {
		this.context = context;
	}

	public String getDbName() {
		return dbName;
	}

	public void setDbName(String dbName) {
		this.dbName = dbName;
	}

	public static DAO createDao(Activity context) {
		DAO defaultDao = new DAO();
		defaultDao.setContext(context);
		// The file name is the application info's name with ".db" appended, so every DAO made here
		// for one app shares one database file.
		defaultDao.setDbName(context.getApplication().getApplicationInfo().name
				+ ".db");
		return defaultDao;
	}

	public void openCreateDB() {
		// Each call opens or creates the file in the app's private database area and replaces the
		// db reference; createDao must have set dbName first.
		db = context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null);
	}

	// 建表
	public void createTable(String sql) {
		openCreateDB();
		db.execSQL(sql);
		close();
	}

	// 删除表
	public void dropTable(final String tableName) {
		openCreateDB();
		db.execSQL("DROP TABLE IF EXISTS " + tableName);
		close();
	}

	/**
	 *  增
	 *  @throws SQLException 
	 * */
	public void insert(String sql) throws SQLException {
		openCreateDB();
		
		try {
			db.execSQL(sql);
		} catch (SQLException e) {
			e.printStackTrace();
			// The original exception is printed, then a new SQLException without its message is
			// thrown; the finally block still closes the database first.
			throw new SQLException();
		} finally {
			close();
		}

	}

	/**
	 * 改
	 * */
	public void update(String sql) {
		openCreateDB();
		db.execSQL(sql);
		close();
	}

	/**
	 * 删
	 * */
	public void del(String sql) {
		openCreateDB();
		db.execSQL(sql);
		close();
	}

	/**
	 * 查（返回一个List集合，集合中装的是Map）
	 * */
	public List<Map> queryForList(String sql) {
		openCreateDB();
		List<Map> list = new ArrayList<Map>();
		// No selection arguments are passed, so the SQL text must already hold every value.
		Cursor c = db.rawQuery(sql, null);
		while (c.moveToNext()) {
			Map map = new HashMap();
			// Column names are read again for every row; with no rows the loop never runs and an
			// empty list is returned.
			String[] cnArray = c.getColumnNames();
			for (int cnai = 0; cnai < cnArray.length; cnai++) {
				// Every value is read as a String and keyed by its column name, e.g. a row with
				// id=1 and name=a becomes {"id":"1","name":"a"}.
				map.put(cnArray[cnai],c.getString(c.getColumnIndex(cnArray[cnai])));
			}
			list.add(map);
		}
		c.close();
		close();
		return list;
	}

	/**
	 * 关闭
	 * */
	public void close() {
		// Throws NullPointerException if openCreateDB has never run, because db is still null.
		db.close();
	}

	/**
	 * shared preference
	 */
	public static String readSP(Context context, String key) {
		String spValue = "";
		SharedPreferences preference = context.getSharedPreferences(
				CORE_SP, Context.MODE_PRIVATE);
		// A missing key returns the empty-string default rather than null.
		spValue = preference.getString(key, spValue);
		return spValue;
	}

	public static void writeSP(Context context, String key, String value) {
		SharedPreferences preference = context.getSharedPreferences(
				CORE_SP, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preference.edit();
		editor.putString(key, value);
		// commit writes synchronously; its boolean result is ignored.
		editor.commit();
	}

	//文件管理
	
	/**
	 * 建立工程文件夹
	 */
	public static void makeProjectDir() {
		// mkdir creates only one level, so the folders are made parent first: zbm, then zbm/chsh,
		// then its temp and cache subfolders.
		File directory = new File(Environment.getExternalStorageDirectory(), "zbm");

		if (!directory.exists()) {
			directory.mkdir();
		}
		File ysDirectory = new File(getProjectDir());
		if (!ysDirectory.exists()) {
			ysDirectory.mkdir();
		}
		File tempDirectory = new File(getProjectTempDir());
		if (!tempDirectory.exists()) {
			tempDirectory.mkdir();
		}
		File cacheDirectory = new File(getProjectCacheDir());
		if (!cacheDirectory.exists()) {
			cacheDirectory.mkdir();
		}

	}
	
	/**
	 * 工程文件夹
	 */
	public static String getProjectDir() {
		// Builds <external storage>/zbm/chsh; the folder is not created here.
		File directory = new File(Environment.getExternalStorageDirectory(), "zbm");
		
		File ysDirectory=new File(directory.getPath(),"chsh");
		
		return ysDirectory.getPath();
	}
	
	/**
	 * 工程临时文件夹
	 */
	public static String getProjectTempDir() {
		File tempDirectory = new File(getProjectDir()+ File.separator + "temp");
		
		return tempDirectory.getPath();
	}
	
	/**
	 * 工程缓存文件夹
	 */
	public static String getProjectCacheDir() {
		File cacheDirectory = new File(getProjectDir()+ File.separator + "cache");
		
		return cacheDirectory.getPath();
	}
	
	/**
	 * 工程缓存图片文件夹
	 */
	public static String getProjectCacheImageDir() {
		// Created lazily; mkdir succeeds only once the cache folder exists, which makeProjectDir
		// ensures.
		File cacheDirectory = new File(getProjectCacheDir()+ File.separator + "image");
		if (!cacheDirectory.exists()) {
			cacheDirectory.mkdir();
		}
		
		return cacheDirectory.getPath();
	}
	
	/**
	 * 工程缓存声音文件夹
	 */
	public static String getProjectCacheSoundDir() {
		// Same lazy creation as the image folder, and it depends on the cache folder in the same
		// way.
		File cacheDirectory = new File(getProjectCacheDir()+ File.separator + "sound");
		if (!cacheDirectory.exists()) {
			cacheDirectory.mkdir();
		}
		
		return cacheDirectory.getPath();
	}
}
