package com.belrorio.scorecounterplus.util;

/**
 * Position arithmetic for reordering groups.
 */
public class SortingHelper {
    /**
     * The first position from next on that is neither of the two slots already taken by the moved
     * group and its target; with next 1 and taken slots 1 and 2 it gives 3.
     */
    public static long getNewPosition(long next, long taken1, long taken2) {
        long position = next;
        // The two taken slots can push the position up by at most two, so the loop always ends.
        while (position == taken1 || position == taken2) {
            position++;
        }
        return position;
    }
}
