/*
 * Shows the stored groups as a list and handles everything around it: tapping a group opens its
 * templates, a long press offers copy or delete, and the menu covers manual reordering, external
 * links, the premium status, billing and banner ads. Groups are read from GroupDAO into
 * mListGroups and handed to ListGroupsAdapter. createList reloads the data and the adapter, while
 * refreshList only switches between the list and the empty-state text. Reordering is a mode kept
 * in static fields (sortingContext, groupToMove, groupToReorder), and broadcasts reach it through
 * the inner Receiver, which applies a move with sortItems and reloads. At start the billing client
 * connects, queries the premium product, records in preferences whether it is owned and then calls
 * initAds(); the consent path ends in initAds(boolean), which loads an adaptive banner. onDestroy
 * releases the receiver, both DAOs, the billing connection and the banner.
 */
package com.belrorio.scorecounterplus;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.database.SQLException;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.belrorio.scorecounterplus.adapter.ListGroupsAdapter;
import com.belrorio.scorecounterplus.dao.GroupDAO;
import com.belrorio.scorecounterplus.dao.TemplateDAO;
import com.belrorio.scorecounterplus.model.Group;
import com.belrorio.scorecounterplus.model.Template;
import com.belrorio.scorecounterplus.util.AdsHelper;
import com.belrorio.scorecounterplus.util.BackupHelper;
import com.belrorio.scorecounterplus.util.Globals;
import com.belrorio.scorecounterplus.util.SortingHelper;
import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own list click listener (registered in initViews) and as the purchase listener
 * handed to the BillingClient builder.
 */
public class ListGroupsActivity extends AppCompatActivity implements PurchasesUpdatedListener, BillingDynamics, ActivityDynamics, AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener {
    public static final String TAG = "ListGroupsActivity";
    /**
     * Extras sent to AddGroupActivity with the current group count and the index a new group
     * should take (see getNextListIndex).
     */
    public static final String EXTRA_LIST_INDEX = "extra_list_index";
    public static final String EXTRA_LIST_SIZE = "extra_list_size";
    /**
     * Extra read in onNewIntent; when it carries a group id, the list is rebuilt.
     */
    public static final String EXTRA_NEW_GROUP = "extra_key_new_group";
    public static final String EXTRA_GROUP = "group";
    /**
     * Static reference to the most recently created instance, used as the Context for Globals,
     * AdsHelper, consent and billing calls, including from callbacks.
     */
    public static Activity activity;
    Resources res;
    private ListView lGroups;
    private TextView tEmptyListGroups;
    private Toolbar tTopBar;
    private GroupDAO mGroupDao;
    private TemplateDAO mTemplateDao;
    private List<Group> mListGroups;
    /**
     * -1 means no new or updated group id has arrived through onNewIntent.
     */
    private long updatedGroup = -1;
    /**
     * Stays null until a load returns at least one group, which is why most callers check it
     * before notifyDataSetChanged.
     */
    private ListGroupsAdapter mAdapter;

    /**
     * Registered in onCreate for the two sorting actions and unregistered in releaseResources.
     */
    private BroadcastReceiver notificationReceiver;
    /**
     * Will end billing connection on app close
     */
    private BillingClient mBillingClient;

    /**
     * Will keep status of billing service connection
     * and used to check if is necessary to establish billing connection
     * before performing some operation.
     */
    private boolean mIsBillingServiceConnected;

    /**
     * A new instance is created by each loadBanner call; it is null while no banner exists or
     * after refreshAd removes it for a premium user.
     */
    private com.google.android.gms.ads.AdView mAdView;
    private FrameLayout adContainerView;
    /**
     * Kept in a field so that onConsentFormLoaded can show the form that load() was called on.
     */
    private ConsentForm consentForm;

