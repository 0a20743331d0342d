/*
 * Editor screen for one text file, meant for JSON, opened with a file name, a folder path and a
 * mode flag in its intent. onCreate loads the file into the EditText unless the mode marks a new
 * file, and a text watcher then flags edits and adds an asterisk to the title. The menu and the
 * back key copy the editor text into mDetails, then share it, check it as a JSON object, or save
 * it. Saving goes through newFileSave (asks for a name) or onsaveClick (asks to confirm), both
 * ending in saveFile, which writes mDetails, records the file in the database opened in onCreate
 * and raises the shared AppVariable flag so the file list reloads. Some exits also show a Google
 * Mobile Ads interstitial loaded in onCreate.
 */
package com.velvivel.jsoneditor;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.velvivel.log.AppVariable;
import com.velvivel.log.DBAdapter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonActivity extends AppCompatActivity {

    private EditText mEditText;

    private TextView mfilename;

    /**
     * Mode from the intent: 1 is a new file with no copy on disk yet, 3 is turned into 1 in
     * onCreate, and any other value loads mPath/mTitle from disk.
     */
    private Integer mflag = 0;
    private Integer mClose = 1;
    FragmentMain fm = new FragmentMain();

    private InterstitialAd fullAd;
    private AdRequest adRequest;

    static JSONObject mjson = null;

    /**
     * Snapshot of the editor text, taken at the start of each menu action and back press; sharing
     * and saving use this copy, not the live EditText.
     */
    String mDetails = "";
    String mPath;
    String mTitle;

    /**
     * Set to 1 by the first successful save; while it is 0 a new file goes through the name dialog
     * instead of the confirm dialog.
     */
    Integer mSaveUsed = 0;
    /**
     * 1 after any edit (set by the text watcher), 0 after a successful save; back press asks to
     * save only while it is 1.
     */
    Integer mChanged = 0;
    DBAdapter adapter;

    private void ShareMe() {
        // Empty text gives a toast instead of a share sheet; otherwise the text gets a leading
        // newline and a footer with the app name, and the subject is "File:" plus the file name.
        if (mDetails.length() == 0) {
            showToastMsg("Nothing to share !");
        } else {
            String mymsg = "\n" + mDetails + "\n\n\n" +
                    "/* sent from: " + getResources().getString(R.string.app_name) +
                    "\n" + "*[Play Store App]*/";

            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, "File:" + mTitle);
            sendIntent.putExtra(Intent.EXTRA_TEXT, mymsg);
            startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.app_name)));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_activity);

        MobileAds.initialize(this, getResources().getString(R.string.app_ad_sdk_init));
        fullAd = new InterstitialAd(this);
        fullAd.setAdUnitId(getResources().getString(R.string.app_ad_full_id));
        adRequest = new AdRequest.Builder().build();
        fullAd.loadAd(adRequest);

        adapter = new DBAdapter(this);
        adapter.createDatabase();
        adapter.open();

        Intent mIntent = getIntent();

        mTitle = mIntent.getStringExtra("fname");
        mPath = mIntent.getStringExtra("fpath");
        mflag = mIntent.getIntExtra("flag", 0);

        mEditText = findViewById(R.id.editTxt);
        mfilename = findViewById(R.id.filename);
        mfilename.setText(mTitle);

        /*
         * 1 = new file
         * 3 = text passed in "gstr", edited as a new file
         * */
        if (mflag == 3) {
            mflag = 1;
            mClose = 2;
            mEditText.setText(mIntent.getStringExtra("gstr"));
        }

        // The full path is folder plus "/" plus name, e.g. "/sdcard/Docs" and "a.json" give
        // "/sdcard/Docs/a.json".
        if (mflag != 1) {
            fileRead(mPath + "/" + mTitle);
        }

        // Attached after the text is loaded, so filling the editor from the file or from the
        // intent does not count as an edit.
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable arg0) {
                String mTxt = mTitle + Html.fromHtml("<sup>*</sup>");
                mfilename.setText(mTxt);
                mChanged = 1;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }
        });
    }


    private void showInterstitial() {
        // Show the ad if it's ready
        if (fullAd != null && fullAd.isLoaded()) {
            fullAd.show();
        } else {
            if (!fullAd.isLoading() && !fullAd.isLoaded()) {
                adRequest = new AdRequest.Builder()
                        .build();
                fullAd.loadAd(adRequest);
                fullAd.show();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.basic_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Read before the switch so every branch, including a save confirmed later in a dialog,
        // works on the text as it was when the item was picked.
        mDetails = mEditText.getText().toString();
        switch (item.getItemId()) {
            case R.id.mnu_txtsend:
                ShareMe();
                break;
            case R.id.mnu_save:
                // A new file never saved asks for a name with "untitled.json" as hint and stays
                // open after saving (exit flag 0); otherwise the current file is overwritten after
                // a confirm dialog (flag 1).
                if (mflag == 1 && mSaveUsed == 0) {
                    newFileSave(mPath, "untitled.json", 0);
                } else {
                    onsaveClick("Save?", "Want to Save?",
                            android.R.drawable.ic_menu_save, 1, mPath, mTitle);
                }

                break;
            case R.id.mnu_parse:
                parseJson(mDetails);
                break;
            default:

                // Any other item, such as the toolbar's up button, closes the editor with no save
                // prompt.
                super.onOptionsItemSelected(item);

                clActivity(mClose);
                showInterstitial();
                break;
        }
        return true;
    }

    //show toast msg
    private void showToastMsg(String mmsg) {
        Toast toast = Toast.makeText(getBaseContext(), mmsg, Toast.LENGTH_LONG);
        toast.show();
    }

    // reading files
    private void fileRead(String mfile) {

        BufferedReader reader = null;
        // Unless external storage is mounted nothing is read and no message is shown, leaving the
        // editor empty.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {

            try {
                File myFile = new File(mfile);
                reader = new BufferedReader(new FileReader(myFile));
                String aDataRow = "";
                StringBuilder aBuffer = new StringBuilder();
                while ((aDataRow = reader.readLine()) != null) {
                    // Each line gets "\n" back, so a last line with no line break gains one and
                    // "\r\n" endings become "\n".
                    aBuffer.append(aDataRow).append("\n");
                }

                mEditText.setText(aBuffer);

            } catch (FileNotFoundException e) {
                showToastMsg("File not found!");
            } catch (IOException e) {
                showToastMsg("Can't read this file!");
            } catch (OutOfMemoryError e) {
                showToastMsg("Phone is Out of Memory!");
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    // alertbox
    private void newFileSave(final String filePath, String mfilename, final Integer mExit) {
        // mfilename is only a hint, so an empty field does not fall back to it; mExit 1 closes the
        // editor after a successful save of a new name.
        final EditText fname = new EditText(this);
        fname.setHint(mfilename);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("File Name (no special char)").setMessage("Save As on: " + mPath).setView(fname)
                .setPositiveButton("Yes",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                String filename = fname.getText().toString().trim();
                                // Characters |?*<":>+[]/ and ' are removed and ".json" is added
                                // when missing, e.g. " my:data? " becomes "mydata.json".
                                filename = filename.replaceAll("[|?*<\":>+\\[\\]/']", "");
                                if (!filename.endsWith(".json")) {
                                    filename += ".json";
                                }

                                File myFile = new File(filePath + "/" + filename);

                                fname.setText(filename);

                                // An existing file is not overwritten here: onsaveClick with flag
                                // 2 asks first, and that path saves without closing the editor
                                // whatever mExit is.
                                if (myFile.exists()) {
                                    onsaveClick("File Already Exists!", "Do you want to replace it?",
                                            android.R.drawable.ic_menu_save, 2, filePath, filename);
                                } else {
                                    // The editor closes only when the write succeeded and the
                                    // caller asked to exit; a failed write leaves it open with its
                                    // text.
                                    if (saveFile(1, filePath, filename) && mExit == 1) {
                                        clActivity(mClose);
                                        if (mSaveUsed == 1) {
                                            showInterstitial();
                                        }
                                    }
                                }


                            }
                        })
                .setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                            }
                        }).show();
    }


    /**
     * mSaveFlag picks the case: with 0, Yes saves then closes and No closes unsaved; with 1, Yes
     * saves and No does nothing; with 2, Yes overwrites and No reopens the name dialog with " -
     * Already in used" added to the rejected name as hint.
     */
    private void onsaveClick(String mCap, String msg, Integer mIcon, final Integer mSaveFlag, final String m_path, final String m_fname) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(mIcon).setTitle(mCap).setMessage(msg);

        builder.setPositiveButton("Yes",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int whichButton) {
                        // mSaveFlag also becomes saveFile's mtag: 0 keeps the title and names the
                        // folder in the toast, 1 and 2 set the title to the saved name.
                        if (saveFile(mSaveFlag, m_path, m_fname) && mSaveFlag == 0) {
                            clActivity(mClose);
                            showInterstitial();
                        }
                    }
                });

        builder.setNegativeButton("No",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int whichButton) {
                        if (mSaveFlag == 0) {
                            clActivity(mClose);
                        } else if (mSaveFlag == 2) {
                            newFileSave(m_path, m_fname + " - Already in used", 0);
                        }
                    }
                }).show();
    }

    // save the file; false when it could not be written
    private boolean saveFile(int mtag, String mfpath, String mfname) {
        // Overwrites folder/name with mDetails; on success it clears mChanged, sets mSaveUsed and
        // passes the file's size and time to the database adapter.
        try {
            // Raised before writing, so the file list reloads on its next resume even when this
            // write fails.
            AppVariable.av_setupdlst(1);
            File myFile = new File(mfpath + "/" + mfname);

            FileOutputStream f = new FileOutputStream(myFile);

            PrintWriter pw = new PrintWriter(f);
            pw.print(mDetails);
            pw.flush();
            pw.close();

            f.close();
            mSaveUsed = 1;
            mChanged = 0;

        } catch (IOException e) {
            // Also catches FileNotFoundException, when the folder is gone or not writable.
            e.printStackTrace();
            showToastMsg("Can't save this file!");
            return false;
        }

        updDataList(mfname, mfpath);
        if (mtag == 0) {
            showToastMsg("File Saved on " + mfpath);
        } else {
            showToastMsg("File Saved");
            mTitle = mfname;
            mfilename.setText(mfname);
        }
        return true;
    }


    private void parseJson(String strJSON) {
        // Only a JSON object passes: text such as "[1,2]" fails with JSONException, whose message
        // is shown; a parsed object is kept in the static mjson.
        try {
            mjson = new JSONObject(strJSON);
            showToastMsg("Valid JSON");
        } catch (JSONException err) {
            showToastMsg("Invalid JSON: " + err.toString());
        }
    }


    private void clActivity(int num) {
        finish();
    }

    @Override
    public void onBackPressed() {
        mDetails = mEditText.getText().toString();
        // Empty text closes at once with no save prompt, even for a file loaded from disk.
        if (mDetails.length() == 0) {
            clActivity(mClose);
        } else {
            // A never-saved new file asks for a name with exit flag 1, so a successful save also
            // closes the editor.
            if (mflag == 1 && mSaveUsed == 0) {
                newFileSave(mPath, "untitled.json", 1);
            } else if (mChanged == 1) {
                onsaveClick("Save & Exit ?", "File has been modified",
                        android.R.drawable.ic_menu_close_clear_cancel, 0, mPath, mTitle);
            } else {
                clActivity(mClose);
                // The interstitial is shown only if something was saved while this editor was
                // open.
                if (mSaveUsed == 1) {
                    showInterstitial();
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        adapter.close();
        super.onDestroy();
    }

    // saving db
    private void updDataList(String _mfname, String _mfpath) {
        // Any failure here is dropped, so a save that wrote the file still reports success.
        try {
            File f = new File(_mfpath, _mfname);

            if (f != null) {
                // The row gets name, folder, size in bytes and last-modified time as
                // year-month-day and 24-hour time in the device locale.
                SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                adapter.UpdateData(_mfname, _mfpath, f.length(), s.format(f.lastModified()));
            }
        } catch (Exception e) {
        }
    }
}
