/*
 * Static helpers with no state of their own; each method acts on the Context or Activity it is
 * given. The two preference readers use private SharedPreferences files and keys from Constants.
 * isPremiumUser reads the same file and key that savePreferences writes when called with the
 * premium SKU and INAPP_XML_FILENAME, and it defaults to false. The start helpers wrap an Intent
 * and hand it straight to startActivity.
 */
package com.belrorio.scorecounterplus.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.belrorio.scorecounterplus.BuildConfig;
import com.belrorio.scorecounterplus.R;

/**
 * App-wide helpers: resources, toasts, input checks, keyboard, connectivity, preferences and the
 * starting of screens and outside apps.
 */
public class Globals {

    public static String getStringFromResources(int resId, Context context) {
        return context.getResources().getString(resId);
    }

    public static void showToastMessage(String message, Context context) {
        // Uses the short toast duration.
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * True for text that is neither null nor empty.
     */
    public static boolean isValidValue(CharSequence value) {
        // Whitespace still counts: " " has length 1 and is valid.
        return value != null && value.length() > 0;
    }

    /**
     * True for an array that is neither null nor empty.
     */
    public static boolean isValidValue(String[] values) {
        // Only the array itself is checked; null or empty elements still pass.
        return values != null && values.length > 0;
    }

    public static void hideKeyboard(Activity activity, View view) {
        InputMethodManager imm =
                (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flags 0 hides the keyboard however it was shown, not only when it was shown implicitly.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void showKeyboard(Activity activity, View view) {
        InputMethodManager imm =
                (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_IMPLICIT marks this as an implicit request, not one made directly by the user.
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public static boolean isConnected(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo gives null when there is no active network, which counts as not
        // connected.
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    public static void savePreferences(String key, boolean value, String fileName,
                                       Context context) {
        // apply writes to disk in the background, and the new value is readable at once from the
        // same preferences.
        context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit()
                .putBoolean(key, value).apply();
    }

    /**
     * The premium flag that ListGroupsActivity.queryPurchases saves from the owned purchases.
     */
    public static boolean isPremiumUser(Context context) {
        // False until a true value has been saved under the premium SKU key.
        return context.getSharedPreferences(Constants.INAPP_XML_FILENAME, Context.MODE_PRIVATE)
                .getBoolean(Constants.ITEM_SKU_PREMIUM, false);
    }

    /**
     * The region flag that the consent update saves; false until one has been saved.
     */
    public static boolean isRequestLocationInEeaOrUnknown(Context context) {
        return context.getSharedPreferences(Constants.GENERAL_XML_FILENAME, Context.MODE_PRIVATE)
                .getBoolean(Constants.IS_EEA_OR_UNKNOWN_XML_KEY, false);
    }

    public static void startGenericActivity(Context context, Bundle bundle, int flags,
                                            Class<?> activityClass) {
        Intent intent = new Intent(context, activityClass);
        // A null bundle is allowed and adds no extras.
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        // Passing 0 adds no flags.
        intent.addFlags(flags);
        context.startActivity(intent);
    }

    /**
     * Starts the given action on the given URI, e.g. ACTION_VIEW on a store link.
     */
    public static void startExternalActivity(String uri, String action, Activity activity) {
        // Uri.parse does not check the string, so a malformed URI is passed on as given.
        activity.startActivity(new Intent(action, Uri.parse(uri)));
    }

    /**
     * Shares the text through the system chooser.
     */
    public static void startExternalActivity(String text, Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // A null chooser title leaves the system's default title.
        activity.startActivity(Intent.createChooser(intent, null));
    }

    public static void startEmailActivity(Activity activity, String[] to, String subject,
                                          String body) {
        // ACTION_SENDTO with a bare mailto: URI limits the handlers to email apps; recipients go
        // in EXTRA_EMAIL as an array.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_EMAIL, to);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        activity.startActivity(intent);
    }

    public static String getSupportEmailSubject(Context context) {
        // Gives the app name, a space and the build's version name.
        return getStringFromResources(R.string.app_name, context) + " " + BuildConfig.VERSION_NAME;
    }
}
