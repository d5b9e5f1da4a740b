/*
 * Shows one image, loaded with Picasso from the intent's "url" extra, under a toolbar titled with
 * the "title" extra; the back arrow finishes the activity.
 */
package com.lanveno.eventlover;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

public class PhotoViewActivity extends AppCompatActivity {

    Toolbar toolbar;
    ImageView photoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_view);

        // Either extra may be absent, in which case getStringExtra returns null.
        String url = getIntent().getStringExtra("url");
        String title = getIntent().getStringExtra("title");

        toolbar = findViewById(R.id.toolbar1);
        setSupportActionBar(toolbar);
        // A null title leaves the toolbar without title text.
        getSupportActionBar().setTitle(title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        photoView = findViewById(R.id.photoView);

        // Picasso rejects an empty path, so an empty url loads nothing and leaves the placeholder.
        Picasso.with(this)
                .load(TextUtils.isEmpty(url) ? null : url)
                .placeholder(R.drawable.progress_animation)
                .into(photoView);
    }
}
