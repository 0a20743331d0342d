/*
 * Drives CommonActivity end to end under Robolectric. newFile goes through MainPage's New tile,
 * while existing builds the intent by hand. Each test edits the text, fires menu items or Back,
 * answers the dialogs through press and name, then checks the file on disk, the toast, the title
 * and the dtl_files row. onlyRow seeds the table so that saves have a row to update.
 */
package com.velvivel.jsoneditor;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.velvivel.log.DBAdapter;
import com.velvivel.log.dtl_data;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The editor, opened from MainPage's New tile or on an existing file. */
public class EditorTest extends AppTest {

    private CommonActivity newFile() {
        Intent intent = clickTile(mainPage(), R.id.LinearLayout01);
        return open(CommonActivity.class, intent);
    }

    private CommonActivity existing(File file) {
        // These are the extras for a stored file: the name and the folder go separately, with flag
        // 0 as the file list also sends.
        Intent intent = new Intent().putExtra("fname", file.getName()).putExtra("fpath", file.getParent()).putExtra("flag", 0);
        return open(CommonActivity.class, intent);
    }

    private static EditText editor(CommonActivity activity) {
        return activity.findViewById(R.id.editTxt);
    }

    private static String title(CommonActivity activity) {
        return ((TextView) activity.findViewById(R.id.filename)).getText().toString();
    }

    /** Empties dtl_files and adds the row of file, with its size and the time 0. */
    private static DBAdapter onlyRow(File file) {
        DBAdapter db = new DBAdapter(RuntimeEnvironment.getApplication());
        // drop_cre_tbl empties the table, so get(0) in the tests always reads this row.
        db.createDatabase().open().drop_cre_tbl();
        // Time 0 gives a baseline that a save must move off, which the open-file save test checks.
        db.addData(new dtl_data(file.length(), file.getName(), file.getParent(), new Date(0)));
        return db;
    }

