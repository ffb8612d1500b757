/*
 * Keeps a capped, usage-ranked list of names in the models table, read back as Model objects and
 * as suggestion strings. createNewModel is the counting path: a new name gets a row, and a known
 * name gets its counter raised by one and its timestamp refreshed. Before each insert, createModel
 * trims the table so that it holds at most Constants.MAX_MODELS rows afterwards. It evicts the
 * lowest counters first and, among equal counters, the oldest timestamps. The listing queries
 * return the reverse order, highest counter and newest timestamp first. The constructor opens a
 * writable database through its own DBHelper, and close releases both.
 */
package com.belrorio.scorecounterplus.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.belrorio.scorecounterplus.model.Model;
import com.belrorio.scorecounterplus.util.Constants;

import java.util.ArrayList;
import java.util.List;

public class ModelDAO {
	public static final String TAG = "ModelDAO";

	// Database fields

	public static String[] mAllColumns = {DBHelper.COLUMN_MODEL_ID,
										  DBHelper.COLUMN_MODEL_NAME, DBHelper.COLUMN_MODEL_DESCRIPTION,
										  DBHelper.COLUMN_MODEL_COUNTER, DBHelper.COLUMN_MODEL_TIMESTAMP};
	/**
	 * Stays null if opening fails in the constructor, since that exception is only printed.
	 */
	private SQLiteDatabase mDatabase;
	private Context mContext;
	private DBHelper mDbHelper;

