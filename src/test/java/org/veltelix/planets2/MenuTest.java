package org.veltelix.planets2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The action bar's menu jobs, chosen through its real menu, and the error dialog. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppHost.PHONE)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MenuTest {
    private AppHost host;

    @After
    public void end() {
        host.end();
    }

    private AppHost launch(int trackMs) {
        AppHost.prepareMedia(trackMs);
        host = new AppHost().launch();
        host.run(1000);
        return host;
    }

    private void assertShows(String tag, String title, boolean playing) {
        assertTrue(host.thrown.toString(), host.thrown.isEmpty());
        assertEquals(tag, host.tag());
        assertEquals(title, host.title());
        assertEquals(playing, host.activity.checkMediaPlayer());
    }

    private int pauseIcon() {
        return shadowOf(host.menu().findItem(R.id.action_pause).getIcon()).getCreatedFromResId();
    }

    /** The screen that shows chosen again, another chosen a few seconds after it opened, and an unknown one. */
    @Test
    public void choosingAScreenOpensItWithItsTitleAndTrack() {
        launch(AppHost.TRACK_MS);
        host.choose(R.id.screenOption1);
        host.run(500);
        assertShows("1", "Mars", true);

        host.run(2000);
        host.choose(R.id.screenOption6);
        host.run(500);
        assertShows("6", "Uranus", true);
        assertEquals("0", MyImageMap.getParameter(0));
        assertEquals("6", MyImageMap.getParameter(1));

        // An id past the last screen falls back to screen 1 and its track.
        host.activity.switchFragment(8);
        host.run(500);
        assertShows("1", "Mars", true);
    }

    /** Stop shows the title screen without sound; from there the menu opens a screen again. */
    @Test
    public void stopShowsTheTitleScreenAndTheMenuOpensScreensAgain() {
        launch(AppHost.TRACK_MS);
        host.choose(R.id.action_stop);
        host.run(500);
        assertShows("0", "Planets", false);

        host.choose(R.id.screenOption4);
        host.run(500);
        assertShows("4", "Jupiter", true);
        assertEquals("4", MyImageMap.getParameter(1));
    }

    /** Pause stops the track and freezes the show, with icon pause4; a second press resumes both. */
    @Test
    public void pauseFreezesTheShowAndResumeGoesOn() {
        launch(AppHost.TRACK_MS);
        host.run(6000);
        host.choose(R.id.action_pause);
        host.run(1500);
        Bitmap paused = host.draw().copy(Bitmap.Config.ARGB_8888, false);
        host.run(1500);
        assertTrue("the show moved while paused", paused.sameAs(host.draw()));
        assertShows("1", "Mars", false);
        assertEquals(R.drawable.pause4, pauseIcon());

        host.choose(R.id.action_pause);
        host.run(1500);
        assertFalse("the show did not go on", paused.sameAs(host.draw()));
        assertShows("1", "Mars", true);
        assertEquals(R.drawable.pause3, pauseIcon());
    }

    /** A screen paused and then left starts unpaused on its next visit, and its show hands on. */
    @Test
    public void aScreenPausedAndLeftRunsItsWholeShowNextTime() {
        launch(6000);
        host.choose(R.id.action_pause);
        host.choose(R.id.action_stop);
        host.choose(R.id.screenOption1);
        assertEquals(R.drawable.pause3, pauseIcon());
        // Ends the view's first phase once its touch step has started, 5 s in.
        host.run(6000);
        MainView1.setAnimateOff();
        assertTrue("screen 1 never handed on", host.runUntil(15000, () -> "2".equals(host.tag())));
        assertShows("2", "Venus", true);
    }

    /** Version shows itemversion over the running show; Return closes it. */
    @Test
    public void versionShowsItsDialogAndReturnClosesIt() {
        launch(AppHost.TRACK_MS);
        host.choose(R.id.action_version);
        host.run(1000);
        assertReadable(host.dialog(), "Version 1.0");
        assertShows("1", "Mars", true);

        host.pressDialogButton();
        assertNull(host.dialog());
        assertShows("1", "Mars", true);
    }

    /** A track that fails to load shows its message in errorText; Return closes it, the app goes on. */
    @Test
    public void aTrackThatFailsShowsTheErrorDialog() throws Exception {
        launch(AppHost.TRACK_MS);
        AppHost.failTrack(R.raw.mercury, "Track 3 could not be loaded");
        host.choose(R.id.screenOption3);
        host.run(1000);
        Dialog dialog = host.dialog();
        assertEquals("Track 3 could not be loaded",
                ((TextView) dialog.findViewById(R.id.errorText)).getText().toString());
        assertReadable(dialog, "Track 3 could not be loaded");

        host.pressDialogButton();
        host.run(1000);
        assertNull(host.dialog());
        assertShows("3", "Mercury", false);
    }

    /** The dialog shows a text, drawn over the screen in dark pixels on its light card. */
    private void assertReadable(Dialog dialog, String text) {
        assertNotNull("no dialog", dialog);
        TextView view = find(dialog.getWindow().getDecorView(), text);
        assertNotNull("no text " + text, view);
        Bitmap screen = host.draw();
        int[] at = new int[2];
        view.getLocationInWindow(at);
        int x0 = dialog.getWindow().getAttributes().x + at[0];
        int y0 = dialog.getWindow().getAttributes().y + at[1];
        int dark = 0, light = 0;
        for (int y = y0; y < y0 + view.getHeight(); y++) {
            for (int x = x0; x < x0 + view.getWidth(); x++) {
                int c = screen.getPixel(x, y);
                if (Color.red(c) + Color.green(c) + Color.blue(c) < 150) dark++;
                if (Color.red(c) + Color.green(c) + Color.blue(c) > 700) light++;
            }
        }
        assertTrue("text not drawn: " + dark + " dark, " + light + " light", dark > 100 && light > 100);
    }

    private static TextView find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return (TextView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
