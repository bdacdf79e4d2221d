/*
 * Shared base for the app's screens: each one gets a PreferenceStore handle in prefs during
 * onCreate, so subclasses can use settings once super.onCreate has run.
 */
package com.calderia.MSGSend.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.calderia.MSGSend.util.PreferenceStore;

public abstract class BaseActivity extends AppCompatActivity {

    PreferenceStore prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = new PreferenceStore().getInstance(this);
    }
}
