package org.veltelix.planets2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The start: MyImageMap loads the delays for this device, and screen 1 opens with its track. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppHost.PHONE)
public class StartTest {

    @Test
    public void launchOpensMarsWithItsTrackOnTheDefaultDelays() {
        AppHost.prepareMedia(AppHost.TRACK_MS);
        AppHost host = new AppHost().launch();
        host.run(1000);

        // Robolectric's device has no models row, so parameter 5's speed id 1 (10 ms) applies.
        for (int sleepId = 0; sleepId < 20; sleepId++) {
            assertEquals(10, MyImageMap.getSpeed(sleepId));
        }
        assertEquals("1", host.tag());
        assertEquals("Mars", host.title());
        assertTrue(host.activity.checkMediaPlayer());
        assertTrue(host.thrown.isEmpty());
    }
}
