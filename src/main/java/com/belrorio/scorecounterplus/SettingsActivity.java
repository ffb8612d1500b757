/*
 * Backup asks the system to create a document and restore asks it to open one. The chosen URI
 * returns to onActivityResult, where the request code picks export or import through BackupHelper.
 * The toolbar's up arrow closes the screen.
 */
package com.belrorio.scorecounterplus;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.belrorio.scorecounterplus.util.BackupHelper;
import com.belrorio.scorecounterplus.util.Constants;

/**
 * Backs the database up to a document the user creates, and restores it from one the user picks,
 * through BackupHelper.
 */
public class SettingsActivity extends AppCompatActivity implements View.OnClickListener {

    public static final String TAG = "SettingsActivity";
    /**
     * The two request codes tell onActivityResult which picker returned the URI.
     */
    public static final int REQUEST_BACKUP = 1;
    public static final int REQUEST_RESTORE = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        Toolbar tTopBar = findViewById(R.id.tTopBar);
        setSupportActionBar(tTopBar);
        // setSupportActionBar has just installed the toolbar, so the action bar is not null here.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        findViewById(R.id.bBackup).setOnClickListener(this);
        findViewById(R.id.bRestore).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.bBackup:
                intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                // The name in EXTRA_TITLE is only suggested; the user may change it in the picker.
                intent.setType("application/octet-stream");
                intent.putExtra(Intent.EXTRA_TITLE, Constants.BACKUP_DATABASE_NAME);
                startActivityForResult(intent, REQUEST_BACKUP);
                break;
            case R.id.bRestore:
                intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                // The picker accepts any MIME type, so a document of any kind can be chosen.
                intent.setType("*/*");
                startActivityForResult(intent, REQUEST_RESTORE);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker, or a result without a URI, leaves everything as it was.
        if (resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        // A restore sets BackupHelper.dataChanged, and the groups list reloads when it resumes.
        if (requestCode == REQUEST_BACKUP) {
            BackupHelper.exportDb(data.getData(), this);
        } else if (requestCode == REQUEST_RESTORE) {
            BackupHelper.importDb(data.getData(), this);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        // Returns false even after handling the up arrow.
        return false;
    }
}
