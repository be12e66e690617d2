package kr.co.velrolin.mobile.momq.push;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.job.JobParameters;
import android.app.job.JobServiceEngine;
import android.app.job.JobWorkItem;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.Deque;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

/** The host's part in the push-path tests: what Android itself does around the app. */
final class Host {

    private Host() {
    }

    /** A fresh app process: JobIntentService keeps its work enqueuers (and their JobScheduler) per process. */
    static void freshProcess() {
        java.util.Map<?, ?> enqueuers = ReflectionHelpers.getStaticField(androidx.core.app.JobIntentService.class,
                "sClassWorkEnqueuer");
        enqueuers.clear();
    }

    /** The OS's process table: this app's process in the foreground. */
    static void appInForeground(Application app) {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(
                app.getPackageName(), Process.myPid(), new String[] {app.getPackageName()});
        info.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(info));
    }

    /** A default time zone in which the device clock now reads hour:30 local time. */
    static void localTimeAt(int hour) {
        long minutesOfDay = (System.currentTimeMillis() / 60000) % 1440;
        long offset = hour * 60 + 30 - minutesOfDay;
        if (offset <= -720) {
            offset += 1440;
        } else if (offset > 840) {
            offset -= 1440;
        }
        TimeZone.setDefault(new SimpleTimeZone((int) (offset * 60000), "host"));
    }

    /**
     * JobScheduler running an enqueued JobIntentService job: the service is created, its job
     * engine started, and the work item handed out until the service has completed it.
     */
    static void runJob(Class<? extends android.app.Service> serviceClass, Intent work) throws Exception {
        android.app.Service service = Robolectric.buildService(serviceClass).create().get();
        final CountDownLatch completed = new CountDownLatch(1);
        final Deque<JobWorkItem> queue = new ArrayDeque<>();
        queue.add(new JobWorkItem(work));
        JobParameters params = new JobParameters(null, null, 1000, null, null, null, 0, false, false, false,
                null, null, null) {
            @Override
            public JobWorkItem dequeueWork() {
                synchronized (queue) {
                    return queue.poll();
                }
            }

            @Override
            public void completeWork(JobWorkItem item) {
                completed.countDown();
            }
        };
        JobServiceEngine engine = ReflectionHelpers.getField(service, "mJobImpl");
        engine.onStartJob(params);
        assertTrue("job work completed", completed.await(20, TimeUnit.SECONDS));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
