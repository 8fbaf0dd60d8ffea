package com.solrania.tusker.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DateTimeUtilTest {

    @Test
    public void twelveHourClockTurnsToPmAtNoon() {
        assertEquals("11 : 59 AM", DateTimeUtil.onTimeSetData(11, 59, 0));
        assertEquals("12 : 5 PM", DateTimeUtil.onTimeSetData(12, 5, 0));
        assertEquals("1 : 0 PM", DateTimeUtil.onTimeSetData(13, 0, 0));
    }
}
