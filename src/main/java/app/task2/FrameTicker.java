/*
 * Runs one of many unrelated UI, network and measurement jobs, chosen by the integer kind fixed at
 * construction, against a single target object that each branch casts to the type that job needs.
 * run() is the only entry point, and the private helpers serve single branches: cache trimming,
 * meteor animation, pool pruning and test timeout. Several branches repeat by re-posting this same
 * instance through a Handler, postOnAnimation or a RepeatingTimer, so the instance must stay
 * unchanged between runs. Other branches block their thread, either in an endless polling loop or
 * on a barrier. The caller must pair each kind with a target of the matching type, or the cast in
 * that branch throws ClassCastException.
 */
package app.task2;

import actions.ActionRunnable;

import app.animation.MeteorValueUpdater;

import api.ApiConnection;
import api.ApiHost;
import api.LocationConfig;

import appbar.MenuCallback;
import appbar.ToolbarMenuHost;

import android.animation.ValueAnimator;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.lifecycle.LiveData;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import async.AsyncResult;

import cache.JournalCache;

import clients.ApiClient;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.textfield.TextInputLayout;

import combine.TaskCombiner;

import connections.PooledConnection;

import continuations.TaskStep;

import download.DownloadThread;

import drag.DragHelper;

import drawer.DrawerLayoutParams;
import drawer.PeekCallback;

import events.Event;
import events.EventParam;

import app.telemetry3.ConnectionDetailsFetcher;

import app.speedtest.SpeedtestFragment;

import ids.InstallationIds;

import io.sentry.b1_2;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.Objects;
import java.util.concurrent.BrokenBarrierException;
import java.util.concurrent.ScheduledExecutorService;

import main.MainHost;

import menu.MenuStore;

import meteor.test.and.grade.internet.connection.speed.activities.AppPerformanceActivity;
import meteor.test.and.grade.internet.connection.speed.customviews.Meteor;

import net.NetUtils;

import network.NetworkState;
import network.NetworkStateReceiver;

import okhttp3.ConnectionPool;

import permissions.PermissionGate;

import queue.EventSink;

import realtime.BackoffState;
import realtime.RealtimeClient;

import results.SpeedCallback;

import app.tasks2.MultiTaskRunner;

import scheduler.SpeedTestScheduler;

import scroll.AutoScroller;
import scroll.RampScroller;

import servers.ServerConfig;

import session.SessionState;

import sheet.SettlingTracker;

import sinks.DiscardingSink;

import speedtest.TestType;

import status.ConnectionStatus;

import timers.RepeatingTimer;

import upload.UploadTester;

import util.IoHelpers;

import widget.HoverListView;

import widgets.CountdownView;

/**
 * Both fields are final, so an instance re-posted to a Handler or timer always repeats the same
 * job on the same target.
 */
public final class FrameTicker implements Runnable {
    /**
     * Selects the branch in run(): values 0 to 28 have their own case, and any other value,
     * negative ones included, falls to the default CountdownView branch.
     */
    public final int kind;
    /**
     * Held as Object and cast on every use, so the type it must have is decided only by kind.
     */
    public final Object target;

    /**
     * Pins kind to 12 and keeps the gate as the target.
     */
    public FrameTicker(ApiHost host, PermissionGate target) {
        this.kind = 12;
        this.target = target;
    }

