/*
 * Opens the app's bundled SQLite dictionary through SQLiteAssetHelper and serves every query and
 * update callers make on it: listing, searching and sorting words, abbreviations, registration,
 * airline, airport and dialling codes, Q-codes, phraseology and V-speeds. The constructor opens
 * one writable handle, mDb, which all the methods share. It then adds a version audit table and,
 * when missing, builds the dialling codes table from an SQL asset. Public list and search methods
 * map a short sort key such as "iaaz" to a column and direction and hand off to private ...Sorted
 * helpers, which run either a plain query or a LIKE search. Bookmark changes set the bookmark and
 * bookmarked_date columns and then mirror the change through BookmarksRefDatabase; recent items
 * are tracked by a last_checked time that is cleared with an empty string.
 */
package com.lanlano.aviationdictionary.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Date;

public class DictionaryDatabase extends SQLiteAssetHelper {
	public static final String DATABASE_NAME = "aviation_dictionary.db";
	/**
	 * Passed to SQLiteAssetHelper as the schema version and also written into the db_version table
	 * each time an instance is built; with forced upgrade set, raising it makes the helper replace
	 * the local database file with the bundled asset copy.
	 */
	public static final int DATABASE_VERSION = 6;

	// Table names
	public static final String TABLE_ABBREVIATIONS = "abbreviations";
	public static final String TABLE_AIRLINE_CODES = "airline_codes";
	public static final String TABLE_AIRPORT_CODES = "airport_codes";
	public static final String TABLE_DIALLING_CODES = "international_dialling_codes";
	public static final String TABLE_QCODES = "q_codes";
	public static final String TABLE_REG_CODES = "reg_codes";
	public static final String TABLE_STANDARD_PHRASEOLOGY = "standard_phraseology";
	public static final String TABLE_VSPEEDS = "v_speeds";
	public static final String TABLE_WORDS = "words";
	/**
	 * Private because only this class creates, writes and reads the audit table, whose rows hold
	 * an autoincrement _id and a version number.
	 */
	private static final String TABLE_VERSION = "db_version";

	// Table columns
	public static final String KEY_CALLSIGN = "callsign";
	public static final String KEY_CITY = "city";
	public static final String KEY_COUNTRY = "country";
	public static final String KEY_HEADQUARTERS = "headquarters";
	public static final String KEY_HUBS = "hubs";
	public static final String KEY_FOUNDED = "founded";
	public static final String KEY_WEBSITE = "website";
	public static final String KEY_AIRPORT_NAME = "name";
	public static final String KEY_ELEVATION = "elevation";
	public static final String KEY_LATITUDE = "latitude";
	public static final String KEY_LONGITUDE = "longitude";
	public static final String KEY_REGION = "region";
	public static final String KEY_GROUND_FREQ = "ground_freq";
	public static final String KEY_TOWER_FREQ = "tower_freq";
	public static final String KEY_APPROACH_FREQ = "approach_freq";
	public static final String KEY_ATIS_FREQ = "atis_freq";
	public static final String KEY_RUNWAY_1 = "runway1";
	public static final String KEY_RUNWAY_2 = "runway2";
	public static final String KEY_RUNWAY_3 = "runway3";
	public static final String KEY_RUNWAY_4 = "runway4";
	public static final String KEY_ABBREVIATION = "abbreviation";
	public static final String KEY_FULL_FORM = "full";
	public static final String KEY_AIRLINE = "airline";
	public static final String KEY_AIRLINE_FACEBOOK = "facebook";
	public static final String KEY_AIRLINE_TWITTER = "twitter";
	public static final String KEY_AIRLINE_LINKEDIN = "linkedin";
	public static final String KEY_AIRLINE_INSTAGRAM = "instagram";
	public static final String KEY_DESIGNATOR = "designator";
	public static final String KEY_DESCRIPTION = "description";
	public static final String KEY_MEANING = "meaning";
	public static final String KEY_NOTES = "notes";
	/**
	 * Every cursor this class returns carries this column: the plain queries select it directly,
	 * and the search helpers select SQLite's rowid aliased to _id.
	 */
	public static final String KEY_ROWID = "_id";
	public static final String KEY_WORD = "word";
	public static final String KEY_DEFINITION = "definition";
	private static final String KEY_CATEGORY = "category";
	public static final String KEY_CODE = "code";
	public static final String KEY_QUESTION = "question";
	public static final String KEY_ANSWER = "answer";
	public static final String KEY_IATA = "iata";
	public static final String KEY_ICAO = "icao";
	public static final String KEY_BOOKMARK = "bookmark";
	/**
	 * Both this and last_checked hold a getDateTime() millisecond count stored as text, and the
	 * empty string is what the bookmark and recent methods write to mean unset.
	 */
	private static final String KEY_BOOKMARKED_DATE = "bookmarked_date";
	private static final String KEY_LAST_CHECKED = "last_checked";
	public static final String KEY_MORE_INFO = "more_info";
	/**
	 * Kept for reading the dialling codes SQL asset and for building a BookmarksRefDatabase each
	 * time a bookmark is added or removed.
	 */
	private final Context context;

	//Sorting order constants
	private static final String SORT_ASCENDING = "ASC";
	/**
	 * Only SORT_ASCENDING and SORT_DESCENDING are appended after an ORDER BY column. They are
	 * spliced into the SQL text rather than bound, as is the column name before them.
	 */
	private static final String SORT_DESCENDING = "DESC";

	/**
	 * Single handle used by every method; assigned in the constructor, reassigned by open() and
	 * closed by close().
	 */
	private SQLiteDatabase mDb;

	public DictionaryDatabase(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		// Must come before the first getWritableDatabase call, because opening the database is
		// what makes SQLiteAssetHelper copy or upgrade the asset file; afterwards the upgrade
		// replaces the file instead of running upgrade scripts.
		setForcedUpgrade();
		mDb = getWritableDatabase();
		// context is stored before createDialingCodesTable runs, since that method reads the asset
		// through it. createDbVersionTable runs on every construction, so each new instance adds
		// one more version row.
		this.context = context;

		// Run DBVersion table creation method
		createDbVersionTable();

		// Check for the existence of unlisted tables
		if (!doesDialingCodesTableExist()) {
			// Run International Dialing Codes Table Creation Method
			createDialingCodesTable();
		}
	}

	/** Creates International Dialing Codes Table
	 *  <p>
	 *  This method creates the international dialing codes table by executing
	 *  the statements of the bundled SQL asset line by line
	 */
	private void createDialingCodesTable() {
		// Creating buffered reader object.
		BufferedReader bufferedReader = null;
		// Each line of the asset goes to execSQL on its own, and execSQL runs one statement per
		// call, so every statement must fit on a single line. An IOException ends the loop
		// quietly, leaving the statements already run in place. An SQLException from execSQL is
		// not caught and leaves the constructor.
		try {
			// Creating buffered reader object.
			bufferedReader = new BufferedReader(
					new InputStreamReader(context.getAssets().open("databases/dialling_codes.sql")));
			String line;
			// Formatting and execution of query(s).
			while ((line = bufferedReader.readLine()) != null) {
				// No transaction wraps the loop, so each statement takes effect as soon as it
				// runs.
				mDb.execSQL(line);
			}

		} catch (IOException e) {
		} finally {
			// Closing buffered reader if not null
			if (bufferedReader != null) {
				// Runs in finally so the asset stream is released whether the loop ends normally
				// or by an exception; a failure to close is ignored.
				try {
					bufferedReader.close();
				} catch (IOException ignored) {
				}
			}
		}
	}

