/*
 * An AppCompatActivity whose onCreate only calls the superclass and sets no content view.
 */
package com.quaritor.media.ls_video_portrait.acts;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class VideoProtraitActivity extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

}
