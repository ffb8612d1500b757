/*
 * Computes a counter's next value after adding an increment or subtracting a decrement. A result
 * that wrapped around the int range is refused: the method shows an out-of-range Toast and returns
 * the old value.
 */
package com.belrorio.scorecounterplus.util;

import android.content.Context;
import android.widget.Toast;

import com.belrorio.scorecounterplus.R;

public class CounterHelper {
    public static int getPlusResultValue(Context context, int value, int increment) {
        int result = value + increment;
        // A positive value can only turn negative by overflow, for example Integer.MAX_VALUE + 1
        // wraps to Integer.MIN_VALUE, which this check catches.
        if (value > 0 && result < 0) {
            try {
                Toast.makeText(context, R.string.value_out_of_range, Toast.LENGTH_LONG).show();
                result = value;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public static int getMinusResultValue(Context context, int value, int decrement) {
        int result = value - decrement;
        // Mirror case: Integer.MIN_VALUE - 1 wraps to Integer.MAX_VALUE, so a negative value that
        // turns positive means underflow.
        if (value < 0 && result > 0) {
            try {
                Toast.makeText(context, R.string.value_out_of_range, Toast.LENGTH_LONG).show();
                result = value;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }
}
