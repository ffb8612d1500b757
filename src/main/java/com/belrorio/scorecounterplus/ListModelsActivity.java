/*
 * Shows the saved models as a list that can be searched by keyword, and lets the user tap a model
 * to add a new template built from it to the group passed in the launching intent, long-press to
 * delete one, or delete them all after confirmation. Every load goes through createList, which
 * starts a LoadList background task that replaces mListModels, then builds the adapter and
 * switches between the list and the empty view through refreshList. The fullList flag records
 * whether the shown list is a full one or a keyword search, and the back key reads it to clear a
 * search before it leaves the screen. Unless the user is premium, a banner ad is created once its
 * container is laid out, then paused, resumed and destroyed along with the activity.
 */
package com.belrorio.scorecounterplus;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.belrorio.scorecounterplus.adapter.ListModelsAdapter;
import com.belrorio.scorecounterplus.dao.ModelDAO;
import com.belrorio.scorecounterplus.dao.TemplateDAO;
import com.belrorio.scorecounterplus.model.Model;
import com.belrorio.scorecounterplus.util.AdsHelper;
import com.belrorio.scorecounterplus.util.Globals;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity is its own click, item-click and long-click listener; initViews registers it on the
 * list and on both buttons.
 */
public class ListModelsActivity extends AppCompatActivity implements ActivityDynamics, AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener, View.OnClickListener {

    public static final String TAG = "ListModelsActivity";

    public static final String EXTRA_MODEL = "model";
    /**
     * Extra key read by onNewIntent; any value other than -1 makes the screen reload every model.
     */
    public static final String EXTRA_NEW_MODEL = "extra_key_new_model";
    private Toolbar tTopBar;
    private EditText eSetText;
    private ImageButton bCancelText, bSearchModel;
    private ListView lModels;
    private ListModelsAdapter mAdapter;
    private List<Model> mListModels = new ArrayList<>();
    private TextView tEmptyListModels;
    private Activity activity;
    private ModelDAO mModelDao;
    private TemplateDAO mTemplateDao;
    /**
     * Keeps its last value across intents, because onNewIntent only overwrites it when the
     * incoming intent carries extras.
     */
    private long updatedModel = -1;
    // Shown when the list of models is empty
    private View lEmptyListModels;
    // Dialog progress to show loading models
    private ProgressDialog pDialog;
    /**
     * Defaults used when the intent has no extras; mGroupId and mGroupColor go into every template
     * created here, and mGroupName is used only in the confirmation toast.
     */
    private long mGroupId = -1;
    private String mGroupName = "", mGroupColor = "red";
    private int mListSize;
    private long mListIndex;
    private FrameLayout adContainerView;
    private AdView mAdView;
    Resources res;
    /**
     * True while every model is shown and false after a keyword search; LoadList sets it, and
     * restoreFullListContext resets it to true once the database holds no models.
     */
    private boolean fullList = true;

