/*
 * Defines the SQLite schema of the score counter database: one file at version 1 with three tables
 * for groups, templates and models, plus the column-name constants that the DAO classes build
 * their queries from. SQLiteOpenHelper calls onConfigure on each open, and calls onCreate to
 * create the three tables when the file does not exist yet; onUpgrade only logs. checkDbIsValid is
 * static and needs no helper instance. It opens a given database file read-only and accepts it
 * only if each of the three tables has exactly the columns listed by the matching DAO.
 */
package com.belrorio.scorecounterplus.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.belrorio.scorecounterplus.model.Table;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DBHelper extends SQLiteOpenHelper {
	public static final String TAG = "DBHelper";
	public static final String DATABASE_NAME = "score.counter";
	/**
	 * Passed to SQLiteOpenHelper; raising it makes the framework call onUpgrade on existing files,
	 * which here only logs.
	 */
	private static final int DATABASE_VERSION = 1;
	public static final String TABLE_GROUPS = "groups";
	public static final String TABLE_MODELS = "models";
	public static final String TABLE_TEMPLATES = "templates";

	public static final String COLUMN_GROUP_DESCRIPTION = "description";
	/**
	 * All three tables use _id as their key, so the group, model and template id constants hold
	 * the same string.
	 */
	public static final String COLUMN_GROUP_ID = "_id";
	public static final String COLUMN_GROUP_INCREMENT_VALUE = "increment_value";
	public static final String COLUMN_GROUP_NAME = "name";
	public static final String COLUMN_GROUP_COLOR = "color";
	/**
	 * Groups and templates keep their display order in a column named position, which getAllGroups
	 * sorts by.
	 */
	public static final String COLUMN_GROUP_INDEX = "position";
	public static final String COLUMN_GROUP_ICON = "icon";

	public static final String COLUMN_MODEL_ID = "_id";
	public static final String COLUMN_MODEL_NAME = "name";
	public static final String COLUMN_MODEL_DESCRIPTION = "description";
	public static final String COLUMN_MODEL_COUNTER = "counter";
	public static final String COLUMN_MODEL_TIMESTAMP = "timestamp";

	public static final String COLUMN_TEMPLATE_ID = "_id";
	public static final String COLUMN_TEMPLATE_NAME = "name";
	public static final String COLUMN_TEMPLATE_DESCRIPTION = "description";
	public static final String COLUMN_TEMPLATE_COLOR = "color";
	public static final String COLUMN_TEMPLATE_COMPLETED = "completed";
	public static final String COLUMN_TEMPLATE_LOCKED = "locked";
	public static final String COLUMN_TEMPLATE_MIN_VALUE = "min_value";
	public static final String COLUMN_TEMPLATE_MAX_VALUE = "max_value";
	public static final String COLUMN_TEMPLATE_INCREMENT_VALUE = "increment_value";
	public static final String COLUMN_TEMPLATE_VALUE = "value";
	public static final String COLUMN_TEMPLATE_START_VALUE = "start_value";
	public static final String COLUMN_TEMPLATE_TIMESTAMP = "timestamp";
	public static final String COLUMN_TEMPLATE_INDEX = "position";
	public static final String COLUMN_TEMPLATE_ICON = "icon";
	public static final String COLUMN_TEMPLATE_GROUP_ID = "group_id";

	private Context mContext;

	private static final String SQL_CREATE_TABLE_MODELS = "CREATE TABLE "
			+ TABLE_MODELS + "(" + COLUMN_MODEL_ID
			+ " INTEGER PRIMARY KEY AUTOINCREMENT, " + COLUMN_MODEL_NAME
			+ " TEXT NOT NULL, " + COLUMN_MODEL_DESCRIPTION
			+ " TEXT NOT NULL, " + COLUMN_MODEL_COUNTER
			+ " INTEGER DEFAULT 1, " + COLUMN_MODEL_TIMESTAMP
			+ " INTEGER DEFAULT 0 );";

	private static final String SQL_CREATE_TABLE_GROUPS = "CREATE TABLE "
			+ TABLE_GROUPS
			+ "("
			+ COLUMN_GROUP_ID
			+ " INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ COLUMN_GROUP_NAME
			+ " TEXT NOT NULL, "
			+ COLUMN_GROUP_INCREMENT_VALUE
			+ " INTEGER NOT NULL DEFAULT 1, "
			+ COLUMN_GROUP_DESCRIPTION
			+ " TEXT NOT NULL, "
			+ COLUMN_GROUP_COLOR
			+ " TEXT NOT NULL, "
			+ COLUMN_GROUP_INDEX
			+ " INTEGER DEFAULT 0, " + COLUMN_GROUP_ICON + " TEXT NOT NULL );";

	/**
	 * Each template row refers to its group through group_id, a plain NOT NULL integer without a
	 * foreign-key constraint, so removing a group's templates is done by the DAOs.
	 */
	private static final String SQL_CREATE_TABLE_TEMPLATES = "CREATE TABLE "
			+ TABLE_TEMPLATES
			+ "("
			+ COLUMN_TEMPLATE_ID
			+ " INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ COLUMN_TEMPLATE_NAME
			+ " TEXT NOT NULL, "
			+ COLUMN_TEMPLATE_DESCRIPTION
			+ " TEXT NOT NULL, "
			+ COLUMN_TEMPLATE_COLOR
			+ " TEXT NOT NULL, "
			+ COLUMN_TEMPLATE_COMPLETED
			+ " INTEGER NOT NULL DEFAULT 0, "
			+ COLUMN_TEMPLATE_LOCKED
			+ " INTEGER NOT NULL DEFAULT 0, "
			+ COLUMN_TEMPLATE_MIN_VALUE
			+ " INTEGER NOT NULL DEFAULT 0, "
			+ COLUMN_TEMPLATE_MAX_VALUE
			+ " INTEGER NOT NULL DEFAULT 0, "
			+ COLUMN_TEMPLATE_INCREMENT_VALUE
			+ " INTEGER NOT NULL DEFAULT 1, "
			+ COLUMN_TEMPLATE_VALUE
			+ " INTEGER NOT NULL DEFAULT 0, "
			+ COLUMN_TEMPLATE_START_VALUE
			+ " INTEGER NOT NULL DEFAULT 0, "
			+ COLUMN_TEMPLATE_TIMESTAMP
			+ " INTEGER NOT NULL DEFAULT 0, "
			+ COLUMN_TEMPLATE_INDEX
			+ " INTEGER DEFAULT 0, "
			+ COLUMN_TEMPLATE_ICON
			+ " TEXT NOT NULL, "
			+ COLUMN_TEMPLATE_GROUP_ID
			+ " INTEGER NOT NULL );";

	public DBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		mContext = context;
	}

	@SuppressWarnings("unused")
	public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		// Opens the same file and version as the one-argument constructor; only the cursor factory
		// is passed through.
		super(context, DATABASE_NAME, factory, DATABASE_VERSION);
		mContext = context;
	}

	/**
	 * Returns true only if the file opens read-only and the groups, templates and models tables
	 * each match the column lists of GroupDAO, TemplateDAO and ModelDAO exactly. Any exception,
	 * such as a missing file or table, is printed and yields false.
	 */
	public static boolean checkDbIsValid(File databasePath) {
		SQLiteDatabase sqLiteDatabase = null;
		Cursor cursor = null;
		try {
			List<Table> tableList = new ArrayList<>();
			Table tableGroups = new Table(TABLE_GROUPS, GroupDAO.mAllColumns);
			Table tableTemplates = new Table(TABLE_TEMPLATES, TemplateDAO.mAllColumns);
			Table tableModels = new Table(TABLE_MODELS, ModelDAO.mAllColumns);
			tableList.add(tableGroups);
			tableList.add(tableTemplates);
			tableList.add(tableModels);
			sqLiteDatabase = SQLiteDatabase.openDatabase(databasePath.getPath(), null, SQLiteDatabase.OPEN_READONLY);
			for (Table table : tableList) {
				// Only the cursor's column names are used, not its rows, so an empty table still
				// passes.
				cursor = sqLiteDatabase.query(true, table.getName(), null, null, null, null, null, null, null);
				for (String expectedColumn : table.getColumns()) {
					// A missing column throws IllegalArgumentException, which the first catch
					// below turns into false.
					cursor.getColumnIndexOrThrow(expectedColumn);
				}
				// The reverse check: an extra column also fails. For example, a groups table with
				// an added column "note" returns false even though all seven expected columns
				// exist.
				for (String column : cursor.getColumnNames()) {
					if (!Arrays.asList(table.getColumns()).contains(column)) {
						return false;
					}
				}
				cursor.close();
			}
			sqLiteDatabase.close();
			return true;
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			return false;
		} catch (SQLiteException sqlE) {
			sqlE.printStackTrace();
			return false;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			// Closes what an early return or an exception left open.
			if (cursor != null) cursor.close();
			if (sqLiteDatabase != null && sqLiteDatabase.isOpen()) sqLiteDatabase.close();
		}
	}

	@Override
	public void onConfigure(SQLiteDatabase db) {
		super.onConfigure(db);
		// Runs on every open, before the tables are used, so SQLite uses its rollback journal
		// instead of write-ahead logging.
		db.disableWriteAheadLogging();
	}

	@Override
	public void onCreate(SQLiteDatabase sqLiteDatabase) {
		sqLiteDatabase.execSQL(SQL_CREATE_TABLE_GROUPS);
		sqLiteDatabase.execSQL(SQL_CREATE_TABLE_TEMPLATES);
		sqLiteDatabase.execSQL(SQL_CREATE_TABLE_MODELS);
	}

	@Override
	public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion,
						  int newVersion) {
		// All tables are left as they are; only the version change is logged.
		Log.w(TAG, "Upgrading the database from version " + oldVersion + " to "
				+ newVersion);

	}
}
