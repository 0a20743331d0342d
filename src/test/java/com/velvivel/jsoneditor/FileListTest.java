/*
 * Opens MainActivity with the intent that MainPage's Files tile builds and runs the queued scan by
 * hand. The tests then read rows straight from the ListView adapter with getView. They check the
 * order and text of the rows, the search filter, opening a file from a row, the reload after a
 * save, and the history fragment swapped in from the menu.
 */
package com.velvivel.jsoneditor;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.velvivel.log.dtl_data;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The file list that MainPage's Files tile opens, its search and its history. */
public class FileListTest extends AppTest {

    private ActivityController<MainActivity> fileList() {
        Intent intent = clickTile(mainPage(), R.id.LinearLayout02);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        // The scan queued by onCreate is the last task; running it fills dtl_files, and
        // processFinish then refills the fragment.
        runLastTask();
        return controller;
    }

    private void makeFiles() throws Exception {
        write(new File(SDCARD, "b.json"), "{\"b\":2}");
        write(new File(SDCARD, "sub/A.json"), "{}");
        // The .txt file must not appear, which is why only two rows are expected.
        write(new File(SDCARD, "notes.txt"), "text");
    }

    private static ListView list(MainActivity activity) {
        return activity.findViewById(R.id.titleListView);
    }

    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static Intent tap(MainActivity activity, int position) {
        ListView list = list(activity);
        list.performItemClick(row(list, position), position, position);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The filter answers from its own thread: waits until its result reaches the list. */
    private static void search(MainActivity activity, String text, int rows) throws InterruptedException {
        ((EditText) activity.findViewById(R.id.inSearch)).setText(text);
        // This waits up to 300 rounds of 10 ms, about three seconds, before the final assertion
        // fails.
        for (int i = 0; i < 300 && list(activity).getAdapter().getCount() != rows; i++) {
            Thread.sleep(10);
            idle();
        }
        assertEquals(rows, list(activity).getAdapter().getCount());
    }

    @Test
    public void scanListsEveryJsonFileByNameWithItsSizeAndTime() throws Exception {
        makeFiles();
        MainActivity activity = fileList().get();
        ListView list = list(activity);
        assertEquals(2, list.getAdapter().getCount());
        View first = row(list, 0);
        // The file in the subfolder is found too, so the scan descends into folders, and A.json
        // comes first.
        assertEquals("A.json", text(first, R.id.txtFname));
        assertEquals(new File(SDCARD, "sub").getPath(), text(first, R.id.txtfpath));
        // {} is two bytes, and the size text counts plain bytes with no unit scaling.
        assertEquals("Size: 2 bytes", text(first, R.id.txtfsize));
        assertTrue(text(first, R.id.txtfmodon).matches("Modified: \\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        assertEquals("b.json", text(row(list, 1), R.id.txtFname));
        assertEquals(View.GONE, activity.findViewById(R.id.txt_no_bm).getVisibility());
    }

    @Test
    public void anEmptyStorageShowsTheNoFilesText() {
        MainActivity activity = fileList().get();
        assertEquals(0, list(activity).getAdapter().getCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.txt_no_bm).getVisibility());
    }

    @Test
    public void searchKeepsTheNamesThatContainTheTextInAnyCase() throws Exception {
        makeFiles();
        MainActivity activity = fileList().get();
        // The mixed-case "a.J" still matches A.json, so matching ignores case on both sides.
        search(activity, "a.J", 1);
        assertEquals("A.json", text(row(list(activity), 0), R.id.txtFname));
        // Clearing the text restores both rows.
        search(activity, "", 2);
    }

    @Test
    public void tappingARowOpensThatFileAndASaveReloadsTheList() throws Exception {
        makeFiles();
        ActivityController<MainActivity> controller = fileList();
        // Filtered to b.json, so position 0 in the tap below is that file.
        search(controller.get(), "B", 1);
        assertEquals("b.json", ((dtl_data) list(controller.get()).getItemAtPosition(0)).getfname());
        Intent intent = tap(controller.get(), 0);
        assertEquals(CommonActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("b.json", intent.getStringExtra("fname"));
        assertEquals(0, intent.getIntExtra("flag", -1));

        // Stopping first lets restart and resume replay the lifecycle of returning from the
        // editor.
        controller.pause().stop();
        CommonActivity editor = open(CommonActivity.class, intent);
        ((EditText) editor.findViewById(R.id.editTxt)).setText("{\"b\":22}");
        shadowOf(editor).clickMenuItem(R.id.mnu_save);
        press(DialogInterface.BUTTON_POSITIVE);
        // The reloaded list has b.json at position 1 again, and {"b":22} is 8 bytes.
        controller.restart().resume();
        assertEquals("Size: 8 bytes", text(row(list(controller.get()), 1), R.id.txtfsize));
    }

    @Test
    public void historyListsTheRowsAndOpensTheStoredFile() throws Exception {
        makeFiles();
        MainActivity activity = fileList().get();
        shadowOf(activity).clickMenuItem(R.id.mnu_history);
        idle();
        ListView list = list(activity);
        // History shows the same two rows that the scan put in dtl_files.
        assertEquals(2, list.getAdapter().getCount());
        View first = row(list, 0);
        // History rows reuse the size view for a last-downloaded line.
        assertTrue(text(first, R.id.txtfsize).startsWith("Last Downloaded: "));
        Intent intent = tap(activity, 0);
        assertEquals(CommonActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("A.json", intent.getStringExtra("fname"));
        // The stored folder goes out as fpath, the same extras that EditorTest's existing helper
        // builds.
        assertEquals(new File(SDCARD, "sub").getPath(), intent.getStringExtra("fpath"));

        // Android's Back pops this back stack entry; Robolectric's Back only finishes.
        assertTrue(activity.getFragmentManager().popBackStackImmediate());
        // After the pop, FragmentMain is back and shows its first row again.
        assertEquals("A.json", text(row(list(activity), 0), R.id.txtFname));
    }

    @Test
    public void anEmptyHistorySaysSo() {
        MainActivity activity = fileList().get();
        shadowOf(activity).clickMenuItem(R.id.mnu_history);
        idle();
        TextView none = activity.findViewById(R.id.txt_no_bm);
        assertEquals(View.VISIBLE, none.getVisibility());
        // History reuses the same empty-text view, with its own message.
        assertEquals("No History Found !", none.getText().toString());
    }
}
