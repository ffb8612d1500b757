/*
 * Holds app-wide constants: store and web links, a support address, in-app product identifiers,
 * preference file and key names, color style names, button drawable names and the broadcast action
 * strings that components use to signal each other. They are static final compile-time constants,
 * so Java copies the string and int values into each class that uses them and a change needs those
 * classes rebuilt.
 */
package com.belrorio.scorecounterplus.util;

public class Constants {
    public static final String DEVELOPER_CONSOLE_LINK =
            "https://play.google.com/store/apps/dev?id=DEVELOPER_ID";
    public static final String PRIVACY_LINK = 
            "https://privacy.example/p/privacy-policy-general.html";
    public static final String WEB_APP_LINK =
            "https://play.google.com/store/apps/details?id=com.belrorio.scorecounterplus";
    public static final String PLAY_STORE_APP_LINK =
            "market://details?id=com.belrorio.scorecounterplus";
    public static final String SUPPORT_EMAIL = "support@mail.example";
    
    public static final String ITEM_SKU_DONATE = "com.belrorio.scorecounterplus.inapp.donate";
    public static final String ITEM_SKU_PREMIUM = "com.belrorio.scorecounterplus.inapp.premium";
    /**
     * Reserved Google Play Billing test product id, which returns a successful purchase without a
     * real product.
     */
    public static final String ITEM_SKU_TEST = "android.test.purchased";
    
    /**
     * Same package name that prefixes the product ids and broadcast actions in this class.
     */
    public static final String APP_PACKAGE_NAME = "com.belrorio.scorecounterplus";
    
    public static final String IS_EEA_OR_UNKNOWN_XML_KEY = "is_eea_or_unknown";
    
    public static final String BACKUP_DATABASE_NAME = "score_counter_plus_backup";
    
    public static final String STYLE_DEFAULT = "red";
    public static final String STYLE_USERS_VIEW = "amber";
    
    public static final int MAX_MODELS = 1000;

    //Ads
    public static final String ADS_PUBLISHER_IDS = "pub-XXXXXXXXXXXXXXXX";

    public static final String BUTTON_SQUARE_STYLE = "500_square_drawable";
    public static final String BUTTON_ROUNDED_SQUARE_STYLE = "500_rounded_square_drawable";
    public static final String BUTTON_CIRCLE_STYLE = "500_circle_drawable";
    /**
     * Alias of the square style, so changing BUTTON_SQUARE_STYLE also changes the default
     * increment button style.
     */
    public static final String INCREMENT_BUTTON_STYLE_DEFAULT = BUTTON_SQUARE_STYLE;

    public static final String INAPP_XML_FILENAME = "inapp";
    public static final String GENERAL_XML_FILENAME = "preferences";

    //Broadcast events
    public static final String BROADCAST_ACTION_MINUS =
            "com.belrorio.scorecounterplus.MINUS";
    /**
     * Every broadcast action string starts with the app's package name, so it cannot collide with
     * other apps' actions; sender and receiver have to use the same constant for a broadcast to
     * match.
     */
    public static final String BROADCAST_ACTION_PLUS = 
            "com.belrorio.scorecounterplus.PLUS";
    public static final String BROADCAST_ACTION_TEMPLATE_PREVIEW =
            "com.belrorio.scorecounterplus.TEMPLATE_PREVIEW";
    public static final String BROADCAST_ACTION_TEMPLATE_EXTRA_OPTIONS =
            "com.belrorio.scorecounterplus.TEMPLATE_EXTRA_OPTIONS";
    public static final String BROADCAST_ACTION_TEMPLATE_ADD_VALUE =
            "com.belrorio.scorecounterplus.TEMPLATE_ADD_VALUE";
    public static final String BROADCAST_ACTION_TEMPLATE_SUB_VALUE =
            "com.belrorio.scorecounterplus.TEMPLATE_SUB_VALUE";
    public static final String BROADCAST_ACTION_TEMPLATE_TO_MOVE_SELECTED =
            "com.belrorio.scorecounterplus.TEMPLATE_TO_MOVE_SELECTED";
    public static final String BROADCAST_ACTION_GROUP_TO_MOVE_SELECTED =
            "com.belrorio.scorecounterplus.GROUP_TO_MOVE_SELECTED";
    public static final String BROADCAST_ACTION_EDIT_TEMPLATE =
            "com.belrorio.scorecounterplus.EDIT_TEMPLATE";
    public static final String BROADCAST_ACTION_SELECTION_STATUS_CHANGED =
            "com.belrorio.scorecounterplus.SELECTION_STATUS_CHANGED";
    public static final String BROADCAST_ACTION_TEMPLATES_SORTING_CHANGED =
            "com.belrorio.scorecounterplus.TEMPLATES_SORTING_CHANGED";
    public static final String BROADCAST_ACTION_GROUPS_SORTING_CHANGED =
            "com.belrorio.scorecounterplus.GROUPS_SORTING_CHANGED";
    public static final String BROADCAST_ACTION_SERVICE_STATUS_CHANGED =
            "com.belrorio.scorecounterplus.SERVICE_STATUS_CHANGED";
    public static final String BROADCAST_ACTION_READ_STATUS_CHANGED =
            "com.belrorio.scorecounterplus.READ_STATUS_CHANGED";
}
