package org.veltelix.planets2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import androidx.fragment.app.Fragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.concurrent.ExecutorService;

/**
 * Leaving a screen in its first seconds, choosing Saturn again, and leaving the app and coming back,
 * end nothing; a screen left leaves no pool behind, and a fade whose last updates run together ends.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppHost.PHONE)
public class LeaveScreenTest {
    private AppHost host;

    @After
    public void end() {
        host.end();
    }

    /** Screen 1 left at 2 s, screen 5 left at 2 s: the chosen screen plays, nothing is thrown. */
    @Test
    public void leavingScreensInTheirFirstSecondsThrowsNothing() {
        AppHost.prepareMedia(AppHost.TRACK_MS);
        host = new AppHost().launch();
        host.run(2000);
        host.choose(R.id.screenOption5);
        host.run(2000);
        host.choose(R.id.screenOption3);
        // Screen 1's worker would post its touch step about 5 s after screen 1 opened.
        host.run(5000);

        assertTrue(host.thrown.toString(), host.thrown.isEmpty());
        assertEquals("3", host.tag());
        assertEquals("Mercury", host.title());
        assertTrue(host.activity.checkMediaPlayer());
    }

    /** Saturn chosen again 15 s in, while its circle-set worker sleeps: the new Saturn plays alone. */
    @Test
    public void saturnChosenAgainWhileItsWorkersRunThrowsNothing() {
        AppHost.prepareMedia(AppHost.TRACK_MS);
        host = new AppHost().launch();
        host.run(1000);
        host.choose(R.id.screenOption5);
        host.run(15000);
        host.choose(R.id.screenOption5);
        // The ended view's circle-set worker wakes about 1 s later; the new view draws at 3 s.
        host.run(5000);

        assertTrue(host.thrown.toString(), host.thrown.isEmpty());
        assertEquals("5", host.tag());
        assertEquals("Saturn", host.title());
    }

    /** Saturn paused 12 s in, stopped, and chosen again: the new Saturn plays alone. */
    @Test
    public void saturnPausedStoppedAndChosenAgainThrowsNothing() {
        AppHost.prepareMedia(AppHost.TRACK_MS);
        host = new AppHost().launch();
        host.run(1000);
        host.choose(R.id.screenOption5);
        host.run(12000);
        host.choose(R.id.action_pause);
        host.run(3000);
        host.choose(R.id.action_stop);
        host.run(2000);
        host.choose(R.id.screenOption5);
        host.run(5000);

        assertTrue(host.thrown.toString(), host.thrown.isEmpty());
        assertEquals("5", host.tag());
        assertEquals("Saturn", host.title());
    }

    /** Home and back on screen 1: the same screen plays again from its start, one timeline only. */
    @Test
    public void homeAndBackReplaysTheScreenOnce() {
        AppHost.prepareMedia(AppHost.TRACK_MS);
        host = new AppHost().launch();
        host.run(2000);
        Fragment before = host.fragment();
        host.leaveAndComeBack(1000);
        host.run(3000);

        assertTrue(host.thrown.toString(), host.thrown.isEmpty());
        assertEquals("1", host.tag());
        assertNotSame(before, host.fragment());
        assertEquals("Mars", host.title());
        assertTrue(host.activity.checkMediaPlayer());
        // Each timeline draws its frame once, one second in: one timeline counts screen 1 once.
        assertEquals(1, MyImageMap.getCurrentScreenNo());
    }

    /** Home and back on Venus, then on Saturn: the pools of the screens left end their threads. */
    @Test
    public void homeAndBackEndsTheLeftScreensPools() {
        AppHost.prepareMedia(AppHost.TRACK_MS);
        host = new AppHost().launch();
        host.run(1000);
        host.choose(R.id.screenOption2);
        host.run(1000);
        MainFrag2 venus = (MainFrag2) host.fragment();
        ExecutorService venusFirst = venus.service;
        host.leaveAndComeBack(1000);
        host.choose(R.id.screenOption5);
        host.run(1000);
        MainFrag5 saturn = (MainFrag5) host.fragment();
        ExecutorService saturnFirst = saturn.service;
        host.leaveAndComeBack(1000);
        // Each left screen ran a pool from its start and one from the resume before it was replaced.
        boolean ended = host.runUntil(5000, () -> venusFirst.isTerminated() && venus.service.isTerminated()
                && saturnFirst.isTerminated() && saturn.service.isTerminated());

        assertTrue("a left screen's pool still runs", ended);
        assertTrue(host.thrown.toString(), host.thrown.isEmpty());
        assertEquals("5", host.tag());
        assertEquals("Saturn", host.title());
        assertTrue(host.activity.checkMediaPlayer());
    }

    /** The main thread held up 0.6 s near the end of Mercury's and Saturn's first fades: the fade ends. */
    @Test
    public void aFadeWhoseLastUpdatesRunTogetherEnds() throws InterruptedException {
        AppHost.prepareMedia(AppHost.TRACK_MS);
        host = new AppHost().launch();
        host.run(1000);
        host.choose(R.id.screenOption3);
        holdUpTheFadeEnd(R.color.frag3x7);
        assertFalse("Mercury's fade worker spins", spins(MainFrag3.class));

        host.choose(R.id.screenOption5);
        holdUpTheFadeEnd(R.color.frag5x7);
        assertFalse("Saturn's fade worker spins", spins(MainFrag5.class));
        assertTrue(host.thrown.toString(), host.thrown.isEmpty());
    }

    /** Waits until the fade from black is 90 % on its way, then holds the main thread up for 0.6 s. */
    private void holdUpTheFadeEnd(int colorId) throws InterruptedException {
        int end = host.activity.getResources().getColor(colorId);
        assertTrue("no fade", host.runUntil(15000, () -> 10 * Color.red(((ColorDrawable)
                host.activity.findViewById(R.id.screenlayout).getBackground()).getColor()) >= 9 * Color.red(end)));
        Thread.sleep(600);
        host.run(500);
    }

    /** Whether a worker thread of the screen runs on without sleeping, in five looks 20 ms apart. */
    private static boolean spins(Class<?> screen) throws InterruptedException {
        for (int look = 0; look < 5; look++) {
            boolean running = Thread.getAllStackTraces().entrySet().stream().anyMatch(e ->
                    e.getKey() != Thread.currentThread() && e.getKey().getState() == Thread.State.RUNNABLE
                    && Arrays.stream(e.getValue()).anyMatch(f -> f.getClassName().startsWith(screen.getName() + "$")));
            if (!running) return false;
            Thread.sleep(20);
        }
        return true;
    }
}
