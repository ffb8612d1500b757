/*
 * Reads and writes rows of the groups table through a writable database that the constructor opens
 * from its own DBHelper and that close releases. The read paths move their cursor to a row and
 * then turn it into a Group with cursorToGroup. Deleting groups also removes templates.
 * deleteGroup deletes one group's templates through TemplateDAO, while deleteAllGroups empties the
 * templates table before the groups table. The raw-SQL update methods put a column name and a
 * number straight into the SQL text, while the ContentValues and query paths bind their arguments.
 */
package com.belrorio.scorecounterplus.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.belrorio.scorecounterplus.model.Group;
import com.belrorio.scorecounterplus.model.Template;

import java.util.ArrayList;
import java.util.List;

public class GroupDAO {
	public static final String TAG = "GroupDAO";

	// Database fields
	public static String[] mAllColumns = {DBHelper.COLUMN_GROUP_ID,
										  DBHelper.COLUMN_GROUP_NAME, DBHelper.COLUMN_GROUP_INCREMENT_VALUE,
										  DBHelper.COLUMN_GROUP_DESCRIPTION, DBHelper.COLUMN_GROUP_COLOR,
										  DBHelper.COLUMN_GROUP_INDEX, DBHelper.COLUMN_GROUP_ICON};
	/**
	 * Stays null if opening fails in the constructor, because that exception is only printed; the
	 * other methods then use it without a check.
	 */
	private SQLiteDatabase mDatabase;
	private Context mContext;
	private DBHelper mDbHelper;

	public GroupDAO(Context context) {
		mContext = context;
		mDbHelper = new DBHelper(context);
		try {
			open();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Closes the helper first, then the database it handed out; open must be called again before
	 * any further query.
	 */
	public void close() {
		mDbHelper.close();
		mDatabase.close();
	}

	public Group createGroup(String name, int incrementValue,
							 String description, String color, long index, String icon) {

		ContentValues values = new ContentValues();
		values.put(DBHelper.COLUMN_GROUP_NAME, name);
		values.put(DBHelper.COLUMN_GROUP_INCREMENT_VALUE, incrementValue);
		values.put(DBHelper.COLUMN_GROUP_DESCRIPTION, description);
		values.put(DBHelper.COLUMN_GROUP_COLOR, color);
		values.put(DBHelper.COLUMN_GROUP_INDEX, index);
		values.put(DBHelper.COLUMN_GROUP_ICON, icon);

		// insert returns -1 on failure, such as a null name against NOT NULL; the query below then
		// finds no row, and cursorToGroup returns null.
		long insertId = mDatabase.insert(DBHelper.TABLE_GROUPS, null, values);

		Cursor cursor = mDatabase.query(DBHelper.TABLE_GROUPS, mAllColumns,
				DBHelper.COLUMN_GROUP_ID + " = " + insertId, null, null, null,
				null);

		cursor.moveToFirst();
		Group newGroup = cursorToGroup(cursor);
		cursor.close();
		return newGroup;
	}

	/**
	 * Expects the cursor to sit on a row already. Returns null for a null or empty cursor, or when
	 * the _id column is absent.
	 */
	protected Group cursorToGroup(Cursor cursor) {
		if (cursor == null || cursor.getCount() == 0) {
			return null;
		}
		Group group = new Group();
		try {
			int index;
			index = cursor.getColumnIndex(DBHelper.COLUMN_GROUP_ID);
			// Without _id no Group is built; any other absent column only leaves that field unset.
			if (index != -1) {
				group.setId(cursor.getLong(index));
			} else {
				return null;
			}
			index = cursor.getColumnIndex(DBHelper.COLUMN_GROUP_NAME);
			if (index != -1) {
				group.setName(cursor.getString(index));
			}
			index = cursor
					.getColumnIndex(DBHelper.COLUMN_GROUP_INCREMENT_VALUE);
			if (index != -1) {
				group.setIncrementValue(cursor.getInt(index));
			}
			index = cursor.getColumnIndex(DBHelper.COLUMN_GROUP_DESCRIPTION);
			if (index != -1) {
				group.setDescription(cursor.getString(index));
			}
			index = cursor.getColumnIndex(DBHelper.COLUMN_GROUP_COLOR);
			if (index != -1) {
				group.setColor(cursor.getString(index));
			}
			index = cursor.getColumnIndex(DBHelper.COLUMN_GROUP_INDEX);
			if (index != -1) {
				group.setIndex(cursor.getLong(index));
			}
			index = cursor.getColumnIndex(DBHelper.COLUMN_GROUP_ICON);
			if (index != -1) {
				group.setIcon(cursor.getString(index));
			}
		} catch (Exception e) {
			// A read error is only printed, and the group filled up to that point is still
			// returned.
			e.printStackTrace();
		}
		return group;
	}

	public void deleteAllGroups() {
		// Templates are removed first, so that no template is left pointing at a deleted group id.
		String queryDeleteTemplates = "DELETE FROM " + DBHelper.TABLE_TEMPLATES;
		mDatabase.execSQL(queryDeleteTemplates);
		String queryDeleteGroups = "DELETE FROM " + DBHelper.TABLE_GROUPS;
		mDatabase.execSQL(queryDeleteGroups);
	}

	public void deleteGroup(Group group) {
		if (group == null) {
			return;
		}
		long groupId = group.getId();
		// Uses a separate TemplateDAO with its own connection; each of the group's templates is
		// deleted one by one before the group row.
		TemplateDAO templateDAO = new TemplateDAO(mContext);
		List<Template> templateList = templateDAO.getTemplatesOfGroup(groupId);
		if (templateList != null && !templateList.isEmpty()) {
			for (Template template : templateList) {
				templateDAO.deleteTemplate(template);
			}
		}
		mDatabase.delete(DBHelper.TABLE_GROUPS, DBHelper.COLUMN_GROUP_ID + " = "
				+ groupId, null);
	}

	public List<Group> getAllGroups() {
		List<Group> groups = new ArrayList<Group>();
		// Rows come back in ascending position order, and the list is empty when the table has no
		// rows.
		Cursor cursor = mDatabase.rawQuery("SELECT * FROM "
				+ DBHelper.TABLE_GROUPS + " ORDER BY "
				+ DBHelper.COLUMN_GROUP_INDEX, null);

		if (cursor != null) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				Group group = cursorToGroup(cursor);
				groups.add(group);
				cursor.moveToNext();
			}
			cursor.close();
		}
		return groups;
	}

