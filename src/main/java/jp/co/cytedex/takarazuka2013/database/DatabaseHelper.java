/*
 * Manages two SQLite files. EssenceDBHelper installs a prebuilt read-only content database by
 * copying an asset file into the app's database path. It rebuilds that file on every
 * createEmptyDataBase call and carries TmpFlgData rows across the rebuild through DatabaseManager.
 * UserDBHelper owns a separate writable database: onCreate makes a version table and the user-data
 * table, and createAddTable adds the card, cover, stamp and code tables, seeding them with the
 * first card and cover IDs. Both helpers are inner classes, so each needs an enclosing
 * DatabaseHelper instance.
 */
package jp.co.cytedex.takarazuka2013.database;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import jp.co.cytedex.takarazuka2013.database.DatabaseObject.TmpFlgData;

public class DatabaseHelper {

	private static final String DB_NAME = "TakarazukaDB";

	/**
	 * Because No is INTEGER PRIMARY KEY, it aliases SQLite's rowid. This is why the INSERTs in
	 * createAddTable can leave No out and still get an assigned key.
	 */
	private final String dUserData_CreateTable = "CREATE TABLE tblUserData("
			+ "No INTEGER PRIMARY KEY, "
			+ "PfmsDetailID INTEGER, "
			+ "Memo Text, "
			+ "WatchNum INTEGER, "
			+ "UpdateDate TEXT)";

	private final String dMyCard_CreateTable = "CREATE TABLE tblMyCard("
			+ "No INTEGER PRIMARY KEY, " 
			+ "CardID INTEGER, "
			+ "HaveNum INTEGER, " 
			+ "GetDate TEXT)";

	private final String dMyCover_CreateTable = "CREATE TABLE tblMyCover("
			+ "No INTEGER PRIMARY KEY, " 
			+ "CoverID INTEGER, "
			+ "GetDate TEXT)";

	private final String dMyStamp_CreateTable = "CREATE TABLE tblMyStamp("
			+ "No INTEGER PRIMARY KEY, " 
			+ "StampID INTEGER, "
			+ "GetDate TEXT)";

	private final String dMyCord_CreateTable = "CREATE TABLE tblMyCord("
			+ "No INTEGER PRIMARY KEY, " 
			+ "Bool INTEGER, "
			+ "StartDate TEXT,  "
			+ "EndDate TEXT, " 
			+ "AuthCode TEXT)";
	
	public class EssenceDBHelper extends SQLiteOpenHelper {

		private final Context mContext;
		private SQLiteDatabase mDataBase;

		/**
		 * Constructor
		 */
		public EssenceDBHelper(Context context) {
			// The schema comes from the copied file rather than from SQL. That is why version 1 is
			// fixed and onCreate and onUpgrade do nothing.
			super(context, DB_NAME, null, 1);
			mContext = context;
		}

		/**
		 * Close database.
		 */
		@Override
		public synchronized void close() {
			// Handles opened through openDataBase are not tracked by SQLiteOpenHelper, so close
			// shuts the most recent one here before the helper's own close runs.
			if (mDataBase != null) {
				mDataBase.close();
			}
			super.close();
		}
		
		public String getDBPath() {
			return mContext.getDatabasePath(DB_NAME).getPath();
		}

		/**
		 * assetsのデータベースファイルを端末上へコピーする。
		 * @throws IOException 
		 * 
		 */
		public void createEmptyDataBase() throws IOException {

			boolean dbExist = checkDataBaseExists();

			if (dbExist) {
				// The flag rows must be read before the file is deleted, or they would be lost.
				// They are written back into the freshly copied database.
				List<TmpFlgData> flgDatas = DatabaseManager.getInstance().selectUpdateDBData();
				
				// データベースがすでに存在している場合は再度データベースを初期化
				deleteDataBaseIfExist();
				try {
					copyDataBaseFromAsset();
				} catch (IOException e) {
					// A copy failure is rethrown as Error, not IOException, so callers catching
					// IOException will not see it.
					throw new Error("Error copying database");
				}
				if (flgDatas != null) {
					DatabaseManager.getInstance().updateUpdateDBData(flgDatas);
					flgDatas.clear();
				}
			}

			if (!dbExist) {
				File file = new File(getDBPath());
				File parentFile = file.getParentFile();
				// On first install the databases folder may not exist yet, and without it
				// FileOutputStream would fail. The return value of mkdirs is ignored.
				parentFile.mkdirs();

				// データベースがない場合はassetsフォルダから作成する
				try {
					copyDataBaseFromAsset();
				} catch (IOException e) {
					throw new Error("Error copying database");
				}
			}
		}

		/**
		 * DBを読み取り専用でオープン
		 */
		public SQLiteDatabase openDataBase() throws SQLException {
			// NO_LOCALIZED_COLLATORS skips the locale setup. That setup would otherwise need the
			// android_metadata table, which a read-only open cannot create.
			int mode = SQLiteDatabase.OPEN_READONLY | 
					   SQLiteDatabase.NO_LOCALIZED_COLLATORS;

			// Each call replaces mDataBase, so the field holds only the latest handle.
			mDataBase = SQLiteDatabase.openDatabase(getDBPath(), null, mode);

			return mDataBase;
		}
		
		public SQLiteDatabase openDataBaseWithWritable() throws SQLException {
			mDataBase = SQLiteDatabase.openDatabase(getDBPath(), null, SQLiteDatabase.OPEN_READWRITE);
			return mDataBase;
		}
		

		/**
		 * すでにデータベースファイルが端末上に存在する場合消去
		 */
		private void deleteDataBaseIfExist() {
			File file = new File(getDBPath());
			file.delete();
		}