    /**
     * When another screen sets this, the next onResume rebuilds the list, and it is then reset to
     * false.
     */
    public static boolean dataChanged;
    /**
     * True while the list is in reorder mode; the menu toggles it and releaseSortingContext clears
     * it.
     */
    public static boolean sortingContext;
    /**
     * groupToMove is the group being moved and groupToReorder is the group whose position it
     * takes; both go to sortItems when GROUPS_SORTING_CHANGED arrives.
     */
    public static Group groupToReorder;
    public static Group groupToMove;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The receiver is registered before any views exist, so a sorting broadcast can reach it
        // as soon as onCreate runs.
        notificationReceiver = new Receiver();
        IntentFilter intentFilter = new IntentFilter("com.belrorio.scorecounterplus.GROUPS_SORTING_CHANGED");
        intentFilter.addAction("com.belrorio.scorecounterplus.GROUP_TO_MOVE_SELECTED");
        registerReceiver(notificationReceiver, intentFilter);
        setContentView(R.layout.activity_list_groups);
        //setting top bar
        tTopBar = findViewById(R.id.tTopBar);
        setSupportActionBar(tTopBar);
        res = getResources();
        // Set before initViews, createList and initBillingClient, because the billing builder and
        // later helper calls use this static reference.
        activity = this;
        initViews();

        // Both DAOs have to exist before createList, which reads through mGroupDao and passes both
        // to the adapter.
        mTemplateDao = new TemplateDAO(this);
        mGroupDao = new GroupDAO(this);
        createList();

        initBillingClient();

