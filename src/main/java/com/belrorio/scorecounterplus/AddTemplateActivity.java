/*
 * Screen with a form that creates a template inside a group or edits an existing one, then saves
 * it through TemplateDAO and ModelDAO and returns to ListTemplatesActivity. onCreate reads the
 * group id, name and color and an optional serialized template from the intent. A present template
 * switches the screen into edit mode: it prefills the fields and the current* working values and
 * clears newTemplate. Text watchers and color taps set the static dataChanged flag, which the back
 * key and the up button check to choose between finishing at once and asking for confirmation.
 * Saving runs validate, which copies the parsed fields into the working values, then
 * createNewTemplate or updateExistingTemplate writes those values.
 */
package com.belrorio.scorecounterplus;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.belrorio.scorecounterplus.dao.ModelDAO;
import com.belrorio.scorecounterplus.dao.TemplateDAO;
import com.belrorio.scorecounterplus.model.Template;
import com.belrorio.scorecounterplus.util.Globals;

/**
 * This activity allows to create and edit templates
 */
public class AddTemplateActivity extends AppCompatActivity implements ActivityDynamics {

    public static final String TAG = "AddTemplateActivity";
    /**
     * Set to this in onCreate and passed as the context for toasts, keyboard hiding and starting
     * activities.
     */
    private Activity activity;

    Resources res;
    private Toolbar tTopBar;

    private TemplateDAO mTemplateDao;
    private ModelDAO mModelDao;

    private EditText eName;
    private EditText eDescription;
    private EditText eMinValue;
    private EditText eMaxValue;
    private EditText eIncrementValue;
    private EditText eStartValue;
    private LinearLayout lColors;
    private HorizontalScrollView hColors;

    /**
     * Working values written by the edit-mode prefill in onCreate, by the color buttons and by
     * validate, and read by createNewTemplate and updateExistingTemplate. currentValue and
     * currentIndex are only taken from a loaded template and are passed back unchanged on update.
     */
    private String currentName = "";
    private String currentDescription = "";
    private String currentColor = "red";
    private int currentCompleted = 0;
    private int currentLocked = 0;
    private int currentMinValue = 0;
    private int currentMaxValue = 0;
    private int currentIncrementValue = 1;
    private int currentValue = 0;
    private int currentStartValue = 0;
    private long currentIndex = 0;
    /**
     * Group the template belongs to, read from the intent extras; it stays -1 when no extras
     * arrive. It goes to both DAO writes and is forwarded to the list screen.
     */
    private long mGroupId = -1L;
    private String mGroupName = "";
    private String mGroupColor = "red";

    /**
     * Non-null only when a template came in the intent. It selects edit mode, makes save ask
     * update-or-add, and supplies the completed and locked values that validate keeps.
     */
    private Template mTemplate;
    private int mListSize;
    /**
     * Key of the row updated by updateExistingTemplate; it stays -1 for a new template.
     */
    private long mTemplateId = -1L;

    /**
     * Static, so one flag is shared by every instance of this activity; onCreate resets it after
     * reading the intent.
     */
    public static boolean dataChanged = false;
    /**
     * Cleared in onCreate when a template is loaded; it picks the exit dialog message.
     */
    boolean newTemplate = true;


