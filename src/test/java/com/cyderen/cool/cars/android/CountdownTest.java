/*
 * Tests Countdown's estimate of the days left until voting ends, built from the start date and the
 * counts of cars and votes. It covers the 7-day default, the 14-day cap and the floor at today.
 */
package com.cyderen.cool.cars.android;

import static org.junit.Assert.assertEquals;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CountdownTest {
    private static final long DAY = 24L * 60 * 60 * 1000;

    private static Countdown startedDaysAgo(int days, int cars, int votes) {
        // days * DAY is long arithmetic, so large day counts do not overflow int.
        return new Countdown(new Date(System.currentTimeMillis() - days * DAY), cars, votes);
    }

    @Test
    public void dayZeroKeepsTheDefaultWeek() {
        // On the start day the counts do not matter: the estimate is the default 7.
        assertEquals(7, startedDaysAgo(0, 500, 5000).getNumOfDaysToVotingEndEstimate());
    }

    @Test
    public void theEstimateIsWeightedAndCappedAtFourteenDays() {
        // A day in: 1 day to the car target, 10 to the 2000 votes, so (1*2 + 10)/3 = 4 days in all.
        // The car target is fixed when Countdown is first loaded, from the load limit of that time.
        assertEquals(3, startedDaysAgo(1, Countdown.TARGET_NUMOFTOTALCARS, 200).getNumOfDaysToVotingEndEstimate());
        // Few cars and votes would take months; the round still ends 14 days after its start.
        assertEquals(13, startedDaysAgo(1, 1, 1).getNumOfDaysToVotingEndEstimate());
        // No votes yet would never reach the target: also the cap, not an overflow to today.
        assertEquals(13, startedDaysAgo(1, 1, 0).getNumOfDaysToVotingEndEstimate());
    }

    @Test
    public void theEndIsNeverBeforeToday() {
        // Thirty days in, even the 14-day cap lies 16 days back, so the result is clamped to 0.
        assertEquals(0, startedDaysAgo(30, 1, 1).getNumOfDaysToVotingEndEstimate());
    }
}
