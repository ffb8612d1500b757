/*
 * Shows the templates of one group in a list and lets the user add, preview, edit, step, reset and
 * delete them. The group id, name and color arrive as intent extras in onCreate. createList loads
 * that group's templates through TemplateDAO into mListTemplates and hands them to
 * ListTemplatesAdapter, and refreshList switches between the list and the empty placeholder. Row
 * actions arrive as broadcasts carrying a POSITION extra, which Receiver turns into an adapter
 * item and sends to preview, options, plus/minus or add/subtract handling. Each value change is
 * written to the database first and then copied into the matching mListTemplates entry before the
 * adapter is notified; the static flags dataChanged and selectionContext make onResume rebuild the
 * list and make back and delete-all act on a selection.
 */
package com.belrorio.scorecounterplus;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.belrorio.scorecounterplus.adapter.ListTemplatesAdapter;
import com.belrorio.scorecounterplus.dao.ModelDAO;
import com.belrorio.scorecounterplus.dao.TemplateDAO;
import com.belrorio.scorecounterplus.model.Template;
import com.belrorio.scorecounterplus.util.AdsHelper;
import com.belrorio.scorecounterplus.util.CounterHelper;
import com.belrorio.scorecounterplus.util.Globals;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.util.List;

/**
 * Implements View.OnClickListener itself, so the three input-bar buttons share one onClick that
 * switches on the view id; releaseResources comes from ActivityDynamics and is called from
 * onDestroy.
 */
public class ListTemplatesActivity extends AppCompatActivity implements ActivityDynamics, View.OnClickListener {

    public static final String TAG = "ListTemplatesActivity";

    /**
     * Bundle keys passed to the screens started from here; the three group keys are also read back
     * in onCreate.
     */
    public static final String EXTRA_TEMPLATE = "template";
    public static final String EXTRA_LIST_SIZE = "extra_list_size";
    public static final String EXTRA_LIST_INDEX = "extra_list_index";
    public static final String EXTRA_LIST_POSITION = "extra_list_position";
    public static final String EXTRA_SELECTED_GROUP_ID = "extra_key_selected_group_id";
    public static final String EXTRA_SELECTED_GROUP_NAME = "extra_key_selected_group_name";
    public static final String EXTRA_SELECTED_GROUP_COLOR = "extra_key_selected_group_color";
    /**
     * Read in onNewIntent, where any value other than -1 triggers a reload of the list.
     */
    public static final String EXTRA_NEW_TEMPLATE = "extra_key_new_template";

    /**
     * Kept as a field so the same instance registered in onCreate can be unregistered in
     * releaseResources.
     */
    private BroadcastReceiver notificationReceiver;
    /**
     * -1 means no group was passed, and createList then loads nothing.
     */
    private long mGroupId = -1;
    private String mGroupName = "";
    private String mGroupColor = "red";
    /**
     * Holds the last id read from EXTRA_NEW_TEMPLATE; as a field it keeps its value between
     * onNewIntent calls.
     */
    private long updatedTemplate = -1;

    /**
     * Static, so every instance shares it and other classes can set it; createList resets it to
     * false, and onResume reloads the list while it is true.
     */
    public static boolean dataChanged;
    /**
     * True while rows are being multi-selected; back then leaves this mode instead of the screen,
     * and delete-all removes only selected templates. releaseSelectionContext clears it.
     */
    public static boolean selectionContext;


    private TemplateDAO mTemplateDao;
    /**
     * Positions from broadcasts and dialogs index both this list and the adapter, so both must
     * hold the templates in the same order.
     */
    private List<Template> mListTemplates;
    private ListTemplatesAdapter mAdapter;
    private Activity activity;
    Resources res;
    private Toolbar tTopBar;

    private ListView lTemplates;
    private AutoCompleteTextView eSetText;
    private TextView tEmptyListTemplates;
    private View lEmptyListTemplates;

