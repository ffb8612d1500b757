/*
 * Backs up and restores the app's SQLite database file by copying raw bytes between the path from
 * getDb and a content Uri picked by the user. Export streams the file to the Uri. Import first
 * copies the Uri into a temporary file so DBHelper.checkDbIsValid can check it, and only then
 * overwrites the database. Both entry points report the outcome with a Toast and keep exceptions
 * to themselves, and a successful restore sets the static dataChanged flag for other code to read.
 */
package com.belrorio.scorecounterplus.util;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.widget.Toast;

import com.belrorio.scorecounterplus.R;
import com.belrorio.scorecounterplus.dao.DBHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class BackupHelper {
    /**
     * Size in bytes of the buffer used by every copy loop here, so large files are copied 1 KiB at
     * a time.
     */
    public static final int BUFFER_SIZE = 1024;
    /**
     * Set true only after a successful importDb; nothing in this class resets it.
     */
    public static boolean dataChanged = false;

    public static void exportDb(Uri uri, Context context) {
        Resources resources = context.getResources();
        try {
            exportFile(getDb(context), uri, context);
            Toast.makeText(context, resources.getString(R.string.backup_successful),
                    Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Toast.makeText(context, resources.getString(R.string.backup_failed),
                    Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    public static void importDb(Uri uri, Context context) {
        Resources resources = context.getResources();
        try {
            // The Uri content is first copied to a temporary file and validated, so an invalid
            // file never overwrites the live database; the copy is deleted once checked.
            File tempFile = getFileFromUri(uri, context);
            boolean valid = DBHelper.checkDbIsValid(tempFile);
            tempFile.delete();
            if (!valid) {
                Toast.makeText(context, resources.getString(R.string.invalid_database),
                        Toast.LENGTH_SHORT).show();
                return;
            }
            // The Uri is opened and read a second time here, because the validated temporary copy
            // was already deleted.
            importFile(getDb(context), uri, context);
            dataChanged = true;
            Toast.makeText(context, resources.getString(R.string.restore_successful),
                    Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Toast.makeText(context, resources.getString(R.string.restore_failed),
                    Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * Copies the content behind destinationUri into the file origin; FileOutputStream truncates
     * origin first, so the old database bytes are fully replaced. Both streams are closed in
     * finally blocks, the output before the input.
     */
    public static void importFile(File origin, Uri destinationUri, Context context)
            throws IOException {
        InputStream inputStream = context.getContentResolver().openInputStream(destinationUri);
        try {
            FileOutputStream outputStream = new FileOutputStream(origin);
            try {
                byte[] buffer = new byte[BUFFER_SIZE];
                int bytesRead;
                // read returns -1 at end of stream, which ends the loop; each pass writes only the
                // bytesRead bytes actually filled.
                while ((bytesRead = inputStream.read(buffer)) > 0) {
                    outputStream.write(buffer, 0, bytesRead);
                }
            } finally {
                outputStream.close();
            }
        } finally {
            inputStream.close();
        }
    }

    /**
     * Copies the file origin to destinationUri. Mode "wt" truncates the target, so an older,
     * longer backup leaves no trailing bytes behind.
     */
    public static void exportFile(File origin, Uri destinationUri, Context context)
            throws IOException {
        InputStream inputStream = new FileInputStream(origin);
        try {
            OutputStream outputStream = context.getContentResolver().openOutputStream(destinationUri, "wt");
            try {
                byte[] buffer = new byte[BUFFER_SIZE];
                int bytesRead;
                while ((bytesRead = inputStream.read(buffer)) > 0) {
                    outputStream.write(buffer, 0, bytesRead);
                }
            } finally {
                outputStream.close();
            }
        } finally {
            inputStream.close();
        }
    }

    /**
     * Resolves the path of the database named "score.counter" in the app's database directory; the
     * file is not created or checked here.
     */
    public static File getDb(Context context) {
        String dataDir = context.getDatabasePath("score.counter").toString();
        return new File(dataDir);
    }

    /**
     * Copies the Uri's content into a new uniquely named file in the default temporary directory
     * and returns it; the caller is responsible for deleting it.
     */
    public static File getFileFromUri(Uri uri, Context context) throws IOException {
        InputStream inputStream = context.getContentResolver().openInputStream(uri);
        File tempFile;
        try {
            tempFile = File.createTempFile("sqlite", "");
            FileOutputStream outputStream = new FileOutputStream(tempFile);
            try {
                byte[] buffer = new byte[BUFFER_SIZE];
                int bytesRead;
                while ((bytesRead = inputStream.read(buffer)) > 0) {
                    outputStream.write(buffer, 0, bytesRead);
                }
            } finally {
                outputStream.close();
            }
        } finally {
            inputStream.close();
        }
        return tempFile;
    }

}
