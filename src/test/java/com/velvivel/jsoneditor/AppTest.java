package com.velvivel.jsoneditor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared set-up: storage permitted and mounted, an empty EXTERNAL_STORAGE folder, and myAlerts
 * tasks held in a queue until a test runs them, so MainPage's alert check never reaches the URL
 * the code names.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    static final File SDCARD = new File(System.getenv("EXTERNAL_STORAGE"));
    static final File APP_DIR = new File(SDCARD, "StudioApps/JSON Editor");
    final List<Runnable> tasks = new ArrayList<>();

    @Before
    public void setUpStorage() throws IOException {
        if (SDCARD.exists()) {
            Files.walk(SDCARD.toPath()).sorted(Comparator.reverseOrder()).map(java.nio.file.Path::toFile).forEach(File::delete);
        }
        SDCARD.mkdirs();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
    }

    /** Runs the task queued last and delivers its result on the main thread. */
    void runLastTask() {
        tasks.remove(tasks.size() - 1).run();
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static <T extends Activity> T open(Class<T> activity, Intent intent) {
        return Robolectric.buildActivity(activity, intent).setup().get();
    }

    /** Clicks a tile of a new MainPage and gives the intent it started. */
    static Intent clickTile(MainPage page, int tile) {
        page.findViewById(tile).performClick();
        return shadowOf(page).getNextStartedActivity();
    }

    static MainPage mainPage() {
        return Robolectric.buildActivity(MainPage.class).setup().get();
    }

    static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static void press(int button) {
        dialog().getButton(button).performClick();
        idle();
    }

    static File write(File file, String text) throws IOException {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