    /**
     * Replaced by a new adapter on every non-empty suggestion lookup while typing.
     */
    private ArrayAdapter<String> mModelsAdapter;
    private ModelDAO mModelDao;
    private ImageButton bModels;
    private ImageButton bCancelText;
    private ImageButton bAddTemplate;

    private FrameLayout adContainerView;
    /**
     * Stays null until loadBanner runs, and premium users never get one, which is why the
     * lifecycle methods null-check it.
     */
    private AdView mAdView;


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Bundle b = intent.getExtras();
        if (b != null) {
            updatedTemplate = b.getLong(EXTRA_NEW_TEMPLATE, -1);
        }
        if (updatedTemplate != -1) {
            releaseAdvancedContexts();
            createList();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        /**
         *  Creating the Broadcast receiver which will throw from Adapter , the events that will
         *  be managed into onReceive events.
         */
        notificationReceiver = new Receiver();
        // Six row actions share one Receiver; an action added here also needs a matching case in
        // Receiver.onReceive to have any effect.
        IntentFilter intentFilter = new IntentFilter("com.belrorio.scorecounterplus.TEMPLATE_PREVIEW");
        intentFilter.addAction("com.belrorio.scorecounterplus.TEMPLATE_EXTRA_OPTIONS");
        intentFilter.addAction("com.belrorio.scorecounterplus.MINUS");
        intentFilter.addAction("com.belrorio.scorecounterplus.PLUS");
        intentFilter.addAction("com.belrorio.scorecounterplus.TEMPLATE_SUB_VALUE");
        intentFilter.addAction("com.belrorio.scorecounterplus.TEMPLATE_ADD_VALUE");
        registerReceiver(notificationReceiver, intentFilter);

        setContentView(R.layout.activity_list_templates);
        /**
         *  Activate the toolbar
         */
        tTopBar = findViewById(R.id.tTopBar);
        // The toolbar must be set as the action bar before getSupportActionBar returns it for the
        // home button.
        setSupportActionBar(tTopBar);

        //Activate the home button
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        activity = this;
        res = getResources();
        // initViews must run before createList, which writes into lTemplates and the empty-list
        // layout.
        initViews();
        /**
         * Database initialise
         */
        mTemplateDao = new TemplateDAO(this);
        mModelDao = new ModelDAO(this);

        //Receiving the bundle
        Bundle b = getIntent().getExtras();
        // Without extras mGroupId stays -1 and nothing is loaded; a missing name makes getString
        // return null, which then becomes the title.
        if (b != null) {
            mGroupId = b.getLong(EXTRA_SELECTED_GROUP_ID, -1);
            mGroupName = b.getString(EXTRA_SELECTED_GROUP_NAME);
            mGroupColor = b.getString(EXTRA_SELECTED_GROUP_COLOR, "red");
        }

        // Both DAOs have to exist before this call, since it queries TemplateDAO.
        createList();

        initAds(AdsHelper.isPersonalizedAds(activity));
    }

