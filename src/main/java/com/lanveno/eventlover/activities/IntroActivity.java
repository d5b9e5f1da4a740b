/*
 * Runs a three-slide intro pager with a row of dots marking the current slide. The Next button
 * moves one slide forward, and its label changes on the last slide. Pressing it there saves a
 * first-run flag and opens LoginActivity in a fresh task.
 */
package com.lanveno.eventlover.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lanveno.eventlover.R;
import com.lanveno.eventlover.adapters.IntroSliderAdapter;

public class IntroActivity extends AppCompatActivity {
    ViewPager viewPager;
    LinearLayout dotsLayout;
    Button btNext;
    /**
     * The array order is the slide order, and its length drives the dot count and the last-slide
     * checks.
     */
    int[] layouts = {R.layout.intro_slide1, R.layout.intro_slide2, R.layout.intro_slide3};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);
        viewPager = findViewById(R.id.introViewPager);
        dotsLayout = findViewById(R.id.introDots);
        btNext = findViewById(R.id.btNext);
        viewPager.setAdapter(new IntroSliderAdapter(layouts, this));
        // The first dots are drawn here because the page listener fires only when the page
        // changes.
        showDots(0);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showDots(position);
                // On the last slide (index 2 of 3) the button reads GetStarted; on the others it
                // reads Next.
                btNext.setText(position == layouts.length - 1 ? R.string.GetStarted : R.string.Next);
            }
        });
        btNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // From slide index 2, next is 3, which is not below length 3, so the else branch
                // finishes the intro.
                int next = viewPager.getCurrentItem() + 1;
                if (next < layouts.length) {
                    viewPager.setCurrentItem(next);
                } else {
                    // The splash reads this key; any value other than -1 skips the intro from now on.
                    SharedPreferences.Editor editor = getSharedPreferences("firstTimeInstall", MODE_PRIVATE).edit();
                    editor.putInt("isFirstTime", 1);
                    editor.apply();
                    Intent intent = new Intent(IntroActivity.this, LoginActivity.class);
                    // NEW_TASK with CLEAR_TASK removes the intro from the back stack, so Back from
                    // login cannot return to it.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Rebuilds every dot on each call; with current 1, the second dot gets active_dots and the
     * rest get inactive_dots.
     */
    private void showDots(int current) {
        dotsLayout.removeAllViews();
        for (int i = 0; i < layouts.length; i++) {
            ImageView dot = new ImageView(this);
            dot.setImageDrawable(ContextCompat.getDrawable(this, i == current ? R.drawable.active_dots : R.drawable.inactive_dots));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Margins are raw pixels, 8 on the left and 8 on the right.
            params.setMargins(8, 0, 8, 0);
            dotsLayout.addView(dot, params);
        }
    }
}
