/*
 * Checks the relative time text that CurrentTime.setCurrentTime gives for ages of seconds, hours
 * and years.
 */
package com.example.uhou.utils;

import static org.junit.Assert.assertEquals;

import java.text.SimpleDateFormat;

import org.junit.Test;

public class CurrentTimeTest {

    @Test
    public void relativeTextFollowsTheAge() {
        long now = System.currentTimeMillis();
        assertEquals("1分钟前", CurrentTime.setCurrentTime(now - 30 * 1000L));
        assertEquals("3小时前", CurrentTime.setCurrentTime(now - 3 * 3600 * 1000L));
        // The int product 2·366·24·3600 = 63244800 fits in an int before the long factor 1000L is
        // applied.
        long twoYears = now - 2 * 366 * 24 * 3600 * 1000L;
        assertEquals(new SimpleDateFormat("yyyy年MM月dd日").format(twoYears), CurrentTime.setCurrentTime(twoYears));
    }
}
