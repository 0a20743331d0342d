/*
 * Robolectric tests of the landing activity: each launches LandingPage with an intent, advances
 * the main looper so its posted work runs, and checks which activity it starts next. A plain start
 * leads to MainPage, and a view intent for a file leads to CommonActivity with that file's text.
 * One test denies storage permissions and checks the request and the denial toast.
 */
package com.velvivel.jsoneditor;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start, and a file handed over by another app. */
public class LandingPageTest extends AppTest {

    /**
     * Advancing the main looper clock by one second runs any tasks posted within that time. The
     * page must be finishing by then, so the returned intent is the one it handed over to.
     */
    private Intent started(Intent launch) {
        LandingPage page = open(LandingPage.class, launch);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(page.isFinishing());
        return shadowOf(page).getNextStartedActivity();
    }

    @Test
    public void startOpensMainPageAfterItsDelay() {
        Intent next = started(new Intent(Intent.ACTION_MAIN));
        assertEquals(MainPage.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void startWithoutPermissionAsksForItAndToastsADenial() {
        Application app = RuntimeEnvironment.getApplication();
        // With both permissions denied the page asks again, but the assertion below shows it
        // requests only WRITE_EXTERNAL_STORAGE.
        shadowOf(app).denyPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        LandingPage page = Robolectric.buildActivity(LandingPage.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(page).getLastRequestedPermission();
        assertArrayEquals(new String[]{WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
        // Robolectric does not answer the request itself, so the test passes its own code and
        // permissions back with a denial.
        page.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Permission Denied, You cannot access STORAGE. Please allow in App Permission",
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void viewIntentOpensTheFileInTheEditor() throws Exception {
        File file = write(new File(SDCARD, "given.json"), "{\"a\":1}");
        Intent next = started(new Intent(Intent.ACTION_VIEW, Uri.fromFile(file)));
        assertEquals(CommonActivity.class.getName(), next.getComponent().getClassName());
        CommonActivity editor = open(CommonActivity.class, next);
        // The file holds no newline, yet the editor text ends in one.
        assertEquals("{\"a\":1}\n", ((EditText) editor.findViewById(R.id.editTxt)).getText().toString());
    }

    @Test
    public void viewIntentWithoutAPathOpensMainPage() {
        // A content URI carries no file path, so the page falls back to MainPage.
        Intent next = started(new Intent(Intent.ACTION_VIEW, Uri.parse("content://nowhere/x.json")));
        assertEquals(MainPage.class.getName(), next.getComponent().getClassName());
    }
}
