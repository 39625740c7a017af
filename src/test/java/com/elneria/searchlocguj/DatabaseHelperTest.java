/*
 * Checks that upgrading the database helper overwrites the app's external copy with the bundled
 * asset and reports success by toast. It reuses the activity test's external storage setup, so
 * both test classes resolve the same database path.
 */
package com.elneria.searchlocguj;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

    @Test
    public void upgradeRefreshesTheFileFromTheBundledAsset() throws Exception {
        File database = SearchLocActivityTest.useExternalStorage();
        database.getParentFile().mkdirs();
        // Three junk bytes go in first, so the byte comparison below proves that the upgrade
        // replaced an existing file rather than only creating a missing one.
        Files.write(database.toPath(), new byte[]{1, 2, 3});

        // create(null) opens an in-memory database just to have a handle to pass; the assertions
        // look only at the file on external storage.
        SQLiteDatabase open = SQLiteDatabase.create(null);
        new DatabaseHelper(RuntimeEnvironment.getApplication()).onUpgrade(open, 1, 2);
        open.close();

        assertEquals("File Copy Successfully!", ShadowToast.getTextOfLatestToast());
        assertArrayEquals(Files.readAllBytes(new File("src/main/assets/Mobile.db").toPath()),
                Files.readAllBytes(database.toPath()));
    }
}
