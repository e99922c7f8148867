package org.veltelix.planets2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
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
import java.util.function.BooleanSupplier;

/**
 * A short tap on a running show (down, then up within a second, as MotionEvents on its view)
 * draws a ripple at the tapped point, in the screen's touch colour frag{N}x11 at the ripple's
 * centre, and the ripple then fades away. Once the show's frame and circle loops have ended, a
 * tap's ripple still runs its course.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
@Config(qualifiers = AppHost.PHONE)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TouchRippleTest {
    private static final int[] OPTIONS = {R.id.screenOption1, R.id.screenOption2, R.id.screenOption3,
            R.id.screenOption4, R.id.screenOption5, R.id.screenOption6, R.id.screenOption7};
    /** The flags of each view's frame and circle loops (Saturn's: its first phase's). */
    private static final String[][] LOOP_FLAGS = {{"mAnimate1", "mAnimate2"}, {"mAnimate1", "mAnimate2"},
            {"mAnimate1", "mAnimate2"}, {"mAnimate1", "mAnimate2", "mAnimate3"},
            {"mAnimate2", "mAnimate3", "mAnimate4"}, {"mAnimate1", "mAnimate2", "mAnimate2b"},
            {"mAnimate1", "mAnimate2"}};

    @ParameterizedRobolectricTestRunner.Parameters(name = "screen {0}")
    public static Collection<Object[]> screens() {
        return Arrays.asList(new Object[][]{{1}, {2}, {3}, {4}, {5}, {6}, {7}});
    }

    private final int screen;
    private AppHost host;

    public TouchRippleTest(int screen) {
        this.screen = screen;
    }

    @Test
    public void tapDrawsARippleThatFades() throws Exception {
        AppHost.prepareMedia(AppHost.TRACK_MS);
        host = new AppHost().launch();
        host.run(1000);
        if (screen > 1) host.choose(OPTIONS[screen - 1]);
        View view = host.activity.findViewById(R.id.newscreen);
        // MainFrag6 never starts touch itself: its view starts it on the first tap.
        assertTrue("screen " + screen + " takes taps", host.runUntil(15000, () -> screen == 6
                ? ((View) view.getParent()).getScaleX() == 1 : (boolean) field(view, "mDrawTouchScreen")));

        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        int px = at[0] + (int) x, py = at[1] + (int) y;
        int touch = host.activity.getResources().getColor(host.activity.getResources()
                .getIdentifier("frag" + screen + "x11", "color", host.activity.getPackageName()));
        // Saturn draws its zigzag line on a worker of its own: a tap while a line runs ripples too.
        if (view instanceof MainView5) host.main(((MainView5) view)::onScreenDrawLine);
        long down = SystemClock.uptimeMillis();
        host.main(() -> view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0)));
        host.run(200);
        host.main(() -> view.dispatchTouchEvent(
                MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0)));

        int[] pixel = new int[1];
        boolean drawn = host.runUntil(3000, () -> near(pixel[0] = host.draw().getPixel(px, py), touch, 30));
        assertTrue(String.format("screen %d: ripple at %d,%d, pixel %08x", screen, px, py, pixel[0]), drawn);

        // The ripple grows, holds and fades; then it is gone, and the view's touch worker ends.
        boolean gone = host.runUntil(8000, () -> !near(host.draw().getPixel(px, py), touch, 30)
                && !(boolean) field(view, "mAnimate5"));
        assertTrue("screen " + screen + ": the ripple fades", gone);

        // The loops end (the test clears their flags each frame, as ShowHandOnTest does); half a
        // second later a tap still starts the touch worker, which steps its ripple through and ends.
        BooleanSupplier loopsEnded = () -> {
            for (String flag : LOOP_FLAGS[screen - 1]) ShowHandOnTest.setFlag(view, flag, false);
            return true;
        };
        host.runUntil(500, () -> !loopsEnded.getAsBoolean());
        long down2 = SystemClock.uptimeMillis();
        host.main(() -> view.dispatchTouchEvent(MotionEvent.obtain(down2, down2, MotionEvent.ACTION_DOWN, x, y, 0)));
        host.main(() -> view.dispatchTouchEvent(MotionEvent.obtain(down2, down2 + 100, MotionEvent.ACTION_UP, x, y, 0)));
        assertTrue("screen " + screen + ": the touch worker starts", host.runUntil(3000,
                () -> loopsEnded.getAsBoolean() && (boolean) field(view, "mAnimate5")));
        assertTrue("screen " + screen + ": the touch worker ends after the loops", host.runUntil(10000,
                () -> loopsEnded.getAsBoolean() && !(boolean) field(view, "mAnimate5")));
        assertEquals("[]", host.thrown.toString());
    }

    @After
    public void leave() {
        if (host != null) host.end();
    }

    /** Whether a drawn pixel shows the colour (its alpha over a dark ground) within a tolerance. */
    private static boolean near(int pixel, int color, int tolerance) {
        float a = Color.alpha(color) / 255f;
        return Math.abs(Color.red(pixel) - Color.red(color) * a) <= tolerance
                && Math.abs(Color.green(pixel) - Color.green(color) * a) <= tolerance
                && Math.abs(Color.blue(pixel) - Color.blue(color) * a) <= tolerance;
    }

    private static Object field(Object target, String name) {
        try {
            Field field = target.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(target);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
