/*
 * Checks the two repeating alarms through Robolectric's alarm manager shadow by firing their
 * PendingIntents by hand. The first test delivers a legacy push with no type on a device that has
 * the Samsung device-care package installed, and expects a five-minute restart alarm whose intent
 * starts SmartService. The second schedules the daily and restart alarms directly and expects the
 * daily one to open BlankActivity.
 */
package kr.co.velrolin.mobile.momq.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import kr.co.velrolin.mobile.momq.BlankActivity;
import kr.co.velrolin.mobile.momq.smart.SmartService;
import kr.co.velrolin.mobile.momq.util.AlarmScheduler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/** The restart alarm starts SmartService; the daily alarm opens BlankActivity. */
@RunWith(RobolectricTestRunner.class)
public class AlarmsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));

    @Test
    public void aPushWithoutTypeOnASamsungDeviceCareDeviceSchedulesTheRestartAlarmThatStartsSmartService()
            throws Exception {
        Host.appInForeground(app);
        Host.freshProcess();
        android.content.pm.PackageInfo deviceCare = new android.content.pm.PackageInfo();
        deviceCare.packageName = "com.samsung.android.sm";
        shadowOf(app.getPackageManager()).installPackage(deviceCare);
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE");
        push.putExtra("message", "ping");
        // Only a message extra, so the push arrives without a type.
        LegacyGcmPushTest.deliver(app, push);

        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertNotNull(alarm);
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        // 300 * 1000 ms is a five-minute repeat.
        assertEquals(300 * 1000, alarm.getIntervalMs());
        alarm.operation.send();
        Intent started = shadowOf(app).getNextStartedService();
        // Sending the alarm may start other services first, so they are skipped until one aimed at
        // SmartService turns up.
        while (started != null && !new ComponentName(app, SmartService.class).equals(started.getComponent())) {
            started = shadowOf(app).getNextStartedService();
        }
        assertNotNull("SmartService started", started);
        assertEquals("ACTION.RESTART.Smart", started.getAction());
        // Running the started intent through a real create and start checks that SmartService
        // handles this action without throwing.
        Robolectric.buildService(SmartService.class, started).create().startCommand(0, 1);
    }

    @Test
    public void theDailyAlarmOpensBlankActivityAndSurvivesTheRestartAlarm() throws Exception {
        AlarmScheduler.scheduleDailyAlarm(app);
        AlarmScheduler.scheduleServiceRestart(app);
        // A second restart request must replace the first instead of adding to it, so two alarms
        // remain in all.
        AlarmScheduler.scheduleServiceRestart(app);

        assertEquals(2, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm daily = null;
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            // The daily alarm is picked by its one-day interval, whatever order the shadow lists
            // the alarms in.
            if (alarm.getIntervalMs() == AlarmManager.INTERVAL_DAY) {
                daily = alarm;
            }
        }
        assertNotNull(daily);
        daily.operation.send();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(BlankActivity.class.getName(), opened.getComponent().getClassName());
        // Builds the opened activity from the alarm's intent to check that it starts with it.
        Robolectric.buildActivity(BlankActivity.class, opened).setup();
    }
}
