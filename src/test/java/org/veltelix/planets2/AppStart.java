package org.veltelix.planets2;

import android.os.Build;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeMap;

/**
 * The start: runs the app in Robolectric, as a phone would, for a given number of seconds (see
 * README). It is the host's part and stays out of the plain test run (mvn test -Pstart).
 *
 * System properties:
 * start.seconds  how long to run (default 30)
 * start.png      seconds at which to save target/start/NNNs.png, comma separated; default every 5 s
 * start.actions  timed actions, separated by spaces, each SECOND:ACTION:
 *                a menu item's id name (screenOption1..7, action_pause, action_stop, action_version),
 *                return (press the dialog's button), tap:X,Y, home (leave and come back),
 *                fail:N (track N, 1..7, fails to load from then on)
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppHost.PHONE)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    private static final int[] TRACKS = {R.raw.mars, R.raw.venus, R.raw.mercury, R.raw.jupiter,
            R.raw.saturn, R.raw.uranus, R.raw.neptune};

    @Test
    public void start() throws Exception {
        int seconds = Integer.getInteger("start.seconds", 30);
        String png = System.getProperty("start.png", "");
        TreeMap<Integer, List<String>> actions = new TreeMap<>();
        for (String a : System.getProperty("start.actions", "").trim().split("\\s+")) {
            if (a.isEmpty()) continue;
            int colon = a.indexOf(':');
            actions.computeIfAbsent(Integer.parseInt(a.substring(0, colon)), k -> new ArrayList<>())
                    .add(a.substring(colon + 1));
        }
        List<Integer> shots = new ArrayList<>();
        for (String s : png.split(",")) if (!s.trim().isEmpty()) shots.add(Integer.parseInt(s.trim()));
        File dir = new File("target/start");

        AppHost.prepareMedia(AppHost.TRACK_MS);
        AppHost host = new AppHost().launch();
        int[] delays = new int[20];
        for (int i = 0; i < 20; i++) delays[i] = MyImageMap.getSpeed(i);
        System.out.println("device " + Build.MANUFACTURER + " " + Build.MODEL + ", parameter 5 (default speed id) = "
                + MyImageMap.getParameter(5) + ", delays (ms) by sleep id: " + Arrays.toString(delays));
        long t0 = System.nanoTime();
        for (int second = 0; second <= seconds; second++) {
            host.runUntil(second * 1000L - (System.nanoTime() - t0) / 1_000_000, () -> false);
            for (String action : actions.getOrDefault(second, List.of())) {
                System.out.println(String.format("[%4ds] action %s", second, action));
                act(host, action);
            }
            System.out.println(String.format("[%4ds] title=%s tag=%s", second, host.title(), host.tag()));
            if (shots.isEmpty() ? second % 5 == 0 : shots.contains(second)) {
                File file = new File(dir, String.format("%04ds.png", second));
                host.savePng(file);
                System.out.println(String.format("[%4ds] saved %s", second, file));
            }
        }
        System.out.println("start ended after " + seconds + " s; thrown: " + host.thrown.size());
    }

    private static void act(AppHost host, String action) throws Exception {
        String[] parts = action.split(":", 2);
        switch (parts[0]) {
            case "return":
                host.pressDialogButton();
                break;
            case "tap":
                String[] xy = parts[1].split(",");
                host.tap(Float.parseFloat(xy[0]), Float.parseFloat(xy[1]));
                break;
            case "home":
                host.leaveAndComeBack(1000);
                break;
            case "fail":
                int n = Integer.parseInt(parts[1]);
                AppHost.failTrack(TRACKS[n - 1], "Track " + n + " could not be loaded");
                break;
            default:
                host.choose(R.id.class.getField(parts[0]).getInt(null));
        }
    }
}
