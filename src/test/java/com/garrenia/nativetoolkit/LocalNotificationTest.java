/*
 * Checks local notifications by scheduling them, firing alarms with "@alarm" and reading the alarm
 * and notification snapshot that settle prints only when it changes. "@tap" sends the newest
 * notification's content intent, and the host then opens the activity it starts.
 */
package com.garrenia.nativetoolkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LocalNotificationTest {
    /**
     * Gift and Energy get ids 1 and 2, with delays of 60 and 120 seconds. Id 1 is the one
     * clearLocalNotification removes later.
     */
    private static final String SCHEDULE = "NativeToolKitCtr.scheduleLocalNotification\tGift\tCome back\t1\t60\t\ttrue\tA gift\tOpen\n"
            + "NativeToolKitCtr.scheduleLocalNotification\tEnergy\tFull again\t2\t120\tnone\ttrue\tEnergy\t";
    private final UnityHost host = new UnityHost();

    @Before
    public void launch() throws Exception {
        host.launch();
    }

    @Test
    public void scheduledNotificationsArePostedWhenTheirAlarmFires() throws Exception {
        // The snapshot before scheduling equals the empty one the host starts with, so it is not
        // printed. Only the state after both schedules shows.
        assertTrue(host.run(SCHEDULE).endsWith("alarms [in 60 s] [in 120 s]\nnotifications\n"));
        // Firing the earliest alarm posts Gift, and Energy's 120-second alarm stays pending.
        assertEquals("alarms [in 120 s]\nnotifications [Gift: Come back]\n", host.run("@alarm"));
        // The "false" schedule must change the snapshot, or the next line would print nothing.
        // Firing its alarm then restores the old state, so it posts no notification.
        host.run("NativeToolKitCtr.scheduleLocalNotification\tQuiet\tIn game\t3\t10\t\tfalse\t\t");
        assertEquals("alarms [in 120 s]\nnotifications [Gift: Come back]\n", host.run("@alarm"));
    }

    @Test
    public void clearingOneLeavesTheOtherAndClearingAllLeavesNone() throws Exception {
        host.run(SCHEDULE + "\n@alarm");
        // Clearing id 1 removes the posted Gift notification, but Energy's alarm remains.
        assertEquals("alarms [in 120 s]\nnotifications\n", host.run("NativeToolKitCtr.clearLocalNotification\t1"));
        host.run("NativeToolKitCtr.scheduleLocalNotification\tGift\tCome back\t1\t60\t\ttrue\tA gift\tOpen\n@alarm");
        assertEquals("alarms\nnotifications\n", host.run("NativeToolKitCtr.clearAllLocalNotifications"));
    }

    @Test
    public void gameStartedFromANotificationKnowsIt() throws Exception {
        assertEquals("returned false\n", host.run("NativeToolKitCtr.wasLaunchedFromNotification"));
        // Tapping the notification starts MainActivity with a fromNotification=true extra, and
        // after that wasLaunchedFromNotification returns true.
        assertTrue(host.run(SCHEDULE + "\n@alarm\n@tap").contains("MainActivity} fromNotification=true\n"));
        assertEquals("returned true\n", host.run("NativeToolKitCtr.wasLaunchedFromNotification"));
    }
}
