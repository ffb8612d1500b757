package com.belrorio.scorecounterplus.util;

import android.content.Context;

import com.belrorio.scorecounterplus.dao.TemplateDAO;

/**
 * Picks the colours of the template rows.
 */
public class ThemeHelper {
    /**
     * The group's colour for the templates holding the group's highest value (its winners),
     * blue_grey for the rest.
     */
    public static String getColorResourceIdentifier(int value, TemplateDAO templateDao, long groupId,
                                                    String groupColor) {
        // The maximum is queried on every call, so a row's colour follows the current top value,
        // and tied templates all get the group colour.
        return value == templateDao.getMaxTemplateValue(groupId) ? groupColor : "blue_grey";
    }

    /**
     * The drawable named color + "_" + suffix, e.g. "red_500_square_drawable"; 0 when there is
     * none.
     */
    public static int getControlBackgroundResource(String color, String suffix, Context context) {
        // The drawable is resolved by name at run time, so every colour needs a matching drawable
        // for each suffix used.
        return context.getResources().getIdentifier(color + "_" + suffix, "drawable",
                context.getPackageName());
    }
}