	/** Checks the existence of International Dialing Codes Table
	 *  <p>
	 *  This method checks if the international dialing codes table exists
	 *  @return boolean status
	 */
	private boolean doesDialingCodesTableExist() {
		// sqlite_master is SQLite's schema catalogue. Index entries share their table's tbl_name,
		// so DISTINCT folds them into one row, and any row at all means the table exists.
		String countQuery = "select DISTINCT tbl_name from sqlite_master where tbl_name = '"+TABLE_DIALLING_CODES+"'";
		Cursor cursor = mDb.rawQuery(countQuery, null);
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				cursor.close();
				return true;
			}
			cursor.close();
		}
		return false;
	}

	/** Creates a simple table to audit database updates
	 *  <p>
	 *  This method creates the database version table if it's not present,
	 *  And inserts values accordingly
	 */
	private void createDbVersionTable() {
		// IF NOT EXISTS makes the create a no-op after the first run, but the insert below still
		// runs every time, so after three constructions the table holds three rows of
		// DATABASE_VERSION.
		String query = "CREATE TABLE IF NOT EXISTS "+TABLE_VERSION+
				"(_id INTEGER PRIMARY KEY AUTOINCREMENT," +
				"version INTEGER)";
		// Create the DB version table if it is absent
		mDb.execSQL(query);

		ContentValues values = new ContentValues();
		values.put("version", DATABASE_VERSION);
		mDb.insert(TABLE_VERSION, null, values);
	}

	/** Database Version Update Method
	 *  <p>
	 *  This method updates stored database version whenever a change occurs in db
	 */
	public boolean updateDbVersion(int version) {
		ContentValues values = new ContentValues();
		values.put("version", version);
		// With no WHERE clause every version row gets the new value. It returns true when at least
		// one row changed and false when the table is empty.
		return mDb.update(TABLE_VERSION, values, null, null) > 0;
	}

	/**
	 * Reassigns mDb from the helper; in this class only updateWord and updateDefinition call it.
	 */
	private void open() {
		mDb = getWritableDatabase();
	}

	@Override
	public void close() {
		// Closes the shared handle mDb, which every query and update method here goes through.
		mDb.close();
	}

	/*********************************************************************************************/

	/** Get Current Database Version
	 *  <p>
	 *  This method is used to fetch current installed database version
	 */
	public int getCurrentDbVersion() {
		// Reads whichever row the query returns first, with no ORDER BY. On an empty table
		// moveToFirst returns false and reading the column throws CursorIndexOutOfBoundsException.
		Cursor cursor = mDb.query(TABLE_VERSION, new String[] {
						"version"}, null, null,
				null, null, null);
		cursor.moveToFirst();
		int version = cursor.getInt(cursor.getColumnIndexOrThrow("version"));
		cursor.close();
		return version;
	}

	/**
	 * Return a Cursor over the list of all words in the database
	 * 
	 * @return Cursor over all words
	 */
	public Cursor fetchAllWords() {

		// The cursor is returned before its first row, unlike fetchWord, which moves to the first
		// row before returning.
		return mDb.query(TABLE_WORDS, new String[]{KEY_ROWID, KEY_WORD,
				KEY_DEFINITION, KEY_BOOKMARK, KEY_BOOKMARKED_DATE, KEY_MORE_INFO}, null, null,
				null, null, KEY_WORD+" "+SORT_ASCENDING);
	}

	/**
	 * Return a Cursor over the list of all abbreviations in the database
	 * 
	 * @return Cursor over all abbreviations
	 */
	public Cursor fetchAllAbbreviations() {

		return mDb.query(TABLE_ABBREVIATIONS, new String[]{KEY_ROWID,
				KEY_ABBREVIATION, KEY_FULL_FORM, KEY_BOOKMARK, KEY_BOOKMARKED_DATE}, null,
				null, null, null, KEY_ABBREVIATION+" "+SORT_ASCENDING);
	}

	/**
	 * coaz and coza order by country ascending and descending, caz and cza by code. For example,
	 * "cza" gives ORDER BY code DESC over _id, code and country. Any other key returns null, and a
	 * null key throws NullPointerException from equals.
	 */
	public Cursor fetchAllRegCodes(String sortingPref) {
		if (sortingPref.equals("coaz")) {
			return fetchAllRegCodesSorted(false, null, KEY_COUNTRY,
					SORT_ASCENDING);
		} else if (sortingPref.equals("coza")) {
			return fetchAllRegCodesSorted(false, null, KEY_COUNTRY,
					SORT_DESCENDING);
		} else if (sortingPref.equals("caz")) {
			return fetchAllRegCodesSorted(false, null, KEY_CODE,
					SORT_ASCENDING);
		} else if (sortingPref.equals("cza")) {
			return fetchAllRegCodesSorted(false, null, KEY_CODE,
					SORT_DESCENDING);
		}
		return null;
	}

	public Cursor fetchAllQCodes() {

		// Ordered by code ascending with no filter, so every Q-code row is returned.
		return mDb.query(TABLE_QCODES, new String[] { KEY_ROWID, KEY_CODE,
				KEY_QUESTION, KEY_ANSWER }, null, null, null, null, KEY_CODE
				+ " " + SORT_ASCENDING);
	}

	public Cursor fetchAllStandardPhraseologies() {

		return mDb.query(TABLE_STANDARD_PHRASEOLOGY, new String[] { KEY_ROWID,
				KEY_WORD, KEY_MEANING }, null, null, null, null, KEY_WORD + " "
				+ SORT_ASCENDING);
	}

	/**
	 * ia and ic select the IATA and ICAO columns, al the airline name, and c the country; az or za
	 * picks the direction. Here "caz" sorts by country, whereas in fetchAllRegCodes the same key
	 * sorts by code. An unknown key returns null.
	 */
	public Cursor fetchAllAirlineCodes(String sortingPref) {
		if (sortingPref.equals("iaaz")) {
			return fetchAllAirlineCodesSorted(false, null, KEY_IATA,
					SORT_ASCENDING);
		} else if (sortingPref.equals("iaza")) {
			return fetchAllAirlineCodesSorted(false, null, KEY_IATA,
					SORT_DESCENDING);
		} else if (sortingPref.equals("icaz")) {
			return fetchAllAirlineCodesSorted(false, null, KEY_ICAO,
					SORT_ASCENDING);
		} else if (sortingPref.equals("icza")) {
			return fetchAllAirlineCodesSorted(false, null, KEY_ICAO,
					SORT_DESCENDING);
		} else if (sortingPref.equals("alaz")) {
			return fetchAllAirlineCodesSorted(false, null, KEY_AIRLINE,
					SORT_ASCENDING);
		} else if (sortingPref.equals("alza")) {
			return fetchAllAirlineCodesSorted(false, null, KEY_AIRLINE,
					SORT_DESCENDING);
		} else if (sortingPref.equals("caz")) {
			return fetchAllAirlineCodesSorted(false, null, KEY_COUNTRY,
					SORT_ASCENDING);
		} else if (sortingPref.equals("cza")) {
			return fetchAllAirlineCodesSorted(false, null, KEY_COUNTRY,
					SORT_DESCENDING);
		}
		return null;
	}

	/**
	 * Passes bookmarkState -1, which tells fetchAllAirportCodesSorted to apply no bookmark filter.
	 * Example: "nza" yields every airport ordered by name DESC. Any other key returns null.
	 */
	public Cursor fetchAllAirportCodes(String sortingPref) {
		if (sortingPref.equals("iaaz")) {
			return fetchAllAirportCodesSorted(false, null, -1, KEY_IATA,
					SORT_ASCENDING);
		} else if (sortingPref.equals("iaza")) {
			return fetchAllAirportCodesSorted(false, null, -1, KEY_IATA,
					SORT_DESCENDING);
		} else if (sortingPref.equals("icaz")) {
			return fetchAllAirportCodesSorted(false, null, -1, KEY_ICAO,
					SORT_ASCENDING);
		} else if (sortingPref.equals("icza")) {
			return fetchAllAirportCodesSorted(false, null, -1, KEY_ICAO,
					SORT_DESCENDING);
		} else if (sortingPref.equals("naz")) {
			return fetchAllAirportCodesSorted(false, null, -1, KEY_AIRPORT_NAME,
					SORT_ASCENDING);
		} else if (sortingPref.equals("nza")) {
			return fetchAllAirportCodesSorted(false, null, -1, KEY_AIRPORT_NAME,
					SORT_DESCENDING);
		} else if (sortingPref.equals("coaz")) {
			return fetchAllAirportCodesSorted(false, null, -1, KEY_COUNTRY,
					SORT_ASCENDING);
		} else if (sortingPref.equals("coza")) {
			return fetchAllAirportCodesSorted(false, null, -1, KEY_COUNTRY,
					SORT_DESCENDING);
		}
		return null;
	}

	public Cursor fetchAllRegulatoryVSpeeds() {

		// Takes rows with category 0, while fetchAllOtherVSpeeds takes category 1, so a row in any
		// other category shows in neither. With no ORDER BY, rows come in whatever order SQLite
		// returns them.
		return mDb.query(TABLE_VSPEEDS, new String[]{KEY_ROWID,
				KEY_DESIGNATOR, KEY_DESCRIPTION, KEY_CATEGORY}, "category"
				+ " = 0", null, null, null, null);
	}

	public Cursor fetchAllOtherVSpeeds() {

		return mDb.query(TABLE_VSPEEDS, new String[]{KEY_ROWID,
				KEY_DESIGNATOR, KEY_DESCRIPTION, KEY_CATEGORY}, "category"
				+ " = 1", null, null, null, null);
	}

	/**
	 * Unlike the other sorted lists, an unknown key falls back to country ascending instead of
	 * returning null; a null key still throws NullPointerException.
	 */
	public Cursor fetchAllDialingCodes(String sortingPref) {
		if (sortingPref.equals("coaz")) {
			return fetchAllDialingCodesSorted(false, null, KEY_COUNTRY,
					SORT_ASCENDING);
		} else if (sortingPref.equals("coza")) {
			return fetchAllDialingCodesSorted(false, null, KEY_COUNTRY,
					SORT_DESCENDING);
		} else if (sortingPref.equals("caz")) {
			return fetchAllDialingCodesSorted(false, null, KEY_CODE,
					SORT_ASCENDING);
		} else if (sortingPref.equals("cza")) {
			return fetchAllDialingCodesSorted(false, null, KEY_CODE,
					SORT_DESCENDING);
		}
		return fetchAllDialingCodesSorted(false, null, KEY_COUNTRY,
				SORT_ASCENDING);
	}

	/*********************************************************************************************/
	/********************************* CREATING BOOKMARK FETCHING METHODS ************************/
	/*********************************************************************************************/

	public Cursor fetchAllBookmarkWords(String sortingPref) {
		// "default" orders by bookmarked_date descending, the text of the getDateTime value
		// written when the entry was bookmarked; "az" and "za" order by word. Only rows with
		// bookmark = 1 are returned, and any other key gives null.
		if (sortingPref.equals("default")) {
			return mDb.query(TABLE_WORDS, new String[]{KEY_ROWID, KEY_WORD,
					KEY_DEFINITION, KEY_BOOKMARK, KEY_BOOKMARKED_DATE,
					KEY_MORE_INFO}, KEY_BOOKMARK + " = " + 1, null, null, null,
					KEY_BOOKMARKED_DATE + " " + SORT_DESCENDING);
		} else if (sortingPref.equals("az")) {
			return mDb.query(TABLE_WORDS, new String[]{KEY_ROWID, KEY_WORD,
					KEY_DEFINITION, KEY_BOOKMARK, KEY_BOOKMARKED_DATE,
					KEY_MORE_INFO}, KEY_BOOKMARK + " = " + 1, null, null, null,
					KEY_WORD + " " + SORT_ASCENDING);
		} else if (sortingPref.equals("za")) {
			return mDb.query(TABLE_WORDS, new String[]{KEY_ROWID, KEY_WORD,
					KEY_DEFINITION, KEY_BOOKMARK, KEY_BOOKMARKED_DATE,
					KEY_MORE_INFO}, KEY_BOOKMARK + " = " + 1, null, null, null,
					KEY_WORD + " " + SORT_DESCENDING);
		}
		return null;
	}

	/**
	 * Same three keys and bookmark = 1 filter as fetchAllBookmarkWords, with abbreviation as the
	 * alphabetical column.
	 */
	public Cursor fetchAllBookmarkAbbreviations(String sortingPref) {
		if (sortingPref.equals("default")) {
			return mDb.query(TABLE_ABBREVIATIONS, new String[]{KEY_ROWID,
					KEY_ABBREVIATION, KEY_FULL_FORM, KEY_BOOKMARK,
					KEY_BOOKMARKED_DATE}, KEY_BOOKMARK + " = " + 1, null, null,
					null, KEY_BOOKMARKED_DATE + " " + SORT_DESCENDING);
		} else if (sortingPref.equals("az")) {
			return mDb.query(TABLE_ABBREVIATIONS, new String[]{KEY_ROWID,
					KEY_ABBREVIATION, KEY_FULL_FORM, KEY_BOOKMARK,
					KEY_BOOKMARKED_DATE}, KEY_BOOKMARK + " = " + 1, null, null,
					null, KEY_ABBREVIATION + " " + SORT_ASCENDING);
		} else if (sortingPref.equals("za")) {
			return mDb.query(TABLE_ABBREVIATIONS, new String[]{KEY_ROWID,
					KEY_ABBREVIATION, KEY_FULL_FORM, KEY_BOOKMARK,
					KEY_BOOKMARKED_DATE}, KEY_BOOKMARK + " = " + 1, null, null,
					null, KEY_ABBREVIATION + " " + SORT_DESCENDING);
		}
		return null;
	}

	/**
	 * Passes bookmarkState 1, so only bookmarked airports are returned. "default" orders by
	 * bookmarked_date descending, and the other keys match fetchAllAirportCodes.
	 */
	public Cursor fetchAllBookmarkAirportCodes(String sortingPref) {
		if (sortingPref.equals("default")) {
			return fetchAllAirportCodesSorted(false, null, 1,
					KEY_BOOKMARKED_DATE, SORT_DESCENDING);
		} else if (sortingPref.equals("iaaz")) {
			return fetchAllAirportCodesSorted(false, null, 1, KEY_IATA,
					SORT_ASCENDING);
		} else if (sortingPref.equals("iaza")) {
			return fetchAllAirportCodesSorted(false, null, 1, KEY_IATA,
					SORT_DESCENDING);
		} else if (sortingPref.equals("icaz")) {
			return fetchAllAirportCodesSorted(false, null, 1, KEY_ICAO,
					SORT_ASCENDING);
		} else if (sortingPref.equals("icza")) {
			return fetchAllAirportCodesSorted(false, null, 1, KEY_ICAO,
					SORT_DESCENDING);
		} else if (sortingPref.equals("naz")) {
			return fetchAllAirportCodesSorted(false, null, 1, KEY_AIRPORT_NAME,
					SORT_ASCENDING);
		} else if (sortingPref.equals("nza")) {
			return fetchAllAirportCodesSorted(false, null, 1, KEY_AIRPORT_NAME,
					SORT_DESCENDING);
		} else if (sortingPref.equals("coaz")) {
			return fetchAllAirportCodesSorted(false, null, 1, KEY_COUNTRY,
					SORT_ASCENDING);
		} else if (sortingPref.equals("coza")) {
			return fetchAllAirportCodesSorted(false, null, 1, KEY_COUNTRY,
					SORT_DESCENDING);
		}
		return null;
	}

	/*********************************************************************************************/
	/********************************* DELETING BOOKMARKS METHOD *********************************/
	/*********************************************************************************************/

	public boolean deleteWordFromBookmarks(long rowId) {
		// Clears the flag and empties the date. Only when a row with that _id changed is the
		// matching reference removed through BookmarksRefDatabase, and the method then returns
		// deleteRef's result; an unknown id returns false without touching the references. The
		// cast to int wraps ids above Integer.MAX_VALUE.
		ContentValues values = new ContentValues();
		values.put(KEY_BOOKMARK, 0);
		values.put(KEY_BOOKMARKED_DATE, "");
		if (mDb.update(TABLE_WORDS, values, KEY_ROWID + "=" + rowId, null) > 0) {
			BookmarksRefDatabase bookmarksRef = new BookmarksRefDatabase(
					context);
			return bookmarksRef.deleteRef((int) rowId, TABLE_WORDS);
		}
		return false;
	}

	public boolean deleteAbbrevFromBookmarks(long rowId) {
		ContentValues values = new ContentValues();
		values.put(KEY_BOOKMARK, 0);
		values.put(KEY_BOOKMARKED_DATE, "");
		if (mDb.update(TABLE_ABBREVIATIONS, values, KEY_ROWID + "=" +
				rowId, null) > 0) {
			BookmarksRefDatabase bookmarksRef = new BookmarksRefDatabase(
					context);
			return bookmarksRef.deleteRef((int) rowId, TABLE_ABBREVIATIONS);
		}
		return false;
	}

	/**
	 * Same steps as deleteWordFromBookmarks, applied to the airport codes table and its
	 * references.
	 */
	public boolean deleteAirportCodeFromBookmarks(long rowId) {
		ContentValues values = new ContentValues();
		values.put(KEY_BOOKMARK, 0);
		values.put(KEY_BOOKMARKED_DATE, "");
		if (mDb.update(TABLE_AIRPORT_CODES, values, KEY_ROWID + "=" + rowId,
				null) > 0) {
			BookmarksRefDatabase bookmarksRef = new BookmarksRefDatabase(
					context);
			return bookmarksRef.deleteRef((int) rowId, TABLE_AIRPORT_CODES);
		}
		return false;
	}

	/**
	 * Updates every row, bookmarked or not, so it counts as a change whenever the table has any
	 * row. Only then are all references for the table cleared, and no result is returned.
	 */
	public void deleteAllWordsFromBookmarks() {
		ContentValues values = new ContentValues();
		values.put(KEY_BOOKMARK, 0);
		values.put(KEY_BOOKMARKED_DATE, "");
		if (mDb.update(TABLE_WORDS, values, null, null) > 0) {
			BookmarksRefDatabase bookmarksRef = new BookmarksRefDatabase(
					context);
			bookmarksRef.deleteRef(TABLE_WORDS);
		}
	}

	public void deleteAllAbbreviationsFromBookmarks() {
		ContentValues values = new ContentValues();
		values.put(KEY_BOOKMARK, 0);
		values.put(KEY_BOOKMARKED_DATE, "");
		if (mDb.update(TABLE_ABBREVIATIONS, values, null, null) > 0) {
			BookmarksRefDatabase bookmarksRef = new BookmarksRefDatabase(
					context);
			bookmarksRef.deleteRef(TABLE_ABBREVIATIONS);
		}
	}

	public void deleteAllAirportCodesFromBookmarks() {
		ContentValues values = new ContentValues();
		values.put(KEY_BOOKMARK, 0);
		values.put(KEY_BOOKMARKED_DATE, "");
		if (mDb.update(TABLE_AIRPORT_CODES, values, null, null) > 0) {
			BookmarksRefDatabase bookmarksRef = new BookmarksRefDatabase(
					context);
			bookmarksRef.deleteRef(TABLE_AIRPORT_CODES);
		}
	}

	/*********************************************************************************************/
	/******************************************* ADDING METHODS **********************************/
	/*********************************************************************************************/

	public boolean addWord(int rowId, String word, String definition) {
		// The caller supplies _id. insert returns -1 when SQLite rejects the row, for example on a
		// constraint conflict, and that becomes false. bookmark, bookmarked_date and more_info are
		// left to the table's defaults.
		ContentValues values = new ContentValues();
		values.put(KEY_ROWID, rowId);
		values.put(KEY_WORD, word);
		values.put(KEY_DEFINITION, definition);
		return mDb.insert(TABLE_WORDS, null, values) != -1;
	}

	public boolean addAbbrev(int rowId, String abbrev, String fullForm) {
		ContentValues values = new ContentValues();
		values.put(KEY_ROWID, rowId);
		values.put(KEY_ABBREVIATION, abbrev);
		values.put(KEY_FULL_FORM, fullForm);
		return mDb.insert(TABLE_ABBREVIATIONS, null, values) != -1;
	}

	/**
	 * The registration prefix is stored in the code column, the same column updateRegPrefix writes
	 * and the reg code sort keys caz and cza order by.
	 */
	public boolean addRegCode(int rowId, String prefix, String country,
							  String notes) {
		ContentValues values = new ContentValues();
		values.put(KEY_ROWID, rowId);
		values.put(KEY_CODE, prefix);
		values.put(KEY_COUNTRY, country);
		values.put(KEY_NOTES, notes);
		return mDb.insert(TABLE_REG_CODES, null, values) != -1;
	}

	/********************************************************************************************/
	/******************************************* UPDATING METHODS *******************************/
	/********************************************************************************************/
	public boolean updateWord(long rowId, String word) {
		// Calls open() first and so reassigns mDb; the other update methods use the current handle
		// as is. Returns true when a row with that _id changed.
		open();
		ContentValues values = new ContentValues();
		values.put(KEY_WORD, word);
		if (mDb
				.update(TABLE_WORDS, values, KEY_ROWID + "=" + rowId, null) > 0) {
			return true;
		} else {
			return false;
		}
	}

	public boolean updateDefinition(long rowId, String definition) {
		open();
		ContentValues values = new ContentValues();
		values.put(KEY_DEFINITION, definition);
		if (mDb
				.update(TABLE_WORDS, values, KEY_ROWID + "=" + rowId, null) > 0) {
			return true;
		} else {
			return false;
		}
	}

	public boolean updateAbbrev(long rowId, String abbrev) {
		ContentValues values = new ContentValues();
		values.put(KEY_ABBREVIATION, abbrev);
		return mDb.update(TABLE_ABBREVIATIONS, values, KEY_ROWID + "="
				+ rowId, null) > 0;
	}

	public boolean updateFullForm(long rowId, String fullForm) {
		ContentValues values = new ContentValues();
		values.put(KEY_FULL_FORM, fullForm);
		return mDb.update(TABLE_ABBREVIATIONS, values, KEY_ROWID + "=" + rowId,
				null) > 0;
	}

	public boolean updateRegPrefix(long rowId, String prefix) {
		ContentValues values = new ContentValues();
		values.put(KEY_CODE, prefix);
		return mDb.update(TABLE_REG_CODES, values, KEY_ROWID + "=" + rowId,
				null) > 0;
	}

	public boolean updateNotes(long rowId, String notes) {
		ContentValues values = new ContentValues();
		values.put(KEY_NOTES, notes);
		return mDb.update(TABLE_REG_CODES, values, KEY_ROWID + "=" + rowId,
				null) > 0;
	}

	/**
	 * table chooses among three tables by name; any other value, the dialling codes table
	 * included, returns false without an update.
	 */
	public boolean updateCountry(long rowId, String country, String table) {
		ContentValues values = new ContentValues();
		values.put(KEY_COUNTRY, country);
		if (table.equals(TABLE_REG_CODES)) {
			return mDb.update(TABLE_REG_CODES, values, KEY_ROWID + "=" + rowId,
					null) > 0;
		} else if (table.equals(TABLE_AIRLINE_CODES)) {
			return mDb.update(TABLE_AIRLINE_CODES, values, KEY_ROWID + "=" +
					rowId, null) > 0;
		} else if (table.equals(TABLE_AIRPORT_CODES)) {
			return mDb.update(TABLE_AIRPORT_CODES, values, KEY_ROWID + "=" +
					rowId, null) > 0;
		}
		return false;
	}

	/********************************************************************************************/
	/******************************** FETCHING SINGLE ENTRIES METHODS ***************************/
	/********************************************************************************************/
	public Cursor fetchWord(long rowId) throws SQLException {
		// Querying with distinct true on _id yields at most one row. moveToFirst leaves the cursor
		// on that row; when nothing matches it returns false and the cursor is empty, so callers
		// must check before reading columns.
		Cursor cursor = mDb.query(true, TABLE_WORDS, new String[]{KEY_ROWID,
				KEY_WORD, KEY_DEFINITION, KEY_BOOKMARK, KEY_BOOKMARKED_DATE,
				KEY_MORE_INFO}, KEY_ROWID + "=" + rowId, null, null, null, null,
				null);
		if (cursor != null) {
			cursor.moveToFirst();
		}
		return cursor;
	}

	public Cursor fetchWord(String word) throws SQLException {
		// The word is bound, not spliced, so quotes in it cannot break the SQL. String.valueOf
		// turns a null word into the text "null", which then matches only a word spelled that way.
		Cursor cursor = mDb.query(true, TABLE_WORDS, new String[]{KEY_ROWID,
				KEY_WORD, KEY_DEFINITION, KEY_BOOKMARK, KEY_BOOKMARKED_DATE,
				KEY_MORE_INFO}, KEY_WORD + "=?", new String[]{String.valueOf(word)}, null,
				null, null, null);
		if (cursor != null) {
			cursor.moveToFirst();
		}
		return cursor;
	}

	public Cursor fetchAbbrev(long rowId) throws SQLException {

		Cursor cursor = mDb.query(true, TABLE_ABBREVIATIONS, new String[]{
				KEY_ROWID, KEY_ABBREVIATION, KEY_FULL_FORM, KEY_BOOKMARK,
				KEY_BOOKMARKED_DATE, KEY_MORE_INFO}, KEY_ROWID + "=" + rowId,
				null, null, null, null, null);
		if (cursor != null) {
			cursor.moveToFirst();
		}
		return cursor;
	}

	public Cursor fetchRegCode(long rowId) throws SQLException {

		Cursor cursor = mDb.query(true, TABLE_REG_CODES, new String[]{KEY_ROWID,
				KEY_CODE, KEY_COUNTRY, KEY_NOTES}, KEY_ROWID + "=" + rowId,
				null, null, null, null, null);
		if (cursor != null) {
			cursor.moveToFirst();
		}
		return cursor;
	}

	public Cursor fetchAirlineCode(long rowId) throws SQLException {
		// Unlike fetchAirportCode, the column list has no bookmark or bookmarked_date, since
		// airline codes take part in no bookmark method here.
		Cursor cursor = mDb.query(true, TABLE_AIRLINE_CODES, new String[]{
				KEY_ROWID, KEY_IATA, KEY_ICAO, KEY_AIRLINE, KEY_CALLSIGN,
				KEY_FOUNDED, KEY_HUBS, KEY_HEADQUARTERS, KEY_COUNTRY,
				KEY_WEBSITE, KEY_AIRLINE_FACEBOOK, KEY_AIRLINE_TWITTER,
				KEY_AIRLINE_INSTAGRAM, KEY_AIRLINE_LINKEDIN}, KEY_ROWID + "=" + rowId,
				null, null, null, null, null);
		if (cursor != null) {
			cursor.moveToFirst();
		}
		return cursor;
	}

	public Cursor fetchAirportCode(long rowId) throws SQLException {
		Cursor cursor = mDb.query(true, TABLE_AIRPORT_CODES, new String[]{
				KEY_ROWID, KEY_IATA, KEY_ICAO, KEY_AIRPORT_NAME, KEY_ELEVATION,
				KEY_LATITUDE, KEY_LONGITUDE, KEY_CITY, KEY_REGION, KEY_COUNTRY,
				KEY_GROUND_FREQ, KEY_TOWER_FREQ, KEY_APPROACH_FREQ,
				KEY_ATIS_FREQ, KEY_RUNWAY_1, KEY_RUNWAY_2, KEY_RUNWAY_3,
				KEY_RUNWAY_4, KEY_BOOKMARK, KEY_BOOKMARKED_DATE}, KEY_ROWID +
				"=" + rowId, null, null, null, null, null);
		if (cursor != null) {
			cursor.moveToFirst();
		}
		return cursor;
	}

	/********************************************************************************************/
	/**************************** MOVE A SINGLE ENTRY FROM LIST -> BOOKMARKS METHOD *************/
	/********************************************************************************************/
	public boolean addWordToBookmarks(long rowId) {
		ContentValues values = new ContentValues();
		values.put(KEY_BOOKMARK, 1);
		// Stores the current millisecond count as text. The row update must change a row before
		// the reference is added, and the method then returns addRef's result, so false means
		// either no row had that _id or addRef failed.
		values.put(KEY_BOOKMARKED_DATE, String.valueOf(getDateTime()));
		if (mDb.update(TABLE_WORDS, values, KEY_ROWID + "=" +
				rowId, null) > 0) {
			BookmarksRefDatabase bookmarksRef = new BookmarksRefDatabase(
					context);
			return bookmarksRef.addRef((int) rowId, TABLE_WORDS,
					String.valueOf(getDateTime()));
		}
		return false;
	}

	public boolean addAbbrevToBookmarks(long rowId) {
		ContentValues values = new ContentValues();
		values.put(KEY_BOOKMARK, 1);
		values.put(KEY_BOOKMARKED_DATE, String.valueOf(getDateTime()));
		if (mDb.update(TABLE_ABBREVIATIONS, values, KEY_ROWID + "=" +
				rowId, null) > 0) {
			BookmarksRefDatabase bookmarksRef = new BookmarksRefDatabase(
					context);
			return bookmarksRef.addRef((int) rowId, TABLE_ABBREVIATIONS,
					String.valueOf(getDateTime()));
		}
		return false;
	}

	public boolean addAirportCodeToBookmarks(long rowId) {
		ContentValues values = new ContentValues();
		values.put(KEY_BOOKMARK, 1);
		values.put(KEY_BOOKMARKED_DATE, String.valueOf(getDateTime()));
		if (mDb.update(TABLE_AIRPORT_CODES, values, KEY_ROWID + "=" +
				rowId, null) > 0) {
			BookmarksRefDatabase bookmarksRef = new BookmarksRefDatabase(
					context);
			return bookmarksRef.addRef((int) rowId, TABLE_AIRPORT_CODES,
					String.valueOf(getDateTime()));
		}
		return false;
	}

	/********************************************************************************************/
	/**************************** RE-ADD A SINGLE ENTRY TO BOOKMARKS METHOD *********************/
	/********************************************************************************************/
	public boolean readdToBookmarks(int rowId, String table, String date) {
		ContentValues values = new ContentValues();
		values.put(KEY_BOOKMARK, 1);
		values.put(KEY_BOOKMARKED_DATE, date);
		// table goes into the update as a table name, so it must be one of the table constants.
		// Passing back the stored date keeps the restored bookmark in its old place under
		// "default" order.
		return mDb.update(table, values, KEY_ROWID + "=" + rowId, null) > 0;
	}

	/********************************************************************************************/
	/******************************** SEARCHING FUNCTIONS ***************************************/
	/********************************************************************************************/
	public Cursor searchWord(String searchText) throws SQLException {
		// The text is bound but wrapped in % on both sides, so "ab" becomes "%ab%" and matches any
		// word containing ab. A % or _ typed by the user acts as a LIKE wildcard, SQLite's LIKE
		// ignores ASCII case by default, and a null searchText becomes "%null%".
		String query = "SELECT _id, word, definition, bookmark, " +
				"bookmarked_date, more_info FROM words WHERE word LIKE " +
				"? ORDER BY word ASC;";

		Cursor cursor = mDb.rawQuery(query, new String[]{"%" + searchText + "%"});
		if ( cursor != null ) {
			cursor.moveToFirst();
		}
		return cursor;
	}

	public Cursor searchAbbrev(String searchText) throws SQLException {
		// Matches only the abbreviation column, not the full form, in the same %text% way as
		// searchWord.
		String query = "SELECT _id, abbreviation, full, bookmark, " +
				"bookmarked_date FROM abbreviations WHERE abbreviation LIKE " +
				"? ORDER BY abbreviation ASC;";

		Cursor cursor = mDb.rawQuery(query, new String[]{"%" + searchText + "%"});
		if ( cursor != null ) {
			cursor.moveToFirst();
		}
		return cursor;
	}

	/**
	 * Delegates with isSearch true, so the result is a LIKE search limited to bookmark = 1 and
	 * already moved to its first row. "default" sorts newest bookmark first; any other key than
	 * default, az or za returns null.
	 */
	public Cursor searchBookmarkedWord(String searchText, String sort)
			throws SQLException {
		if (sort.equals("default")) {
			return fetchAllBookmarkWordsSorted(true, searchText,
					KEY_BOOKMARKED_DATE, SORT_DESCENDING);
		} else if (sort.equals("za")) {
			return fetchAllBookmarkWordsSorted(true, searchText, KEY_WORD,
					SORT_DESCENDING);
		} else if (sort.equals("az")) {
			return fetchAllBookmarkWordsSorted(true, searchText, KEY_WORD,
					SORT_ASCENDING);
		}
		return null;
	}

	public Cursor searchBookmarkedAbbrev(String searchText, String sort)
			throws SQLException {
		if (sort.equals("default")) {
			return fetchAllBookmarkAbbrevsSorted(true, searchText,
					KEY_BOOKMARKED_DATE, SORT_DESCENDING);
		} else if (sort.equals("za")) {
			return fetchAllBookmarkAbbrevsSorted(true, searchText,
					KEY_ABBREVIATION, SORT_DESCENDING);
		} else if (sort.equals("az")) {
			return fetchAllBookmarkAbbrevsSorted(true, searchText,
					KEY_ABBREVIATION, SORT_ASCENDING);
		}
		return null;
	}

	/**
	 * Matches the text against either the code or the country column, each ? getting the same
	 * %text% pattern.
	 */
	public Cursor searchRegCodes(String searchText, String sort)
			throws SQLException {
		if (sort.equals("coaz")) {
			return fetchAllRegCodesSorted(true, searchText, KEY_COUNTRY,
					SORT_ASCENDING);
		} else if (sort.equals("coza")) {
			return fetchAllRegCodesSorted(true, searchText, KEY_COUNTRY,
					SORT_DESCENDING);
		} else if (sort.equals("caz")) {
			return fetchAllRegCodesSorted(true, searchText, KEY_CODE,
					SORT_ASCENDING);
		} else if (sort.equals("cza")) {
			return fetchAllRegCodesSorted(true, searchText, KEY_CODE,
					SORT_DESCENDING);
		}
		return null;
	}

	/**
	 * The one pattern is bound four times, once for each of the airline, IATA, ICAO and country
	 * tests, so a row matches if any of them contains the text.
	 */
	public Cursor searchAirlineCodes(String searchText, String sort)
			throws SQLException {
		if (sort.equals("iaaz")) {
			return fetchAllAirlineCodesSorted(true, searchText, KEY_IATA,
					SORT_ASCENDING);
		} else if (sort.equals("iaza")) {
			return fetchAllAirlineCodesSorted(true, searchText, KEY_IATA,
					SORT_DESCENDING);
		} else if (sort.equals("icaz")) {
			return fetchAllAirlineCodesSorted(true, searchText, KEY_ICAO,
					SORT_ASCENDING);
		} else if (sort.equals("icza")) {
			return fetchAllAirlineCodesSorted(true, searchText, KEY_ICAO,
					SORT_DESCENDING);
		} else if (sort.equals("alaz")) {
			return fetchAllAirlineCodesSorted(true, searchText, KEY_AIRLINE,
					SORT_ASCENDING);
		} else if (sort.equals("alza")) {
			return fetchAllAirlineCodesSorted(true, searchText, KEY_AIRLINE,
					SORT_DESCENDING);
		} else if (sort.equals("caz")) {
			return fetchAllAirlineCodesSorted(true, searchText, KEY_COUNTRY,
					SORT_ASCENDING);
		} else if (sort.equals("cza")) {
			return fetchAllAirlineCodesSorted(true, searchText, KEY_COUNTRY,
					SORT_DESCENDING);
		}
		return null;
	}

	public Cursor searchAirportCodes(String searchText, String sort)
			throws SQLException {
		if (sort.equals("iaaz")) {
			return fetchAllAirportCodesSorted(true, searchText, -1, KEY_IATA,
					SORT_ASCENDING);
		} else if (sort.equals("iaza")) {
			return fetchAllAirportCodesSorted(true, searchText, -1, KEY_IATA,
					SORT_DESCENDING);
		} else if (sort.equals("icaz")) {
			return fetchAllAirportCodesSorted(true, searchText, -1, KEY_ICAO,
					SORT_ASCENDING);
		} else if (sort.equals("icza")) {
			return fetchAllAirportCodesSorted(true, searchText, -1, KEY_ICAO,
					SORT_DESCENDING);
		} else if (sort.equals("naz")) {
			return fetchAllAirportCodesSorted(true, searchText, -1,
					KEY_AIRPORT_NAME, SORT_ASCENDING);
		} else if (sort.equals("nza")) {
			return fetchAllAirportCodesSorted(true, searchText, -1,
					KEY_AIRPORT_NAME, SORT_DESCENDING);
		} else if (sort.equals("coaz")) {
			return fetchAllAirportCodesSorted(true, searchText, -1,
					KEY_COUNTRY, SORT_ASCENDING);
		} else if (sort.equals("coza")) {
			return fetchAllAirportCodesSorted(true, searchText, -1,
					KEY_COUNTRY, SORT_DESCENDING);
		}
		return null;
	}

	/**
	 * "default" is handled before the chain of column keys, and the rest pass bookmarkState 1, so
	 * every result is limited to bookmarked airports.
	 */
	public Cursor searchBookmarkAirportCodes(String searchText, String sort)
			throws SQLException {
		if (sort.equals("default")) {
			return fetchAllAirportCodesSorted(true, searchText, 1,
					KEY_BOOKMARKED_DATE, SORT_DESCENDING);
		}
		if (sort.equals("iaaz")) {
			return fetchAllAirportCodesSorted(true, searchText, 1, KEY_IATA,
					SORT_ASCENDING);
		} else if (sort.equals("iaza")) {
			return fetchAllAirportCodesSorted(true, searchText, 1, KEY_IATA,
					SORT_DESCENDING);
		} else if (sort.equals("icaz")) {
			return fetchAllAirportCodesSorted(true, searchText, 1, KEY_ICAO,
					SORT_ASCENDING);
		} else if (sort.equals("icza")) {
			return fetchAllAirportCodesSorted(true, searchText, 1, KEY_ICAO,
					SORT_DESCENDING);
		} else if (sort.equals("naz")) {
			return fetchAllAirportCodesSorted(true, searchText, 1,
					KEY_AIRPORT_NAME, SORT_ASCENDING);
		} else if (sort.equals("nza")) {
			return fetchAllAirportCodesSorted(true, searchText, 1,
					KEY_AIRPORT_NAME, SORT_DESCENDING);
		} else if (sort.equals("coaz")) {
			return fetchAllAirportCodesSorted(true, searchText, 1,
					KEY_COUNTRY, SORT_ASCENDING);
		} else if (sort.equals("coza")) {
			return fetchAllAirportCodesSorted(true, searchText, 1,
					KEY_COUNTRY, SORT_DESCENDING);
		}
		return null;
	}

	/********************************************************************************************/
	/******************************** SORTING FUNCTIONS *****************************************/
	/********************************************************************************************/
	private Cursor fetchAllBookmarkWordsSorted(boolean isSearch, String searchText,
											   String orderColumn, String direction) {
		// isSearch picks between a plain bookmark = 1 query, which ignores searchText and returns
		// the cursor before its first row, and a LIKE search whose cursor is moved to its first
		// row.
		Cursor cursor;
		if (!isSearch) {
			cursor = mDb.query(TABLE_WORDS, new String[]{KEY_ROWID, KEY_WORD,
					KEY_DEFINITION, KEY_BOOKMARK, KEY_BOOKMARKED_DATE,
					KEY_MORE_INFO}, KEY_BOOKMARK + " = " + 1, null, null, null,
					orderColumn + " " + direction);
		} else {
			// The search branch aliases rowid as _id, which list adapters need. orderColumn and
			// direction are spliced into ORDER BY rather than bound, so they must stay a column name
			// and ASC or DESC, which is what every caller here passes.
			String query = "SELECT rowid _id, word, definition, " +
					"bookmark, bookmarked_date, more_info FROM " +
					"words WHERE word LIKE ? AND bookmark " +
					"= 1 ORDER BY " + orderColumn + " " + direction + ";";

			cursor = mDb.rawQuery(query, new String[]{"%" + searchText + "%"});
			if ( cursor != null ) cursor.moveToFirst();

		}
		return cursor;
	}

	private Cursor fetchAllBookmarkAbbrevsSorted(boolean isSearch, String searchText,
												 String orderColumn, String direction) {
		Cursor cursor;
		if (!isSearch) {
			cursor = mDb.query(TABLE_ABBREVIATIONS, new String[]{KEY_ROWID,
					KEY_ABBREVIATION, KEY_FULL_FORM, KEY_BOOKMARK,
					KEY_BOOKMARKED_DATE}, KEY_BOOKMARK + " = " + 1, null, null,
					null, orderColumn + " " + direction);
		} else {
			String query = "SELECT rowid _id, abbreviation, " +
					"full, bookmark, bookmarked_date FROM " +
					"abbreviations WHERE abbreviation LIKE ? " +
					"AND bookmark = 1 ORDER BY " + orderColumn + " " + direction + ";";

			cursor = mDb.rawQuery(query, new String[]{"%" + searchText + "%"});
			if ( cursor != null ) cursor.moveToFirst();

		}
		return cursor;

	}

	/**
	 * The search branch also selects notes, which the plain branch omits, so the two cursors carry
	 * different column sets.
	 */
	private Cursor fetchAllRegCodesSorted(boolean isSearch, String searchText,
										  String orderColumn, String direction) {
		Cursor cursor;
		if (!isSearch) {
			cursor = mDb.query(TABLE_REG_CODES, new String[]{KEY_ROWID,
					KEY_CODE, KEY_COUNTRY}, null, null, null, null, orderColumn + " " +
					direction);
		} else {
			String query = "SELECT rowid _id, " +
					KEY_CODE + ", " + KEY_COUNTRY + ", " + KEY_NOTES +
					" FROM " + TABLE_REG_CODES + " WHERE " +
					KEY_CODE + " LIKE ? OR " + KEY_COUNTRY + " " +
					"LIKE ? ORDER BY " + orderColumn + " " + direction + ";";

			String like = "%" + searchText + "%";
			cursor = mDb.rawQuery(query, new String[]{like, like});
			if ( cursor != null ) cursor.moveToFirst();

		}
		return cursor;
	}

	private Cursor fetchAllAirlineCodesSorted(boolean isSearch, String searchText,
											  String orderColumn, String direction) {
		Cursor cursor;
		if (!isSearch) {
			cursor = mDb.query(TABLE_AIRLINE_CODES, new String[]{KEY_ROWID,
					KEY_IATA, KEY_ICAO, KEY_AIRLINE, KEY_CALLSIGN, KEY_FOUNDED,
					KEY_HUBS, KEY_HEADQUARTERS, KEY_COUNTRY, KEY_WEBSITE,
					KEY_AIRLINE_FACEBOOK, KEY_AIRLINE_TWITTER, KEY_AIRLINE_INSTAGRAM,
					KEY_AIRLINE_LINKEDIN}, null, null, null, null,
					orderColumn + " " + direction);
		} else {
			// The search branch returns the ten core columns only; the social media columns that
			// the plain branch selects are absent.
			String query = "SELECT rowid _id, " + KEY_IATA + ", " +
					KEY_ICAO + ", " + KEY_AIRLINE + ", " + KEY_CALLSIGN + ", " +
					KEY_FOUNDED + ", " + KEY_HUBS + ", " + KEY_HEADQUARTERS +
					", " + KEY_COUNTRY + ", " + KEY_WEBSITE +
					" FROM " + TABLE_AIRLINE_CODES + " WHERE " + KEY_AIRLINE +
					" LIKE ? OR " + KEY_IATA + " LIKE ? OR " + KEY_ICAO + " LIKE ? OR " +
					KEY_COUNTRY + " LIKE ? ORDER BY " + orderColumn +
					" " + direction + ";";

			String like = "%" + searchText + "%";
			cursor = mDb.rawQuery(query, new String[]{like, like, like, like});
			if ( cursor != null ) cursor.moveToFirst();

		}
		return cursor;
	}

	/**
	 * bookmarkState -1 means no bookmark filter; any other value is spliced in as bookmark =
	 * value, and every caller here passes 1. Example: state 1, text "lon", column iata, DESC gives
	 * WHERE bookmark = 1 AND (iata LIKE '%lon%' OR icao … OR name … OR country …) ORDER BY iata
	 * DESC.
	 */
	private Cursor fetchAllAirportCodesSorted(boolean isSearch, String searchText,
											  int bookmarkState, String orderColumn, String direction) {
		Cursor cursor;
		if (!isSearch) {
			if (bookmarkState == -1)
				cursor = mDb.query(TABLE_AIRPORT_CODES, new String[]{KEY_ROWID,
						KEY_IATA, KEY_ICAO, KEY_AIRPORT_NAME, KEY_ELEVATION,
						KEY_LATITUDE, KEY_LONGITUDE, KEY_CITY, KEY_REGION,
						KEY_COUNTRY, KEY_GROUND_FREQ, KEY_TOWER_FREQ,
						KEY_APPROACH_FREQ, KEY_ATIS_FREQ, KEY_RUNWAY_1,
						KEY_RUNWAY_2, KEY_RUNWAY_3, KEY_RUNWAY_4, KEY_BOOKMARK,
						KEY_BOOKMARKED_DATE}, null, null, null, null,
						orderColumn + " " + direction);
			else
				cursor = mDb.query(TABLE_AIRPORT_CODES, new String[]{KEY_ROWID,
						KEY_IATA, KEY_ICAO, KEY_AIRPORT_NAME, KEY_ELEVATION,
						KEY_LATITUDE, KEY_LONGITUDE, KEY_CITY, KEY_REGION,
						KEY_COUNTRY, KEY_GROUND_FREQ, KEY_TOWER_FREQ,
						KEY_APPROACH_FREQ, KEY_ATIS_FREQ, KEY_RUNWAY_1,
						KEY_RUNWAY_2, KEY_RUNWAY_3, KEY_RUNWAY_4, KEY_BOOKMARK,
						KEY_BOOKMARKED_DATE}, KEY_BOOKMARK + " = " +
						bookmarkState, null, null, null, orderColumn + " " + direction);
		} else {
			String like = "%" + searchText + "%";
			if (bookmarkState == -1) {
				String query = "SELECT rowid _id, " + KEY_IATA + ", " +
						KEY_ICAO + ", " + KEY_AIRPORT_NAME + ", " +
						KEY_ELEVATION + ", " + KEY_LATITUDE + ", " +
						KEY_LONGITUDE + ", " + KEY_CITY + ", " +
						KEY_REGION + ", " + KEY_COUNTRY + ", " +
						KEY_GROUND_FREQ + ", " + KEY_TOWER_FREQ + ", " +
						KEY_APPROACH_FREQ + ", " + KEY_ATIS_FREQ + ", " +
						KEY_RUNWAY_1 + ", " + KEY_RUNWAY_2 + ", " +
						KEY_RUNWAY_3 + ", " + KEY_RUNWAY_4 + ", " + KEY_BOOKMARK +
						", " + KEY_BOOKMARKED_DATE + " FROM " +
						TABLE_AIRPORT_CODES + " WHERE " + KEY_IATA +
						" LIKE ? OR " + KEY_ICAO + " LIKE ? OR " +
						KEY_AIRPORT_NAME + " LIKE ? OR " + KEY_COUNTRY +
						" LIKE ? ORDER BY " + orderColumn +
						" " + direction + ";";
				cursor = mDb.rawQuery(query, new String[]{like, like, like, like});
				if ( cursor != null ) cursor.moveToFirst();
			} else {
				// The parentheses keep the bookmark test over every alternative; without them AND
				// would bind only to the IATA test, and matches on ICAO, name or country would
				// bring in rows that are not bookmarked.
				String query = "SELECT rowid _id, " + KEY_IATA + ", " +
						KEY_ICAO + ", " + KEY_AIRPORT_NAME + ", " +
						KEY_ELEVATION + ", " + KEY_LATITUDE + ", " +
						KEY_LONGITUDE + ", " + KEY_CITY + ", " +
						KEY_REGION + ", " + KEY_COUNTRY + ", " +
						KEY_GROUND_FREQ + ", " + KEY_TOWER_FREQ + ", " +
						KEY_APPROACH_FREQ + ", " + KEY_ATIS_FREQ + ", " +
						KEY_RUNWAY_1 + ", " + KEY_RUNWAY_2 + ", " +
						KEY_RUNWAY_3 + ", " + KEY_RUNWAY_4 + ", " + KEY_BOOKMARK +
						", " + KEY_BOOKMARKED_DATE + " FROM " +
						TABLE_AIRPORT_CODES + " WHERE " + KEY_BOOKMARK +
						" = " + bookmarkState + " AND (" + KEY_IATA +
						" LIKE ? OR " + KEY_ICAO +
						" LIKE ? OR " + KEY_AIRPORT_NAME +
						" LIKE ? OR " + KEY_COUNTRY +
						" LIKE ?) ORDER BY " + orderColumn +
						" " + direction + ";";

				cursor = mDb.rawQuery(query, new String[]{like, like, like, like});
				if ( cursor != null ) cursor.moveToFirst();

			}
		}
		return cursor;
	}

	private Cursor fetchAllDialingCodesSorted(boolean isSearch, String searchText,
											  String orderColumn, String direction) {
		Cursor cursor;
		if (!isSearch) {
			// Returns _id, code and country in the requested order, and the cursor is left before
			// its first row.
			cursor = mDb.query(TABLE_DIALLING_CODES, new String[] { KEY_ROWID,
					KEY_CODE, KEY_COUNTRY }, null, null, null, null, orderColumn + " "
					+ direction);
		} else {
			String query = "SELECT rowid _id, "
					+ KEY_CODE + ", "
					+ KEY_COUNTRY + ", "
					+ "FROM international_dialing_codes WHERE "
					+ KEY_CODE + " LIKE ? OR "
					+ KEY_COUNTRY + " LIKE ? ORDER BY "
					+ orderColumn + " " + direction + ";";

			String like = "%" + searchText + "%";
			cursor = mDb.rawQuery(query, new String[]{like, like});
			if ( cursor != null ) cursor.moveToFirst();

		}
		return cursor;
	}

	/********************************************************************************************/
	/************************************** TIME / LOGGING FUNCTIONS ****************************/
	/********************************************************************************************/
	private long getDateTime() {
		// java.util.Date.getTime gives milliseconds since the Unix epoch, currently a 13-digit
		// count, which callers store as its decimal text through String.valueOf.
		Date date = new Date();
		return date.getTime();
	}

	/**
	 * table is spliced in as a name, so it must be one of the table constants. Setting
	 * last_checked on a word or abbreviation is what puts it in fetchAllRecentItems, whose WHERE
	 * skips empty and null values. Returns true when a row with that _id changed.
	 */
	public boolean updateLastChecked(String table, long rowId) {
		ContentValues values = new ContentValues();
		values.put(KEY_LAST_CHECKED, String.valueOf(getDateTime()));
		return mDb.update(table, values, KEY_ROWID + "=" + rowId, null) > 0;

	}

	/********************************************************************************************/
	/*************************************** FETCHING RECENT ITEMS ******************************/
	/********************************************************************************************/

	public Cursor fetchAllRecentItems() {
		// The type column tells callers which table a row came from; deleteFromRecent and
		// readdToRecent take it back as type. UNION also drops rows identical in every column,
		// and the ORDER BY sorts the combined result newest first.
		String rawQuery = "SELECT 'word' AS 'type', _id, word AS " +
				"'item', last_checked AS 'last_checked', bookmark FROM words WHERE last_checked <> '' AND last_checked IS NOT NULL UNION " +
				"SELECT 'abbrev', _id, abbreviation, last_checked, bookmark " +
				"FROM abbreviations WHERE last_checked <> '' AND last_checked IS NOT NULL " +
				"ORDER BY last_checked DESC";

		Cursor cursor = mDb.rawQuery(rawQuery, null);
		if ( cursor != null )
			cursor.moveToFirst();
		return cursor;
	}

	public boolean deleteFromRecent(String type, long rowId) {
		String table;
		// Any type other than "word" maps to abbreviations, which covers the two type values
		// fetchAllRecentItems produces, 'word' and 'abbrev'. Writing the empty string drops the
		// row from that query's WHERE.
		if (type.equals("word")) {
			table = TABLE_WORDS;
		} else {
			table = TABLE_ABBREVIATIONS;
		}
		ContentValues values = new ContentValues();
		values.put(KEY_LAST_CHECKED, "");
		return mDb.update(table, values, KEY_ROWID + "=" + rowId, null) > 0;
	}

	public boolean deleteAllRecentItems() {
		ContentValues values = new ContentValues();
		values.put(KEY_LAST_CHECKED, "");
		// Because && short-circuits, the abbreviations update runs only when the words update
		// changed at least one row; true needs both tables to have had a row changed.
		return mDb.update(TABLE_WORDS, values, null, null) > 0
				&&
				mDb.update(TABLE_ABBREVIATIONS, values, null,
						null) > 0;
	}

	public boolean readdToRecent(String type, long rowId, String date) {
		String table;
		// Writes back the caller's saved last_checked text rather than a new time, so the item
		// returns to its earlier place in the newest-first recent list instead of moving to the
		// top. Types map to tables as in deleteFromRecent.
		if (type.equals("word")) {
			table = TABLE_WORDS;
		} else {
			table = TABLE_ABBREVIATIONS;
		}
		ContentValues values = new ContentValues();
		values.put(KEY_LAST_CHECKED, date);
		return mDb.update(table, values, KEY_ROWID + "=" + rowId, null) > 0;
	}
}
