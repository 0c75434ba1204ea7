/*
 * Exercises HealthProvider through a ContentResolver on two of its tables: inserting, querying,
 * updating and deleting by table URI and by row URI, and rejecting a URI it does not match. setUp
 * registers the provider under Health.AUTHORITY before it takes the resolver, so each test starts
 * with the provider in place.
 */
package com.zenlalio.android.health.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.zenlalio.android.health.HealthTestRunner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

@RunWith(HealthTestRunner.class)
public class HealthProviderTest {

    private ContentResolver mResolver;

    @Before
    public void setUp() {
        Robolectric.setupContentProvider(HealthProvider.class, Health.AUTHORITY);
        mResolver = RuntimeEnvironment.getApplication().getContentResolver();
    }

    /**
     * Builds an ESRecord row for a user; the id and the create time are derived from the spo
     * value, so 97 gives es-97 and 1097, which keeps one user's rows distinct.
     */
    private static ContentValues esRecord(String userId, int spo) {
        ContentValues values = new ContentValues();
        values.put(Health.ESRecord.COLUMN_ES_USER_ID, userId);
        values.put(Health.ESRecord.COLUMN_ES_ID, "es-" + spo);
        values.put(Health.ESRecord.COLUMN_ES_CREATE_TIME, 1000L + spo);
        values.put(Health.ESRecord.COLUMN_SPO_VALUE, spo);
        values.put(Health.ESRecord.COLUMN_HR_VALUE, 70);
        return values;
    }

    /**
     * Counts the rows a query returns and closes the cursor even if getCount throws.
     */
    private int count(Uri uri, String selection, String[] args) {
        Cursor c = mResolver.query(uri, null, selection, args, null);
        try {
            return c.getCount();
        } finally {
            c.close();
        }
    }

    @Test
    public void insertQueryUpdateDeleteThroughContentUris() {
        Uri first = mResolver.insert(Health.ESRecord.CONTENT_URI, esRecord("u1", 97));
        mResolver.insert(Health.ESRecord.CONTENT_URI, esRecord("u1", 95));
        mResolver.insert(Health.ESRecord.CONTENT_URI, esRecord("u2", 99));
        assertNotNull(first);
        // The new row's id is the last path segment of the URI that insert returned.
        long id = ContentUris.parseId(first);

        // a row URI narrows the selection to that row, combined with the caller's own
        Cursor c = mResolver.query(first, new String[] { Health.ESRecord.COLUMN_SPO_VALUE }, null, null, null);
        assertTrue(c.moveToFirst());
        assertEquals(97, c.getInt(0));
        assertEquals(1, c.getCount());
        c.close();
        // The row URI points at a u1 row, so adding user_id=u2 matches nothing.
        assertEquals(0, count(first, "user_id=?", new String[] { "u2" }));
        assertEquals(2, count(Health.ESRecord.CONTENT_URI, "user_id=?", new String[] { "u1" }));

        ContentValues change = new ContentValues();
        change.put(Health.ESRecord.COLUMN_SPO_VALUE, 90);
        // Through the row URI only that row changes, and exactly one row then holds 90.
        assertEquals(1, mResolver.update(first, change, null, null));
        assertEquals(1, count(Health.ESRecord.CONTENT_URI, "spo_value=90", null));

        assertEquals(1, mResolver.delete(ContentUris.withAppendedId(Health.ESRecord.CONTENT_URI, id), null, null));
        // Deleting the first row by id leaves the u1 row of 95 and the u2 row of 99; removing u2
        // by selection then leaves one row.
        assertEquals(2, count(Health.ESRecord.CONTENT_URI, null, null));
        assertEquals(1, mResolver.delete(Health.ESRecord.CONTENT_URI, "user_id=?", new String[] { "u2" }));

        // a second table, with the rows kept apart from the first
        ContentValues outline = new ContentValues();
        outline.put(Health.StepOutLine.COLUMN_USER_ID, "u1");
        outline.put(Health.StepOutLine.COLUMN_UUID, "walk-1");
        outline.put(Health.StepOutLine.COLUMN_YEAR, "2014");
        outline.put(Health.StepOutLine.COLUMN_MONTH, "5");
        outline.put(Health.StepOutLine.COLUMN_KILOMETER, 3.5f);
        Uri walk = mResolver.insert(Health.StepOutLine.CONTENT_URI, outline);
        assertNotNull(walk);
        ContentValues longer = new ContentValues();
        longer.put(Health.StepOutLine.COLUMN_KILOMETER, 5.0f);
        // The selection uses steps_id, and the row whose COLUMN_UUID was set to walk-1 is the one
        // updated, its 3.5 km becoming 5.0.
        assertEquals(1, mResolver.update(Health.StepOutLine.CONTENT_URI, longer, "steps_id=?", new String[] { "walk-1" }));
        c = mResolver.query(walk, new String[] { Health.StepOutLine.COLUMN_KILOMETER }, null, null, null);
        assertTrue(c.moveToFirst());
        assertEquals(5.0f, c.getFloat(0), 0.001f);
        c.close();
        assertEquals(1, mResolver.delete(walk, null, null));
        assertEquals(0, count(Health.StepOutLine.CONTENT_URI, null, null));
        // Emptying StepOutLine leaves the single remaining ESRecord row in place.
        assertEquals(1, count(Health.ESRecord.CONTENT_URI, null, null));
    }

    @Test
    public void unknownUriFails() {
        Uri unknown = Uri.parse("content://" + Health.AUTHORITY + "/nothing");
        // For an unmatched URI, insert gives null, while query, delete and update each throw
        // IllegalArgumentException; the query's message starts with "Unknown URI".
        assertNull(mResolver.insert(unknown, new ContentValues()));
        try {
            mResolver.query(unknown, null, null, null, null);
            fail("query of an unknown URI");
        } catch (IllegalArgumentException expected) {
            assertTrue(expected.getMessage().startsWith("Unknown URI"));
        }
        try {
            mResolver.delete(unknown, null, null);
            fail("delete of an unknown URI");
        } catch (IllegalArgumentException expected) {
        }
        try {
            mResolver.update(unknown, new ContentValues(), null, null);
            fail("update of an unknown URI");
        } catch (IllegalArgumentException expected) {
        }
    }
}
