/*
 * An activity that sets no content; its only override passes the persistable-state form of
 * onCreate on to the superclass.
 */
package com.dorvinex.ichess.ui.store;

import android.os.Bundle;
import android.os.PersistableBundle;

import androidx.appcompat.app.AppCompatActivity;

public class GiftActivity extends AppCompatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
    }
}