    /**
     * Premium users skip all ad work. Any exception during setup is printed and the activity
     * carries on.
     */
    public void initAds(boolean isPersonalizedAds) {
        if (Globals.isPremiumUser(activity)) {
            return;
        }

        try {

            // The initialization result is ignored; the banner request is made regardless.
            MobileAds.initialize(this, initializationStatus -> {
            });

            adContainerView = findViewById(R.id.ad_view_container);
            adContainerView.setVisibility(View.VISIBLE);

            // Since we're loading the banner based on the adContainerView size, we need to wait until this
            // view is laid out before we can get the width.
            adContainerView.post(() -> loadBanner(isPersonalizedAds));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Builds a new AdView on each call, swaps it into the container, sizes it to the screen width
     * and requests a personalized or non-personalized ad as the flag says.
     */
    private void loadBanner(boolean isPersonalizedAds) {
        mAdView = new AdView(this);
        mAdView.setAdUnitId(res.getString(R.string.ads_templates_banner_id));

        // Clearing first keeps a single banner in the container if this runs more than once.
        adContainerView.removeAllViews();
        adContainerView.addView(mAdView);

        AdSize adSize = getAdSize();
        mAdView.setAdSize(adSize);

        mAdView.loadAd(AdsHelper.getAdRequest(isPersonalizedAds));
    }

    /**
     * The adaptive banner call takes a width in dp, so the display width in pixels is divided by
     * density; for example 1080 px at density 2.625 gives 411.4, truncated to 411.
     */
    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(
                this, adWidth);
    }

    //Render the list
    public void createList() {
        if (mGroupId != -1) {
            activity.setTitle(mGroupName);

            mListTemplates = mTemplateDao.getTemplatesOfGroup(mGroupId);
            if (mListTemplates == null || mListTemplates.isEmpty()) {
                // No previous templates exist
            } else {
                mAdapter = new ListTemplatesAdapter(this, mListTemplates, mTemplateDao);
                lTemplates.setAdapter(mAdapter);
            }
            refreshList();
        }
        dataChanged = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Keeps the screen awake only while this screen is in front; onPause removes the same
        // flag.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        //If data are changed, release the advanced context and update the interface
        if (dataChanged) {

            releaseAdvancedContexts();
            createList();
        }

        // The banner is paused and resumed with the activity so it only refreshes while visible.
        if (mAdView != null) {
            mAdView.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        if (mAdView != null) {
            mAdView.pause();
        }
    }

    @Override
    protected void onDestroy() {
        /*
         *close any open resources like cursors or broadcast receivers, in the Activity's onDestroy()
         */
        super.onDestroy();
        // Ends selection mode, unregisters the receiver, destroys the banner and closes both DAOs.
        releaseResources();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onKeyDownAction();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * In selection mode the first back press only leaves that mode and redraws the rows; the next
     * one finishes the screen.
     */
    public void onKeyDownAction() {
        if (selectionContext) {
            releaseAdvancedContexts();
            refreshList();
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        } else {
            finish();
        }
    }


    /**
     * Events managed by the Broadcast Receiver for the entire Activity
     */
    private class Receiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            int position = -1;
            Template template = null;
            try {
                String action = intent.getAction();
                Bundle b = intent.getExtras();
                if (b != null) {
                    position = b.getInt("POSITION", -1);
                    if (position != -1) {
                        template = mAdapter.getItem(position);
                    }
                }
                // Any exception thrown by a handler is caught below and printed, so that broadcast
                // is dropped without stopping the activity.
                switch (action) {
                    case "com.belrorio.scorecounterplus.TEMPLATE_PREVIEW":
                        templatePreview(template, position);
                        break;

                    case "com.belrorio.scorecounterplus.TEMPLATE_EXTRA_OPTIONS":
                        showItemOptionsSelector(template, position);
                        break;

                    case "com.belrorio.scorecounterplus.MINUS":
                        // The row buttons step by the group's increment value, passed in as the
                        // step.
                        performMinusButtonAction(template, template.getGroup().getIncrementValue(), position);
                        break;

                    case "com.belrorio.scorecounterplus.PLUS":
                        performPlusButtonAction(template, template.getGroup().getIncrementValue(), position);
                        break;

                    // The message starts with the current value, e.g. a value of 12 gives "12 "
                    // followed by the add_value text; 1 selects addition in editTemplateValue.
                    case "com.belrorio.scorecounterplus.TEMPLATE_ADD_VALUE": {
                        String title = res.getString(R.string.edit_value) + " (" + template.getName() + ")";
                        String sign = String.valueOf(template.getValue()) + " " + res.getString(R.string.add_value);
                        editTemplateValue(template, position, 1, title, sign);
                        break;
                    }
                    case "com.belrorio.scorecounterplus.TEMPLATE_SUB_VALUE": {
                        String title = res.getString(R.string.edit_value) + " (" + template.getName() + ")";
                        String sign = String.valueOf(template.getValue()) + " " + res.getString(R.string.sub_value);
                        // -1 selects subtraction in editTemplateValue.
                        editTemplateValue(template, position, -1, title, sign);
                        break;
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Manage the classic buttons behaviour which will  also manage the  the callback of the user.
     *
     * @param v
     */

    @Override
    public void onClick(View v) {

        // Read once up front because every case checks whether the field holds text.
        String text = eSetText.getText().toString();
        switch (v.getId()) {
            case R.id.bAddTemplate:
                if (Globals.isValidValue(text)) {
                    //Adding a new template
                    mTemplateDao.createTemplate(text, "", mGroupColor, 0, 0, 0, 0, 1, 0, 0, 0L, "", mGroupId);

                    //Insert the name as a model
                    mModelDao.createNewModel(text, "", 1);

                    // Reloads from the database so the new row shows up, with selection mode
                    // dropped first.
                    releaseAdvancedContexts();
                    createList();

                    eSetText.setText("");

                    // Scrolls to the last row, e.g. index 2 of three templates; the adapter is
                    // null when the list was never filled.
                    if (lTemplates.getAdapter() != null) {
                        lTemplates.setSelection(mListTemplates.size() - 1);
                    }
                } else {
                    //No valid value
                    eSetText.requestFocus();
                    Globals.showKeyboard(activity, eSetText);
                }
                break;

            case R.id.bCancelText:
                // The first press clears the text; with the field already empty it hides the
                // keyboard instead.
                if (Globals.isValidValue(text)) {
                    eSetText.setText("");
                } else {
                    Globals.hideKeyboard(activity, eSetText);
                }
                break;

            case R.id.bModels:
                // Opens the model list only when models exist, passing the group and the current
                // list size; otherwise a toast reports no data.
                if (mModelDao.getModelsCount() > 0) {
                    Bundle b = new Bundle();
                    b.putLong(EXTRA_SELECTED_GROUP_ID, mGroupId);
                    b.putString(EXTRA_SELECTED_GROUP_NAME, mGroupName);
                    b.putString(EXTRA_SELECTED_GROUP_COLOR, mGroupColor);
                    b.putInt(EXTRA_LIST_SIZE, mListTemplates != null ? mListTemplates.size() : 0);

                    Globals.startGenericActivity(activity, b, Intent.FLAG_ACTIVITY_CLEAR_TOP, ListModelsActivity.class);
                } else {
                    Globals.showToastMessage(res.getString(R.string.no_data), activity);
                }
                break;
        }
    }

    /**
     * This method refreshes the View and set the preview icon or text
     */
    public void refreshList() {
        // A null list and an empty one both show the placeholder and hide the ListView.
        boolean isEmpty = (mListTemplates == null || mListTemplates.isEmpty());
        lEmptyListTemplates.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        lTemplates.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
    }

    /**
     * Elements that must be initialized from the View
     */
    private void initViews() {
        this.lTemplates = findViewById(R.id.lTemplates);
        this.tEmptyListTemplates = findViewById(R.id.tEmptyListTemplates);
        this.lEmptyListTemplates = findViewById(R.id.lEmptyListTemplates);

        this.bModels = findViewById(R.id.bModels);
        bModels.setOnClickListener(this);
        this.bCancelText = findViewById(R.id.bCancelText);
        bCancelText.setOnClickListener(this);
        this.bAddTemplate = findViewById(R.id.bAddTemplate);
        bAddTemplate.setOnClickListener(this);

        this.eSetText = findViewById(R.id.eSetText);
        eSetText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // When the text changes, look up the stored models matching the written text
            // and offer them as suggestions
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty input skips the lookup, and an empty result leaves the earlier suggestion
                // adapter in place.
                if (Globals.isValidValue(s)) {
                    String[] suggestions = mModelDao.getAllModelsSuggestions(s.toString());
                    if (Globals.isValidValue(suggestions)) {
                        mModelsAdapter = new ArrayAdapter<>(activity, android.R.layout.simple_dropdown_item_1line, suggestions);
                        mModelsAdapter.notifyDataSetChanged();
                        eSetText.setAdapter(mModelsAdapter);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Releases every advanced context, currently only the selection context
     */
    public void releaseAdvancedContexts() {
        // Called before most list rebuilds, so a reloaded list does not start in selection mode.
        releaseSelectionContext();
    }

    /**
     * This method manages the standard methods inside a defined release context
     */
    @Override
    public void releaseResources() {
        releaseAdvancedContexts();

        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so that case is caught and printed.
        try {
            unregisterReceiver(notificationReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }


        if (mAdView != null) {
            mAdView.destroy();
        }
        /**
         * Remember to close the database to avoid leakage of resources
         */
        mTemplateDao.close();
        mModelDao.close();
    }


    /**
     * Inflating the menu's elements
     *
     * @param menu the {@link Menu} parameter
     * @return a {@link Boolean}
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu_list_templates, menu);
        return true;
    }

    /**
     * Managing the selection of a menu's elements.
     *
     * @param item the {@link MenuItem} parameter
     * @return a {@link Boolean}
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the addTemplate case fills a bundle, and it builds its own.
        Bundle b = new Bundle();

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;

            case R.id.refreshTemplates:
                releaseAdvancedContexts();
                createList();
                break;

            case R.id.addTemplate:
                b = new Bundle();
                b.putLong(EXTRA_SELECTED_GROUP_ID, mGroupId);
                b.putString(EXTRA_SELECTED_GROUP_NAME, mGroupName);
                b.putString(EXTRA_SELECTED_GROUP_COLOR, mGroupColor);
                b.putInt(EXTRA_LIST_SIZE, mListTemplates != null ? mListTemplates.size() : 0);

                // Opens the add screen for this group with the current list size.
                Globals.startGenericActivity(activity, b, Intent.FLAG_ACTIVITY_CLEAR_TOP, AddTemplateActivity.class);
                break;

            case R.id.resetAllTemplates:
                // The reset runs only after the user confirms in the dialog.
                showDialogConfirmation(new Runnable() {
                    public void run() {
                        setAllTemplatesToZero();
                    }
                }, res.getString(R.string.reset_all), res.getString(R.string.reset_all_templates_confirmation));
                break;

            case R.id.deleteAllTemplates:
                Runnable deleteEvent = new Runnable() {
                    public void run() {
                        deleteAllTemplates();
                    }
                };

                String title = res.getString(R.string.delete_all);
                String message = res.getString(R.string.delete_all_templates_confirmation);

                // In selection mode this item deletes only the selected templates, so the dialog
                // title and text change to match.
                if (selectionContext) {
                    title = res.getString(R.string.delete_selected);
                    message = res.getString(R.string.delete_all_selected_templates_confirmation);
                }

                showDialogConfirmation(deleteEvent, title, message);

                break;
        }
        return false;
    }


    public void releaseSelectionContext() {
        // Only clears the flag; rows are redrawn when the caller notifies the adapter.
        selectionContext = false;
    }

    /**
     * Starting a Top Premium presentation
     */
    public void startPremiumActivity() {
        // The title and message are passed to the premium screen as bundle extras.
        Bundle b = new Bundle();
        b.putString("PREMIUM_TITLE", res.getString(R.string.unlimited_services));
        b.putString("PREMIUM_MESSAGE", res.getString(R.string.unlimited_templates_detail));
        Globals.startGenericActivity(activity, b, Intent.FLAG_ACTIVITY_NEW_TASK, PremiumActivity.class);
    }

    /**
     * Resets each template's value and start value, passing index i so the in-memory entry matches
     * each id; one adapter refresh and one toast follow the loop. A null or empty list does
     * nothing.
     */
    private void setAllTemplatesToZero() {
        if (mListTemplates != null && !mListTemplates.isEmpty() && mTemplateDao != null) {
            for (int i = 0; i < mListTemplates.size(); i++) {
                setTemplateValueToZero(mListTemplates.get(i), i);
            }

            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }

            Toast.makeText(this, R.string.templates_updated_successfully, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same reset as the bulk version, for one template, followed by a refresh and toast.
     */
    private void setTemplateToZero(final Template itemToDelete, int position) {
        if (mTemplateDao != null) {
            setTemplateValueToZero(itemToDelete, position);

            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }

            Toast.makeText(this, R.string.template_updated_successfully, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Writes the reset with the current time by id, then zeroes value and start value of the entry
     * at position; the caller must pass the index of that same template.
     */
    private void setTemplateValueToZero(final Template itemToSave, int position) {
        mTemplateDao.setTemplateValueToZero(System.currentTimeMillis(), itemToSave.getId());
        mListTemplates.get(position).setValue(0);
        mListTemplates.get(position).setStartValue(0);
    }

    /**
     * A null or empty list does nothing and shows no toast. Selection mode ends afterwards in both
     * branches.
     */
    private void deleteAllTemplates() {
        if (mListTemplates != null && !mListTemplates.isEmpty()) {

            if (selectionContext) {
                for (Template template : mListTemplates) {
                    if (template.isSelected()) {
                        mTemplateDao.deleteTemplate(template);
                    }
                }
                // The loop deleted rows only in the database, so createList reloads the remaining
                // templates.
                createList();
            } else {
                // Outside selection mode the whole group is deleted and the local list cleared, so
                // refreshList shows the placeholder.
                mTemplateDao.deleteAllTemplates(mGroupId);
                mListTemplates.clear();
                refreshList();
            }

            releaseAdvancedContexts();

            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }

            Toast.makeText(this, R.string.templates_deleted_successfully, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Deletes in the database, removes the item from the local list by equality, then gives the
     * list to the adapter; with one or no templates left, selection mode ends.
     */
    private void deleteTemplate(final Template itemToDelete) {

        if (mTemplateDao != null) {
            mTemplateDao.deleteTemplate(itemToDelete);
            mListTemplates.remove(itemToDelete);
            refreshList();
            mAdapter.setItems(mListTemplates);

            if (mListTemplates == null || mListTemplates.size() <= 1) {
                releaseAdvancedContexts();
            }

            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }

            Toast.makeText(this, R.string.template_deleted_successfully, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens the edit screen with the template, its group id and name and the list size.
     */
    private void editTemplate(final Template itemToEdit) {
        Bundle b = new Bundle();
        b.putSerializable(EXTRA_TEMPLATE, itemToEdit);
        b.putLong(EXTRA_SELECTED_GROUP_ID, itemToEdit.getGroup().getId());
        b.putString(EXTRA_SELECTED_GROUP_NAME, itemToEdit.getGroup().getName());
        b.putInt(EXTRA_LIST_SIZE, mListTemplates != null ? mListTemplates.size() : 0);

        Globals.startGenericActivity(activity, b, Intent.FLAG_ACTIVITY_NEW_TASK, AddTemplateActivity.class);
    }

    /**
     * CounterHelper computes the result from the current value and the step; the step is the group
     * increment for row buttons or the typed amount from the add dialog.
     */
    private void performPlusButtonAction(final Template templateItem, int incrementValue,
                                         final int position) {
        // Check if there are some limits user set
        updateTemplateValue(CounterHelper.getPlusResultValue(this, templateItem.getValue(), incrementValue),
                position, templateItem.getId());
    }

    /**
     * Mirror of the plus action using CounterHelper's minus result.
     */
    private void performMinusButtonAction(final Template templateItem, int incrementValue, final int position) {
        // Check if there are some limits user set
        updateTemplateValue(CounterHelper.getMinusResultValue(this, templateItem.getValue(), incrementValue),
                position, templateItem.getId());
    }

    /**
     * Stores the new state on the entry at position, then leaves selection mode once nothing is
     * selected, e.g. unselecting the last of two selected rows ends it.
     */
    private void onSelectionStatusChanged(int position, boolean selectionStatus) {
        mListTemplates.get(position).setSelected(selectionStatus);

        // Leave the selection context when no template is selected anymore
        boolean anySelected = false;
        for (Template template : mListTemplates) {
            if (template.isSelected()) {
                anySelected = true;
                break;
            }
        }
        if (!anySelected) {
            releaseSelectionContext();
        }

        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Copies a database write into memory so rows redraw without reloading from the database.
     */
    private void onValueChanged(int position, int newValue, long newTimestamp) {
        mListTemplates.get(position).setValue(newValue);
        mListTemplates.get(position).setTimestamp(newTimestamp);
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Acts only in selection mode: it flips the item's current selection and sends it out as a
     * SELECTION_STATUS_CHANGED broadcast with the new state and position, leaving the change to
     * whoever receives it.
     */
    private void selectTemplate(int position) {
        boolean selectionStatus;
        if (selectionContext) {
            selectionStatus = !mAdapter.getItem(position).isSelected();
            selectionContext = true;
            Intent refresh = new Intent();
            refresh.setAction("com.belrorio.scorecounterplus.SELECTION_STATUS_CHANGED");
            refresh.putExtra("SELECTION_STATUS", selectionStatus);
            refresh.putExtra("POSITION", position);

            this.sendBroadcast(refresh);
        }
    }

    /**
     * The action runs only on the positive button, before the dialog is dismissed, and a null
     * action just closes it; the "no" choice uses the neutral slot and only dismisses.
     */
    private void showDialogConfirmation(final Runnable event, String title, String message) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(title);
        alertDialogBuilder.setMessage(message);

        alertDialogBuilder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (event != null) {
                    event.run();
                }
                dialog.dismiss();
            }
        });

        alertDialogBuilder.setNeutralButton(android.R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * The option index follows the array order: 0 edit, 1 edit value, 2 reset, 3 delete; reset and
     * delete ask for confirmation with the template name as message.
     */
    private void showItemOptionsSelector(final Template clickedTemplate, int index) {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(clickedTemplate.getName());

        alertDialogBuilder.setItems(
                new String[]{
                        res.getString(R.string.edit),
                        res.getString(R.string.edit_value),
                        res.getString(R.string.reset),
                        res.getString(R.string.delete)},
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int optionIndex) {
                        String title = "";
                        switch (optionIndex) {
                            case 0:
                                editTemplate(clickedTemplate);
                                break;

                            case 1:
                                title = res.getString(R.string.edit_value) + " (" + clickedTemplate.getName() + ")";
                                editTemplateValue(clickedTemplate, index, title);
                                break;

                            case 2:
                                showDialogConfirmation(new Runnable() {
                                    public void run() {
                                        setTemplateToZero(clickedTemplate, index);
                                    }
                                }, res.getString(R.string.reset), clickedTemplate.getName());
                                break;

                            case 3:
                                showDialogConfirmation(new Runnable() {
                                    public void run() {
                                        deleteTemplate(clickedTemplate);
                                    }
                                }, res.getString(R.string.delete), clickedTemplate.getName());
                                break;
                        }
                    }
                });
        alertDialogBuilder.create().show();
    }

    /**
     * Dialog for typing an absolute value, prefilled with the current one; a null template opens
     * nothing.
     */
    private void editTemplateValue(final Template template, final int position, String title) {
        if (template == null) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setCancelable(true);
        final EditText input = new EditText(this);

        String sCurrentValue = String.valueOf(template.getValue());

        input.setText(sCurrentValue);
        input.setHint(res.getString(R.string.value));
        // Eleven characters fit any signed int, such as -2147483648; 99999999999 also fits the
        // limit but fails Integer.valueOf, and the catch turns that into the out-of-range toast.
        final int maxLength = 11;
        input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        input.setGravity(Gravity.CENTER);
        input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
        //Put the cursor at the end of default value
        input.setSelection(input.getText().length());
        builder.setView(input);

        builder.setPositiveButton(res.getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String sNewValue = input.getText().toString();
                int value = 0;
                try {
                    // Empty input changes nothing, and an unchanged number skips the database
                    // write.
                    if (Globals.isValidValue(sNewValue)) {
                        value = Integer.valueOf(sNewValue);

                        // Only update when the value actually changed
                        int currentValue = template.getValue();
                        if (value != currentValue) {
                            updateTemplateValue(value, position, template.getId());
                        }
                    }
                } catch (Exception e) {
                    Toast.makeText(activity, R.string.value_out_of_range, Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
                // The keyboard is hidden whether the value was saved, skipped or rejected.
                Globals.hideKeyboard(activity, input);
            }
        });
        builder.show();
    }

    /**
     * Writes the database first, then memory, both with the same timestamp so they agree.
     */
    private void updateTemplateValue(int newValue, int position, long templateId) {
        long newTimestamp = System.currentTimeMillis();
        mTemplateDao.updateTemplateValue(newValue, newTimestamp, templateId);
        onValueChanged(position, newValue, newTimestamp);
    }

    /**
     * Dialog for an amount to add or subtract; plusOrMinus above zero adds, any other value
     * subtracts.
     */
    private void editTemplateValue(final Template template, final int position, int plusOrMinus, String title, String message) {
        if (template == null) {
            return;
        }
        AlertDialog.Builder builder;

        builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setCancelable(true);

        final EditText input = new EditText(this);
        input.setText("");

        input.setHint(res.getString(R.string.value));
        // Nine unsigned digits cap input at 999999999, below the int maximum of 2147483647, so
        // parsing cannot overflow; the plain number type also leaves out the minus sign.
        final int maxLength = 9;
        input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        input.setGravity(Gravity.CENTER);
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        //Put the cursor at the end of default value
        input.setSelection(input.getText().length());
        builder.setView(input);

        builder.setPositiveButton(res.getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String sNewValue = input.getText().toString();
                int value = 0;
                try {
                    if (Globals.isValidValue(sNewValue)) {
                        value = Integer.valueOf(sNewValue);

                        // A zero amount is ignored and nothing is written.
                        if (value != 0) {
                            if (plusOrMinus > 0) {
                                performPlusButtonAction(template, value, position);
                            } else {
                                performMinusButtonAction(template, value, position);
                            }
                        }
                    }
                } catch (Exception e) {
                    Toast.makeText(activity, R.string.value_out_of_range, Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
                Globals.hideKeyboard(activity, input);
            }
        });
        builder.show();
    }

    /**
     * Opens the preview with the template, its group and the list size, plus the row index.
     */
    private void templatePreview(final Template clickedTemplate, int index) {
        Bundle b = new Bundle();
        b.putSerializable(EXTRA_TEMPLATE, clickedTemplate);
        b.putLong(EXTRA_SELECTED_GROUP_ID, clickedTemplate.getGroup().getId());
        b.putString(EXTRA_SELECTED_GROUP_NAME, clickedTemplate.getGroup().getName());
        b.putInt(EXTRA_LIST_SIZE, mListTemplates != null ? mListTemplates.size() : 0);
        //To recreate the view
        b.putInt(EXTRA_LIST_POSITION, index);

        Globals.startGenericActivity(activity, b, Intent.FLAG_ACTIVITY_NEW_TASK, TemplatePreviewActivity.class);
    }
}