        // The list has just been loaded, so both flags are cleared to keep the first onResume from
        // loading it again.
        dataChanged = false;
        BackupHelper.dataChanged = false;
    }

    /**
     * Handles the two sorting broadcasts; any exception, including the NullPointerException a
     * switch on a null action string throws, is only logged.
     */
    private class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                switch (intent.getAction()) {
                    case "com.belrorio.scorecounterplus.GROUPS_SORTING_CHANGED":
                        // On success the selected pair is cleared but reorder mode stays on, and
                        // the list is reloaded from the database to show the written positions.
                        if (sortItems(groupToMove, groupToReorder)) {
                            releaseSortingContextResources();
                            createList();
                        } else {
                            Globals.showToastMessage(Globals.getStringFromResources(R.string.error, activity), activity);
                        }
                        break;
                    case "com.belrorio.scorecounterplus.GROUP_TO_MOVE_SELECTED":
                        // A group to move has been chosen, so the rows are redrawn and the user is
                        // asked to pick the new position.
                        refreshList();
                        if (mAdapter != null) {
                            mAdapter.notifyDataSetChanged();
                        }
                        Globals.showToastMessage(Globals.getStringFromResources(R.string.select_new_position, activity), activity);
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When a backup change is flagged, the DAO connections are reopened first so that
        // createList reads through fresh connections; either flag then leads to a rebuild.
        if (dataChanged || BackupHelper.dataChanged) {
            if (BackupHelper.dataChanged) {
                refreshDb();
                BackupHelper.dataChanged = false;
            }
            createList();
            dataChanged = false;
        }
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
        // Resumes the banner paused in onPause, or removes it when the user has become premium.
        refreshAd();
    }

    private void initViews() {
        lGroups = findViewById(R.id.lGroups);
        tEmptyListGroups = findViewById(R.id.tEmptyListGroups);
        lGroups.setOnItemClickListener(this);
        lGroups.setOnItemLongClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Id, name and color travel in the bundle under the keys the templates screen is opened
        // with.
        Group group = mAdapter.getItem(position);
        Bundle bundle = new Bundle();
        bundle.putLong("extra_key_selected_group_id", group.getId());
        bundle.putString("extra_key_selected_group_name", group.getName());
        bundle.putString("extra_key_selected_group_color", group.getColor());
        Intent i = new Intent(this, ListTemplatesActivity.class);
        i.putExtras(bundle);
        startActivity(i);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Returning true consumes the long press, so no item click fires after it.
        Group group = mAdapter.getItem(position);
        showItemOptionsSelector(group, position);
        return true;
    }

    private void showItemOptionsSelector(final Group group, int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(group.getName());
        // The order of this array decides the meaning of which: 0 copies the group and 1 deletes
        // it.
        builder.setItems(new String[]{res.getString(R.string.create_copy), res.getString(R.string.delete)},
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                createGroupCopy(group);
                                break;
                            case 1:
                                Runnable action = new Runnable() {
                                    @Override
                                    public void run() {
                                        deleteGroup(group);
                                    }
                                };
                                // Deleting runs only after the confirmation dialog's positive
                                // button is pressed.
                                showDialogConfirmation(action, res.getString(R.string.delete), group.getName());
                                break;
                            default:
                                break;
                        }
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void createGroupCopy(Group group) {
        // The copy is named after the original followed by the current time in milliseconds in
        // parentheses, e.g. "Darts (<millis>)".
        String title = group.getName() + " (" + String.valueOf(System.currentTimeMillis()) + ")";
        // The copy takes over increment value, description, color, icon and also the original's
        // index.
        Group copy = mGroupDao.createGroup(title, group.getIncrementValue(), group.getDescription(), group.getColor(), group.getIndex(), group.getIcon());
        List<Template> list = mTemplateDao.getTemplatesOfGroup(group.getId());
        // The original's templates are duplicated under the new group's id before the list is
        // reloaded.
        mTemplateDao.createTemplatesCopy(list, copy.getId());
        createList();
    }

    private void deleteGroup(Group group) {
        if (mGroupDao != null) {
            mGroupDao.deleteGroup(group);
            // The in-memory list is updated by removal instead of reloading from the database;
            // this depends on Group equality matching the deleted entry.
            mListGroups.remove(group);
            refreshList();
            mAdapter.setItems(mListGroups);
            // Reordering needs at least two groups (the same test as the sort menu item), so with
            // fewer left the mode is ended; otherwise only the pending selection is dropped.
            if (mListGroups != null && mListGroups.size() > 1) {
                releaseSortingContextResources();
            } else {
                releaseSortingContext();
            }
            mAdapter.notifyDataSetChanged();
            Toast.makeText(ListGroupsActivity.this, R.string.group_deleted_successfully, Toast.LENGTH_SHORT).show();
        }
    }

    private void deleteAllGroups() {
        // Does nothing on a null or empty list, so no toast is shown.
        if (mListGroups != null && !mListGroups.isEmpty()) {
            mGroupDao.deleteAllGroups();
            mListGroups.clear();
            refreshList();
            releaseSortingContext();
            mAdapter.notifyDataSetChanged();
            Toast.makeText(ListGroupsActivity.this, R.string.groups_deleted_successfully, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu_list_groups, menu);
        MenuItem itemPremium = menu.findItem(R.id.goPremium);
        MenuItem changeConsent = menu.findItem(R.id.changeConsent);
        boolean isPremium = Globals.isPremiumUser(this);
        // Reads the EEA flag that getConsentStatus stores in preferences.
        boolean isConsentRequired = Globals.isRequestLocationInEeaOrUnknown(this);
        itemPremium.setTitle(isPremium ? R.string.premium_user : R.string.go_premium);
        // The consent item is shown only when consent is required and the user is not premium.
        changeConsent.setVisible(isConsentRequired && !isPremium);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Bundle bundle = new Bundle();
        switch (item.getItemId()) {
            case R.id.moreApps:
                // External links and email are started only with a connection; the share entry
                // skips that check.
                if (Globals.isConnected(activity)) {
                    Globals.startExternalActivity("https://play.google.com/store/apps/dev?id=0000000000000000000", Intent.ACTION_VIEW, activity);
                } else {
                    Globals.showToastMessage(Globals.getStringFromResources(R.string.not_online, activity), activity);
                }
                break;
            case R.id.rate:
                if (Globals.isConnected(activity)) {
                    Globals.startExternalActivity("market://details?id=com.belrorio.scorecounterplus", Intent.ACTION_VIEW, activity);
                } else {
                    Globals.showToastMessage(Globals.getStringFromResources(R.string.not_online, activity), activity);
                }
                break;
            case R.id.share:
                Globals.startExternalActivity("https://play.google.com/store/apps/details?id=com.belrorio.scorecounterplus", activity);
                break;
            case R.id.emailSupport:
                if (Globals.isConnected(activity)) {
                    Globals.startEmailActivity(activity, new String[]{"support@mail.example"}, Globals.getSupportEmailSubject(activity), "");
                } else {
                    Globals.showToastMessage(Globals.getStringFromResources(R.string.not_online, activity), activity);
                }
                break;
            case R.id.goPremium:
                startPremiumActivity(res.getString(R.string.go_premium_be_happy), res.getString(R.string.go_premium));
                break;
            case R.id.donate:
                startDonateActivity();
                break;
            case R.id.deleteAllGroups:
                Runnable action = new Runnable() {
                    @Override
                    public void run() {
                        deleteAllGroups();
                    }
                };
                showDialogConfirmation(action, res.getString(R.string.delete_all), res.getString(R.string.delete_all_groups_confirmation));
                break;
            case R.id.sortGroups:
                if (mListGroups != null && mListGroups.size() > 1) {
                    // Turning the mode off drops any half-made selection; turning it on prompts
                    // the user to pick the first item.
                    sortingContext = !sortingContext;
                    if (!sortingContext) {
                        releaseSortingContextResources();
                    } else {
                        Globals.showToastMessage(Globals.getStringFromResources(R.string.select_item_to_move, activity), activity);
                    }
                    refreshList();
                    if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                    }
                } else {
                    Globals.showToastMessage(Globals.getStringFromResources(R.string.not_enough_entries_to_enable_sorting, activity), activity);
                }
                break;
            case R.id.settings:
                Globals.startGenericActivity(activity, null, Intent.FLAG_ACTIVITY_NEW_TASK, SettingsActivity.class);
                break;
            case R.id.addGroup:
                // A null list counts as zero groups.
                bundle.putInt(EXTRA_LIST_SIZE, mListGroups != null ? mListGroups.size() : 0);
                bundle.putLong(EXTRA_LIST_INDEX, getNextListIndex(mListGroups));
                Globals.startGenericActivity(activity, bundle, Intent.FLAG_ACTIVITY_CLEAR_TOP, AddGroupActivity.class);
                break;
            case R.id.changeConsent:
                displayConsentForm();
                break;
            case android.R.id.home:
                finish();
                break;
            default:
                return false;
        }
        // Handled items also return false here.
        return false;
    }

    /**
     * Takes the index of the last group in list order plus one, e.g. last index 7 gives 8; a null
     * or empty list, or an exception while reading, gives 0.
     */
    public static long getNextListIndex(List<Group> mListGroups) {
        long nextIndex = 0;
        try {
            if (mListGroups != null && mListGroups.size() > 0) {
                nextIndex = mListGroups.get(mListGroups.size() - 1).getIndex() + 1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return nextIndex;
    }

    /**
     * Rebuilds the list when the intent carries the id of a new or updated group.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Bundle extras = intent.getExtras();
        if (extras != null) {
            // When extras are missing the field keeps its earlier value, so the check below tests
            // whatever was last stored.
            updatedGroup = extras.getLong(EXTRA_NEW_GROUP, -1);
        }
        if (updatedGroup != -1) {
            createList();
        }
    }

    public void refreshList() {
        // A null list is treated the same as an empty one: the empty-state text shows and the list
        // view is hidden.
        boolean empty = mListGroups == null || mListGroups.isEmpty();
        tEmptyListGroups.setVisibility(empty ? View.VISIBLE : View.GONE);
        lGroups.setVisibility(empty ? View.GONE : View.VISIBLE);
    }

    public void createList() {
        mListGroups = mGroupDao.getAllGroups();
        // On an empty result the adapter is not replaced; refreshList then hides the list view so
        // its old rows are not visible.
        if (mListGroups != null && !mListGroups.isEmpty()) {
            mAdapter = new ListGroupsAdapter(this, mListGroups, mGroupDao, mTemplateDao);
            lGroups.setAdapter(mAdapter);
        }
        refreshList();
    }

    public void onKeyDownAction() {
        // Back leaves reorder mode first; only a second Back outside that mode finishes the
        // activity.
        if (sortingContext) {
            releaseSortingContext();
            refreshList();
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        } else {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is routed through onKeyDownAction and consumed; any other key goes to the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onKeyDownAction();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Runs actionOnOk only on the positive button; the neutral button just closes the dialog.
     */
    private void showDialogConfirmation(final Runnable actionOnOk, String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (actionOnOk != null) {
                    actionOnOk.run();
                }
                dialog.dismiss();
            }
        });
        builder.setNeutralButton(android.R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Unlike releaseSortingContextResources, this also leaves reorder mode.
     */
    public void releaseSortingContext() {
        releaseSortingContextResources();
        sortingContext = false;
    }

    /**
     * Clears the pair chosen for a move without changing sortingContext.
     */
    public void releaseSortingContextResources() {
        groupToMove = null;
        groupToReorder = null;
    }

    /**
     * Moves the selected group to the position of the target group and renumbers the others.
     *
     * @return true if the positions were updated.
     */
    public boolean sortItems(Group movedGroup, Group targetGroup) {
        // Example: moved at position 1 and target at 3 gives the moved group 3 and the target 2;
        // moved at 4 and target at 1 gives the moved group 1 and the target 2.
        try {
            if (mListGroups != null && mListGroups.size() > 1 && movedGroup != null && targetGroup != null) {
                long newPosition = targetGroup.getPosition();
                long targetNewPosition;
                // Equal positions give no move, so false is returned before anything is written.
                if (movedGroup.getPosition() < targetGroup.getPosition()) {
                    targetNewPosition = newPosition - 1;
                } else if (movedGroup.getPosition() > targetGroup.getPosition()) {
                    targetNewPosition = newPosition + 1;
                } else {
                    return false;
                }
                // Holds the value passed on to SortingHelper for the next other group; it starts
                // at 0 and moves to one past each position given to a group that is neither moved
                // nor target.
                long nextPosition = 0;
                // Every group in the list gets a position write; the moved and target groups are
                // matched by id, not by list position.
                for (int i = 0; i < mListGroups.size(); i++) {
                    Group group = mListGroups.get(i);
                    if (group.getId() == movedGroup.getId()) {
                        mGroupDao.updateGroup(newPosition, group.getId(), "position");
                    } else if (group.getId() == targetGroup.getId()) {
                        mGroupDao.updateGroup(targetNewPosition, group.getId(), "position");
                    } else {
                        long position = SortingHelper.getNewPosition(nextPosition, newPosition, targetNewPosition);
                        mGroupDao.updateGroup(position, group.getId(), "position");
                        nextPosition = position + 1;
                    }
                }
                return true;
            }
            // Also returned when fewer than two groups are loaded or either group is null; an
            // exception during the writes is logged and gives false too.
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public void releaseResources() {
        // Clears the static sorting state so it does not outlive this screen, then releases the
        // receiver, DAOs, billing connection and banner.
        releaseSortingContext();
        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered, so the failure is only logged.
            unregisterReceiver(notificationReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        mGroupDao.close();
        mTemplateDao.close();
        endBillingConnection();
        if (mAdView != null) {
            mAdView.destroy();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Called after super.onDestroy so that the DAOs and billing client are released as the
        // activity ends.
        releaseResources();
    }

    /**
     * Closes and reopens both DAOs; an SQLException on either open is logged and does not stop the
     * other from opening.
     */
    public void refreshDb() {
        mGroupDao.close();
        mTemplateDao.close();
        try {
            mGroupDao.open();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        try {
            mTemplateDao.open();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void getConsentStatus() {
        ConsentInformation consentInformation = ConsentInformation.getInstance(activity);
        String[] publisherIds = {"pub-0000000000000000"};
        // The answer arrives asynchronously; both callbacks end in an ads setup call unless the
        // form is shown.
        consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                // The EEA flag is stored and the menu is invalidated so that onCreateOptionsMenu
                // runs again and recomputes whether the consent item is visible.
                boolean isRequestLocationInEeaOrUnknown = ConsentInformation.getInstance(activity).isRequestLocationInEeaOrUnknown();
                Globals.savePreferences("is_eea_or_unknown", isRequestLocationInEeaOrUnknown, "preferences", activity);
                invalidateOptionsMenu();
                if (isRequestLocationInEeaOrUnknown) {
                    switch (consentStatus) {
                        case PERSONALIZED:
                            // Consent has been granted for personalized ads.
                            initAds(true);
                            break;
                        case NON_PERSONALIZED:
                            // Consent has been granted for non-personalized ads.
                            initAds(false);
                            break;
                        case UNKNOWN:
                            // Consent status is unavailable.
                            // Users can view a form to provide consent.
                            displayConsentForm();
                            break;
                        default:
                            break;
                    }
                } else {
                    // Outside the EEA, personalized ads are requested without asking.
                    initAds(true);
                }
            }

            @Override
            public void onFailedToUpdateConsentInfo(String errorDescription) {
                Log.e(TAG, "Error updating consent info: " + errorDescription);
                // Without fresh consent info, ads are set up from the status stored earlier.
                initDefaultAdsConfiguration();
            }
        });
    }

    public void initDefaultAdsConfiguration() {
        ConsentStatus consentStatus = AdsHelper.getConsentStatus(activity);
        boolean personalizedAds = AdsHelper.isPersonalizedAds(consentStatus);
        // An unknown stored status falls back to non-personalized ads; any other status uses what
        // AdsHelper derives from it.
        if (consentStatus.equals(ConsentStatus.UNKNOWN)) {
            initAds(false);
        } else {
            initAds(personalizedAds);
        }
    }

    public void displayConsentForm() {
        URL privacyUrl = null;
        try {
            privacyUrl = new URL("https://privacy.example/p/privacy-policy-general.html");
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        // The form offers personalized, non-personalized and ad-free choices; load() runs last,
        // and the form is shown from onConsentFormLoaded once loading succeeds.
        consentForm = new ConsentForm.Builder(this, privacyUrl)
                .withListener(new ConsentFormListener() {
                    @Override
                    public void onConsentFormLoaded() {
                        // Consent form loaded successfully.
                        try {
                            // If showing fails, for example when the activity can no longer
                            // display a dialog, non-personalized ads are loaded instead.
                            consentForm.show();
                        } catch (Exception e) {
                            e.printStackTrace();
                            initAds(false);
                        }
                    }

                    @Override
                    public void onConsentFormOpened() {
                        // Consent form was displayed.
                    }

                    @Override
                    public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
                        // Choosing ad-free opens the premium screen and still loads
                        // non-personalized ads meanwhile.
                        if (userPrefersAdFree) {
                            startPremiumActivity(res.getString(R.string.go_premium_be_happy), res.getString(R.string.go_premium));
                            initAds(false);
                        } else {
                            boolean isPersonalizedAds = AdsHelper.isPersonalizedAds(consentStatus);
                            // Stores the choice so initDefaultAdsConfiguration can reuse it when a
                            // later consent update fails.
                            AdsHelper.setConsentStatus(activity, isPersonalizedAds);
                            initAds(isPersonalizedAds);
                        }
                    }

                    @Override
                    public void onConsentFormError(String errorDescription) {
                        Log.e(TAG, "Error loading consent form: " + errorDescription);
                    }
                })
                .withPersonalizedAdsOption()
                .withNonPersonalizedAdsOption()
                .withAdFreeOption()
                .build();

        // Load a consent form.
        consentForm.load();
    }

    /**
     * isPersonalized picks the kind of ad request that loadBanner builds.
     */
    public void initAds(boolean isPersonalized) {
        try {
            MobileAds.initialize(this, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {
                }
            });
            adContainerView = findViewById(R.id.ad_view_container);
            adContainerView.setVisibility(View.VISIBLE);
            // Posting queues the banner load on the UI thread's message queue, so it runs after
            // the current pass instead of inside this call.
            adContainerView.post(new Runnable() {
                @Override
                public void run() {
                    loadBanner(isPersonalized);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void initAds() {
        boolean isPremiumUser = Globals.isPremiumUser(activity);
        // Ads are switched off for every user
        if (isPremiumUser || true) {
            return;
        }
        getConsentStatus();
    }

    private void loadBanner(boolean isPersonalized) {
        // Each load replaces whatever is in the container with a new AdView, so only one banner is
        // in the container at a time.
        mAdView = new AdView(this);
        mAdView.setAdUnitId(res.getString(R.string.ads_groups_banner_id));
        adContainerView.removeAllViews();
        adContainerView.addView(mAdView);
        AdSize adSize = getAdSize();
        // The size is set before loadAd, as the ads library requires a size before a request.
        mAdView.setAdSize(adSize);

        // Loads an ad built for the user's consent into the view.
        mAdView.loadAd(AdsHelper.getAdRequest(isPersonalized));
    }

    /**
     * Converts the screen width from pixels to dp for the adaptive banner, e.g. 1080 px at density
     * 2.625 gives 411 dp.
     */
    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;
        int adWidth = (int) (widthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mAdView != null) {
            // Paused here and resumed by refreshAd in onResume.
            mAdView.pause();
        }
    }

    public void refreshAd() {
        try {
            // A premium user loses an existing banner and the container is hidden; without a
            // banner nothing happens.
            if (mAdView != null) {
                boolean isPremiumUser = Globals.isPremiumUser(activity);
                if (isPremiumUser) {
                    mAdView.destroy();
                    mAdView = null;
                    adContainerView.removeAllViews();
                    adContainerView.setVisibility(View.GONE);
                } else {
                    mAdView.resume();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void startPremiumActivity(String title, String message) {
        Bundle bundle = new Bundle();
        // Title and message go under the keys PREMIUM_TITLE and PREMIUM_MESSAGE.
        bundle.putString("PREMIUM_TITLE", title);
        bundle.putString("PREMIUM_MESSAGE", message);
        Globals.startGenericActivity(activity, bundle, Intent.FLAG_ACTIVITY_NEW_TASK, PremiumActivity.class);
    }

    public void startDonateActivity() {
        Globals.startGenericActivity(activity, null, Intent.FLAG_ACTIVITY_NEW_TASK, DonateActivity.class);
    }

    @Override
    public void initBillingClient() {
        // Pending purchases are enabled on the builder, and this activity receives purchase
        // updates as the listener.
        mBillingClient = BillingClient.newBuilder(activity).enablePendingPurchases().setListener(this).build();
        startBillingConnection(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "Setup successful. Querying inventory.");
                // Starts the chain: product details, then owned purchases, then the ads decision.
                getBillingProducts();
            }
        });
    }

    @Override
    public void getBillingProducts() {
        List<String> skuList = new ArrayList<>();
        skuList.add("com.belrorio.scorecounterplus.inapp.premium");
        String inAppType = BillingClient.SkuType.INAPP;
        querySkuDetailsAsync(inAppType, skuList);
    }

    /**
     * Start a connection to the purchase server,
     * see {@link #executeBillingRequest(Runnable)}.
     *
     * @param executeOnSuccess Task to execute after connection establishment.
     */
    @Override
    public void startBillingConnection(final Runnable executeOnSuccess) {
        // The task runs only on an OK setup result; on any other code the flag stays false and the
        // task is dropped.
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                Log.d(TAG, "Setup finished. Response code: " + billingResult.getResponseCode());
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    mIsBillingServiceConnected = true;
                    if (executeOnSuccess != null) {
                        executeOnSuccess.run();
                    }
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Clearing the flag makes the next executeBillingRequest reconnect before running.
                mIsBillingServiceConnected = false;
            }
        });
    }

    @Override
    public void querySkuDetailsAsync(final @BillingClient.SkuType String itemType, final List<String> skuList) {
        executeBillingRequest(new Runnable() {
            @Override
            public void run() {
                SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                params.setSkusList(skuList).setType(itemType);
                // Only the OK result with a non-null list moves on to queryPurchases, which is
                // what ends in initAds(); any other result stops the chain here.
                mBillingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                        // Process the result.
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                                && skuDetailsList != null) {
                            queryPurchases(itemType);
                        }
                    }
                });
            }
        });
    }

    @Override
    public void handlePurchase(Purchase purchase) {
    }

    @Override
    public void acknowledgePurchase(String purchaseToken, AcknowledgePurchaseResponseListener listener) {

    }

    @Override
    public void consumePurchase(String purchaseToken) {

    }

    /**
     * Queries the owned purchases of the given type, stores whether premium was purchased
     * and then initializes the ads.
     *
     * @param itemType In-app billing identifier of type {@link BillingClient.SkuType}.
     */
    @Override
    public void queryPurchases(String itemType) {
        executeBillingRequest(new Runnable() {
            @Override
            public void run() {
                try {
                    // Reads the locally cached purchases of the given type through the synchronous
                    // query.
                    List<Purchase> purchases = mBillingClient.queryPurchases(itemType).getPurchasesList();
                    if (purchases != null) {
                        // The premium flag is reset to false before the scan, so it ends true only
                        // when a purchase for the premium product is found in the PURCHASED state.
                        Globals.savePreferences("com.belrorio.scorecounterplus.inapp.premium", false, "inapp", activity);
                        for (Purchase purchase : purchases) {
                            String sku = purchase.getSku();
                            int purchaseState = purchase.getPurchaseState();
                            if ("com.belrorio.scorecounterplus.inapp.premium".equals(sku)) {
                                // User has purchased our entitlement.
                                boolean purchased = purchaseState == Purchase.PurchaseState.PURCHASED;
                                Globals.savePreferences("com.belrorio.scorecounterplus.inapp.premium", purchased, "inapp", activity);
                            } else if ("android.test.purchased".equals(sku)) {
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Runs after the scan even when it threw, so the ads decision always sees the
                // premium flag as last stored.
                initAds();
            }
        });
    }

    @Override
    public void initiatePurchaseFlow(String productId) {

    }

    /**
     * This method is called by Google Play billing library when new purchases are detected.
     *
     * @param billingResult Result of the operation.
     * @param purchases     List of updated purchases if present.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
    }

    /**
     * Runs the request at once if the billing service is connected,
     * otherwise connects first and runs it after a successful connection.
     *
     * @param executeOnSuccess Task to execute after an established connection.
     */
    @Override
    public void executeBillingRequest(Runnable executeOnSuccess) {
        // Runs the request at once while connected; otherwise it runs from the setup callback
        // after a successful connection.
        if (mIsBillingServiceConnected) {
            executeOnSuccess.run();
        } else {
            startBillingConnection(executeOnSuccess);
        }
    }

    /**
     * Will end billing connection opened with {@link BillingClient}.
     */
    @Override
    public void endBillingConnection() {
        // Ends only a ready client and then drops it; a client that never connected is left as it
        // is.
        if (mBillingClient != null && mBillingClient.isReady()) {
            mBillingClient.endConnection();
            mBillingClient = null;
        }
    }
}
