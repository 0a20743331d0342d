/*
 * Inflates the about_page layout in onCreate; it keeps no state and reads nothing from its
 * starting intent.
 */
package com.velvivel.jsoneditor;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Shows the app's name and version.
 */
public class AboutPage extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_page);
    }
}
