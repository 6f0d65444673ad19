/*
 * Checks that deleteData removes only the row with the matching id.
 */
package com.zaltetec.foryourinterest.sqlite;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

    @Test
    public void deletingOneLikedIdKeepsTheOthers() {
        DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
        // addData returns true for ids not yet stored.
        assertTrue(db.addData("a"));
        assertTrue(db.addData("b"));
        db.deleteData("a");
        assertFalse(db.hasData("a"));
        assertTrue(db.hasData("b"));
    }
}