    /**
     * Adds a new template if the fields are valid
     */
    private void addTemplate(boolean showDialog) {
        try {
            // validate returns false only on an empty name. A NumberFormatException from parsing
            // lands in the catch below, which shows the out-of-range toast instead of saving.
            if (!validate(showDialog, false))
                return;
            createNewTemplate();
        } catch (Exception e) {
            Toast.makeText(this, R.string.value_out_of_range, Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }


    /**
     * Adds a color selector to the layout
     */
    private void initColorsView() {
        hColors = findViewById(R.id.hColors);
        lColors = new LinearLayout(this);
        lColors.setOrientation(LinearLayout.HORIZONTAL);
        // Each color button is a square whose side is the header circle dimension, with the small
        // padding on all sides.
        int btnDim = res.getDimensionPixelSize(R.dimen.header_circle_radius);
        int btnPd = res.getDimensionPixelSize(R.dimen.notification_module_padding_small);

        //Getting resources
        String[] colorsArray = res.getStringArray(R.array.colors_array);

        for (int i = 0; i < colorsArray.length; i++) {
            ImageView colorButton = new ImageView(this);
            // The tag holds the array index, so the click handler can map the tapped view back to
            // its color name.
            colorButton.setTag(i);
            // The drawable is looked up by name: the color name followed by _500_circle_drawable.
            // getIdentifier returns 0 when no drawable has that name.
            colorButton.setImageResource(res.getIdentifier(colorsArray[i] + "_500_circle_drawable", "drawable", getPackageName()));
            colorButton.setLayoutParams(new ViewGroup.LayoutParams(btnDim, btnDim));
            colorButton.setPadding(btnPd, btnPd, btnPd, btnPd);
            colorButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int index = (Integer) v.getTag();
                    // Only the color name is stored; it reaches the database on the next save.
                    // Tapping marks the form changed even when the same color is chosen again.
                    currentColor = colorsArray[index];
                    Globals.showToastMessage(currentColor, activity);
                    dataChanged = true;
                }
            });

            lColors.addView(colorButton);
        }
        // The row sits inside the horizontal scroll view, so colors wider than the screen can be
        // scrolled.
        hColors.addView(lColors);
    }


    /**
     * Must run after setContentView because the views are found by id; onCreate fills them
     * afterwards in edit mode.
     */
    private void initViews() {
        eName = findViewById(R.id.eName);
        eDescription = findViewById(R.id.eDescription);
        eMinValue = findViewById(R.id.eMinValue);
        eMaxValue = findViewById(R.id.eMaxValue);
        eIncrementValue = findViewById(R.id.eIncrementValue);
        eStartValue = findViewById(R.id.eStartValue);

        initColorsView();
    }


    /**
     * Shows exit dialog
     *
     * @param dialogMessage message shown in the dialog
     */
    private void showExitDialogConfirmation(String dialogMessage) {
        // Yes finishes the activity and drops unsaved edits; No only dismisses the dialog and
        // leaves the form as it was.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(res.getString(R.string.exit));
        builder.setMessage(dialogMessage);
        builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });
        builder.setNeutralButton(android.R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }


    /**
     * Updates an existing template
     */
    private void updateTemplate() {
        try {
            // newTemplate is false whenever an existing template was loaded, so this passes false
            // for showDialog on the update path.
            if (!validate(newTemplate, false))
                return;
            // Reached only when validate succeeds; updateExistingTemplate then finishes the
            // activity.
            updateExistingTemplate();
        } catch (Exception e) {
            Toast.makeText(this, R.string.value_out_of_range, Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }

    /**
     * Validates fields
     *
     * @return true if the name is not empty
     */
    private boolean validate(boolean showDialog, boolean validateOrder) {
        // Resetting first means an empty name leaves the default values behind instead of stale
        // ones from an earlier attempt. currentColor is not reset, so the chosen color survives.
        currentName = "";
        currentDescription = "";
        // completed and locked have no fields on the form; they go back to the loaded template's
        // values, so an update keeps its status.
        currentCompleted = mTemplate != null ? mTemplate.getCompleted() : 0;
        currentLocked = mTemplate != null ? mTemplate.getLocked() : 0;
        currentMinValue = 0;
        currentMaxValue = 0;
        currentIncrementValue = 1;
        currentStartValue = 0;

        Editable name = eName.getText();
        Editable description = eDescription.getText();
        Editable minValue = eMinValue.getText();
        Editable maxValue = eMaxValue.getText();
        Editable incrementValue = eIncrementValue.getText();
        Editable startValue = eStartValue.getText();

        // The name is the only required field; an empty description is saved as an empty string.
        if (TextUtils.isEmpty(name)) {
            Toast.makeText(this, R.string.empty_fields_message, Toast.LENGTH_LONG).show();
            return false;
        }
        // Integer.valueOf throws NumberFormatException on text that passes isValidValue but is not
        // a valid int, for example a value beyond the int range; the callers catch it, tell the
        // user and abandon the save.
        int min = Globals.isValidValue(minValue) ? Integer.valueOf(minValue.toString()) : 0;
        int max = Globals.isValidValue(maxValue) ? Integer.valueOf(maxValue.toString()) : 0;
        int increment = Globals.isValidValue(incrementValue) ? Integer.valueOf(incrementValue.toString()) : 1;
        int start = Globals.isValidValue(startValue) ? Integer.valueOf(startValue.toString()) : 0;

        //The increment must be positive
        if (increment <= 0)
            increment = 1;
        // The working values are written only after all four numbers have parsed. Example: an
        // increment typed as -3 became 1 above, while min, max and start are stored as typed.
        currentName = name.toString();
        currentDescription = description.toString();
        currentMinValue = min;
        currentMaxValue = max;
        currentIncrementValue = increment;
        currentStartValue = start;

        // True means the working values are ready for createNewTemplate or updateExistingTemplate.
        return true;
    }


    /**
     * Expects validate to have filled the working values. It inserts a template in the current
     * group with value and index 0, registers the name with ModelDAO, and opens the list screen
     * with the new id and the group id, name and color.
     */
    public void createNewTemplate() {
        Template template = mTemplateDao.createTemplate(currentName, currentDescription, currentColor,
                currentCompleted, currentLocked, currentMinValue, currentMaxValue, currentIncrementValue,
                0, currentStartValue, 0, "", mGroupId);
        // Called with the template name on every save, on both the create path and the update
        // path.
        mModelDao.createNewModel(currentName, "", 1);
        Bundle b = new Bundle();
        b.putLong("extra_key_new_template", template.getId());
        b.putLong("extra_key_selected_group_id", mGroupId);
        b.putString("extra_key_selected_group_name", mGroupName);
        b.putString("extra_key_selected_group_color", mGroupColor);

        Globals.hideKeyboard(activity, eName);
        // The extras and the CLEAR_TOP flag go to Globals.startGenericActivity; finish then
        // removes this form from the back stack.
        Globals.startGenericActivity(activity, b, Intent.FLAG_ACTIVITY_CLEAR_TOP, ListTemplatesActivity.class);
        finish();
    }


    /**
     * Order matters: the views are found before the intent is read, and the watchers are attached
     * only after the edit-mode prefill, so the setText calls do not set dataChanged.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_template);
        tTopBar = findViewById(R.id.tTopBar);
        setSupportActionBar(tTopBar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        activity = AddTemplateActivity.this;
        res = getResources();
        mTemplateDao = new TemplateDAO(activity);
        mModelDao = new ModelDAO(activity);
        initViews();

        Intent extras = getIntent();
        Bundle b = extras.getExtras();
        // Without extras the group stays -1, unnamed and red, and the screen opens in create mode.
        if (b != null) {
            mGroupId = b.getLong("extra_key_selected_group_id", -1L);
            mGroupName = b.getString("extra_key_selected_group_name", "");
            mGroupColor = b.getString("extra_key_selected_group_color", "red");
            // Read as a Serializable extra under the key template; when it is absent the screen
            // stays in create mode.
            mTemplate = (Template) extras.getSerializableExtra("template");
            mListSize = b.getInt("extra_list_size", 0);
            // A new template takes its group's color until another color is tapped.
            currentColor = mGroupColor;
        }
        // Reset here because the static flag may still be true from an earlier instance.
        dataChanged = false;

        //Opening Template for edition
        if (mTemplate != null) {
            activity.setTitle(res.getString(R.string.edit_template) + " (" + mGroupName + ")");
            mTemplateId = mTemplate.getId();
            eName.setText(mTemplate.getName());
            eDescription.setText(mTemplate.getDescription());
            eMinValue.setText(String.valueOf(mTemplate.getMinValue()));
            eMaxValue.setText(String.valueOf(mTemplate.getMaxValue()));
            eIncrementValue.setText(String.valueOf(mTemplate.getIncrementValue()));
            eStartValue.setText(String.valueOf(mTemplate.getStartValue()));
            currentColor = mTemplate.getColor();
            currentCompleted = mTemplate.getCompleted();
            currentLocked = mTemplate.getLocked();
            currentMinValue = mTemplate.getMinValue();
            currentMaxValue = mTemplate.getMaxValue();
            currentIncrementValue = mTemplate.getIncrementValue();
            currentValue = mTemplate.getValue();
            currentStartValue = mTemplate.getStartValue();
            currentIndex = mTemplate.getIndex();
            // In edit mode the soft keyboard stays hidden when the screen opens.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            newTemplate = false;
        } else {
            activity.setTitle(res.getString(R.string.add_new_template) + " (" + mGroupName + ")");
        }
        setListeners();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_add_template, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes both DAOs, so no DAO call may follow onDestroy.
        releaseResources();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed so that unsaved changes can be confirmed before leaving.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onKeyDownAction();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Finishes at once when nothing changed; otherwise asks first, with one message for a new
     * template and another for an edit.
     */
    public void onKeyDownAction() {
        if (dataChanged) {
            if (newTemplate)
                showExitDialogConfirmation(res.getString(R.string.wizard_exit));
            else
                showExitDialogConfirmation(res.getString(R.string.service_changed_exit));
        } else
            finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // With a loaded template, save first asks whether to update it or add a new one; otherwise
        // it adds directly. The method returns false for every item, handled or not.
        switch (item.getItemId()) {
            case android.R.id.home:
                onKeyDownAction();
                break;
            case R.id.saveTemplate:
                if (mTemplate != null)
                    showConfirmation(Globals.getStringFromResources(R.string.save, activity));
                else
                    addTemplate(newTemplate);
                break;
        }
        return false;
    }


    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    public void releaseResources() {
        mTemplateDao.close();
        mModelDao.close();
    }


    /**
     * Each watcher clears its field's error and marks the form changed on any edit, including
     * deleting text.
     */
    public void setListeners() {
        eName.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                eName.setError(null);
                dataChanged = true;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        eDescription.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                eDescription.setError(null);
                dataChanged = true;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        eMinValue.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                eMinValue.setError(null);
                dataChanged = true;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        eMaxValue.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                eMaxValue.setError(null);
                dataChanged = true;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        eIncrementValue.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                eIncrementValue.setError(null);
                dataChanged = true;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        eStartValue.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                eStartValue.setError(null);
                dataChanged = true;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }


    /**
     * Shows a message asking if you want to update or add a new element
     *
     * @param title
     */
    public void showConfirmation(String title) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        // Item 0 updates the loaded template in place. Item 1 adds a new template from the form
        // contents, taking the loaded template's completed and locked values.
        CharSequence[] names = new CharSequence[]{Globals.getStringFromResources(R.string.update, activity), Globals.getStringFromResources(R.string.add_new_template, activity)};
        builder.setItems(names, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        //Update
                        updateTemplate();
                        break;
                    case 1:
                        //Add
                        addTemplate(true);
                        break;
                    default:
                        break;
                }
            }
        });
        builder.show();
    }


    /**
     * Writes the working values over the row with mTemplateId, keeping the loaded value and index.
     * Like createNewTemplate it registers the name with ModelDAO and returns to the list, but it
     * does not pass the group color on.
     */
    public void updateExistingTemplate() {
        mTemplateDao.updateTemplate(currentName, currentDescription, currentColor,
                currentCompleted, currentLocked, currentMinValue, currentMaxValue, currentIncrementValue,
                currentValue, currentStartValue, currentIndex, "", mTemplateId, mGroupId);
        mModelDao.createNewModel(currentName, "", 1);
        Bundle b = new Bundle();
        b.putLong("extra_key_new_template", mTemplateId);
        b.putLong("extra_key_selected_group_id", mGroupId);
        b.putString("extra_key_selected_group_name", mGroupName);
        Globals.hideKeyboard(activity, eName);
        Globals.startGenericActivity(activity, b, Intent.FLAG_ACTIVITY_CLEAR_TOP, ListTemplatesActivity.class);
        finish();
    }


}
