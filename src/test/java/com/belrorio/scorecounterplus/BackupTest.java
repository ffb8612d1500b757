/*
 * Drives the settings screen's backup and restore buttons under Robolectric and checks the
 * database validation they depend on. The pick helper clicks a button, maps a content URI to the
 * streams of a temp file, then answers the pending picker request with RESULT_OK and that URI, so
 * the activity's document handling runs against a real file. backUpAndRestore saves with one
 * group, changes the data, restores and expects the old group back. The other two tests cover a
 * file that is not a database and databases whose tables or columns differ.
 */
package com.belrorio.scorecounterplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.belrorio.scorecounterplus.dao.DBHelper;
import com.belrorio.scorecounterplus.dao.GroupDAO;
import com.belrorio.scorecounterplus.util.BackupHelper;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UncheckedIOException;

/** Back up and restore from the settings screen, and the database check it rests on. */
public class BackupTest extends AppTest {

    /** Picks the document in the picker that the button opens; a provider serves its file. */
    private void pick(SettingsActivity settings, int button, File document) {
        click(settings.findViewById(button));
        // The URI is only a key for the shadow resolver. Building it from the file name gives each
        // temp file its own URI.
        Uri uri = Uri.parse("content://documents/" + document.getName());
        ShadowContentResolver provider = shadowOf(context.getContentResolver());
        // Each supplier opens a new stream per request, so a backup written through the output
        // stream can be read back later through the input stream of the same URI. IOException is
        // wrapped because a supplier cannot throw checked exceptions.
        provider.registerInputStreamSupplier(uri, () -> {
            try {
                return new FileInputStream(document);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        });
        provider.registerOutputStreamSupplier(uri, () -> {
            try {
                return new FileOutputStream(document);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        });
        // peek leaves the started request queued, so the caller can still take it with
        // getNextStartedActivityForResult and check its action.
        Intent request = shadowOf(settings).peekNextStartedActivityForResult().intent;
        // Answering with RESULT_OK and the URI as data has the same effect as the user choosing
        // this document in the picker.
        shadowOf(settings).receiveResult(request, Activity.RESULT_OK, new Intent().setData(uri));
        idle();
    }

    @Test
    public void backUpAndRestore() throws Exception {
        GroupDAO groups = new GroupDAO(context);
        groups.createGroup("Poker", 1, "", "red", 0, "");
        ActivityController<ListGroupsActivity> controller = start(ListGroupsActivity.class, null);
        menu(controller.get(), R.id.settings);
        Intent open = nextStarted();
        SettingsActivity settings = start(SettingsActivity.class, open).get();

        File backup = File.createTempFile("backup", ".db");
        pick(settings, R.id.bBackup, backup);
        Intent create = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, create.getAction());
        assertEquals(string(R.string.backup_successful), toast());
        // The written file must pass the same DBHelper check that decides whether a restore is
        // accepted.
        assertTrue(DBHelper.checkDbIsValid(backup));

        // Replacing Poker with Darts makes a successful restore visible: afterwards only Poker may
        // be listed.
        groups.deleteAllGroups();
        groups.createGroup("Darts", 1, "", "green", 0, "");
        // The list is paused across the restore so that its resume runs after the data changed.
        // The checks after resume expect the flag cleared and the list showing the restored row.
        controller.pause();
        pick(settings, R.id.bRestore, backup);
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, shadowOf(settings).getNextStartedActivityForResult().intent.getAction());
        assertEquals(string(R.string.restore_successful), toast());
        controller.resume();
        idle();
        assertFalse(BackupHelper.dataChanged);
        assertEquals(1, rows(controller.get(), R.id.lGroups));
        assertEquals("Poker", text(row(controller.get(), R.id.lGroups, 0), R.id.tName));
    }

    @Test
    public void restoreRefusesAnInvalidFile() throws Exception {
        new GroupDAO(context).createGroup("Poker", 1, "", "red", 0, "");
        SettingsActivity settings = start(SettingsActivity.class, null).get();
        File text = File.createTempFile("notes", ".txt");
        try (FileWriter writer = new FileWriter(text)) {
            writer.write("not a database");
        }
        pick(settings, R.id.bRestore, text);
        assertEquals(string(R.string.invalid_database), toast());
        // A refused restore must leave the current data untouched.
        assertEquals("Poker", new GroupDAO(context).getAllGroups().get(0).getName());
    }

    @Test
    public void databaseCheckWantsTheSameTablesAndColumns() throws Exception {
        // Opening and closing a DAO makes the app database exist on disk before its path is
        // checked.
        new GroupDAO(context).close();
        File own = context.getDatabasePath(DBHelper.DATABASE_NAME);
        assertTrue(DBHelper.checkDbIsValid(own));

        File foreign = File.createTempFile("foreign", ".db");
        // createTempFile leaves an empty file. Deleting it lets SQLite create a new database at
        // that path.
        foreign.delete();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(foreign, null);
        // A database that holds only a cut-down groups table must be refused.
        db.execSQL("CREATE TABLE groups (_id INTEGER PRIMARY KEY, name TEXT)");
        db.close();
        assertFalse(DBHelper.checkDbIsValid(foreign));

        File extra = File.createTempFile("extra", ".db");
        extra.delete();
        java.nio.file.Files.copy(own.toPath(), extra.toPath());
        db = SQLiteDatabase.openDatabase(extra.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        // One extra column on an otherwise exact copy is enough to fail the check. A superset of
        // the expected columns is not accepted.
        db.execSQL("ALTER TABLE models ADD COLUMN extra TEXT");
        db.close();
        assertFalse(DBHelper.checkDbIsValid(extra));
    }
}