	public ModelDAO(Context context) {
		mDbHelper = new DBHelper(context);
		mContext = context;
		try {
			open();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Expects the cursor to sit on a row. Returns null for a null or empty cursor or a missing _id
	 * column; other absent columns only stay unset.
	 */
	private Model cursorToModel(Cursor cursor) {
		if (cursor == null || cursor.getCount() == 0) {
			return null;
		}
		Model model = new Model();
		try {
			int index;
			index = cursor.getColumnIndex(DBHelper.COLUMN_MODEL_ID);
			if (index != -1) {
				model.setId(cursor.getLong(index));
			} else {
				return null;
			}
			index = cursor.getColumnIndex(DBHelper.COLUMN_MODEL_NAME);
			if (index != -1) {
				model.setName(cursor.getString(index));
			}
			index = cursor.getColumnIndex(DBHelper.COLUMN_MODEL_DESCRIPTION);
			if (index != -1) {
				model.setDescription(cursor.getString(index));
			}
			index = cursor.getColumnIndex(DBHelper.COLUMN_MODEL_COUNTER);
			if (index != -1) {
				model.setCounter(cursor.getInt(index));
			}
			index = cursor.getColumnIndex(DBHelper.COLUMN_MODEL_TIMESTAMP);
			if (index != -1) {
				model.setTimestamp(cursor.getLong(index));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return model;
	}

	public void close() {
		mDbHelper.close();
		mDatabase.close();
	}

	public Model createModel(String name, String description, int counter, long timestamp) {
		// Keep at most 1000 entries by dropping the least used ones first
		int newCount = getModelsCount() + 1;
		if ((newCount > Constants.MAX_MODELS)) {
			deleteFirstNModels(newCount - Constants.MAX_MODELS);
		}
		ContentValues values = new ContentValues();
		values.put(DBHelper.COLUMN_MODEL_NAME, name);
		values.put(DBHelper.COLUMN_MODEL_DESCRIPTION, description);
		values.put(DBHelper.COLUMN_MODEL_COUNTER, counter);
		values.put(DBHelper.COLUMN_MODEL_TIMESTAMP, timestamp);

		// On failure insert returns -1, the query then finds no row, and null is returned.
		long insertId = mDatabase.insert(DBHelper.TABLE_MODELS, null, values);

		Cursor cursor = mDatabase.query(DBHelper.TABLE_MODELS, mAllColumns,
									DBHelper.COLUMN_MODEL_ID + " = " + insertId, null, null, null,
									null);

		cursor.moveToFirst();
		Model newModel = cursorToModel(cursor);
		cursor.close();
		return newModel;
	}

	/**
	 * Increments a name's usage or adds it. The description argument is not stored on either
	 * branch.
	 */
	public void createNewModel(String name, String description, int counter) {
		long existingModelId = modelExists(name);
		if (existingModelId == -1) {
			// A new name starts with an empty description, the current time and the counter as
			// given.
			createModel(name, "", counter, System.currentTimeMillis());
		} else {
			Model presentModel = getModelById(existingModelId);

			// Here the counter argument plays no part: an existing name goes up by exactly one,
			// and updateModel also stamps the current time, which moves it up the ranking.
			int presentCount = presentModel.getCounter();
			presentCount += 1;
			updateModel(presentCount, existingModelId);

		}
	}

	public void deleteAllModels() {
		String queryDeleteModels = "DELETE FROM " + DBHelper.TABLE_MODELS;
		mDatabase.execSQL(queryDeleteModels);
	}

	/**
	 * Removes the n lowest-ranked rows. For example, with rows (counter 1, time 5), (counter 1,
	 * time 3) and (counter 2, time 1), n = 2 removes the time 3 row and then the time 5 row.
	 */
	public void deleteFirstNModels(int n) {
		String queryDeleteFirstModels = "DELETE FROM " + DBHelper.TABLE_MODELS +
										 " WHERE " + DBHelper.COLUMN_MODEL_ID + " IN (" +
										 "SELECT " + DBHelper.COLUMN_MODEL_ID + " FROM " +
										 DBHelper.TABLE_MODELS + " ORDER BY " + DBHelper.COLUMN_MODEL_COUNTER +
										 " ASC , " + DBHelper.COLUMN_MODEL_TIMESTAMP + " ASC " +
										 " LIMIT " + String.valueOf(n) + ")";
		mDatabase.execSQL(queryDeleteFirstModels);
	}

	/**
	 * A null model is ignored; otherwise the row with the model's id is removed, if it exists.
	 */
	public void deleteModel(Model model) {
		if (model == null) {
			return;
		}
		long modelId = model.getId();
		mDatabase.delete(DBHelper.TABLE_MODELS, DBHelper.COLUMN_MODEL_ID + " = "
				+ modelId, null);
	}

	public List<Model> getAllModels() {
		List<Model> modelsList = new ArrayList<Model>();

		// Most used first, with ties broken by the newest timestamp, the opposite of the eviction
		// order in deleteFirstNModels.
		Cursor cursor = mDatabase.query(DBHelper.TABLE_MODELS, mAllColumns, null,
				null, null, null, DBHelper.COLUMN_MODEL_COUNTER + " DESC" +
				", " + DBHelper.COLUMN_MODEL_TIMESTAMP + " DESC");

			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				Model model = cursorToModel(cursor);
				modelsList.add(model);
				cursor.moveToNext();
			}
			cursor.close();

		return modelsList;
	}

	/**
	 * Matches names that contain the input anywhere. Every column is read, as in getAllModels().
	 * The input's own % and _ characters act as wildcards.
	 */
	public List<Model> getAllModels(String inputString) {
		List<Model> modelsList = new ArrayList<Model>();

		Cursor cursor = mDatabase.query(DBHelper.TABLE_MODELS, mAllColumns,
				DBHelper.COLUMN_MODEL_NAME + " LIKE ?", new String[]{"%" + inputString + "%"}, null,
				null, DBHelper.COLUMN_MODEL_COUNTER + " DESC" + ", "
					  + DBHelper.COLUMN_MODEL_TIMESTAMP + " DESC",
				null);
		// Uses the same ordering as the unfiltered listing, so suggestions come most used first.
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			Model model = cursorToModel(cursor);
			modelsList.add(model);
			cursor.moveToNext();
		}
		cursor.close();
		return modelsList;
	}

	/**
	 * Returns the names in the order of getAllModels(inputString); input that matches nothing
	 * gives an empty array.
	 */
	public String[] getAllModelsSuggestions(String inputString) {
		List<Model> models = getAllModels(inputString);
		String[] result = new String[models.size()];
		int i = 0;
		for (Model model : models) {
			result[i++] = model.getName();
		}
		return result;
	}

	public Model getModelById(long modelId) {
		Cursor cursor = mDatabase.query(DBHelper.TABLE_MODELS, mAllColumns,
									DBHelper.COLUMN_MODEL_ID + " = ?", new String[]{
																				String.valueOf(modelId)}, null, null, null);
		if (cursor != null) {
			cursor.moveToFirst();
		}
		Model model = cursorToModel(cursor);
		cursor.close();
		return model;
	}

	/**
	 * COUNT(*) always yields one row, so moving to the first row and reading column 0 is enough.
	 */
	public int getModelsCount() {
		String countQuery = "SELECT COUNT(*) FROM " + DBHelper.TABLE_MODELS;
		Cursor cursor = mDatabase.rawQuery(countQuery, null);
		cursor.moveToFirst();
		int count = cursor.getInt(0);
		cursor.close();
		return count;
	}

	/**
	 * Returns the _id of the first row whose name matches exactly, or -1 if there is none. Names
	 * are not unique in the schema.
	 */
	public long modelExists(String name) {
		Cursor cursor;
		cursor = mDatabase.query(DBHelper.TABLE_MODELS, new String[]{DBHelper.COLUMN_MODEL_ID},
				DBHelper.COLUMN_MODEL_NAME + " = ?", new String[]{name}, null, null, null);
		long result = -1;
		if (cursor.moveToFirst()) {
			if (cursor.getCount() != 0) {
				result = cursor.getLong(cursor.getColumnIndex(DBHelper.COLUMN_MODEL_ID));
			} else {
				result = -1;
			}
		}
		cursor.close();
		return result;
	}

	public void open() throws SQLException {
		mDatabase = mDbHelper.getWritableDatabase();
	}

	/**
	 * Sets the column to the value on every row. The column goes into the SQL unquoted, so it must
	 * be a DBHelper column name, and timestamps are not touched.
	 */
	public void updateAllModels(int value, String column) {
		String queryUpdateValue = "UPDATE " + DBHelper.TABLE_MODELS + " SET "
								  + column + " = " + String.valueOf(value);
		mDatabase.execSQL(queryUpdateValue);
	}

	/**
	 * Stores the new counter and also sets the timestamp to now. Returns the number of rows
	 * changed, which is 0 for an unknown id.
	 */
	public int updateModel(int counter, long modelId) {
		ContentValues modelValues = new ContentValues();
		modelValues.put(DBHelper.COLUMN_MODEL_COUNTER, counter);
		modelValues.put(DBHelper.COLUMN_MODEL_TIMESTAMP, System.currentTimeMillis());
		int rowsAffected = mDatabase.update(DBHelper.TABLE_MODELS, modelValues,
				DBHelper.COLUMN_MODEL_ID + " = ?",
				new String[]{String.valueOf(modelId)});
		return rowsAffected;
	}

	/**
	 * Renames the row and sets its description, refreshing the timestamp but keeping the counter.
	 */
	public int updateModel(String modelName, String description, long modelId) {
		ContentValues modelValues = new ContentValues();
		modelValues.put(DBHelper.COLUMN_MODEL_NAME, modelName);
		modelValues.put(DBHelper.COLUMN_MODEL_DESCRIPTION, description);
		modelValues.put(DBHelper.COLUMN_MODEL_TIMESTAMP, System.currentTimeMillis());
		int rowsAffected = mDatabase.update(DBHelper.TABLE_MODELS, modelValues,
				DBHelper.COLUMN_MODEL_ID + " = ?",
				new String[]{String.valueOf(modelId)});
		return rowsAffected;
	}

	/**
	 * Writes one column of one row by _id without touching the timestamp; the long overload below
	 * differs only in the type of the value.
	 */
	public void updateModel(int value, long modelId, String column) {
		String queryUpdateValue = "UPDATE " + DBHelper.TABLE_MODELS + " SET "
								  + column + " = " + String.valueOf(value) + " WHERE "
								  + DBHelper.COLUMN_MODEL_ID + " = "
								  + String.valueOf(modelId);
		mDatabase.execSQL(queryUpdateValue);
	}

	public void updateModel(long value, long modelId, String column) {
		String queryUpdateValue = "UPDATE " + DBHelper.TABLE_MODELS + " SET "
								  + column + " = " + String.valueOf(value) + " WHERE "
								  + DBHelper.COLUMN_MODEL_ID + " = "
								  + String.valueOf(modelId);
		mDatabase.execSQL(queryUpdateValue);
	}

}