    /**
     * The guard checks the in-memory list, so while a search shows no results nothing is deleted,
     * even if the database still has models.
     */
    private void deleteAllModels() {

        // Delete all models from database only if list is not empty
        if(mListModels != null && !mListModels.isEmpty()) {

            mModelDao.deleteAllModels();
            mListModels.clear();
            refreshList();
            // The database count is now zero, so this sets fullList to true and the next back
            // press leaves the screen.
            restoreFullListContext();

            // Refresh list of models
            mAdapter.notifyDataSetChanged();
            Toast.makeText(this, R.string.models_deleted_successfully, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The model is removed from the list by equality after the DAO delete, and the empty view
     * appears if it was the last one.
     */
    private void deleteModel(Model model) {
        if(mModelDao != null) {
            mModelDao.deleteModel(model);
            mListModels.remove(model);

            refreshList();
            restoreFullListContext();

            // Refresh list of models
            mAdapter.setItems(mListModels);
            mAdapter.notifyDataSetChanged();
            Toast.makeText(this, R.string.model_deleted_successfully, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Determine the adaptive banner ad size for this activity.
     */
    private AdSize getAdSize() {

        // Determine the screen width to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;
        float adWidthPixels = outMetrics.widthPixels;

        int adWidth = (int) (adWidthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Initialize all views
     */
    private void initViews() {
        lModels = findViewById(R.id.lModels);
        tEmptyListModels = findViewById(R.id.tEmptyListModels);
        lEmptyListModels = findViewById(R.id.lEmptyListModels);

        lModels.setOnItemClickListener(this);
        lModels.setOnItemLongClickListener(this);

        bCancelText = findViewById(R.id.bCancelText);
        bCancelText.setOnClickListener(this);
        bSearchModel = findViewById(R.id.bSearchModel);
        bSearchModel.setOnClickListener(this);
        eSetText = findViewById(R.id.eSetText);
    }

    /**
     * Clearing the container first means repeated calls leave exactly one AdView in it; res and
     * adContainerView must already be set by onCreate and initAds.
     */
    private void loadBanner(boolean isPersonalizedAds) {

        // Create a new ad view.
        mAdView = new AdView(this);
        mAdView.setAdUnitId(res.getString(R.string.ads_models_banner_id));
        adContainerView.removeAllViews();
        adContainerView.addView(mAdView);

        // Create an ad request.
        AdSize adSize = getAdSize();
        mAdView.setAdSize(adSize);
        mAdView.loadAd(AdsHelper.getAdRequest(isPersonalizedAds));
    }

    /**
     * The positive button runs the action, when one is given, and then closes the dialog; the
     * neutral button only closes it.
     */
    private void showDialogConfirmation(final Runnable actionConfirm, String title, String message) {

        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (actionConfirm != null) {
                    actionConfirm.run();
                }
                dialog.dismiss();
            }
        });
        dialog.setNeutralButton(android.R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog alertDialog = dialog.create();
        alertDialog.show();
    }

    /**
     * Populate the list of models
     */
    public void createList(String keywords) {
        new LoadList(keywords).execute();
    }

    /**
     * Any exception while dismissing is printed and swallowed, so callers such as releaseResources
     * carry on.
     */
    public void dismissProgressDialog() {
        try {
            if (pDialog != null && pDialog.isShowing()) {
                pDialog.dismiss();
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    public void initAds(final boolean isPersonalizedAds) {
        // Premium users return here, so mAdView stays null and the pause, resume and destroy steps
        // skip it.
        if(Globals.isPremiumUser(activity)) {
            return;
        }
        try {
            MobileAds.initialize(this, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {
                }
            });

            adContainerView = findViewById(R.id.ad_view_container);
            adContainerView.setVisibility(View.VISIBLE);

            // Since we're loading the banner based on the adContainerView size, we need to wait until this
            // view is laid out before we can get the width.
            adContainerView.post(new Runnable() {
                @Override
                public void run() {
                    loadBanner(isPersonalizedAds);
                }
            });
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // The field text is read once for both buttons: search with valid text starts a filtered
        // load, otherwise it focuses the field and opens the keyboard.
        String text = eSetText.getText().toString();
        switch (v.getId()) {
            case R.id.bSearchModel: {
                if (Globals.isValidValue(text)) {
                    createList(text);
                } else {
                    eSetText.requestFocus();
                    Globals.showKeyboard(activity, eSetText);
                }
            }
            break;
            case R.id.bCancelText: {
                // Cancel works in two steps: the first press only clears the text, and a press
                // with an empty field reloads the full list and hides the keyboard.
                if (Globals.isValidValue(text)) {
                    eSetText.setText("");
                } else {
                    createList(null);
                    Globals.hideKeyboard(activity, eSetText);
                }
            }
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_models);
        tTopBar = findViewById(R.id.tTopBar);
        setSupportActionBar(tTopBar);
        // setSupportActionBar was just called, so the action bar is present here.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        activity = this;
        res = getResources();
        initViews();

        // Initialize DAO
        mTemplateDao = new TemplateDAO(this);
        mModelDao = new ModelDAO(this);

        // Selected group
        Bundle args = getIntent().getExtras();
        if(args != null) {
            // Each missing key falls back to the same default as the field, for example -1 for the
            // group id.
            mGroupId = args.getLong("extra_key_selected_group_id", -1);
            mGroupName = args.getString("extra_key_selected_group_name", "");
            mGroupColor = args.getString("extra_key_selected_group_color", "red");
            mListSize = args.getInt("extra_list_size", 0);
            mListIndex = args.getLong("extra_list_index", 0);
        }
        // The list load starts before the ads, and initAds receives the saved personalized-ads
        // choice from AdsHelper.
        createList(null);
        initAds(AdsHelper.isPersonalizedAds(activity));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu_list_models, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseResources();
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // The confirmation shows the model's name as its message, and the delete runs only if the
        // user confirms.
        final Model clickedModel = mAdapter.getItem(position);
        showDialogConfirmation(new Runnable() {
            @Override
            public void run() {
                deleteModel(clickedModel);
            }
        }, res.getString(R.string.delete), clickedModel.getName());
        // Returning true consumes the long press, so no item click follows it.
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

        Model model = mAdapter.getItem(position);
        String nameModel = model.getName();

        // If value is valid ...
        if(Globals.isValidValue(nameModel)) {

            // Create the new template ...
            mTemplateDao.createTemplate(nameModel, "", mGroupColor, 0, 0, 0, 0, 1,
                    0, 0, 0L, "", mGroupId);

            // Increment the times this model has been added
            int counter = model.getCounter();
            // Pre-increment stores the new value: a counter of 3 is written as 4 to the database
            // and to the item below.
            mModelDao.updateModel(++counter, model.getId());

            // Notify changes
            mAdapter.getItem(position).setCounter(counter);
            // Raises a static flag on ListTemplatesActivity, the only link between the two screens
            // in this code.
            ListTemplatesActivity.dataChanged = true;
            mAdapter.getItem(position).setAdded(true);
            mAdapter.notifyDataSetChanged();

            // Send message by toast that new card was added successfully.
            Globals.showToastMessage(res.getString(R.string.added_to) + " " + mGroupName, activity);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed here, so the default handling never runs and onKeyDownAction
        // decides what happens.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            onKeyDownAction();
            return true;

        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * The first back after a search restores the full list and clears the field; a back press on
     * the full list closes the screen.
     */
    public void onKeyDownAction() {

        // If the list of models is filtered by keywords ...
        if(!fullList) {
            // Reload all models from database ...
            createList(null);
            eSetText.setText("");
        }
        // Else the list of models is full
        else {
            // Back to selected group
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Runs when an intent is delivered to this existing instance; a new-model id in its extras
        // triggers a full reload.
        super.onNewIntent(intent);
        Bundle args = intent.getExtras();
        if(args != null) {
            updatedModel = args.getLong(EXTRA_NEW_MODEL, -1);
        }

        // If model was created ...
        if(updatedModel != -1) {

            // Reload all models from database ...
            createList(null);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The add screen gets an empty bundle, so it receives no group data from here.
        Bundle args = new Bundle();

        switch (item.getItemId()) {
            case android.R.id.home: {
                finish();
            }
            break;
            case R.id.addModel: {
                Globals.startGenericActivity(activity, args, Intent.FLAG_ACTIVITY_CLEAR_TOP, AddModelActivity.class);
            }
            break;
            case R.id.deleteAllModels: {
                showDialogConfirmation(new Runnable() {
                    @Override
                    public void run() {
                        deleteAllModels();
                    }
                }, res.getString(R.string.delete_all), res.getString(R.string.delete_all_models_confirmation));
            }
            break;
            case R.id.refreshModels: {
                eSetText.setText("");
                Globals.hideKeyboard(activity, eSetText);
                createList(null);
            }
            break;
        }
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mAdView != null) {
            mAdView.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mAdView != null) {
            mAdView.resume();
        }
    }

    /**
     * A null or empty list shows the empty view and hides the ListView; otherwise the reverse.
     */
    public void refreshList() {
        final boolean empty = mListModels == null || mListModels.isEmpty();
        lEmptyListModels.setVisibility(empty ? View.VISIBLE : View.GONE);
        lModels.setVisibility(empty ? View.GONE : View.VISIBLE);
    }

    @Override
    public void releaseResources() {
        dismissProgressDialog();
        if (mAdView != null) {
            mAdView.destroy();
        }
        mTemplateDao.close();
        mModelDao.close();
    }

    /**
     * This only switches fullList back to true, when the database has no models left, since there
     * is then no search to clear.
     */
    public void restoreFullListContext() {
        if(mModelDao.getModelsCount() <= 0) {
            fullList = true;
        }
    }

    /**
     * One ProgressDialog is reused across loads, and making it not cancelable keeps the user from
     * dismissing it while loading; false just dismisses it.
     */
    public void setProgressDialog(boolean loadingState) {
        try {
            if(loadingState) {
                if (pDialog == null) {
                    pDialog = new ProgressDialog(activity);
                }
                pDialog.setMessage("Loading...");
                pDialog.setIndeterminate(false);
                pDialog.setCancelable(false);
                pDialog.show();
            } else {
                dismissProgressDialog();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Async task class to load the models from the database
     * */
    class LoadList extends AsyncTask<Long, String, String> {
        String keywords;

        public LoadList() {}
        public LoadList(String keywords) {
            this.keywords = keywords;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Set before the query starts; doInBackground then sets the final value for the kind
            // of load it ran.
            fullList = true;
            setProgressDialog(true);
        }

        @Override
        protected String doInBackground(Long... args) {
            try {
                // A new empty list replaces the shown one, which the adapter still reads, before the
                // query runs; if the query throws, the list stays empty and the screen shows the
                // empty view.
                mListModels = new ArrayList<>();
                // If keywords are valid ...
                if (Globals.isValidValue(keywords)) {
                    mListModels = mModelDao.getAllModels(keywords);
                    // A valid keyword string gives a filtered list, which the back key later
                    // clears before it leaves.
                    fullList = false;
                }
                // Else the keywords are not valid ...
                else {
                    mListModels = mModelDao.getAllModels();
                    fullList = true;
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // The adapter is rebuilt only for a non-empty result; an empty one keeps the old
            // adapter, and refreshList then hides the list view.
            if (mListModels != null && !mListModels.isEmpty()) {

                // Set list of models to adapter
                mAdapter = new ListModelsAdapter(activity, mListModels);
                // Set the list of models to view
                lModels.setAdapter(mAdapter);
            }

            // Refresh list
            refreshList();
            // mAdapter stays null until the first non-empty load, so the call is guarded.
            if(mAdapter != null) mAdapter.notifyDataSetChanged();
            // Dismiss progress to hide
            setProgressDialog(false);
        }
    }
}
