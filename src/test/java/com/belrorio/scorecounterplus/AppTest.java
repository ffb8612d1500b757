/*
 * Base class for Robolectric screen tests. Before each test, resetApp takes the application as
 * context, clears the app's static flags and makes AsyncTasks run on the calling thread. Each
 * helper that acts like a user, whether starting, tapping, long-pressing, choosing a menu item or
 * answering a dialog, then idles the paused main looper, so posted work, dialogs and toasts are in
 * place before the next assertion. The lookups return what is shown without idling. dialog,
 * chooseItem, yes and answer all work on the latest dialog, so they must follow the action that
 * opened it.
 */
package com.belrorio.scorecounterplus;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.android.billingclient.api.BillingClient;
import com.belrorio.scorecounterplus.model.Group;
import com.belrorio.scorecounterplus.util.BackupHelper;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * Drives the app's screens as a user does: starts activities with the intents the app sends,
 * clicks menus, buttons and dialogs, and delivers broadcasts by idling the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Set afresh to the application in each resetApp.
     */
    protected Context context;

    @Before
    public void resetApp() {
        context = RuntimeEnvironment.getApplication();
        // The app keeps these in static fields, which outlive one test's activities.
        ListGroupsActivity.sortingContext = false;
        // Static state survives from one test to the next unless cleared here.
        ListGroupsActivity.groupToMove = null;
        ListGroupsActivity.groupToReorder = null;
        ListTemplatesActivity.dataChanged = false;
        ListTemplatesActivity.selectionContext = false;
        BackupHelper.dataChanged = false;
        BillingClient.setTestStore(null, null);
        // Runs ListModelsActivity's AsyncTask at once, its result on the next idle.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    static <T extends Activity> ActivityController<T> start(Class<T> activity, Intent intent) {
        // A null intent becomes an empty one; setClass then targets the activity, for example
        // start(SettingsActivity.class, null).
        Intent i = intent == null ? new Intent() : intent;
        i.setClass(RuntimeEnvironment.getApplication(), activity);
        // setup() takes the activity through create, start, postCreate, resume and visible.
        ActivityController<T> controller = Robolectric.buildActivity(activity, i).setup();
        // Runs the work posted during startup before the controller is returned.
        idle();
        return controller;
    }

    /** The extras that a tap on a group's row sends to its templates screen. */
    static Intent groupIntent(Group group) {
        Intent intent = new Intent();
        intent.putExtra(ListTemplatesActivity.EXTRA_SELECTED_GROUP_ID, group.getId());
        intent.putExtra(ListTemplatesActivity.EXTRA_SELECTED_GROUP_NAME, group.getName());
        intent.putExtra(ListTemplatesActivity.EXTRA_SELECTED_GROUP_COLOR, group.getColor());
        return intent;
    }

    static void idle() {
        // Runs every task due now on the paused main looper, including tasks posted while it runs.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void menu(Activity activity, int id) {
        ((Toolbar) activity.findViewById(R.id.tTopBar)).getMenu().performIdentifierAction(id, 0);
        idle();
    }

    static CharSequence menuTitle(Activity activity, int id) {
        return ((Toolbar) activity.findViewById(R.id.tTopBar)).getMenu().findItem(id).getTitle();
    }

    static boolean menuVisible(Activity activity, int id) {
        return ((Toolbar) activity.findViewById(R.id.tTopBar)).getMenu().findItem(id).isVisible();
    }

    static Intent nextStarted() {
        // Pops the next started intent, so each call consumes one; null when none are left.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static void click(View view) {
        view.performClick();
        idle();
    }

    static void longClick(View view) {
        view.performLongClick();
        idle();
    }

    /**
     * Does not idle, since setting text posts no work.
     */
    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static String toast() {
        // Text of the latest toast, or null when none has been shown.
        return ShadowToast.getTextOfLatestToast();
    }

    static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** Row i of a list, bound by its adapter as the list binds it. */
    static View row(Activity activity, int listId, int i) {
        ListView list = activity.findViewById(listId);
        // A null convertView makes the adapter bind a fresh row, not the view already on screen.
        return list.getAdapter().getView(i, null, list);
    }

    static int rows(Activity activity, int listId) {
        ListView list = activity.findViewById(listId);
        // Counts 0 with no adapter, or when the list or any ancestor is not shown.
        return list.getAdapter() == null || !list.isShown() ? 0 : list.getAdapter().getCount();
    }

    static void tapRow(Activity activity, int listId, int i) {
        ListView list = activity.findViewById(listId);
        // Passes the freshly bound row together with position i and the adapter's id for i.
        list.performItemClick(row(activity, listId, i), i, list.getAdapter().getItemId(i));
        idle();
    }

    static void longPressRow(Activity activity, int listId, int i) {
        ListView list = activity.findViewById(listId);
        // Calls the long-click listener directly, with the same arguments a press would give it.
        list.getOnItemLongClickListener().onItemLongClick(list, row(activity, listId, i), i,
                list.getAdapter().getItemId(i));
        idle();
    }

    static AlertDialog dialog() {
        // Casts the latest dialog to the androidx AlertDialog; any other type of dialog fails the
        // cast.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static void chooseItem(int which) {
        ListView items = dialog().getListView();
        // A null view is passed, and the position doubles as the id.
        items.performItemClick(null, which, which);
        idle();
    }

    static void yes() {
        // Presses the positive button of the latest dialog.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Types into the EditText of the latest dialog and presses its OK button. */
    static void answer(String text) {
        // Fills the first EditText found depth-first in the dialog's window.
        find(dialog().getWindow().getDecorView(), EditText.class).setText(text);
        yes();
    }

    static <V extends View> V find(View view, Class<V> type) {
        // Depth-first, pre-order search in which the starting view itself can match.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                V found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        // Null when neither the view nor any descendant has the type.
        return null;
    }
}
