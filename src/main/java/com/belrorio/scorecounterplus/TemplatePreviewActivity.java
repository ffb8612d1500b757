/*
 * Reads the group name and a serialized Template from the launching intent and fills the title and
 * four text views with the template's name, value, description and formatted timestamp; the up
 * arrow closes it.
 */
package com.belrorio.scorecounterplus;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.belrorio.scorecounterplus.model.Template;
import com.belrorio.scorecounterplus.util.DateHelper;

/**
 * Shows one template of a group, opened by a tap on its row in ListTemplatesActivity.
 */
public class TemplatePreviewActivity extends AppCompatActivity {

    public static final String TAG = "TemplatePreviewActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_template_preview);
        Toolbar tTopBar = findViewById(R.id.tTopBar);
        setSupportActionBar(tTopBar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Bundle b = getIntent().getExtras();
        if (b != null) {
            // The default "" leaves an empty title when the group name extra is absent.
            setTitle(b.getString(ListTemplatesActivity.EXTRA_SELECTED_GROUP_NAME, ""));
            // Yields null when the extra is missing, and then the views keep their layout text.
            Template template = (Template) b.getSerializable(ListTemplatesActivity.EXTRA_TEMPLATE);
            if (template != null) {
                ((TextView) findViewById(R.id.tName)).setText(template.getName());
                ((TextView) findViewById(R.id.tValue)).setText(String.valueOf(template.getValue()));
                ((TextView) findViewById(R.id.tDescription)).setText(template.getDescription());
                ((TextView) findViewById(R.id.tDate)).setText(DateHelper.getDateTime(template.getTimestamp()));
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        // Returns false even after finishing.
        return false;
    }
}
