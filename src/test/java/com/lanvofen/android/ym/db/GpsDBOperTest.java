/*
 * Checks the queue of GPS payloads that failed to upload. insert returns each row's id,
 * queryFailGps hands back the newest row still queued, and deleteByID removes a sent row until the
 * query yields null.
 */
package com.lanvofen.android.ym.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The GPS points that failed to upload wait in gps_db until a later upload sends them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GpsDBOperTest {

    @Test
    public void failedPointsAreSentNewestFirstAndDroppedOnceSent() {
        GpsDBOper db = GpsDBOper.getInstance(RuntimeEnvironment.getApplication());
        int first = db.insert("p1");
        int second = db.insert("p2");

        // With p1 queued before p2, the later insert comes back first.
        GpsInfo next = db.queryFailGps();
        assertEquals(second, next.id);
        assertEquals("p2", next.content);

        assertEquals(1, db.deleteByID(second));
        assertEquals("p1", db.queryFailGps().content);
        db.deleteByID(first);
        // Once both rows are deleted, the query returns null rather than an empty record.
        assertNull(db.queryFailGps());
    }
}
