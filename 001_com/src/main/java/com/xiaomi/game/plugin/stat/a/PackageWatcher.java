/*
 * Measures how long the host package stays on top using a one-second Timer, and sends each
 * finished stretch to a single-thread executor for reporting. The constructor queues its tasks on
 * that executor before starting the timer. ForegroundTask reads and writes startTime, inForeground
 * and lastPackage on the Timer's own thread.
 */
package com.xiaomi.game.plugin.stat.a;

import android.app.ActivityManager;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.Build;
import android.text.TextUtils;

import com.xiaomi.game.plugin.stat.MiGamePluginStatConfig;
import com.xiaomi.gamecenter.sdk.z;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Polls the top package every second and reports how long the app stayed in the foreground.
 */
public class PackageWatcher {
    /**
     * There is only one thread, so queued tasks run in submission order and the constructor's
     * tasks run before any duration report.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    ServiceConnection serviceConnection = new b(this);
    Object lock = new Object();
    MiGamePluginStatConfig config;
    com.xiaomi.a.a.a.a statHelper;
    private Timer timer = null;
    private long startTime;
    private boolean inForeground = false;
    private String lastPackage = null;

    public PackageWatcher(MiGamePluginStatConfig config) {
        this.config = config;
        if (this.config.g() && this.config != null) {
            String packageName = this.config.a().getPackageName();
            if ((!TextUtils.isEmpty(packageName)) && (!TextUtils.equals(packageName, "com.xiaomi.gamecenter")) && (!z.a(this.config.a()))) {
                this.executor.execute(new c(this));
            }
        }
        startInitTask();

        String packageName = this.config.a().getPackageName();
        // The timer starts only once per instance, and only for a non-empty package name other
        // than the excluded one.
        if ((!TextUtils.isEmpty(packageName)) && (!TextUtils.equals(packageName, "com.xiaomi.gamecenter")) && (this.timer == null)) {
            this.startTime = System.currentTimeMillis();
            this.timer = new Timer();
            this.timer.schedule(new ForegroundTask(), 0L, 1000L);
            this.timer.purge();
        }
    }

    private synchronized void startInitTask() {
        this.executor.execute(new d(this));
    }

    private String queryTopPackage() {
        String topPackage = null;
        try {
            if (this.config.a() != null) {
                List<ActivityManager.RunningTaskInfo> tasks = ((ActivityManager) this.config.a().getSystemService(Context.ACTIVITY_SERVICE)).getRunningTasks(1);
                if ((tasks != null) && (tasks.size() > 0)) {
                    topPackage = tasks.get(0).topActivity.getPackageName();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return topPackage;
    }

    public final String getCurrentPackage() {
        // When z.b returns false and the SDK level is 21 or higher, the name comes from the a.a.a
        // lookup. Otherwise it comes from queryTopPackage, which yields null when there are no
        // tasks or an exception occurs.
        if ((!z.b(this.config.a().getApplicationContext())) && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)) {
            com.xiaomi.game.plugin.stat.a.a.a.a();
            return com.xiaomi.game.plugin.stat.a.a.a.b();
        }
        return this.queryTopPackage();
    }

    public final void reportDuration(long duration) {
        if (this.config == null) {
            return;
        }
        if (z.a(this.config.a())) {
            return;
        }
        this.executor.execute(new e(this, duration));
    }

    final class ForegroundTask extends TimerTask {
        ForegroundTask() {
        }

        public final void run() {
            // lastPackage is assigned only here, from the host's own name, so the comparisons
            // below test whether the host is on top.
            if (TextUtils.isEmpty(PackageWatcher.this.lastPackage)) {
                PackageWatcher.this.lastPackage = PackageWatcher.this.config.a().getPackageName();
            }
            String currentPackage = PackageWatcher.this.getCurrentPackage();
            if (TextUtils.isEmpty(currentPackage)) {
                return;
            }

            // When the app is not marked foreground and the host is on top, a stretch starts. When
            // it is marked foreground and another package is on top, the elapsed time is reported.
            // For example, the host seen at t=0 and another app at t=5000 reports about 5000 ms.
            // An empty current name skips the tick.
            if ((PackageWatcher.this.inForeground) || (!PackageWatcher.this.lastPackage.equals(currentPackage))) {
                if ((PackageWatcher.this.inForeground) && (!PackageWatcher.this.lastPackage.equals(currentPackage))) {
                    long duration = System.currentTimeMillis() - PackageWatcher.this.startTime;
                    PackageWatcher.this.startTime = System.currentTimeMillis();
                    PackageWatcher.this.inForeground = false;
                    PackageWatcher.this.reportDuration(duration);
                }
            } else {
                PackageWatcher.this.startTime = System.currentTimeMillis();
                PackageWatcher.this.inForeground = true;
            }
        }
    }
}
