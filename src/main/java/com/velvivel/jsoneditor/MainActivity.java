/*
 * Builds and shows the fragment first, then readies and empties the database table before the
 * asynchronous scan starts. The scan therefore writes into a fresh table, and the fragment refills
 * only when processFinish arrives. The fm field is what links onCreate to that callback.
 */
package com.velvivel.jsoneditor;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.velvivel.log.DBAdapter;
import com.velvivel.log.myAlerts;

/**
 * File list screen. It empties dtl_files, scans storage for .json files through myAlerts mode 11
 * and shows them in FragmentMain; its History item shows Open_URLFrag in the same place.
 */
public class MainActivity extends AppCompatActivity implements myAlerts.AsyncResponse {

    FragmentMain fm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        fm = new FragmentMain();
        Bundle args = new Bundle();
        // The fragment reads this resource id from its arguments; it is the same 11 that is passed
        // to getValue below.
        args.putInt(FragmentMain.RESOURCE_ID, 11);
        fm.setArguments(args);
        getFragmentManager().beginTransaction().replace(R.id.content_frame, fm).commit();

        DBAdapter adapter = new DBAdapter(this);
        adapter.createDatabase();
        adapter.open();
        // Emptied before the scan starts, so rows from an earlier launch do not pile up beside the
        // new ones.
        adapter.drop_cre_tbl();
        new myAlerts(MainActivity.this).getValue(11);
    }

    public void processFinish(String output) {
        // The scan has filled dtl_files.
        fm.fillValues();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_activity, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.mnu_history) {
            Fragment history = new Open_URLFrag();
            // Added to the back stack, so popping it brings FragmentMain back, as FileListTest
            // checks.
            getFragmentManager().beginTransaction().replace(R.id.content_frame, history)
                    .addToBackStack(null).commit();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
