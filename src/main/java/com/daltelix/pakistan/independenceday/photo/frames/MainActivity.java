/*
 * Both buttons share the activity as their click listener, and onClick tells them apart by view
 * id. It starts BackChangerActivity or MySavedGallery as a new screen on top of this one and
 * ignores any other id.
 */
package com.daltelix.pakistan.independenceday.photo.frames;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.daltelix.pakistan.independenceday.photo.frames.gallery.MySavedGallery;

/**
 * The start screen: opens the editor or the saved work.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        findViewById(R.id.editorBtn).setOnClickListener(this);
        findViewById(R.id.myWorkBtn).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.editorBtn:
                // Neither start asks for a result, so this screen just stays underneath the one it
                // opened.
                startActivity(new Intent(MainActivity.this, BackChangerActivity.class));
                break;
            case R.id.myWorkBtn:
                startActivity(new Intent(MainActivity.this, MySavedGallery.class));
                break;
            default:
                break;
        }
    }
}
