/*
 * Stores and reads score templates in the SQLite table "templates", using one writable database
 * opened when the DAO is built and released by close. Each row read goes through cursorToTemplate,
 * which fills a Template and loads its Group by group_id through a new GroupDAO. Most queries are
 * scoped by group_id, so a group's templates form the unit for listing, counting, ranking and bulk
 * updates. createTemplate inserts and then reads the row back, so the caller gets the stored
 * values and the generated id. Every method needs the database opened by the constructor or by
 * open, and close should be the last call.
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

public class TemplateDAO {
    /**
     * Columns requested by every full-row query; cursorToTemplate finds them by name, so their
     * order does not matter, but dropping _id or group_id would make it return null.
     */
    public static String[] mAllColumns = {
            "_id",
            "name",
            "description",
            "color",
            "completed",
            "locked",
            "min_value",
            "max_value",
            "increment_value",
            "value",
            "start_value",
            "timestamp",
            "position",
            "icon",
            "group_id"
    };
    public static final String TAG = TemplateDAO.class.getSimpleName();
    private Context mContext;
    private SQLiteDatabase mDatabase;
    private DBHelper mDbHelper;

    /**
     * If opening fails the SQLException is only printed and mDatabase stays unset until open
     * succeeds, so the DAO can exist without a usable database.
     */
    public TemplateDAO(Context context) {
        mDbHelper = new DBHelper(context);
        mContext = context;
        try {
            open();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void open() throws SQLException {
        mDatabase = mDbHelper.getWritableDatabase();
    }

    /**
     * Closes the helper and then the database handle; after this, queries on mDatabase need a new
     * open call first.
     */
    public void close() {
        mDbHelper.close();
        mDatabase.close();
    }

    /**
     * A null template is ignored; otherwise only the row whose _id matches the template's id is
     * deleted.
     */
    public void deleteTemplate(Template template) {
        if (template == null) {
            return;
        }
        long id = template.getId();
        mDatabase.delete("templates", "_id = " + id, null);
    }

    /**
     * Removes every template row of the given group and leaves other groups' rows untouched.
     */
    public void deleteAllTemplates(long groupId) {
        String sql = "DELETE FROM templates WHERE group_id = " + groupId;
        mDatabase.execSQL(sql);
    }

    /**
     * Inserts one row and returns it as read back from the table. The timestamp column is not
     * written here. The stored value is startValue when it is nonzero, otherwise value: startValue
     * 10 and value 3 store 10, while startValue 0 and value 3 store 3.
     */
    public Template createTemplate(String name, String description, String color, int completed,
                                   int locked, int minValue, int maxValue, int incrementValue,
                                   int value, int startValue, long index, String icon, long groupId) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("description", description);
        values.put("color", color);
        values.put("completed", completed);
        values.put("locked", locked);
        values.put("min_value", minValue);
        values.put("max_value", maxValue);
        values.put("increment_value", incrementValue);
        values.put("value", (startValue != 0) ? startValue : value);
        values.put("start_value", startValue);
        values.put("position", index);
        values.put("icon", icon);
        values.put("group_id", groupId);

        // On failure insert returns -1, the follow-up query then matches no row and
        // cursorToTemplate returns null for the empty cursor.
        long insertId = mDatabase.insert("templates", null, values);
        Cursor cursor = mDatabase.query("templates", mAllColumns,
                "_id = " + insertId, null, null, null, null);
        cursor.moveToFirst();
        Template template = cursorToTemplate(cursor);
        cursor.close();

        return template;
    }

    /**
     * Copies each template into groupId as a new row with its own id; a null or empty list does
     * nothing. Timestamps are not carried over, and the value passes through createTemplate's
     * start-value rule, so a copy with a nonzero start value begins at that start value.
     */
    public void createTemplatesCopy(List<Template> list, long groupId) {
        if (list != null && !list.isEmpty()) {
            for (Template t : list) {
                createTemplate(t.getName(), t.getDescription(), t.getColor(), t.getCompleted(),
                        t.getLocked(), t.getMinValue(), t.getMaxValue(), t.getIncrementValue(),
                        t.getValue(), t.getStartValue(), t.getIndex(), t.getIcon(), groupId);
            }
        }
    }

    /**
     * Returns null when no row has this id, because cursorToTemplate returns null for an empty
     * cursor.
     */
    public Template getTemplateById(long id) {
        String[] args = new String[]{String.valueOf(id)};
        Cursor cursor = mDatabase.query("templates", mAllColumns,
                "_id = ?", args, null, null, null);

        if (cursor != null) {
            cursor.moveToFirst();
        }

        Template template = cursorToTemplate(cursor);
        cursor.close();

        return template;
    }

    /**
     * Lists a group's templates ordered by value descending, with equal values sorted by name. For
     * a group with no rows the cursor starts after the last row, so the loop is skipped and an
     * empty list is returned.
     */
    public List<Template> getTemplatesOfGroup(long groupId) {
        List<Template> templates = new ArrayList<>();
        String order = "value DESC, name";
        String whereClause = "group_id = ?";
        String[] args = new String[]{String.valueOf(groupId)};
        Cursor cursor = mDatabase.query("templates", mAllColumns, whereClause, args,
                null, null, order);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Template currentTemplate = cursorToTemplate(cursor);
            templates.add(currentTemplate);
            cursor.moveToNext();
        }
        cursor.close();

        return templates;
    }

    /**
     * Same ordering and mapping as the one-argument overload, but keeps only rows whose value
     * equals the given value, which yields the templates tied at that score.
     */
    public List<Template> getTemplatesOfGroup(long groupId, int value) {
        List<Template> templates = new ArrayList<>();
        String order = "value DESC, name";
        String whereClause = "group_id = ? AND value = ?";
        String[] args = new String[]{String.valueOf(groupId), String.valueOf(value)};
        Cursor cursor = mDatabase.query("templates", mAllColumns, whereClause, args,
                null, null, order);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Template currentTemplate = cursorToTemplate(cursor);
            templates.add(currentTemplate);
            cursor.moveToNext();
        }
        cursor.close();

        return templates;
    }

    /**
     * Counts all rows of the group, 0 for a group with no templates.
     */
    public int getTemplatesCount(long groupId) {
        String sql = "SELECT COUNT(*) FROM templates WHERE group_id = " + groupId;
        Cursor cursor = mDatabase.rawQuery(sql, null);
        cursor.moveToFirst();
        int result = cursor.getInt(0);
        cursor.close();

        return result;
    }

    /**
     * Counts the distinct values in the group that are greater than value, giving a zero-based
     * rank in which ties share a place. Example: values 10, 10, 7 and 5 with value 7 give the
     * distinct set 10, 7, 5, of which only 10 is greater, so the result is 1. The inner ORDER BY
     * does not change the count.
     */
    public int getTemplatePosition(int value, long groupId) {
        String sql = "SELECT COUNT(*) FROM (SELECT DISTINCT(value) FROM templates WHERE group_id = "
                + groupId + " ORDER BY value DESC) WHERE value > " + value;
        Cursor cursor = mDatabase.rawQuery(sql, null);
        cursor.moveToFirst();
        int result = cursor.getInt(0);
        cursor.close();

        return result;
    }

    /**
     * Returns the lowest stored value in the group.
     */
    public int getMinTemplateValue(long groupId) {
        String sql = "SELECT MIN(value) FROM templates WHERE group_id = " + groupId;
        Cursor cursor = mDatabase.rawQuery(sql, null);
        cursor.moveToFirst();
        int result = cursor.getInt(0);
        cursor.close();

        return result;
    }

    /**
     * Returns the highest stored value in the group.
     */
    public int getMaxTemplateValue(long groupId) {
        String sql = "SELECT MAX(value) FROM templates WHERE group_id = " + groupId;
        Cursor cursor = mDatabase.rawQuery(sql, null);
        cursor.moveToFirst();
        int result = cursor.getInt(0);
        cursor.close();

        return result;
    }

    /**
     * Looks for any row in the group with completed = 0; the result is true when none is found,
     * which includes a group with no templates.
     */
    public boolean isTemplatesCompleted(long groupId) {
        String sql = "SELECT _id, completed FROM templates WHERE completed = 0 AND group_id = "
                + groupId;
        Cursor cursor = mDatabase.rawQuery(sql, null);
        boolean isCompleted = !cursor.moveToFirst() || cursor.getCount() == 0;
        cursor.close();

        return isCompleted;
    }

    /**
     * Writes a new value and timestamp for one template and returns the number of rows changed, 0
     * when the id matches nothing.
     */
    public int updateTemplateValue(int value, long timestamp, long templateId) {
        ContentValues values = new ContentValues();
        values.put("value", value);
        values.put("timestamp", timestamp);

        return mDatabase.update("templates", values, "_id = ?",
                new String[]{String.valueOf(templateId)});
    }

    /**
     * Clears start_value as well as value, so a later copy through createTemplate starts from the
     * stored value and not from an old start value.
     */
    public int setTemplateValueToZero(long timestamp, long templateId) {
        ContentValues values = new ContentValues();
        values.put("value", 0);
        values.put("start_value", 0);
        values.put("timestamp", timestamp);

        return mDatabase.update("templates", values, "_id = ?",
                new String[]{String.valueOf(templateId)});
    }

    /**
     * Overwrites every column except timestamp for one row. Unlike createTemplate, value is stored
     * as given, and passing a different groupId moves the template to that group. Returns the
     * number of rows changed.
     */
    public int updateTemplate(String name, String description, String color, int completed,
                              int locked, int minValue, int maxValue, int incrementValue,
                              int value, int startValue, long index, String icon,
                              long updatedTemplateId, long groupId) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("description", description);
        values.put("color", color);
        values.put("completed", completed);
        values.put("locked", locked);
        values.put("min_value", minValue);
        values.put("max_value", maxValue);
        values.put("increment_value", incrementValue);
        values.put("value", value);
        values.put("start_value", startValue);
        values.put("position", index);
        values.put("icon", icon);
        values.put("group_id", groupId);

        return mDatabase.update("templates", values,
                "_id = ?", new String[]{String.valueOf(updatedTemplateId)});
    }

    /**
     * Sets one column of one row to a long. columnName becomes part of the SQL text, so it has to
     * be an existing column of templates.
     */
    public void updateTemplate(long index, long updatedTemplateId, String columnName) {
        String sql = "UPDATE templates SET " + columnName + " = " + index
                + " WHERE _id = " + updatedTemplateId;
        mDatabase.execSQL(sql);
    }

    /**
     * Same as the long overload but for int values; Java picks the overload from the type of the
     * first argument.
     */
    public void updateTemplate(int value, long updatedTemplateId, String columnName) {
        String sql = "UPDATE templates SET " + columnName + " = " + value
                + " WHERE _id = " + updatedTemplateId;
        mDatabase.execSQL(sql);
    }

    /**
     * Sets the named column to the same value in every row of the group.
     */
    public void updateAllTemplates(int value, String columnName, long groupId) {
        String sql = "UPDATE templates SET " + columnName + " = " + value
                + " WHERE group_id = " + groupId;
        mDatabase.execSQL(sql);
    }

    /**
     * Builds a Template from the cursor's current row. It returns null for a null or empty cursor
     * or when the _id or group_id column is absent; any other absent column leaves that field at
     * the Template default. An exception while reading is printed, and the partly filled template
     * is still returned.
     */
    private Template cursorToTemplate(Cursor cursor) {
        if (cursor == null || cursor.getCount() == 0) {
            return null;
        }
        Template template = new Template();
        try {
            int idIndex = cursor.getColumnIndex("_id");
            if (idIndex == -1) return null;
            long id = cursor.getLong(idIndex);
            template.setId(id);
            int nameIndex = cursor.getColumnIndex("name");
            if (nameIndex != -1) template.setName(cursor.getString(nameIndex));
            int descriptionIndex = cursor.getColumnIndex("description");
            if (descriptionIndex != -1)
                template.setDescription(cursor.getString(descriptionIndex));
            int colorIndex = cursor.getColumnIndex("color");
            if (colorIndex != -1) template.setColor(cursor.getString(colorIndex));
            int completedIndex = cursor.getColumnIndex("completed");
            if (completedIndex != -1) template.setCompleted(cursor.getInt(completedIndex));
            int lockedIndex = cursor.getColumnIndex("locked");
            if (lockedIndex != -1) template.setLocked(cursor.getInt(lockedIndex));
            int minValueIndex = cursor.getColumnIndex("min_value");
            if (minValueIndex != -1) template.setMinValue(cursor.getInt(minValueIndex));
            int maxValueIndex = cursor.getColumnIndex("max_value");
            if (maxValueIndex != -1) template.setMaxValue(cursor.getInt(maxValueIndex));
            int incrementValueIndex = cursor.getColumnIndex("increment_value");
            if (incrementValueIndex != -1)
                template.setIncrementValue(cursor.getInt(incrementValueIndex));
            int valueIndex = cursor.getColumnIndex("value");
            if (valueIndex != -1) template.setValue(cursor.getInt(valueIndex));
            int startValueIndex = cursor.getColumnIndex("start_value");
            if (startValueIndex != -1) template.setStartValue(cursor.getInt(startValueIndex));
            int timestampIndex = cursor.getColumnIndex("timestamp");
            if (timestampIndex != -1) template.setTimestamp(cursor.getLong(timestampIndex));
            int indexIndex = cursor.getColumnIndex("position");
            if (indexIndex != -1) template.setIndex(cursor.getLong(indexIndex));
            int iconIndex = cursor.getColumnIndex("icon");
            if (iconIndex != -1) template.setIcon(cursor.getString(iconIndex));
            int groupIdIndex = cursor.getColumnIndex("group_id");
            if (groupIdIndex == -1) return null;
            long groupId = cursor.getLong(groupIdIndex);
            // A fresh GroupDAO is created for each row, so a list of n templates opens n group
            // lookups; the group stays unset when no group has this id.
            Group group = new GroupDAO(mContext).getGroupById(groupId);
            if (group != null) {
                template.setGroup(group);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return template;
    }

    /**
     * Returns the _id of the first row in the group whose name equals templateName, or -1 when
     * there is none.
     */
    public long templateExists(String templateName, long groupId) {
        String whereClause = "group_id = ? AND name = ?";
        String[] args = {String.valueOf(groupId), templateName};
        Cursor cursor = mDatabase.query("templates", new String[]{"_id"},
                whereClause, args, null, null, null);
        long result = -1;
        if (cursor.moveToFirst() && cursor.getCount() != 0) {
            int idIndex = cursor.getColumnIndex("_id");
            result = cursor.getLong(idIndex);
        }
        cursor.close();

        return result;
    }

}
