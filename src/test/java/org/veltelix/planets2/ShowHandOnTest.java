package org.veltelix.planets2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collection;

/**
 * Each planet show, chosen from the menu (screen 1 as it opens at launch), plays (its view draws
 * and its timeline moves) and hands on to the next screen with its title: 1 to 2 ... 6 to 7, 7 to
 * the title screen 0. The test ends the view's first phase early through the view's own animation
 * flags (what checkAnimation2 / checkAnimation report); the fragment then waits for its (short)
 * track, slides out and hands on. The phone is a Pixel 7, whose delays are 25 ms.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
@Config(qualifiers = AppHost.PHONE, application = DataContentProviderTest.Pixel7.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShowHandOnTest {
    private static final int[] OPTIONS = {R.id.screenOption1, R.id.screenOption2, R.id.screenOption3,
            R.id.screenOption4, R.id.screenOption5, R.id.screenOption6, R.id.screenOption7};
    private static final String[] TITLES = {"Planets", "Mars", "Venus", "Mercury", "Jupiter", "Saturn",
            "Uranus", "Neptune"};
    /** The flags each view's first phase runs on. */
    private static final String[][] PHASE_FLAGS = {{"mAnimate2"}, {"mAnimate2"}, {"mAnimate2"},
            {"mAnimate2", "mAnimate3"}, {"mAnimate2", "mAnimate3", "mAnimate4"}, {"mAnimate2", "mAnimate2b"},
            {"mAnimate2"}};

    @ParameterizedRobolectricTestRunner.Parameters(name = "screen {0}")
    public static Collection<Object[]> screens() {
        return Arrays.asList(new Object[][]{{1}, {2}, {3}, {4}, {5}, {6}, {7}});
    }

    private final int screen;
    private AppHost host;

    public ShowHandOnTest(int screen) {
        this.screen = screen;
    }

    @Test
    public void showPlaysAndHandsOn() throws Exception {
        AppHost.prepareMedia(3000);
        host = new AppHost().launch();
        assertEquals(25, MyImageMap.getSpeed(15));
        if (screen > 1) {
            host.run(1000);
            host.choose(OPTIONS[screen - 1]);
        }
        assertEquals(String.valueOf(screen), host.tag());
        assertEquals(TITLES[screen], host.title());

        // The view slides in and draws; its workers go on drawing.
        View view = host.activity.findViewById(R.id.newscreen);
        View in = (View) view.getParent();
        int[][] before = new int[1][];
        assertTrue("screen " + screen + " draws", host.runUntil(15000, () -> in.getX() == 0
                && in.getScaleX() == 1 && lit(before[0] = sample(host.draw(), view)) > 5000));
        host.run(3000);
        assertTrue("screen " + screen + " moves", !Arrays.equals(before[0], sample(host.draw(), view)));

        String next = String.valueOf(screen % 7 == 0 ? 0 : screen + 1);
        boolean handedOn = host.runUntil(60000, () -> {
            for (String flag : PHASE_FLAGS[screen - 1]) setFlag(view, flag, false);
            return next.equals(host.tag());
        });
        assertTrue("screen " + screen + " hands on to " + next + ", shows " + host.tag(), handedOn);
        host.run(500);
        assertEquals(TITLES[Integer.parseInt(next)], host.title());
        assertEquals("[]", host.thrown.toString());
    }

    @After
    public void leave() {
        if (host != null) host.end();
    }

    /** The pixels of the view's place on the screen. */
    private static int[] sample(Bitmap bitmap, View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        int[] pixels = new int[view.getWidth() * view.getHeight()];
        bitmap.getPixels(pixels, 0, view.getWidth(), at[0], at[1], view.getWidth(), view.getHeight());
        return pixels;
    }

    /** How many pixels differ from the background (the top left one, outside the frame). */
    private static int lit(int[] pixels) {
        int n = 0;
        for (int p : pixels) if (p != pixels[0]) n++;
        return n;
    }

    static void setFlag(View view, String name, Object value) {
        try {
            Field field = view.getClass().getDeclaredField(name);
            field.setAccessible(true);
            field.set(view, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
