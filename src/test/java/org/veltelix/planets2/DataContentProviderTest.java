package org.veltelix.planets2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;

/** DataContentProvider through the app's own ContentResolver, and the delays chosen for a device. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppHost.PHONE)
public class DataContentProviderTest {

    /** The app on a device that has a models row: Build is set before MyImageMap starts. */
    public static class Pixel7 extends MyImageMap {
        @Override
        public void onCreate() {
            ShadowBuild.setManufacturer("Google");
            ShadowBuild.setModel("Pixel 7");
            super.onCreate();
        }
    }

    private final ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();

    private int count(Uri uri, String where) {
        try (Cursor c = cr.query(uri, null, where, null, null)) {
            return c.getCount();
        }
    }

    @Test
    public void queriesReturnTheSeededRows() {
        assertEquals("0", MyImageMap.getParameter(0));
        assertEquals("1", MyImageMap.getParameter(5));
        assertEquals("|", MyImageMap.getParameter(DataContentProvider.P_SEPARATOR));
        assertEquals(4, count(DataContentProvider.PARAM_CONTENT_URI, null));
        assertEquals(20, count(DataContentProvider.SLEEP_CONTENT_URI, "speedId = 2 AND sleepMSeconds = 25"));
        try (Cursor c = cr.query(DataContentProvider.MODEL_CONTENT_URI, new String[]{"speedId"},
                "manufacturer = \"Google\" AND model = \"Pixel 7\"", null, null)) {
            c.moveToFirst();
            assertEquals(2, c.getInt(0));
        }
        try (Cursor c = cr.query(DataContentProvider.PARAM_CONTENT_URI, new String[]{"parameterId"},
                null, null, "parameterId DESC")) {
            c.moveToFirst();
            assertEquals(DataContentProvider.P_SEPARATOR, c.getInt(0));
        }
    }

    @Test
    public void updateAndDeleteChangeParamsOnly() {
        assertEquals(1, MyImageMap.updateParameter(1, "3"));
        assertEquals("3", MyImageMap.getParameter(1));
        assertEquals(0, MyImageMap.updateParameter(42, "x"));
        ContentValues values = new ContentValues();
        values.put("sleepMSeconds", 1);
        assertEquals(0, cr.update(DataContentProvider.SLEEP_CONTENT_URI, values, null, null));
        assertEquals(0, cr.delete(DataContentProvider.SLEEP_CONTENT_URI, null, null));

        assertEquals(1, cr.delete(DataContentProvider.PARAM_CONTENT_URI, "parameterId = ?", new String[]{"1"}));
        assertNull(MyImageMap.getParameter(1));
        assertEquals("1", MyImageMap.getParameter(5));
        assertEquals(3, cr.delete(DataContentProvider.PARAM_CONTENT_URI, null, null));
        assertNull(MyImageMap.getParameter(5));
        assertEquals(40, count(DataContentProvider.SLEEP_CONTENT_URI, null));
    }

    @Test
    public void otherUrisAndCallsDoNothing() {
        Uri unknown = Uri.parse("content://org.veltelix.planets2.DataContentProvider/models");
        assertNull(cr.query(unknown, null, null, null, null));
        assertNull(cr.insert(DataContentProvider.PARAM_CONTENT_URI, new ContentValues()));
        assertThrows(IllegalArgumentException.class, () -> cr.acquireContentProviderClient(unknown)
                .getLocalContentProvider().getType(DataContentProvider.PARAM_CONTENT_URI));
    }

    @Test
    @Config(application = Pixel7.class)
    public void aDeviceWithAModelsRowGetsThatRowsDelays() {
        for (int sleepId = 0; sleepId < 20; sleepId++) {
            assertEquals(25, MyImageMap.getSpeed(sleepId));
        }
    }
}