    /**
     * Nothing here checks that target matches kind; a mismatch shows up only later, as a
     * ClassCastException inside run().
     */
    public FrameTicker(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    // Cache cleanup sweep
    private void cleanupCache() {
        // Locks the cache object itself, so trimming and journal rebuilding cannot interleave with
        // other code synchronized on it; an uninitialized or closed cache is left untouched.
        synchronized ((JournalCache) target) {
            if (!((JournalCache) target).initialized || ((JournalCache) target).closed) {
                return;
            }
            // A failed trim only sets mostRecentTrimFailed and does not stop the method, so the
            // journal check below still runs.
            try {
                ((JournalCache) target).trimToSize();
            } catch (IOException e) {
                ((JournalCache) target).mostRecentTrimFailed = true;
            }
            // The rebuild counter is reset only after a successful rebuild; if rebuilding throws,
            // the failure is flagged and journalWriter is replaced by a buffer over a
            // DiscardingSink.
            try {
                if (((JournalCache) target).journalRebuildRequired()) {
                    ((JournalCache) target).rebuildJournal();
                    ((JournalCache) target).redundantOpCount = 0;
                }
            } catch (IOException e) {
                ((JournalCache) target).mostRecentRebuildFailed = true;
                ((JournalCache) target).journalWriter = IoHelpers.buffer(new DiscardingSink());
            }
        }
    }

    /**
     * Runs on the Meteor's handler and always re-posts itself, so it loops for as long as that
     * handler keeps it; while the view has zero width or height it just polls again every 100 ms.
     */
    private void animateMeteors() {
        if (((Meteor) target).height == 0 || ((Meteor) target).width == 0) {
            ((Meteor) target).handler.postDelayed(this, 100);
        } else {
            // Random.nextInt needs a positive bound, hence the guard; each target lies in [inset,
            // inset + progressLength - 1], for example 10 to 209 when inset is 10 and
            // progressLength is 200.
            if (((Meteor) target).progressLength >= 1) {
                // Exactly five meteors are animated, so offsets must hold at least five entries;
                // each animation starts from that meteor's current offset, and MeteorValueUpdater
                // receives its index.
                for (int i = 0; i < 5; i++) {
                    float to = ((Meteor) target).random.nextInt(((Meteor) target).progressLength) + ((Meteor) target).inset;

                    ValueAnimator valueAnimator = ValueAnimator.ofFloat(((Meteor) target).offsets[i], to);
                    // The animation duration equals the re-post delay, so each round of animations
                    // ends just as the next round starts.
                    valueAnimator.setDuration(((Meteor) target).delay);
                    valueAnimator.setInterpolator(((Meteor) target).interpolator);
                    valueAnimator.addUpdateListener(new MeteorValueUpdater((Meteor) target, i));
                    valueAnimator.start();
                }
            }
            ((Meteor) target).handler.postDelayed(this, ((Meteor) target).delay);
        }
    }

    // Idle-connection pruning sweep
    private void cleanupConnections() {
        // Each pass scans the pool under its lock and ends in one of three ways: it evicts one
        // connection and rescans at once, it waits until the next connection could expire, or it
        // stops for good when the pool holds nothing.
        while (true) {
            ConnectionPool pool = (ConnectionPool) target;
            long now = System.nanoTime();
            long waitNanos;
            PooledConnection eldest = null;
            boolean evicted = false;
            synchronized (pool) {
                int kept = 0;
                int idle = 0;
                long longestIdleNanos = Long.MIN_VALUE;
                // A connection with a positive allocation count is in use and counted as kept;
                // every other connection is idle, and the one idle the longest is remembered as
                // eldest.
                for (PooledConnection connection : pool.connections) {
                    if (pool.pruneAndGetAllocationCount(connection, now) > 0) {
                        kept++;
                        continue;
                    }
                    idle++;
                    long idleDurationNs = now - connection.idleAtNanos;
                    if (idleDurationNs > longestIdleNanos) {
                        eldest = connection;
                        longestIdleNanos = idleDurationNs;
                    }
                }
                // Example: with a 5-minute keep-alive, a longest idle time of 3 minutes and the
                // idle count within the limit, the thread waits 2 minutes and then rescans.
                waitNanos = pool.keepAliveDurationNs;
                // At most one connection is removed per pass, either because it has been idle past
                // the keep-alive or because there are more idle connections than
                // maxIdleConnections.
                if (longestIdleNanos >= waitNanos || idle > pool.maxIdleConnections) {
                    pool.connections.remove(eldest);
                    evicted = true;
                } else if (idle > 0) {
                    waitNanos -= longestIdleNanos;
                } else if (kept == 0) {
                    pool.cleanupRunning = false;
                    waitNanos = -1L;
                }
            }
            // The socket is closed after the lock is released, so a slow close does not hold up
            // other users of the pool; a wait of 0 makes the next pass rescan at once.
            if (evicted) {
                NetUtils.closeQuietly(eldest.socket);
                waitNanos = 0L;
            }
            if (waitNanos == -1L) {
                return;
            }
            if (waitNanos > 0L) {
                // Object.wait takes milliseconds plus extra nanoseconds, for example 2,500,000 ns
                // becomes 2 ms and 500,000 ns. Waiting on the pool lets any notify on it wake the
                // thread early. An interrupt is swallowed and the loop goes on.
                long ms = waitNanos / 1000000L;
                long ns = waitNanos - 1000000L * ms;
                synchronized (pool) {
                    try {
                        pool.wait(ms, (int) ns);
                    } catch (InterruptedException ignored) {
                    }
                }
            }
        }
    }

    /**
     * Records TIMEOUT_REACHED and then, in this order, cancels the running tests, force-stops the
     * scheduler's executor (shutdownNow interrupts its running tasks) and reports that the tests
     * are finished.
     */
    private void onTimeout() {
        ((SpeedTestScheduler) target).session.reporter.tracker.track("TIMEOUT_REACHED", null);

        Thread.currentThread().getId();
        Looper.myLooper();
        Looper.getMainLooper();

        ((SpeedTestScheduler) target).cancelTests();
        ((SpeedTestScheduler) target).executor.shutdownNow();
        ((SpeedTestScheduler) target).onFinished();
    }

    @Override
    public void run() {
        // Each case reads only target, so the same instance can be run many times or from
        // different threads without keeping state of its own.
        switch (kind) {

            case 0:
                // Throughput sampler: it measures received bytes against a start baseline and
                // re-posts itself every 50 ms while fd.running is true.
                FlagDefaults fd = (FlagDefaults) target;
                long currentRxBytes = TrafficMeter.readBytes(fd.source, fd.upload, fd.filter);
                // The rate is averaged over the whole run since startTime, not over the last tick;
                // for example 2,500,000 bytes in 2 s gives 2500 / 2 * 8 = 10,000.
                long timeElapsed = SystemClock.elapsedRealtime() - fd.startTime;
                double timeElapsedSecs = timeElapsed / 1000.0;
                long bytesTransferred = currentRxBytes - fd.startBytes;

                // A baseline of zero bytes, no elapsed time or no new bytes skips this sample but
                // still re-posts the sampler.
                if (timeElapsedSecs > 0 && bytesTransferred > 0 && fd.startBytes > 0) {
                    // Kilobits per second since the start of the measurement
                    double exactMbps = (bytesTransferred / 1000.0) / timeElapsedSecs * 8.0;

                    if (fd.listener != null && exactMbps > 0) {
                        // Every positive rate is added to the detector's sample list, which keeps
                        // growing; the stability check below looks only at the newest 30 samples.
                        StabilityDetector detector = (StabilityDetector) fd.listener.target;
                        ArrayList samples = (ArrayList) detector.samples;
                        samples.add(Double.valueOf(exactMbps));

                        // Once 30 samples exist, look for a stable speed among the latest 30
                        if (!detector.stable && samples.size() >= 30) {
                            // recent is filled newest first, so index 0 is the latest sample and
                            // index 29 the sample from 29 ticks earlier.
                            ArrayList<Double> recent = new ArrayList<>();
                            for (int j = samples.size() - 1; j >= samples.size() - 30; j--) {
                                recent.add((Double) samples.get(j));
                            }

                            // Count local peaks and the widest gap between two of them
                            int lastPeak = -1;
                            int peakCount = 0;
                            int maxPeakGap = 0;
                            // index runs from 0 to 27, so each interior point 1 to 28 is compared
                            // with both neighbours. A peak must be strictly above both and rise or
                            // fall by at least 5% of its own value; for example 9, 10, 9.8 counts,
                            // since the rise of 1 is 10% of 10.
                            for (int index = 0; index + 1 < recent.size() - 1; index++) {
                                int next = index + 1;
                                double value = recent.get(next);
                                double rise = value - recent.get(index);
                                double fall = value - recent.get(index + 2);
                                if (rise > 0.0 && fall > 0.0 && (rise / value >= 0.05 || fall / value >= 0.05)) {
                                    peakCount++;
                                    // The first peak's gap is measured from the start of the
                                    // window, that is its own index; later gaps are measured
                                    // between consecutive peaks.
                                    if (lastPeak == -1) {
                                        maxPeakGap = next;
                                    } else if (next - lastPeak > maxPeakGap) {
                                        maxPeakGap = next - lastPeak;
                                    }
                                    lastPeak = next;
                                }
                            }

                            // Size the averaging window by how often peaks occur
                            double windowSize = 10.0;
                            boolean tooNoisy = false;
                            // With no peaks the window stays 10. ceil(30 / peakCount) gives 30 and
                            // 15 for one or two peaks, so the window stays 10; three peaks give
                            // 10; four to seven peaks give 8, 6, 5 and 5; eight or nine peaks give
                            // 4.
                            if (peakCount != 0) {
                                double ceil = Math.ceil(30.0 / peakCount);
                                if (ceil < 4.0) {
                                    // Ten or more peaks give a ceiling of 3 or less. The samples
                                    // then count as too noisy unless some gap is 10 samples or
                                    // more, in which case the window stays 10.
                                    tooNoisy = maxPeakGap < 10;
                                } else {
                                    if (ceil <= 10.0) {
                                        windowSize = ceil;
                                    }
                                    if (windowSize < 4.0) {
                                        windowSize = 4.0;
                                    }
                                }
                            }

                            if (!tooNoisy) {
                                // Slide the window until ten averages stay within 15% with little drift
                                int size = (int) windowSize;
                                int start = 0;
                                int count = 0;
                                double reference = 0.0;
                                double previous = 0.0;
                                double drift = 0.0;
                                double sum = 0.0;
                                double stableSpeed;
                                while (true) {
                                    int end = start + size;
                                    // With 30 samples and a window of 10, at most 20 positions are
                                    // tried; running out of positions leaves stableSpeed at 0,
                                    // meaning no stable speed was found.
                                    if (end >= recent.size()) {
                                        stableSpeed = 0.0;
                                        break;
                                    }
                                    double total = 0.0;
                                    for (int k = start; k < end; k++) {
                                        total = recent.get(k) + total;
                                    }
                                    double average = total / size;
                                    // A reference of 0.0 stands for "no reference yet"; rates are
                                    // always positive here, so a real average never equals it.
                                    if (reference == 0.0) {
                                        start++;
                                        drift = 0.0;
                                        reference = average;
                                        previous = average;
                                        sum = average;
                                        count = 1;
                                        continue;
                                    }
                                    // drift is updated before the range check, but an out-of-range
                                    // average resets drift anyway.
                                    if (previous != 0.0) {
                                        drift += (average - previous) / previous;
                                    }
                                    boolean reset;
                                    // Example: with a reference of 100, an average of 112 is
                                    // within range (0.12); an average of 120 (0.20) resets the
                                    // run.
                                    if (Math.abs((average - reference) / reference) <= 0.15) {
                                        sum += average;
                                        if (++count < 10) {
                                            reset = false;
                                        } else if (Math.abs(drift) <= 0.049999999999999996) {
                                            stableSpeed = sum / count;
                                            break;
                                        } else {
                                            reset = true;
                                        }
                                    } else {
                                        reset = true;
                                    }
                                    // After a reset the next average becomes the new reference
                                    // through the branch above, which also sets previous to that
                                    // average.
                                    if (reset) {
                                        reference = 0.0;
                                        drift = 0.0;
                                        sum = 0.0;
                                        count = 0;
                                    }
                                    start++;
                                    previous = average;
                                }
                                // The result is stored only when a callback is attached; setting
                                // stable stops all further checks for this detector.
                                // TrafficMeter.stableSpeed is static, so it is shared rather than
                                // tied to this sampler.
                                if (stableSpeed > 0.0) {
                                    SpeedCallback stableCallback = (SpeedCallback) detector.callback;
                                    if (stableCallback != null) {
                                        detector.stable = true;
                                        TrafficMeter.stableSpeed = stableSpeed;
                                    }
                                }
                            }
                        }
                    }
                }

                // Schedule the next update only if we're still running
                if (fd.running && fd.handler.getLooper().getThread().isAlive())
                    fd.handler.postDelayed(this, 50); // Update every 50ms
                break;

            case 1:
                // Network watcher: it reports the starting state, then polls for changes in an
                // endless loop on the current thread.
                NetworkStateReceiver networkStateReceiver = (NetworkStateReceiver) target;
                NetworkState oldState = networkStateReceiver.detector.x();

                {
                    b1_2 networkDetector = networkStateReceiver.detector;
                    int detailedState;

                    NetworkInfo networkInfo;
                    ConnectivityManager connectivityManager;
                    // The detailed state is the ordinal of NetworkInfo.DetailedState. It is -1
                    // when ACCESS_NETWORK_STATE is not granted, no ConnectivityManager is present
                    // or there is no active network.
                    if (((PermissionGate) networkDetector.s).hasPermission("android.permission.ACCESS_NETWORK_STATE")
                            && (connectivityManager = (ConnectivityManager) networkDetector.r) != null) {
                        networkInfo = connectivityManager.getActiveNetworkInfo();
                    } else {
                        networkInfo = null;
                    }
                    if (networkInfo == null) {
                        detailedState = -1;
                    } else {
                        detailedState = networkInfo.getDetailedState().ordinal();
                    }

                    // The tracker is read under the receiver's lock, and no event is sent while it
                    // is null.
                    synchronized (networkStateReceiver.lock) {
                        b1_2 tracker = networkStateReceiver.tracker;
                        if (tracker != null) {
                            Objects.toString(oldState);
                            tracker.g("NETWORK_DETECTED", oldState);
                            EventParam[] params = new EventParam[]{new EventParam(detailedState, "DETAILED_STATE")};
                            long timestamp = ((SessionState) tracker.s).elapsedTime();
                            ((EventSink) tracker.r).send(new Event("NETWORK_STATE_DETECTED", params, timestamp, 0));
                        }
                    }

                    // The only exit is the return on interrupt, so this case never falls through
                    // into case 2 despite having no break.
                    while (true) {
                        if (Thread.currentThread().isInterrupted()) {
                            return;
                        }
                        NetworkState newState = networkStateReceiver.detector.x();
                        // Type and subtype are always compared; the connected flag is compared
                        // only when compareConnected is set.
                        if (oldState.type != newState.type || oldState.subtype != newState.subtype
                                || networkStateReceiver.compareConnected
                                && (Boolean) oldState.connected != (Boolean) newState.connected) {
                            synchronized (networkStateReceiver.lock) {
                                b1_2 tracker = networkStateReceiver.tracker;
                                if (tracker != null) {
                                    Objects.toString(newState);
                                    tracker.g("NETWORK_CHANGED", newState);
                                    ((SessionState) tracker.s).networkChanged = true;
                                }
                                // oldState is updated even when no tracker is attached, so a
                                // change is never reported late once a tracker appears.
                                oldState = newState;
                            }
                        }

                        int detailedState2;

                        b1_2 networkDetector2 = networkStateReceiver.detector;
                        NetworkInfo networkInfo2;
                        ConnectivityManager connectivityManager2;
                        if (((PermissionGate) networkDetector2.s).hasPermission("android.permission.ACCESS_NETWORK_STATE")
                                && (connectivityManager2 = (ConnectivityManager) networkDetector2.r) != null) {
                            networkInfo2 = connectivityManager2.getActiveNetworkInfo();
                        } else {
                            networkInfo2 = null;
                        }
                        if (networkInfo2 == null) {
                            detailedState2 = -1;
                        } else {
                            detailedState2 = networkInfo2.getDetailedState().ordinal();
                        }

                        // Detailed-state changes are reported only when trackDetailedState is set;
                        // the last reported value is updated under the same lock.
                        if (networkStateReceiver.trackDetailedState && detailedState != detailedState2) {
                            synchronized (networkStateReceiver.lock) {
                                b1_2 tracker = networkStateReceiver.tracker;
                                if (tracker != null) {
                                    EventParam[] params = new EventParam[]{new EventParam(detailedState2, "DETAILED_STATE")};
                                    long timestamp = ((SessionState) tracker.s).elapsedTime();
                                    ((EventSink) tracker.r).send(new Event("NETWORK_STATE_CHANGED", params, timestamp, 0));
                                }
                                detailedState = detailedState2;
                            }
                        }
                        io.sentry.config.a_2.h0(300L);
                    }
                }


            case 2:
                // One settling step of a bottom sheet. Clearing settlingPosted first lets the next
                // settle step be posted.
                SettlingTracker historyItemClickListener = (SettlingTracker) target;

                historyItemClickListener.settlingPosted = false;
                BottomSheetBehavior bottomSheetBehavior = (BottomSheetBehavior) historyItemClickListener.behavior;
                DragHelper temp = bottomSheetBehavior.viewDragHelper;
                // While the drag helper is still settling, settling continues toward targetState.
                // Once it stops, targetState is applied only if the state is still 2 (settling),
                // so a state set elsewhere in the meantime is kept.
                if (temp == null || !temp.continueSettling()) {
                    if (bottomSheetBehavior.state == 2) {
                        bottomSheetBehavior.setStateInternal(historyItemClickListener.targetState);
                    }
                } else {
                    historyItemClickListener.continueSettlingToState(historyItemClickListener.targetState);
                }
                break;

            case 3:
                // Puts the pager back into scroll state 0 (idle) and repopulates its pages.
                ViewPager scrollHandler = (ViewPager) target;
                scrollHandler.setScrollState(0);
                scrollHandler.populate();
                break;

            case 4:
                // The fragment is reached through the ActionRunnable's own target; this branch
                // only turns navigation back on.
                SpeedtestFragment speedtestFragment = (SpeedtestFragment) ((ActionRunnable) target).target;
                speedtestFragment.setNavigationEnabled(true);
                break;

            case 5:
                MainHost mainActivity = (MainHost) target;
                // Asks the host to refresh itself.
                mainActivity.update();
                break;

            case 6:
                // Auto-scroll step run on each animation frame; it re-posts itself until animating
                // is cleared.
                AutoScroller dragToCloseListener = (AutoScroller) target;
                RampScroller mScroller = dragToCloseListener.scroller;
                if (dragToCloseListener.animating) {
                    // A requested reset restarts the ramp from now: stopTime -1 means no stop has
                    // been asked for, and stopValue is set to 0.5.
                    if (dragToCloseListener.needsReset) {
                        dragToCloseListener.needsReset = false;
                        long startTime = AnimationUtils.currentAnimationTimeMillis();
                        mScroller.startTime = startTime;
                        mScroller.stopTime = -1L;
                        mScroller.deltaTime = startTime;
                        mScroller.stopValue = 0.5f;
                    }
                    // Scrolling stops once the ramp-down time after stopTime has passed, or when
                    // shouldAnimate() says no; in both cases the step is not re-posted.
                    if (mScroller.stopTime > 0 && AnimationUtils.currentAnimationTimeMillis() > mScroller.stopTime + mScroller.rampDownDuration) {
                        dragToCloseListener.animating = false;
                    } else if (!dragToCloseListener.shouldAnimate()) {
                        dragToCloseListener.animating = false;
                    } else {
                        // Action 3 is MotionEvent.ACTION_CANCEL. It is sent only once, so the
                        // target view drops the touch it was handling while the list scrolls.
                        if (dragToCloseListener.needsCancel) {
                            dragToCloseListener.needsCancel = false;
                            long now = SystemClock.uptimeMillis();
                            MotionEvent e = MotionEvent.obtain(now, now, 3, 0.0f, 0.0f, 0);
                            dragToCloseListener.targetView.onTouchEvent(e);
                            e.recycle();
                        }

                        // A deltaTime of 0 means the ramp was never started; the reset block above
                        // is what sets it.
                        if (mScroller.deltaTime == 0L) {
                            throw new RuntimeException("Cannot compute scroll delta before calling start()");
                        }
                        long time = AnimationUtils.currentAnimationTimeMillis();
                        float sc = mScroller.valueAt(time);
                        long timePassed = (time - mScroller.deltaTime);
                        mScroller.deltaTime = time;
                        // The factor 4s(1 - s) is 0 at s = 0 and s = 1 and peaks at 1 when s =
                        // 0.5. Example: 16 ms elapsed at s = 0.5 with targetVelocityY 0.5 scrolls
                        // 16 * 1 * 0.5 = 8, truncated to an int.
                        float velocityX = -sc * sc * 4.0f + 4.0f * sc;
                        int dxAndDy = (int) (timePassed * velocityX * mScroller.targetVelocityY);

                        dragToCloseListener.listView.scrollListBy(dxAndDy);
                        dragToCloseListener.targetView.postOnAnimation(this);
                    }
                }
                break;

            case 7:
                DragHelper outsideTouchHandler = (DragHelper) target;
                // Puts the drag helper back into drag state 0.
                outsideTouchHandler.setDragState(0);
                break;

            case 8:
                RealtimeClient requestInfoRunnable = (RealtimeClient) target;

                // Does nothing unless the client reports that it can connect.
                if (!requestInfoRunnable.canConnect()) {
                    break;
                }
                final BackoffState config = requestInfoRunnable.metadata.getBackoffState();

                Date currentDate = new Date(System.currentTimeMillis());
                // While the backoff period is still running, a retry is scheduled instead of
                // connecting; "not before" means the end time has been reached or passed.
                if (!currentDate.before(config.backoffEndTime)) {
                    InstallationIds installations = (InstallationIds) requestInfoRunnable.installations;
                    final AsyncResult installationId = installations.getId();
                    final AsyncResult authToken = installations.getToken();
                    ScheduledExecutorService executor = requestInfoRunnable.executor;

                    // Open the connection once both the installation id and the token are available
                    AsyncResult chain = TaskCombiner.whenAll(new AsyncResult[]{installationId, authToken})
                            .thenAsync(executor, new TaskStep(requestInfoRunnable, installationId, authToken, 5));
                    TaskCombiner.whenAll(new AsyncResult[]{chain})
                            .then(executor, new MultiTaskRunner(9, requestInfoRunnable, chain));
                } else {
                    requestInfoRunnable.scheduleRetry();
                }
                break;

            case 9:
                ApiConnection app = (ApiConnection) target;
                // Hands the connected event to the API connection.
                app.onConnected();
                break;

            case 10:
                // The connection is unwrapped from the fetcher, and its client is disconnected
                // with a message naming the client's runtime class.
                ApiConnection connectionDetailsFetcher = (ApiConnection) ((ConnectionDetailsFetcher) target).wrapped;
                ApiClient logger = connectionDetailsFetcher.client;
                logger.disconnect(logger.getClass().getName() + " disconnecting because it was signed out.");
                break;

            // Delivers ConnectionStatus(4) to the location config's callback.
            case 11:
                ((LocationConfig) target).callback.onResult(new ConnectionStatus(4));
                break;

            case 12:
                throw new NullPointerException();

            case 13:
                // Performs a tap on the end icon in code; jumpDrawablesToCurrentState skips the
                // pressed-state drawable animation, so the icon shows its final state at once.
                View inputView = ((TextInputLayout) target).endLayout.endIconView;
                inputView.performClick();
                inputView.jumpDrawablesToCurrentState();
                break;

            case 14:
                // Only an IllegalStateException or NullPointerException with exactly one of these
                // two messages is swallowed; any other exception, or the same type with another
                // message, is rethrown.
                try {
                    androidx.activity.j_2.r((androidx.activity.j_2) target);
                } catch (IllegalStateException e) {
                    if (!TextUtils.equals(e.getMessage(), "Can not perform this action after onSaveInstanceState")) {
                        throw e;
                    }
                } catch (NullPointerException e) {
                    if (!TextUtils.equals(e.getMessage(), "Attempt to invoke virtual method 'android.os.Handler android.app.FragmentHostCallback.getHandler()' on a null object reference")) {
                        throw e;
                    }
                }
                break;

            case 15:
                final Object res;
                // The pending value is taken and reset to NOT_SET under mDataLock, so a value
                // posted at the same time is either picked up here or left pending for a later
                // run; setValue then runs outside the lock.
                synchronized (((LiveData) target).mDataLock) {
                    res = ((LiveData) target).mPendingData;
                    ((LiveData) target).mPendingData = LiveData.NOT_SET;
                }
                ((LiveData) target).setValue(res);
                break;

            case 16:
                // Ends the adapter's grace period and then lets it collect its fragments.
                FragmentStateAdapter stateHolderFragment = (FragmentStateAdapter) target;
                stateHolderFragment.mIsInGracePeriod = false;
                stateHolderFragment.gcFragments();
                break;

            case 17:
                cleanupCache();
                break;

            case 18:
                // Drawer peek: slides the drawer on the touched edge out far enough that edgeSize
                // of it shows. Example: a 300-wide left drawer with an edge of 20 is moved to left
                // -280.
                PeekCallback drawerLayoutAutoCloseListener = (PeekCallback) target;

                int childWidth = drawerLayoutAutoCloseListener.dragger.edgeSize;

                boolean leftEdge = drawerLayoutAutoCloseListener.absGravity == Gravity.LEFT;
                DrawerLayout drawerLayer = drawerLayoutAutoCloseListener.drawerLayout;
                int offsetBy = 0;

                View childView;

                if (leftEdge) {
                    childView = drawerLayer.findDrawerWithGravity(Gravity.LEFT);
                    if (childView != null) {
                        offsetBy = -childView.getWidth();
                    }
                    // If no left drawer exists, offsetBy ends up as just the edge size, but
                    // childView is null, so nothing slides.
                    offsetBy += childWidth;
                } else {
                    childView = drawerLayer.findDrawerWithGravity(Gravity.RIGHT);
                    offsetBy = drawerLayer.getWidth() - childWidth;
                }

                // The slide happens only if the drawer is showing less than the peek amount and
                // its lock mode is 0 (unlocked).
                if (childView != null
                        && ((leftEdge && childView.getLeft() < offsetBy)
                        || (!leftEdge && childView.getLeft() > offsetBy))
                        && drawerLayer.getDrawerLockMode(childView) == 0) {
                    DrawerLayoutParams lp = (DrawerLayoutParams) childView.getLayoutParams();
                    drawerLayoutAutoCloseListener.dragger.smoothSlideViewTo(childView, offsetBy, childView.getTop());
                    lp.peeking = true;
                    drawerLayer.invalidate();

                    // Opening a peek closes the drawer on the opposite edge, if there is one.
                    View currentOpen = drawerLayer.findDrawerWithGravity(leftEdge ? Gravity.RIGHT : Gravity.LEFT);
                    if (currentOpen != null) {
                        drawerLayer.closeDrawer(currentOpen, true);
                    }

                    // Each child gets one ACTION_CANCEL per gesture; mChildrenCanceledTouch stops
                    // the event from being sent again.
                    if (!drawerLayer.mChildrenCanceledTouch) {
                        long nowuptime = SystemClock.uptimeMillis();
                        MotionEvent eventOutside = MotionEvent.obtain(nowuptime, nowuptime, 3, 0.0f, 0.0f, 0);
                        for (int ink = 0, childCount = drawerLayer.getChildCount(); ink < childCount; ++ink) {
                            drawerLayer.getChildAt(ink).dispatchTouchEvent(eventOutside);
                        }
                        eventOutside.recycle();
                        drawerLayer.mChildrenCanceledTouch = true;
                    }
                }
                break;

            case 19:
                // Rebuilds the toolbar menu. Item-change dispatch is paused while the menu is
                // cleared and refilled, and the finally block resumes it even if a callback
                // throws; a menu that is not a MenuStore is not paused.
                ToolbarMenuHost toolbarMenuHost = (ToolbarMenuHost) target;

                MenuCallback callback = toolbarMenuHost.windowCallback;
                final Menu o = toolbarMenuHost.getMenu();
                final MenuStore mo = o instanceof MenuStore ? (MenuStore) o : null;
                if (mo != null) mo.stopDispatchingItemsChanged();
                try {
                    o.clear();
                    // onPreparePanel is skipped when onCreatePanelMenu returns false. If either
                    // returns false, the menu is left empty rather than half built.
                    if (!callback.onCreatePanelMenu(0, o)
                            || !callback.onPreparePanel(0, null, o)) {
                        o.clear();
                    }
                } finally {
                    if (mo != null) mo.startDispatchingItemsChanged();
                }
                break;

            case 20:
                AppPerformanceActivity appPerformanceActivity = (AppPerformanceActivity) target;
                // Refreshes the activity's performance monitor.
                appPerformanceActivity.performanceMonitor.refresh();
                break;

            case 21:
                HoverListView hideJobRunnable = (HoverListView) target;
                // Clears the pending hover runnable before the drawable state is refreshed.
                hideJobRunnable.resolveHoverRunnable = null;
                hideJobRunnable.drawableStateChanged();
                break;

            case 22:
                SearchView.SearchAutoComplete mrunshowimpl = (SearchView.SearchAutoComplete) target;
                // The keyboard is shown only if a request is still pending; the flag is then
                // cleared, so a second run does nothing.
                if (mrunshowimpl.mHasPendingShowSoftInputRequest) {
                    final InputMethodManager imm = (InputMethodManager) mrunshowimpl.getContext()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(mrunshowimpl, 0);
                    mrunshowimpl.mHasPendingShowSoftInputRequest = false;
                }
                break;

            case 23:
                Toolbar t0 = (Toolbar) target;
                // Opens the toolbar's overflow menu.
                t0.showOverflowMenu();
                break;

            case 24:
                // Download worker thread. It registers itself, waits at the shared barrier so all
                // workers start together, and the first worker past getAndSet records the common
                // start time.
                DownloadThread downloadThread = (DownloadThread) target;

                EventParam[] threadName = new EventParam[]{new EventParam(Thread.currentThread().getName(), "THREAD_NAME")};
                HttpURLConnection connection = null;
                BufferedInputStream inputStream = null;

                try {
                    downloadThread.threadRegistry.register(Thread.currentThread());
                    downloadThread.startBarrier.await();
                    downloadThread.logEvent("THREAD_STARTED", threadName);
                    connection = downloadThread.connectionFactory.openConnection();
                    if (!downloadThread.started.getAndSet(true)) {
                        downloadThread.startTime = SystemClock.elapsedRealtime();
                    }
                    connection.connect();
                    byte[] data = new byte[8192];

                    String url = ((ServerConfig) downloadThread.connectionFactory.config).url;
                    inputStream = new BufferedInputStream(new URL(url).openStream());
                    inputStream.read(data);
                    int count;
                    // Reads stop on interrupt, at end of stream or when the tester is stopped. The
                    // time limit is checked before a chunk is counted, and the byte threshold
                    // after.
                    while (!Thread.currentThread().isInterrupted() &&
                            (count = inputStream.read(data)) != -1 &&
                            !downloadThread.stopped) {
                        if (downloadThread.isTimeLimitReached(TestType.DOWNLOAD)) {
                            // On time-out this worker marks the run as timed out, stops it,
                            // interrupts the other workers and schedules finishTask to run at
                            // once.
                            downloadThread.timedOut.set(true);
                            downloadThread.stop();
                            downloadThread.interruptWorkers();
                            try {
                                downloadThread.timer.schedule(downloadThread.finishTask, 0L);
                            } catch (IllegalStateException ignored) {
                                // Timer already cancelled or task already scheduled
                            }
                            break;
                        } else {
                            // Bytes are added to the shared total before the threshold is checked,
                            // so the chunk that crosses the threshold is included.
                            DownloadThread.addBytes(downloadThread, count);
                            if (downloadThread.isThresholdReached(TestType.DOWNLOAD)) {
                                downloadThread.thresholdReached.set(true);
                                downloadThread.logEvent("DOWNLOAD_THRESHOLD_REACHED", threadName);
                                break;
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any failure, including a broken barrier, goes to onError. The finally block
                    // always unregisters the thread and releases the stream and connection, and
                    // onComplete is skipped once any worker has set timedOut.
                    downloadThread.onError(e);
                } finally {
                    downloadThread.threadRegistry.unregister(Thread.currentThread());
                    IoHelpers.closeQuietly(inputStream);
                    if (connection != null) {
                        connection.disconnect();
                    }
                    if (!downloadThread.timedOut.get()) {
                        downloadThread.onComplete();
                    }
                }

                // THREAD_FINISHED is logged after cleanup, and the threshold is reported only
                // after that.
                downloadThread.logEvent("THREAD_FINISHED", threadName);

                if (downloadThread.thresholdReached.get()) {
                    downloadThread.reportThreshold(TestType.DOWNLOAD);
                }
                break;

            case 25:
                // animate meteors
                animateMeteors();
                break;

            case 26:
                // Waits with the other workers at the start barrier and then reports completion;
                // on interrupt or a broken barrier it reports the error and sets the interrupt
                // flag again so the thread's owner can see it.
                UploadTester uploadTester = (UploadTester) target;

                try {
                    uploadTester.startBarrier.await();
                    uploadTester.onComplete();
                } catch (InterruptedException | BrokenBarrierException e) {
                    uploadTester.onError(e);
                    Thread.currentThread().interrupt();
                }
                break;

            case 27:
                cleanupConnections();
                break;

            case 28:
                onTimeout();
                break;

            default:
                // Any kind without its own case ends up here. A new RepeatingTimer wrapping this
                // same runnable, with the view's interval, replaces countdownView.timer and is
                // started.
                CountdownView countdownView = (CountdownView) target;
                countdownView.timer = new RepeatingTimer(this, countdownView.interval, 1);
                countdownView.timer.start();
        }
    }
}
