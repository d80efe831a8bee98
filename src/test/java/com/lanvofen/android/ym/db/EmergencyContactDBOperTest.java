/*
 * Checks the emergency-contact table through its singleton accessor. A helper builds contacts
 * whose phone number ends in their id. Three contacts are inserted and counted, then one is
 * deleted by contact id and the two left are read back in order.
 */
package com.lanvofen.android.ym.db;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.lanvofen.android.ym.entity.EmergencyContact;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

/** The emergency contacts kept on the phone in ec_data, each known by its contact id. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EmergencyContactDBOperTest {

    /**
     * Builds a contact whose phone is the fixed prefix followed by the id, so id 7 gives
     * 13912345677; the relationship is always "1".
     */
    private static EmergencyContact contact(int id, String name) {
        EmergencyContact c = new EmergencyContact();
        c.id = id;
        c.name = name;
        c.phone = "1391234567" + id;
        c.relationship = "1";
        return c;
    }

    @Test
    public void allContactsAreReadAndOneIsDeletedByItsContactId() {
        EmergencyContactDBOper db = EmergencyContactDBOper.getInstance(RuntimeEnvironment.getApplication());
        db.insert(contact(7, "张三"));
        db.insert(contact(3, "李四"));
        db.insert(contact(5, "王五"));
        assertEquals(3, db.queryAllEc().size());

        // deleteByID returns the number of rows removed, here only the row with contact id 7; the
        // two left come back as ids 3 then 5.
        assertEquals(1, db.deleteByID(7));
        List<EmergencyContact> left = db.queryAllEc();
        assertEquals(2, left.size());
        assertEquals("李四", left.get(0).name);
        assertEquals(5, left.get(1).id);
    }
}
