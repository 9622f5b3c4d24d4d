/*
 * Caches app data in one local SQLite database. It stores XML responses keyed by request URL with
 * an expiry time, recent searches as Simple XML text trimmed to a history limit, images keyed by
 * an integer type, and menu images keyed by URL. Methods that touch the database each open a
 * writable handle through the nested SQLiteOpenHelper, work on it and close it in a finally block,
 * while synchronized on the DBhelper object. The schema version comes from a string resource, and
 * an upgrade, like resetSQLCache, drops and recreates all four tables. A shared instance exists
 * only after instanciateDefaultInstace runs.
 */
package com.lorranix.android.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.lorranix.android.lib.R;
import com.lorranix.android.xml.BrandInfoImage;
import com.lorranix.android.xml.IconImage;
import com.lorranix.android.xml.Image;
import com.lorranix.android.xml.InterstitialSplashImage;
import com.lorranix.android.xml.LoginSplashImage;
import com.lorranix.android.xml.MenuImage;
import com.lorranix.android.xml.RecentSearch;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.Date;
import java.util.Set;
import java.util.TreeSet;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class DBhelper {

	private static final String TAG = "DBhelper";

	private static final String DATABASE_NAME = "SADATABASE";

	public static final String SEARCH_ID = "id";
	public static final String SEARCH_LAST_MODIFIED = "lastmodifed";
	private static final String RECENT_SEARCHES_TABLE = "tbl_recent_searches";
	/**
	 * Row ids autoincrement and the last-modified column holds epoch millis. insertSearch uses
	 * that column to find the oldest rows, and getRecentSearches uses it to order its query.
	 */
	private static final String CREATE_RECENT_SEARCHES_TABLE = "create table " + RECENT_SEARCHES_TABLE + " (" + SEARCH_ID + " integer primary key autoincrement , " + SEARCH_LAST_MODIFIED + " integer , "
			+ DBhelper.SEARCHXML + " varchar not null);";
	
	/**
	 * insertSearch deletes only when the count already exceeds this before inserting, so the table
	 * settles at 25 rows. At 24 nothing is deleted and the insert makes 25; at 25 the oldest goes
	 * and the insert makes 25 again.
	 */
	public static final int MAX_SEARCH_HISTORY = 24;

	public static final String KEY_ID = "id";
	public static final String KEY_IMG = "image";
	public static final String KEY_URL = "image_url";
	public static final String KEY_LASTMODIFIED = "last_modified";
	public static final String KEY_XSITYPE = "xsi";
	private static final String IMAGES_TABLE = "tbl_images";
	private static final String MENU_IMAGES_TABLE = "tbl_menu_images"; // table to
	// cache
	// menu
	// images
	// only

	private static final String CREATE_IMAGES_TABLE = "create table " + IMAGES_TABLE + " (" + KEY_ID + " integer primary key , " + KEY_IMG + " blob not null, " + KEY_URL
			+ " text not null unique, " + KEY_LASTMODIFIED + " text not null, " + KEY_XSITYPE + " text  null);";
	/**
	 * Menu images have no id column; their unique URL is the key. In the images table above, id
	 * holds the image type and the URL is unique across all types.
	 */
	private static final String CREATE_MENU_IMAGES_TABLE = "create table " + MENU_IMAGES_TABLE + " (" + 
			KEY_IMG + " blob not null, " + KEY_URL
			+ " text not null unique, " + KEY_LASTMODIFIED + " text not null, " + KEY_XSITYPE + " text  null);";

	public static final String EXPIRATION = "expiration";
	public static final String REQUEST = "url";
	public static final String XMLDATA = "response";
	public static final String SEARCHXML = "xmlObject";

	private static final String XML_CASHE_TABLE = "tbl_refine_options";
	/**
	 * The request URL is the primary key, so at most one response is cached per URL; expiration
	 * holds an absolute epoch-millis time.
	 */
	private static final String CREATE_REFINEOPT_TABLE = "create table " + XML_CASHE_TABLE + " (" + REQUEST + " text primary key , " + EXPIRATION + " integer , " + XMLDATA
			+ " text not null);";

	private final Context mCtx;
	private DatabaseHelper mDbHelper;

	private static DBhelper instance = null;

	/**
	 * Calls onUpgrade directly, where the version numbers are ignored. This empties all four
	 * tables, recent searches included, not just the response cache.
	 */
	public synchronized void resetSQLCache() {
		SQLiteDatabase mDb = open();
		try {
			mDbHelper.onUpgrade(mDb, 1, 2);
		} finally {
			close(mDb);
		}
	}

	private DBhelper(Context mContext) {

		// A version string that is not an integer throws NumberFormatException here; raising the
		// number makes the next open run onUpgrade and lose every cached row.
		int DATABASE_VERSION = Integer.parseInt(mContext.getString(R.string.db_version_number));
		this.mCtx = mContext;
		this.mDbHelper = new DatabaseHelper(mCtx, DATABASE_VERSION);
	}

	private static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context mContext, int DATABASE_VERSION) {

			super(mContext, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase mDb) {

			mDb.execSQL(CREATE_IMAGES_TABLE);
			mDb.execSQL(CREATE_MENU_IMAGES_TABLE);
			mDb.execSQL(CREATE_REFINEOPT_TABLE);
			mDb.execSQL(CREATE_RECENT_SEARCHES_TABLE);
			Log.i(TAG, "Created [tbl_images,tbl_menu_images,tbl_refine_options, tbl_recent_searches] Tables");
		}

		@Override
		public void onUpgrade(SQLiteDatabase mDb, int oldVersion, int newVersion) {

			mDb.execSQL("DROP TABLE IF EXISTS " + IMAGES_TABLE);
			mDb.execSQL("DROP TABLE IF EXISTS " + MENU_IMAGES_TABLE);
			mDb.execSQL("DROP TABLE IF EXISTS " + XML_CASHE_TABLE);
			mDb.execSQL("DROP TABLE IF EXISTS " + RECENT_SEARCHES_TABLE);
			Log.i(TAG, "Tables Dropped.");
			onCreate(mDb);
		}
	}

	/**
	 * Clears only the response cache, by dropping and recreating its table; failures are logged
	 * rather than thrown.
	 */
	public synchronized void clearOldSession() {
		SQLiteDatabase mDb = null;
		try {
			Log.i(TAG, "Clearing DB: affected tables" + XML_CASHE_TABLE);
			mDb = mDbHelper.getWritableDatabase();
			mDb.execSQL("DROP TABLE IF EXISTS " + XML_CASHE_TABLE);
			mDb.execSQL(CREATE_REFINEOPT_TABLE);
		} catch (Exception e) {
			Log.e("DBhelper:ClearOldSessionData", e.getMessage(), e);
		} finally {
			if (mDb != null) {
				mDb.close();
			}
		}
	}

	/**
	 * Returns a separate helper whose synchronized methods lock that object only, so its calls are
	 * not serialized with those of the default instance.
	 */
	public static DBhelper getNewInstace(Context mContext) {
		return new DBhelper(mContext);
	}

	public static void instanciateDefaultInstace(Context mContext) {
		instance = new DBhelper(mContext);
	}

	public static DBhelper getDefaultInstace() {
		if (instance != null) {
			return instance;
		} else {
			return null;
		}
	}

	private synchronized SQLiteDatabase open() throws SQLException {

		return mDbHelper.getWritableDatabase();
	}

	/**
	 * Accepts null and already closed handles, so finally blocks can call it without checks.
	 */
	private synchronized void close(SQLiteDatabase mDb) {
		if (mDb != null && mDb.isOpen())
			mDb.close();
	}

	public synchronized void insertXMLResponse(String url, StringBuilder xmlResponse, long expire) {

		SQLiteDatabase mDb = open();
		try {
			ContentValues mInitialValues = new ContentValues();
			mInitialValues.put(REQUEST, url);
			mInitialValues.put(XMLDATA, xmlResponse.toString());
			mInitialValues.put(EXPIRATION, expire);
			// Because the URL is the primary key, inserting a URL that is already cached fails.
			// SQLiteDatabase.insert then returns -1, which is what gets logged, and the old row
			// stays.
			int id = (int) mDb.insert(XML_CASHE_TABLE, null, mInitialValues);
			Log.i(TAG, "Response cached to Row " + id);
		} finally {
			close(mDb);
		}
	}

	public synchronized StringBuilder getCacheXMLResponse(String request) {

		StringBuilder xmlResponse = null;
		SQLiteDatabase mDb = open();
		Cursor mCursor = mDb.query(true, XML_CASHE_TABLE, new String[] { REQUEST, EXPIRATION, XMLDATA }, REQUEST + "=?", new String[] { request }, null, null, null, null);
		try {
			if (mCursor.moveToFirst()) {
				String xml = mCursor.getString(mCursor.getColumnIndex(XMLDATA));
				long cachedExpDate = mCursor.getLong(mCursor.getColumnIndex(EXPIRATION));
				Log.i(TAG, "Cache Data Expires on:" + new Date(cachedExpDate));
				// Expiry is checked on read: a row past its time is deleted and null is returned,
				// leaving the caller to refetch. Example: stored with expire = now + 3600000, it
				// is served for one hour.
				if (System.currentTimeMillis() < cachedExpDate) {
					xmlResponse = new StringBuilder(xml);
				} else {
					Log.i(TAG, "Cache Data Expired, cleaning");
					mDb.delete(XML_CASHE_TABLE, REQUEST + "=?", new String[] { request });
					Log.i(TAG, "Cache Data Expired, cleaning done.");
				}
			} else {
				Log.i(TAG, "No Cache for:" + request);
			}
		} finally {
			mCursor.close();
			close(mDb);
		}
		return xmlResponse;
	}

	public synchronized void insertSearch(RecentSearch search) {
		SQLiteDatabase mDb = open();
		Serializer ser = new Persister();
		StringWriter sw = new StringWriter();
		try {

			ser.write(search, sw);
			ContentValues mInitialValues = new ContentValues();
			mInitialValues.put(SEARCH_LAST_MODIFIED, System.currentTimeMillis());
			mInitialValues.put(SEARCHXML, sw.toString());
			// Trims before inserting. It deletes every row that shares the minimum timestamp, but
			// only when the count already exceeds MAX_SEARCH_HISTORY.
			String sql = "delete from "+RECENT_SEARCHES_TABLE+"  where "+SEARCH_LAST_MODIFIED+" = (select min("+SEARCH_LAST_MODIFIED+") from "+RECENT_SEARCHES_TABLE+") and (select count("+SEARCH_LAST_MODIFIED+") from "+RECENT_SEARCHES_TABLE+")>"+MAX_SEARCH_HISTORY;
			mDb.execSQL(sql);
			long id = mDb.insert(RECENT_SEARCHES_TABLE, null, mInitialValues);
			// The generated row id goes back into the search so that updateSearch can later
			// address the same row.
			search.setdBID(id);
			Log.i(TAG, " Cached. row Id:" + id);
		} catch (Exception e) {
			// Serialization and SQL failures are only logged; if writing the XML fails, no row is
			// inserted and no id is set.
			Log.i(TAG, "Failed to persist RecentSearch Object", e);
		} finally {
			close(mDb);
		}
	}

	public synchronized void updateSearch(RecentSearch search) {
		SQLiteDatabase mDb = open();
		Serializer ser = new Persister();
		StringWriter sw = new StringWriter();
		try {
			ser.write(search, sw);
			ContentValues mInitialValues = new ContentValues();
			// Refreshing the timestamp makes an updated search count as newest for ordering and
			// trimming.
			mInitialValues.put(SEARCH_LAST_MODIFIED, System.currentTimeMillis());
			mInitialValues.put(SEARCHXML, sw.toString());
			// Matches on the stored dBID; if no row has that id, nothing is written.
			mDb.update(RECENT_SEARCHES_TABLE, mInitialValues, SEARCH_ID + "=?", new String[] { search.getdBID() + "" });
		} catch (Exception e) {
			Log.i(TAG, "Failed to persist RecentSearch Object", e);
		} finally {
			close(mDb);
		}
	}

	public synchronized Set<RecentSearch> getRecentSearches() {
		SQLiteDatabase mDb = open();
		// The TreeSet orders results by RecentSearch's own comparison, not by the query's
		// descending timestamp, and drops entries that compare equal.
		Set<RecentSearch> returnSet = new TreeSet<RecentSearch>();
		Serializer ser = new Persister();
		Cursor mCursor = mDb.query(true, RECENT_SEARCHES_TABLE, new String[] { SEARCH_ID, SEARCHXML }, null, null, null, null, SEARCH_LAST_MODIFIED + " desc", null);
		try {
			if (mCursor.moveToFirst()) {
				do {
					int id = mCursor.getInt(0);
					Class<RecentSearch> c = RecentSearch.class;
					String search = mCursor.getString(1);
					// getBytes uses the platform default charset when turning the stored text back
					// into a stream for Persister.
					InputStream is = new ByteArrayInputStream((search).getBytes());
					RecentSearch rs = ser.read(c, is);
					rs.setdBID(id);
					returnSet.add(rs);
				} while (mCursor.moveToNext());
			}
		} catch (Exception e) {
			// A row that fails to parse ends the loop, and the searches read before it are still
			// returned.
			Log.i(TAG, "Problem in de seralizing RecentSearch", e);
			
		} finally {
			mCursor.close();
			close(mDb);
		}
		return returnSet;
	}

	public synchronized void insertOrUpdateImage(Image image) {

		SQLiteDatabase mDb = open();
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// PNG is lossless, so the quality value of 100 does not change the result, and the
			// stored bytes decode back to the same pixels.
			image.getImageBitMap().compress(Bitmap.CompressFormat.PNG, 100, baos);
			ContentValues mInitialValues = new ContentValues();
			// The image type is the row key, so each type holds one image, and getCachedImage(int)
			// must be asked for the same type.
			mInitialValues.put(KEY_ID, image.getType());
			mInitialValues.put(KEY_IMG, baos.toByteArray());
			mInitialValues.put(KEY_URL, image.getImageURL());
			mInitialValues.put(KEY_LASTMODIFIED, image.getLastModifed());
			mInitialValues.put(KEY_XSITYPE, image.getXsiType());

			int result = mDb.update(IMAGES_TABLE, mInitialValues, KEY_ID + "=?", new String[] { image.getType() + "" });

			// Update first and insert only when no row matched. The unique URL column can still
			// make the insert fail, returning -1, if another type already stores that URL.
			if (result < 1) {
				int id = (int) mDb.insert(IMAGES_TABLE, null, mInitialValues);
				Log.i(TAG, "Image:" + image.getImageURL() + " Cached. row Id:" + id);
			} else {
				Log.i(TAG, "Image:" + image.getImageURL() + " Updated to cache.");
			}
		} finally {
			close(mDb);
		}
	}

	public synchronized Image getCachedImage(int imgType) throws SQLException {

		SQLiteDatabase mDb = open();
		Cursor mCursor = mDb.query(true, IMAGES_TABLE, new String[] { KEY_IMG, KEY_URL, KEY_LASTMODIFIED, KEY_XSITYPE }, KEY_ID + "=?", new String[] { imgType + "" }, null, null, null, null);
		Image image = null;
		Bitmap bmp = null;
		try {
			if (mCursor.moveToFirst()) {
				byte[] img = mCursor.getBlob(mCursor.getColumnIndex(KEY_IMG));
				bmp = BitmapFactory.decodeByteArray(img, 0, img.length);
				String imageURL = mCursor.getString(mCursor.getColumnIndex(KEY_URL));
				String lastModifed = mCursor.getString(mCursor.getColumnIndex(KEY_LASTMODIFIED));
				String xsi = mCursor.getString(mCursor.getColumnIndex(KEY_XSITYPE));
				// createImageObj returns an object for every type, so a found row never yields a
				// null image.
				image = createImageObj(imgType);
				image.setImageURL(imageURL);
				image.setImageBitMap(bmp);
				image.setLastModifed(lastModifed);
				image.setXsiType(xsi);
				Log.i(TAG, "Image:" + image.getImageURL() + " fetced from cache.");
			}
		} finally {
			mCursor.close();
			close(mDb);
		}
		return image;
	}

	// maps the stored image type id to its image class
	private Image createImageObj(int imgType) {
		Image i = null;
		switch (imgType) {
		case 10:
			i = new BrandInfoImage();
			break;
		case 11:
			i = new IconImage();
			break;
		case 12:
			i = new InterstitialSplashImage();
			break;
		case 13:
			i = new LoginSplashImage();
			break;
		case 14:
			i = new MenuImage();
			break;
		// Any other stored type comes back as a plain Image(0) rather than one of the subclasses
		// above.
		default:
			i = new Image(0);
			break;
		}

		return i;
	}

	public Image getCachedImage(String imgUrl) {
		return null;
	}

	public synchronized Image getCachedMenuImage(String imgUrl) {
		SQLiteDatabase mDb = open();
		// imgUrl + "" turns a null argument into the text null, which then matches only a row
		// stored under that literal URL.
		Cursor mCursor = mDb.query(true, MENU_IMAGES_TABLE, new String[] { KEY_IMG, KEY_URL, KEY_LASTMODIFIED, KEY_XSITYPE }, KEY_URL + "=?", new String[] { imgUrl + "" }, null, null, null, null);
		Image image = null;
		Bitmap bmp = null;
		try {
			if (mCursor.moveToFirst()) {
				byte[] img = mCursor.getBlob(mCursor.getColumnIndex(KEY_IMG));
				bmp = BitmapFactory.decodeByteArray(img, 0, img.length);
				String lastModifed = mCursor.getString(mCursor.getColumnIndex(KEY_LASTMODIFIED));
				String xsi = mCursor.getString(mCursor.getColumnIndex(KEY_XSITYPE));
				// Every menu row is rebuilt as type 14, the MenuImage case of createImageObj, and
				// takes its URL from the argument, since the match was exact.
				image = createImageObj(14);
				image.setImageURL(imgUrl);
				image.setImageBitMap(bmp);
				image.setLastModifed(lastModifed);
				image.setXsiType(xsi);
				Log.i(TAG, "Image:" + image.getImageURL() + " fetced from cache.");
			}
		} finally {
			mCursor.close();
			close(mDb);
		}
		return image;
	}
	public synchronized void insertOrUpdateMenuImage(MenuImage image) {

		SQLiteDatabase mDb = open();
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			image.getImageBitMap().compress(Bitmap.CompressFormat.PNG, 100, baos);
			ContentValues mInitialValues = new ContentValues();
			mInitialValues.put(KEY_IMG, baos.toByteArray());
			mInitialValues.put(KEY_URL, image.getImageURL());
			mInitialValues.put(KEY_LASTMODIFIED, image.getLastModifed());
			mInitialValues.put(KEY_XSITYPE, image.getXsiType());

			// Keyed by URL rather than type: the existing row for this URL is updated, otherwise a
			// new one is inserted.
			int result = mDb.update(MENU_IMAGES_TABLE, mInitialValues, KEY_URL + "=?", new String[] { image.getImageURL() + "" });

			if (result < 1) {
				int id = (int) mDb.insert(MENU_IMAGES_TABLE, null, mInitialValues);
				Log.i(TAG, "Image:" + image.getImageURL() + " Cached. row Id:" + id);
			} else {
				Log.i(TAG, "Image:" + image.getImageURL() + " Updated to cache.");
			}
		} finally {
			close(mDb);
		}
	}
}