    /** Types the name into the open name prompt and confirms it. */
    private static void name(String name) {
        ((EditText) shadowOf(dialog()).getView()).setText(name);
        press(DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void newTileOpensABlankUntitledFileInTheAppFolder() {
        Intent intent = clickTile(mainPage(), R.id.LinearLayout01);
        assertEquals(APP_DIR.getPath(), intent.getStringExtra("fpath"));
        CommonActivity activity = open(CommonActivity.class, intent);
        assertEquals("untitled.json", title(activity));
        assertEquals("", editor(activity).getText().toString());
    }

    @Test
    public void savingANewFileAsksACleanedNameAndWritesIt() throws Exception {
        CommonActivity activity = newFile();
        editor(activity).setText("{\"k\":2}");
        // Any edit marks the title with a trailing asterisk until the next save.
        assertEquals("untitled.json*", title(activity));
        shadowOf(activity).clickMenuItem(R.id.mnu_save);
        // The spaces and the ':' and '|' characters are stripped and .json is appended, which
        // gives myfile.json.
        name(" my:fi|le ");
        assertEquals("{\"k\":2}", read(new File(APP_DIR, "myfile.json")));
        assertEquals("File Saved", ShadowToast.getTextOfLatestToast());
        assertEquals("myfile.json", title(activity));
    }

    @Test
    public void anExistingNameAsksToReplaceItOrForAnotherName() throws Exception {
        File taken = write(new File(APP_DIR, "taken.json"), "old");
        DBAdapter db = onlyRow(taken);
        CommonActivity activity = newFile();
        editor(activity).setText("{\"n\":1}");
        shadowOf(activity).clickMenuItem(R.id.mnu_save);
        name("taken");
        assertEquals("File Already Exists!", shadowOf(dialog()).getTitle());
        // Negative reopens the name prompt and leaves the old text in place.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("File Name (no special char)", shadowOf(dialog()).getTitle());
        assertEquals("old", read(taken));
        name("taken");
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("{\"n\":1}", read(taken));
        // Seven is the byte length of {"n":1}, so the replace also updated the seeded row's size.
        assertEquals(Long.valueOf(7), db.getAllData().get(0).getfsize());
    }

    @Test
    public void savingAnOpenFileOverwritesItAndUpdatesItsRow() throws Exception {
        File file = write(new File(SDCARD, "data.json"), "{}");
        DBAdapter db = onlyRow(file);
        CommonActivity activity = existing(file);
        // The loaded text ends with a newline that the file on disk lacks.
        assertEquals("{}\n", editor(activity).getText().toString());
        editor(activity).setText("{\"x\":[1,2]}");
        shadowOf(activity).clickMenuItem(R.id.mnu_save);
        assertEquals("Save?", shadowOf(dialog()).getTitle());
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("{\"x\":[1,2]}", read(file));
        dtl_data row = db.getAllData().get(0);
        // {"x":[1,2]} is 11 bytes, which matches the new length.
        assertEquals(Long.valueOf(11), row.getfsize());
        // The time moved off the zero seed, so the save also rewrote the modified time.
        assertFalse(row.getlastmodi().startsWith("1970"));
    }

    @Test
    public void aMissingFileSaysSo() {
        existing(new File(SDCARD, "gone.json"));
        // The activity still opens; the toast is the only report of the missing path.
        assertEquals("File not found!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void parseSaysWhetherTheTextIsAJsonObject() {
        CommonActivity activity = newFile();
        editor(activity).setText("{\"a\":true}");
        shadowOf(activity).clickMenuItem(R.id.mnu_parse);
        assertEquals("Valid JSON", ShadowToast.getTextOfLatestToast());
        editor(activity).setText("{\"a\":");
        shadowOf(activity).clickMenuItem(R.id.mnu_parse);
        // The prefix is followed by the parser's own message, so only the start is checked.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Invalid JSON: "));
    }

    @Test
    public void sendSharesTheTextOrSaysThereIsNothing() {
        CommonActivity activity = newFile();
        shadowOf(activity).clickMenuItem(R.id.mnu_txtsend);
        assertEquals("Nothing to share !", ShadowToast.getTextOfLatestToast());
        editor(activity).setText("[1]");
        shadowOf(activity).clickMenuItem(R.id.mnu_txtsend);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared text wraps the content in newlines, so other words may surround it.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("\n[1]\n"));
    }

    @Test
    public void backClosesAnEmptyEditorAndNamesANewFileFirst() {
        CommonActivity empty = newFile();
        empty.onBackPressed();
        // With nothing typed, Back finishes at once without asking for a name.
        assertTrue(empty.isFinishing());

        CommonActivity activity = newFile();
        editor(activity).setText("{}");
        // Removing the folder makes the write fail, so the failure branch of the save runs.
        APP_DIR.delete();
        activity.onBackPressed();
        name("lost");
        assertEquals("Can't save this file!", ShadowToast.getTextOfLatestToast());
        // A failed save keeps the unsaved marker and leaves the activity open.
        assertEquals("untitled.json*", title(activity));
        assertFalse(activity.isFinishing());
        // With the folder back, the same Back path saves under the new name and then finishes.
        APP_DIR.mkdirs();
        activity.onBackPressed();
        name("kept");
        assertTrue(new File(APP_DIR, "kept.json").exists());
        assertTrue(activity.isFinishing());
    }

    /** Also runs the interstitial calls, which go to the ad stand-in and change nothing. */
    @Test
    public void backOnAChangedFileAsksToSaveAndExit() throws Exception {
        File file = write(new File(SDCARD, "b.json"), "{}");
        CommonActivity activity = existing(file);
        editor(activity).setText("{\"b\":1}");
        activity.onBackPressed();
        assertEquals("Save & Exit ?", shadowOf(dialog()).getTitle());
        // Positive both writes the file and finishes the activity, in one step.
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("{\"b\":1}", read(file));
        assertTrue(activity.isFinishing());
    }
}