	public Group getGroupById(long groupId) {
		Cursor cursor = mDatabase.query(DBHelper.TABLE_GROUPS, mAllColumns,
				DBHelper.COLUMN_GROUP_ID + " = ?",
				new String[]{String.valueOf(groupId)}, null, null, null);
		if (cursor != null) {
			cursor.moveToFirst();
		}
		// An unknown id gives an empty cursor, so null is returned.
		Group group = cursorToGroup(cursor);
		cursor.close();
		return group;
	}

	public int getTemplatesCount(Group group) {
		if (group == null) {
			return 0;
		}
		// Counts template rows whose group_id equals this group's id; a group without templates
		// gives 0.
		String countQuery = "SELECT COUNT(*) FROM " + DBHelper.TABLE_TEMPLATES
				+ " WHERE " + DBHelper.COLUMN_TEMPLATE_GROUP_ID + " = "
				+ group.getId();
		Cursor cursor = mDatabase.rawQuery(countQuery, null);
		cursor.moveToFirst();
		int count = cursor.getInt(0);
		cursor.close();
		return count;
	}

	/**
	 * Returns the _id of the first row with exactly this name, or -1 if there is none. Names have
	 * no UNIQUE constraint, so with duplicates only one id comes back.
	 */
	public long groupExists(String name) {
		Cursor cursor;
		cursor = mDatabase.query(DBHelper.TABLE_GROUPS, new String[]{DBHelper.COLUMN_GROUP_ID},
				DBHelper.COLUMN_GROUP_NAME + " = ?", new String[]{name}, null, null, null);
		long result = -1;
		if (cursor.moveToFirst()) {
			if (cursor.getCount() != 0) {
				result = cursor.getLong(cursor.getColumnIndex(DBHelper.COLUMN_GROUP_ID));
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
	 * Sets the column to the value on every group row. The column goes into the SQL text unquoted,
	 * so it must be one of the DBHelper column names.
	 */
	public void updateAllGroups(int value, String column) {
		String queryUpdateValue = "UPDATE " + DBHelper.TABLE_GROUPS + " SET "
								  + column + " = " + String.valueOf(value);
		mDatabase.execSQL(queryUpdateValue);
	}

	/**
	 * Overwrites all six editable columns of the row whose _id is groupId. Returns the number of
	 * rows changed, which is 0 when no such id exists.
	 */
	public int updateGroup(String name, int incrementValue,
						   String description, String color, long index, long groupId, String icon) {

		ContentValues values = new ContentValues();
		values.put(DBHelper.COLUMN_GROUP_NAME, name);
		values.put(DBHelper.COLUMN_GROUP_INCREMENT_VALUE, incrementValue);
		values.put(DBHelper.COLUMN_GROUP_DESCRIPTION, description);
		values.put(DBHelper.COLUMN_GROUP_COLOR, color);
		values.put(DBHelper.COLUMN_GROUP_INDEX, index);
		values.put(DBHelper.COLUMN_GROUP_ICON, icon);

		int rowsAffected = mDatabase.update(DBHelper.TABLE_GROUPS, values,
				DBHelper.COLUMN_GROUP_ID + " = ?",
				new String[]{String.valueOf(groupId)});
		return rowsAffected;
	}

	/**
	 * Like updateAllGroups but limited to one row by _id; the long overload below differs only in
	 * the type of the value.
	 */
	public void updateGroup(int value, long groupId, String column) {
		String queryUpdateValue = "UPDATE " + DBHelper.TABLE_GROUPS + " SET "
								  + column + " = " + String.valueOf(value) + " WHERE "
								  + DBHelper.COLUMN_GROUP_ID + " = "
								  + String.valueOf(groupId);
		mDatabase.execSQL(queryUpdateValue);
	}

	public void updateGroup(long value, long groupId, String column) {
		String queryUpdateValue = "UPDATE " + DBHelper.TABLE_GROUPS + " SET "
								  + column + " = " + String.valueOf(value) + " WHERE "
								  + DBHelper.COLUMN_GROUP_ID + " = "
								  + String.valueOf(groupId);
		mDatabase.execSQL(queryUpdateValue);
	}

}
