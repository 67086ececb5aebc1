/*
 * Opens the app's bundled SQLite database. On first use it copies the raw resource into the app's
 * database directory, then opens that file, and closeDatabase releases it. openDateBase must run
 * before the database is used.
 */
package com.dalderio.wowo.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.dalderio.wowo.R;
import com.dalderio.wowo.utils.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class DBManager {

	private static final String DB_NAME = "wxtx.db";

	public static String DB_PATH;

	private Context mContext;

	private SQLiteDatabase mDatabase;

	public DBManager(Context context) {
		mContext = context;
		// Each new instance overwrites this static path, which is the parent directory of the
		// database file.
		DB_PATH = context.getDatabasePath(DB_NAME).getParent();
	}

	public void openDateBase() {
		File file = new File(DB_PATH, DB_NAME);
		// The copy happens only once; an existing file is opened as it is.
		if (!file.exists()) {
			file.getParentFile().mkdirs();
			try {
				InputStream in = mContext.getResources().openRawResource(R.raw.wxtx);
				FileOutputStream out = new FileOutputStream(file);
				FileUtils.copy(in, out);
				out.close();
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
				// A failed copy deletes the partial file so that the next call copies again.
				file.delete();
			}
		}
		mDatabase = SQLiteDatabase.openOrCreateDatabase(file, null);
	}

	public void closeDatabase() {
		if (mDatabase != null) {
			mDatabase.close();
			// Cleared so that a second close does nothing.
			mDatabase = null;
		}
	}
}
