/*
 * Pages a ViewPager through a fixed array of layout resource ids, one page per id. instantiateItem
 * inflates the layout, adds it to the container and returns the view itself as the page key. That
 * is why isViewFromObject compares by identity and destroyItem removes that same view.
 */
package com.lanveno.eventlover.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class IntroSliderAdapter extends PagerAdapter {

     Context context;
     LayoutInflater layoutInflater;
     int layouts[];

    public IntroSliderAdapter(int[] layouts, Context context) {
        this.layouts = layouts;
        this.context = context;
        // The inflater is fetched once here and reused for every page.
        layoutInflater=(LayoutInflater)context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return layouts.length;
    }

    @Override
    public boolean isViewFromObject( @NonNull View view,  @NonNull Object o) {
        return view==o;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View view=layoutInflater.inflate(layouts[position],container,false);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View)object);
    }
}
