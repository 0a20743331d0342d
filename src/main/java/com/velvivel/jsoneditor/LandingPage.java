/*
 * Entry screen that makes sure storage permission is granted, then decides where to go. myLoad
 * checks read and then write permission; if either is missing it asks, and
 * onRequestPermissionsResult calls myLoad again on a grant. With both granted it waits 889 ms,
 * then tries to turn the intent's data URI into a file path through AppVariable.getPathFromURI. A
 * resolved file opens CommonActivity on it, anything else opens MainPage, and the landing screen
 * finishes either way.
 */
package com.velvivel.jsoneditor;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import com.velvivel.log.AppVariable;

import java.io.File;

public class LandingPage extends Activity {

    String filename = "";
    String filepath = "";
    /**
     * 1 opens the editor on the resolved file, 2 opens MainPage.
     */
    int mOpenMode = 1;
    int mPerm = 0;
    private static final int PERMISSION_REQUEST_CODE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.landingpage);

        myLoad();
    }

    private void myLoad() {
        mPerm = checkPermission();
        if (mPerm != 0) {
            // A missing permission stops here; nothing opens until the request is answered with a
            // grant.
            requestPermission(mPerm);
        } else {
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    try {
                        Intent mIntent = getIntent();
                        Uri data = mIntent.getData();
                        // A missing data URI or a path that cannot be resolved throws here.
                        // mOpenMode becomes 2 and the main page opens instead.
                        File f = new File(AppVariable.getPathFromURI(getApplicationContext(), data));
                        filename = f.getName();
                        filepath = f.getParent();
                        mOpenMode = 1;
                    } catch (NullPointerException e) {
                        mOpenMode = 2;
                    } catch (Exception e) {
                        mOpenMode = 2;
                    }

                    openEdit(mOpenMode, filename, filepath);
                }
            }, 889);
        }
    }

    private void openEdit(int mpara, String m_Name, String m_Path) {
        if (mpara == 1) {
            Intent mIntent = new Intent(getApplicationContext(), CommonActivity.class);
            mIntent.putExtra("fname", m_Name);
            mIntent.putExtra("fpath", m_Path);
            // Flag 0 tells the editor to read the file from disk at folder/name.
            mIntent.putExtra("flag", 0);

            startActivity(mIntent);
        } else {
            // no file could be taken from the intent, open the main page
            Intent homeIntent = new Intent(getApplicationContext(), MainPage.class);
            startActivity(homeIntent);
        }
        // Finishing drops the landing screen from the back stack, so back from either target does
        // not return here.
        finish();
    }


    private int checkPermission() {
        // Returns 0 when both storage permissions are granted, 1 when read is missing (checked
        // first), and 2 when only write is missing.
        int result = 0;
        if ((ContextCompat.checkSelfPermission(LandingPage.this, Manifest.permission.READ_EXTERNAL_STORAGE)) != PackageManager.PERMISSION_GRANTED) {
            result = 1;
        } else if ((ContextCompat.checkSelfPermission(LandingPage.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) != PackageManager.PERMISSION_GRANTED) {
            result = 2;
        }
        return result;
    }


    private void requestPermission(int i) {

        // When the system says a rationale should be shown for the missing permission, only a
        // toast appears and no request is made; otherwise the write permission is requested.
        if ((i == 1) && ActivityCompat.shouldShowRequestPermissionRationale(LandingPage.this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            showToastMsg("Read EXTERNAL STORAGE permission allows us to read JSON. Enable App Permission");
        } else if ((i == 2) && ActivityCompat.shouldShowRequestPermissionRationale(LandingPage.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            showToastMsg("WRITE EXTERNAL STORAGE permission allows us to store JSON. Enable App Permission");
        } else ActivityCompat.requestPermissions(LandingPage.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                // On a grant, myLoad checks both permissions again before going on.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    myLoad();
                } else {
                    // On a denial the landing screen stays open and nothing else is started.
                    showToastMsg("Permission Denied, You cannot access STORAGE. Please allow in App Permission");
                }
                break;
        }
    }

    //show toast msg
    private void showToastMsg(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }
}
