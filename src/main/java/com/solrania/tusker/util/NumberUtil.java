package com.solrania.tusker.util;

import java.text.DecimalFormat;

public class NumberUtil {

    /**
     * A missing value counts as 0.
     */
    public static double getDouble(Double value) {
        return value == null ? 0.0 : value;
    }

    /**
     * At most two decimals, without trailing zeros: 2.5 gives "2.5", 3.0 gives "3".
     */
    public static String getDisplayValue(double value) {
        return new DecimalFormat("0.##").format(value);
    }
}
