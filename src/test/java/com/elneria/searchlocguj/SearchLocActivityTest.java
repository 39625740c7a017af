/*
 * Drives the app's launcher activity under Robolectric. The tests check its views, the one-time
 * copy of the bundled database to external storage behind the storage permission, cell-ID search
 * by operator, paging through the matches, and sharing the shown row. setUp points external
 * storage at a fixed folder and deletes the copy, so every launch starts as a fresh install. The
 * helpers fill the cell-ID field, pick the operator by name, click search and read the result text
 * view.
 */
package com.elneria.searchlocguj;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SearchLocActivityTest {

    /**
     * The first AIRTEL match for cell ID 34521 without its leading counter, shared by the search
     * and wrap-around tests so both check the same row.
     */
    private static final String FIRST_AIRTEL_ROW = "\n1101-34521 (LAC-CELLID)\nNavrangpura, Ahmedabad"
            + "\n23.0365-72.5611-30\nAIRTEL-4G";

    /**
     * Path of the app's database copy, set again by setUp for each test.
     */
    private File database;

    /**
     * One external storage folder for every test, as DatabaseHelper keeps its path once read.
     * Returns where the app keeps its copy of the database.
     */
    static File useExternalStorage() {
        // The same folder on each call, so tests from either class resolve the same database path.
        File external = new File("target/external").getAbsoluteFile();
        external.mkdirs();
        ShadowEnvironment.setExternalStorageDirectory(external.toPath());
        return new File(Environment.getExternalStorageDirectory(), "MobileClueData/Mobile.db");
    }

    @Before
    public void setUp() {
        database = useExternalStorage();
        // Removing the copy makes each test begin as a fresh install.
        database.delete();
    }

    /** Starts the launcher activity of the manifest, as a phone does. */
    private SearchLocActivity launch() {
        Intent start = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.elneria.searchlocguj");
        // Fails early if the manifest's launcher stops being this activity.
        assertEquals(SearchLocActivity.class.getName(), start.getComponent().getClassName());
        // setup() runs the activity through create, start and resume, so the startup permission
        // request has already happened when this returns.
        return Robolectric.buildActivity(SearchLocActivity.class, start).setup().get();
    }

    /** The user allows storage, and the system hands the answer back. */
    private SearchLocActivity launchAndAllowStorage() {
        SearchLocActivity activity = launch();
        // Granting before delivering the result mirrors the real order, so any later check sees
        // the permission as held.
        shadowOf(activity.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(1, new String[]{WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        return activity;
    }

    private String search(SearchLocActivity activity, String cellId, String msp) {
        ((EditText) activity.findViewById(R.id.etcellid)).setText(cellId);
        Spinner operators = activity.findViewById(R.id.sp1);
        String[] names = activity.getResources().getStringArray(R.array.msp);
        // Finds the spinner position by operator name in the same string array the spinner shows.
        operators.setSelection(Arrays.asList(names).indexOf(msp));
        // Runs the spinner's posted selection callback, so the chosen operator is in effect before
        // the click.
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.btn1).performClick();
        return shown(activity);
    }

    private static String shown(SearchLocActivity activity) {
        return ((TextView) activity.findViewById(R.id.tvloc)).getText().toString();
    }

    @Test
    public void startsFromTheManifestWithItsViewsAndAsksForStorage() {
        SearchLocActivity activity = launch();

        assertEquals(EditText.class, activity.findViewById(R.id.etcellid).getClass());
        assertEquals(Button.class, activity.findViewById(R.id.btn1).getClass());
        assertEquals(ImageButton.class, activity.findViewById(R.id.btnshare).getClass());
        assertEquals(TextView.class, activity.findViewById(R.id.tvloc).getClass());
        Spinner msp = activity.findViewById(R.id.sp1);
        String[] names = activity.getResources().getStringArray(R.array.msp);
        assertEquals(names.length, msp.getCount());
        assertEquals(names[0], msp.getItemAtPosition(0));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.btn2).getVisibility());
        assertArrayEquals(new String[]{WRITE_EXTERNAL_STORAGE},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void installCopiesTheDatabaseOnceAndKeepsItAfter() throws Exception {
        launchAndAllowStorage();
        assertEquals("File Copy Successfully!", ShadowToast.getTextOfLatestToast());
        assertArrayEquals(Files.readAllBytes(new File("src/main/assets/Mobile.db").toPath()),
                Files.readAllBytes(database.toPath()));

        // Overwriting the copy with three bytes shows whether the second launch copies again; the
        // bytes must survive it.
        Files.write(database.toPath(), new byte[]{1, 2, 3});
        launchAndAllowStorage();
        assertEquals("Database Allready Exists!!", ShadowToast.getTextOfLatestToast());
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(database.toPath()));

        database.delete();
        // The permission is already held, so launching alone must copy again once the file is
        // gone.
        launch(); // storage is allowed already, so no answer comes back
        assertEquals("File Copy Successfully!", ShadowToast.getTextOfLatestToast());
        assertTrue(database.exists());
    }

    @Test
    public void installIsRefusedWithoutStoragePermission() {
        SearchLocActivity activity = launch();
        // The denial goes straight to the callback, and nothing is granted on the application
        // first.
        activity.onRequestPermissionsResult(1, new String[]{WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});

        assertEquals("No Permission Granted to copy Database!!", ShadowToast.getTextOfLatestToast());
        assertFalse(database.exists());
    }

    @Test
    public void searchShowsTheFirstRowOfTheCellIdForThePickedOperator() {
        SearchLocActivity activity = launchAndAllowStorage();

        // The same cell ID under two operators gives different rows, so the operator choice
        // filters the lookup; the leading 1 counts the row shown.
        assertEquals("1" + FIRST_AIRTEL_ROW, search(activity, "34521", "AIRTEL"));
        assertEquals("1\n2201-34521 (LAC-CELLID)\nAdajan, Surat\n21.1959-72.7933-90\nVODAFONE-4G",
                search(activity, "34521", "VODAFONE"));
        // The AIRTEL search showed the next button, but after the VODAFONE search it is hidden
        // again.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.btn2).getVisibility());
    }

    @Test
    public void searchTellsOfAnEmptyOrUnknownCellId() {
        SearchLocActivity activity = launchAndAllowStorage();

        // An empty cell ID leaves the result empty and only warns by toast.
        assertEquals("", search(activity, "", "AIRTEL"));
        assertEquals("Select CELLID and MSP", ShadowToast.getTextOfLatestToast());
        // A cell ID absent for the chosen operator shows the not-found message instead.
        assertEquals("Sorry, Given CELLID Not Avilable in Our Database!!", search(activity, "51007", "JIO"));
    }

    @Test
    public void nextPagesThroughTheMatchesAndWrapsToTheFirst() {
        SearchLocActivity activity = launchAndAllowStorage();
        search(activity, "34521", "AIRTEL");
        View next = activity.findViewById(R.id.btn2);
        // Several AIRTEL matches for 34521 make the next button visible.
        assertEquals(View.VISIBLE, next.getVisibility());

        next.performClick();
        assertEquals("2\n1102-34521 (LAC-CELLID)\nManinagar, Ahmedabad\n22.9962-72.6031-150\nAIRTEL-3G",
                shown(activity));
        next.performClick();
        // Only the counter of the third row is checked.
        assertEquals('3', shown(activity).charAt(0));
        next.performClick();
        // The third click wraps back to the first row, so exactly three rows match.
        assertEquals("1" + FIRST_AIRTEL_ROW, shown(activity));
    }

    @Test
    public void shareSendsTheRowShownThroughAChooser() {
        SearchLocActivity activity = launchAndAllowStorage();
        search(activity, "34521", "AIRTEL");
        // Moving to the second row first shows that sharing takes the row on screen, not the first
        // match.
        activity.findViewById(R.id.btn2).performClick();
        activity.findViewById(R.id.btnshare).performClick();

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share Via", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        // The shared text drops the counter line and wraps the row in a fixed header and footer.
        assertEquals("MobileClue-Search Cell Loc\n\n1102-34521 (LAC-CELLID)\nManinagar, Ahmedabad"
                        + "\n22.9962-72.6031-150\nAIRTEL-3G\n\nSample Author - 5550100000",
                send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
