/*
 * Acts as the app's start screen. It prepares a working folder and shared settings, wires each
 * tile of the layout to an action, and puts the storage permission in front of the editor and
 * download paths. A downloaded JSON goes from a URL dialog through getTxt into the myAlerts
 * helper, and text handed back through processFinish reaches getComActivity, which opens
 * CommonActivity or reopens the dialog. Leaving through the menu or the back button depends on a
 * counter kept in SharedPreferences, which chooses between a rate prompt and a plain exit.
 */
package com.velvivel.jsoneditor;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.velvivel.log.AppVariable;
import com.velvivel.log.myAlerts;

import java.io.File;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

public class MainPage extends AppCompatActivity implements myAlerts.AsyncResponse {

    /**
     * One helper, built in onCreate and then reused for the feed check, the connectivity test and
     * URL downloads.
     */
    myAlerts getUrl;
    /**
     * Working folder path; every CommonActivity launch from this screen passes it as fpath, and it
     * is also stored in AppVariable.
     */
    String mextStore;
    private Toolbar toolbar;
    /**
     * Window in milliseconds for the second back press; 3500 means two presses no more than 3.5 s
     * apart.
     */
    private static final long mBackPressThreshold = 3500;
    /**
     * Time of the last back press that showed the toast; it starts at 0, so the first press is
     * always past the threshold and only shows the toast.
     */
    private long mLastBackPress;
    private String json_url="https://json.example/list";
    /**
     * Cached copy of the stored exit counter; it is reloaded from preferences before each exit
     * decision and is the base that setExitRate adds to.
     */
    private int rate_flag=0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_page);
        mextStore=System.getenv("EXTERNAL_STORAGE")+"/StudioApps/"+getString(R.string.app_name);
        // Folder, update flag and feed URL are stored in AppVariable before getValue(1) is called
        // below.
        AppVariable.av_setfolder(mextStore);
        AppVariable.av_setupdlst(1);
        AppVariable.av_setURL(json_url);
        // The folder and any missing parents are created only when it is not already a directory.
        File f_exts=new File(mextStore);
        if (!f_exts.isDirectory())
             f_exts.mkdirs();
        getUrl =new myAlerts(MainPage.this);
        // Checks the alert feed at json_url (mode 1), which may post a notification.
        getUrl.getValue(1);
        // Listeners are attached after getUrl exists, since the URL action calls
        // getUrl.isInternetConnected.
        initClick();
    }
    /**
     * Maps each tile to one action: 02 opens MainActivity, 01 a new file, 06 the URL dialog with
     * an empty field, 05 About, 04 the social page, 03 sharing and 08 the store page.
     */
    private void initClick(){
        LinearLayout ln=findViewById(R.id.LinearLayout02);
        ln.setOnClickListener(new View.OnClickListener(){
            public void onClick(View view){
               mainAct();
            }});
        LinearLayout ln_crenew=findViewById(R.id.LinearLayout01);
        ln_crenew.setOnClickListener(new View.OnClickListener(){
            public void onClick(View view){
                createNew();
            }});
        LinearLayout ln_ub=findViewById(R.id.LinearLayout06);
        ln_ub.setOnClickListener(new View.OnClickListener(){
            public void onClick(View view){
                loadurlAdd("");
            }});
        LinearLayout ln_ab=findViewById(R.id.LinearLayout05);
        ln_ab.setOnClickListener(new View.OnClickListener(){
            public void onClick(View view){
                loadAbt();
            }});
        LinearLayout ln_fb=findViewById(R.id.LinearLayout04);
        ln_fb.setOnClickListener(new View.OnClickListener(){
            public void onClick(View view){
                LikeUs();
            }});
        LinearLayout ln_shr=findViewById(R.id.LinearLayout03);
        ln_shr.setOnClickListener(new View.OnClickListener(){
            public void onClick(View view){
                ShareApp();
            }});
        LinearLayout ln_rate=findViewById(R.id.LinearLayout08);
        ln_rate.setOnClickListener(new View.OnClickListener(){
            public void onClick(View view){
                RateUs();
            }});
    }
    public void onClick(View view) {
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_page, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true when the settings item is handled here; any other item goes to the
        // superclass.
        boolean flag=true;
        if (item.getItemId() == R.id.action_settings) {
            // A counter below 1 brings up the rate prompt. Otherwise the plain exit question
            // appears, and its negative button, labelled Yes, is the one that closes the activity.
            rate_flag=GetExitRate();
            if(rate_flag<1){
                onexitClick("Rate now to remove this message!","Rate Now","Later");
            }else {
                onexitClick("Want to exit?","No","Yes");
            }
        }else
            flag= super.onOptionsItemSelected(item);
        return flag;
    }

    private void loadAbt(){
        Intent localIntent = new Intent(getApplicationContext(), AboutPage.class);
        startActivity(localIntent);
    }
    //MainActivity
    private void mainAct(){
        // Without storage permission a tap only brings up a request or the rationale toast; the
        // user has to tap again after granting.
        if(!checkPermission()){
            requestPermission();
        }else {
            final Intent mIntent = new Intent(getApplicationContext(),MainActivity.class);
            startActivity(mIntent);
        }
    }

    private void createNew(){
        // Same permission check as mainAct; on success it opens CommonActivity with flag 1 and
        // untitled.json in the working folder.
        if(!checkPermission()){
            requestPermission();
        }else {
            final Intent mIntent = new Intent(getApplicationContext(),CommonActivity.class);
            mIntent.putExtra("fname","untitled.json");
            mIntent.putExtra("fpath",mextStore);
            mIntent.putExtra("flag",1);
            startActivity(mIntent);
        }
    }
    /**
     * The permission check comes before the connectivity check, so a user without permission sees
     * the request even when offline. mfileurl fills the field in advance; every caller here passes
     * an empty string.
     */
    private void loadurlAdd(String mfileurl){
        if(!checkPermission()){
            requestPermission();
        }else {
            if (getUrl.isInternetConnected()) {
                final EditText fname = new EditText(this);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT);
                fname.setLayoutParams(lp);
                fname.setText(mfileurl);
                fname.setHint("Enter JSON file URL!");
                new AlertDialog.Builder(this) // this is a Activity reference
                        .setTitle("Download json")
                        .setMessage("Enter Complete URL")
                        .setView(fname)
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                getTxt(fname.getText().toString().trim());
                            }
                        })
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        }).show();
            } else {
                showToastMsg("No Internet Connection !");
            }
        }
    }

    private void showToastMsg(String message) {
        Toast.makeText(getBaseContext(), message, Toast.LENGTH_SHORT).show();
    }
    /**
     * AsyncResponse callback; every output goes unchanged to getComActivity.
     */
    public void processFinish(String output){
        //Here you will receive the result fired from async class
        getComActivity(output);
    }
    /**
     * Clears the shared JSON text first so text from an earlier download is not left in place,
     * then sets the new URL and starts getUrl in mode 3.
     */
    private void getTxt(String mURL){
        AppVariable.av_setJsontxt("");
        AppVariable.av_setURL(mURL);
        getUrl.getValue(3);
    }
    public void getComActivity(String gStr){
        // Null, blank and the exact text "Wrong URL !" all count as failure: the toast shows and
        // the URL dialog reopens empty so the user can try again. Any other text goes to
        // CommonActivity as gstr with flag 3.
        if(gStr!=null && !gStr.trim().isEmpty() && !gStr.equals("Wrong URL !")){
            final Intent mIntent = new Intent(getApplicationContext(),CommonActivity.class);
            mIntent.putExtra("fname","untitled.json");
            mIntent.putExtra("fpath",mextStore);
            mIntent.putExtra("flag",3);
            mIntent.putExtra("gstr",gStr);
            startActivity(mIntent);
        }else {
            showToastMsg("Wrong URL !");
            loadurlAdd("");
        }
    }
    //Exit window*********************************************************************
    private int GetExitRate() {
        // Reads the "alert" counter from a private preferences file named after the package plus
        // ex_rate; a missing key or any read error gives 0.
        int mInt = 0;
        SharedPreferences sharedPreferences = getSharedPreferences(getApplicationContext().getPackageName() + "ex_rate", Context.MODE_PRIVATE);
        try {
            mInt = sharedPreferences.getInt("alert", 0);
        } catch (Exception e) {
        }
        return mInt;
    }
    private void setExitRate(int mInt) {
        // Adds mInt to the cached rate_flag rather than to the stored value, so rate_flag must be
        // reloaded before this is called; commit writes synchronously before the store page opens.
        rate_flag = rate_flag + mInt;
        SharedPreferences.Editor localEditor = getSharedPreferences(getApplicationContext().getPackageName() + "ex_rate", Context.MODE_PRIVATE).edit();
        localEditor.putInt("alert", rate_flag);
        localEditor.commit();
    }
    /**
     * The positive button never exits, and the negative button always finishes the activity.
     */
    private void onexitClick(String mtxt,String btn_y,String btn_n){
        new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_menu_close_clear_cancel)
                .setTitle("Exit?")
                .setMessage(mtxt)
                .setPositiveButton(btn_y, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // While the counter is 1 or less, the positive button raises it by one and
                        // opens the store page. For example, a first tap moves it from 0 to 1;
                        // after that the menu shows the plain exit question and the back button
                        // uses the double-press rule.
                        if(rate_flag<=1){
                            setExitRate(1);
                            RateUs();
                        }
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(btn_n, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        finish();
                    }
                })
                .show();
    }
    //RateUs*******************************************************************************
    private void RateUs(){
        // Tries the market: scheme first; if no app handles it, ActivityNotFoundException falls
        // back to the web store page for the same package id.
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
        }
    }
    //LikeUs*****************************************************************************
    private void LikeUs(){
        Uri uri = Uri.parse("http://social.example/studioapps");
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://social.example/studioapps")));
        }
    }
    //SHare Apps******************************************************************************
    private void ShareApp(){
        // The body is the shrAppBody string with the package name added, and the chooser lets the
        // user pick the target app.
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        String shareBody = getString(R.string.shrAppBody)+ getPackageName();
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.shrSubject));
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
        startActivity(Intent.createChooser(sharingIntent, "Share us via"));
    }
    //Exit on back button*****************************************************************
    @Override
    public void onBackPressed() {
        // A counter of 0 sends the user to the rate dialog; at 1 or more, leaving takes two
        // presses. For example, presses at t and t+2000 ms exit, while a second press at t+4000 ms
        // only shows the toast again and restarts the window.
        rate_flag=GetExitRate();
        if(rate_flag>=1){
            final long mTempTime = System.currentTimeMillis();
            if (Math.abs(mTempTime - mLastBackPress) > mBackPressThreshold) {
                showToastMsg(this.getResources().getString(R.string.press_back_again_to_exit));
                mLastBackPress = mTempTime;
            } else
                super.onBackPressed();
        }else{
            onexitClick("Rate now to remove this message!","Rate Now","Later");
        }
    }
    //Permissions*****************************************************************
    private static final int PERMISSION_REQUEST_CODE = 1;
    private boolean checkPermission() {
        // Only WRITE_EXTERNAL_STORAGE is checked, and this one check guards the MainActivity,
        // new-file and download actions.
        int result = ContextCompat.checkSelfPermission(this, WRITE_EXTERNAL_STORAGE);
        if (result == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }
    private void requestPermission() {
        // When the system says a rationale should be shown, only the toast appears and no request
        // is made, so the user must grant the permission in settings.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, WRITE_EXTERNAL_STORAGE)) {
            showToastMsg("WRITE EXTERNAL STORAGE permission allows us to store JSON data. Please allow in App Settings for this functionality");
        } else {
            ActivityCompat.requestPermissions(this, new String[]{WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                // A grant triggers nothing more; an empty result array, as from a cancelled
                // request, counts as a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                } else {
                    showToastMsg("Permission Denied, You cannot access STORAGE. Please allow in App Permission");
                }
                break;
        }
    }
}
