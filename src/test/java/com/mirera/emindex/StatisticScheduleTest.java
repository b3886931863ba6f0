/*
 * Checks the daily statistics alarm through the alarm service shadow and the preferences file
 * where the scheduler keeps its next update time. launch arms an alarm one interval ahead whose
 * pending intent carries the refresh action; firing that alarm fills the statistics table and
 * updates an open detail screen. The update-alarm and boot-completed broadcasts are sent directly
 * to check when the stored time is kept, replaced or rearmed. storedTime reads 0 when no time is
 * stored, which the first cases of both broadcast tests rely on.
 */
package com.mirera.emindex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;

import com.mirera.emindex.database.models.EMStatistic;
import com.mirera.emindex.fragments.ContainerFragment;
import com.mirera.emindex.fragments.MethodDetailFragment;
import com.mirera.emindex.managers.StatisticScheduler;
import com.raizlabs.android.dbflow.sql.language.Select;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/**
 * The daily statistics alarm, armed on every start, and its refresh of open screens.
 */
public class StatisticScheduleTest extends AppHarness {

    private static final long DAY = StatisticScheduler.UPDATE_INTERVAL_TIME_MILIS;

    private static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) context().getSystemService(Context.ALARM_SERVICE));
    }

    private static SharedPreferences prefs() {
        // A fixed preferences file name, separate from the package-named file that MoreTest
        // clears.
        return context().getSharedPreferences("com.mirera.emindex.preferences", Context.MODE_PRIVATE);
    }

    private static long storedTime() {
        return prefs().getLong(StatisticScheduler.PREF_UPDATE_TIME, 0);
    }

    private static void broadcast(String action) {
        context().sendBroadcast(new Intent(action));
        // settle runs after the broadcast so the receiver's work has finished before anything is
        // asserted.
        settle();
    }

    @Test
    public void alarmRefreshesStatisticsAndAnOpenDetailScreen() throws Exception {
        launch();
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
        assertEquals(StatisticScheduler.ACTION_REFRESH, shadowOf(alarm.operation).getSavedIntent().getAction());
        // The trigger time must lie within one minute of now plus one interval, which allows for
        // the time that passes between arming and this check.
        assertTrue(Math.abs(alarm.triggerAtTime - (System.currentTimeMillis() + DAY)) < 60000);

        // Method 107 gets a therapist on the server; its open detail screen has no statistic yet.
        File therapists = new File(dataDir, "therapists.json");
        // The data file is rewritten so the therapist listing method 104 also lists 107. The
        // replacement matches only that exact text, and the file is read and written as UTF-8.
        Files.write(therapists.toPath(), new String(Files.readAllBytes(therapists.toPath()), "UTF-8")
                .replace("\"methoden\": [\"104\"]", "\"methoden\": [\"104\", \"107\"]").getBytes("UTF-8"));
        ContainerFragment methods = page(0);
        // The detail screen for 107 is opened before the alarm fires, so the refresh has to update
        // a screen that is already showing.
        methods.replaceFragment(MethodDetailFragment.newInstance("107"), true);
        settle();

        // The pending intent is sent directly instead of advancing the clock.
        alarm.operation.send();
        // The refresh runs asynchronously, so the test waits until a statistic row with id 107
        // exists.
        waitFor(() -> new Select().from(EMStatistic.class).byIds("107").querySingle() != null);

        RecyclerView list = methods.getCurrentFragment().getView().findViewById(R.id.method_detail_recyclerView);
        // The list is scrolled to its last row so that row's view holder exists;
        // findViewHolderForAdapterPosition would return null for a row that was never laid out.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        settle();
        list.findViewHolderForAdapterPosition(list.getAdapter().getItemCount() - 1).itemView.findViewById(R.id.button2).performClick();
        // The last row's button leads to the therapist tab (index 1) and shows no toast, which
        // shows the screen now knows 107 has a statistic.
        waitFor(() -> ((TabLayout) activity().findViewById(R.id.main_tabs)).getSelectedTabPosition() == 1);
        assertNull(ShadowToast.getLatestToast());
        // The refresh moves the stored time forward by one interval from now.
        assertTrue(storedTime() > System.currentTimeMillis() + DAY - 60000);
    }

    @Test
    public void updateAlarmKeepsAnOverdueTimeAndOtherwiseArmsOneDayAhead() {
        long now = System.currentTimeMillis();
        // Case 1: with no stored time, the scheduler stores now plus one interval.
        broadcast(StatisticScheduler.ACTION_UPDATE_ALARM);
        assertTrue(Math.abs(storedTime() - (now + DAY)) < 60000);

        // Case 2: an overdue time (5000 ms in the past) is kept, and the alarm is set for that
        // past time.
        prefs().edit().putLong(StatisticScheduler.PREF_UPDATE_TIME, now - 5000).commit();
        broadcast(StatisticScheduler.ACTION_UPDATE_ALARM);
        assertEquals(now - 5000, storedTime());
        assertEquals(now - 5000, alarms().getNextScheduledAlarm().triggerAtTime);

        // Case 3: a time still in the future (now plus 5000 ms) is replaced by now plus one
        // interval.
        prefs().edit().putLong(StatisticScheduler.PREF_UPDATE_TIME, now + 5000).commit();
        broadcast(StatisticScheduler.ACTION_UPDATE_ALARM);
        assertTrue(Math.abs(storedTime() - (now + DAY)) < 60000);
    }

    @Test
    public void bootRearmsTheStoredTime() {
        long now = System.currentTimeMillis();
        broadcast(Intent.ACTION_BOOT_COMPLETED);
        // With no stored time, boot arms nothing.
        assertNull(alarms().getNextScheduledAlarm());

        // Boot arms exactly the stored time, whether it is in the future or, as in the next step,
        // already past.
        prefs().edit().putLong(StatisticScheduler.PREF_UPDATE_TIME, now + 5000).commit();
        broadcast(Intent.ACTION_BOOT_COMPLETED);
        assertEquals(now + 5000, alarms().getNextScheduledAlarm().triggerAtTime);

        prefs().edit().putLong(StatisticScheduler.PREF_UPDATE_TIME, now - 5000).commit();
        broadcast(Intent.ACTION_BOOT_COMPLETED);
        assertEquals(now - 5000, alarms().getNextScheduledAlarm().triggerAtTime);
    }
}