		/**
		 * データベースファイルが開けるかどうかで存在を確認する
		 */
		private boolean checkDataBaseExists() {
			// Any SQLiteException, whether from a missing file or an unreadable one, leaves
			// checkDb null. In both cases createEmptyDataBase takes the first-install path and the
			// copy overwrites the file.
			SQLiteDatabase checkDb = null;

			try {
				String path = getDBPath();
				int mode = SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS;
				checkDb = SQLiteDatabase.openDatabase(path, null, mode);
			} catch (SQLiteException e) {
				// データベースが存在しあない場合は checkDb は  null のまま    
			}

			// checkDb がnull でなければOK
			if (checkDb != null) {
				checkDb.close();
			}

			return checkDb != null ? true : false;
		}

		/**
		 * Assetsにあるデータベースファイルを
		 * デフォルトのデータベースパスへコピーする。
		 */
		private void copyDataBaseFromAsset() throws IOException {

			// Open your local db as the input stream
			InputStream inputStream = mContext.getAssets().open(DB_NAME + ".sql");
			try {

			// Open the empty db as the output stream
			String outFileName = getDBPath();
			// The asset is copied byte for byte and later opened as a database, so it must be an
			// SQLite file despite its .sql name.
			OutputStream outputStream = new FileOutputStream(outFileName);
			try {

			// transfer bytes from the inputstream to the
			// outputstream
			byte[] buffer = new byte[1024];
			int length;

			// read returns -1 at the end of the stream, so the loop copies chunks of up to 1024
			// bytes until then. The nested finally blocks close the output before the input.
			while ((length = inputStream.read(buffer)) > 0) {
				outputStream.write(buffer, 0, length);
			}

			// Close the streams
			outputStream.flush();
			} finally {
				outputStream.close();
			}
			} finally {
				inputStream.close();
			}
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	public class UserDBHelper extends SQLiteOpenHelper {

		private static final int dUserInfoDBVersion_Major = 1;
		private static final int dUserInfoDBVersion_Minor = 1;
		
		private final Context mContext;

		public UserDBHelper(Context context) {
			// The "User" suffix keeps this database in a separate file from the content database,
			// so rebuilding the content file leaves user data untouched.
			super(context, DB_NAME + "User", null, 1);
			mContext = context;
		}

		public String getDBPath() {
			return mContext.getDatabasePath(DB_NAME + "User").getPath();
		}

		@Override
		public void onCreate(SQLiteDatabase userDB) {

			List<String> commnads = new ArrayList<String>();

			commnads.add("CREATE TABLE tblVersion(major INTEGER, minor INTEGER)");
			// With the major and minor constants both 1, this produces INSERT INTO tblVersion
			// VALUES(1,1).
			commnads.add(String.format("INSERT INTO tblVersion VALUES(%d,%d)", dUserInfoDBVersion_Major,
					dUserInfoDBVersion_Minor));

			commnads.add(dUserData_CreateTable);

			// The first failing statement ends the loop and its exception is swallowed. Any later
			// statements never run, and no error reaches the caller.
			try {

				for (int i = 0; i < commnads.size(); i++) {
					userDB.execSQL(commnads.get(i));
				}

			} catch (SQLiteException e) {
			}
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// The constructor always passes version 1, so SQLiteOpenHelper does not call onUpgrade
			// while that number stays unchanged.
			db.execSQL("DROP TABLE IF EXISTS test");
			onCreate(db);
		}

		public void createAddTable() {

			// The argument true asks for card IDs and false for cover IDs. Entries equal to 0 are
			// skipped when the INSERTs are built.
			int cardIDFirst[] = DatabaseManager.getInstance().getCardCoverFirstIDs(true);

			int coverIDFirst[] = DatabaseManager.getInstance().getCardCoverFirstIDs(false);


			// getWritableDatabase runs onCreate first if the user database file does not exist
			// yet.
			SQLiteDatabase db = getWritableDatabase();

			List<String> commnads = new ArrayList<String>();

			commnads.add(dMyCard_CreateTable);
			commnads.add(dMyCover_CreateTable);
			commnads.add(dMyStamp_CreateTable);
			commnads.add(dMyCord_CreateTable);

			Calendar now = Calendar.getInstance();

			for (int i = 0; i < cardIDFirst.length; i++) {
				if (cardIDFirst[i] != 0) {
					// Calendar.MONTH is zero-based, hence the +1. Month index 2 with day 5 is
					// written as 03 and 05 inside the GetDate text.
					commnads
							.add(String
									.format("INSERT INTO tblMyCard (CardID, HaveNum, GetDate) VALUES (%d, %d, '%04d-%02d-%02d');",
											cardIDFirst[i], 1, now.get(Calendar.YEAR),
											now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH)));
				}
			}

			for (int i = 0; i < coverIDFirst.length; i++) {
				if (coverIDFirst[i] != 0) {
					commnads
							.add(String
									.format("INSERT INTO tblMyCover (CoverID, GetDate) VALUES (%d, '%04d-%02d-%02d');",
											coverIDFirst[i], now.get(Calendar.YEAR),
											now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH)));
				}
			}

			try {

				// If a CREATE TABLE fails, for example because a table already exists from an
				// earlier call, the remaining creates and all the seed INSERTs are skipped
				// silently. The database is still closed in the finally block.
				for (int i = 0; i < commnads.size(); i++) {
					db.execSQL(commnads.get(i));
				}

			} catch (SQLiteException e) {
			} finally {
				if (db != null) {
					db.close();
				}
			}

			now.clear();
		}
	}

}
