/*
 * Tests the store class c on Robolectric with external storage mounted. Each store is opened under
 * folder "utdid" with a name ending in its flag, so the two flag values use separate preferences
 * and files. The tests check values read back through a new c, keys kept out of the preferences,
 * restoring after the preferences are cleared, and the external file reappearing after deletion.
 */
package com.ta.utdid2.b.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class cTest {

    private Context context;

    @Before
    public void setUp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        context = RuntimeEnvironment.getApplication();
    }

    private c open(boolean pullFromExternal) {
        // The fourth argument is always false in these tests.
        return new c(context, "utdid", "store" + pullFromExternal, false, pullFromExternal);
    }

    private SharedPreferences preferences(boolean pullFromExternal) {
        return context.getSharedPreferences("store" + pullFromExternal, 0);
    }

    @Test
    public void valueIsKeptThenRemoved() {
        c store = open(false);
        store.putString("id", "abc");
        store.commit();
        assertEquals("abc", open(false).getString("id"));

        store.remove("id");
        store.commit();
        // A removed key is expected to read as an empty string, not null.
        assertEquals("", open(false).getString("id"));
    }

    @Test
    public void emptyKeyAndTimeKeyAreIgnored() {
        c store = open(true);
        store.putString("", "x");
        store.putString("t", "x");
        store.commit();
        assertFalse(preferences(true).contains(""));
        assertFalse(preferences(true).contains("t"));
    }

    @Test
    public void valuesAreRestoredFromTheExternalCopy() {
        for (boolean pullFromExternal : new boolean[] {false, true}) {
            c store = open(pullFromExternal);
            store.putString("id", "abc");
            store.commit();
            // Reopened once before the preferences are cleared, as in Example.
            open(pullFromExternal);
            preferences(pullFromExternal).edit().clear().commit();

            open(pullFromExternal);
            // Runs for both flag values, so restoring is expected whether or not the fifth
            // argument is set.
            assertEquals("abc", preferences(pullFromExternal).getString("id", ""));
        }
    }

    @Test
    public void deletedExternalFileIsWrittenAgain() {
        c store = open(false);
        store.putString("id", "abc");
        store.commit();
        File file = new File(Environment.getExternalStorageDirectory(), "utdid/storefalse");
        assertTrue(file.delete());

        store.putString("other", "x");
        // Expected back after putString alone, with no commit.
        assertTrue(file.exists());
    }
}
