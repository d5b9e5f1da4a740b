/*
 * Pages a ViewPager through advertisements. Each page is an image loaded with Picasso that opens
 * the advertisement's URL when tapped. instantiateItem inflates swipe_layout, starts the image
 * load, adds the view to the container and returns that view as the page key. isViewFromObject
 * then matches by identity, and destroyItem removes the same view. The page count is read from the
 * list on each call, and state save and restore just defer to PagerAdapter.
 */
package com.lanveno.eventlover.adapters;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.lanveno.eventlover.R;
import com.lanveno.eventlover.models.Advertisement;
import com.squareup.picasso.Picasso;

import java.util.List;

public class SliderAdapter extends PagerAdapter {

    private Context context;
    private int custom_position=0;
    private LayoutInflater layoutInflater;
    private OnPostClickListener mlistener;
    private List<Advertisement> advertisements;

    public SliderAdapter(List<Advertisement> advertisements, Context context) {
        this.advertisements = advertisements;
        this.context = context;
    }

    @Override
    public int getCount() {
        return advertisements.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull final ViewGroup container, final int position) {
        // The inflater is looked up again each time a page is created and stored in the field.
        layoutInflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.swipe_layout,container ,false);
        ImageView imageView=view.findViewById(R.id.swipeImage);

        // The placeholder shows while the image downloads, and centerInside keeps the whole
        // advertisement visible within the measured view.
        Picasso.with(context).load(advertisements.get(position).getImage()).fit().centerInside().placeholder(R.drawable.progress_animation).into(imageView);

        container.addView(view);

        // The click handler captures this page's position and reads the list at that index only
        // when tapped. The URL therefore comes from whatever entry sits at that index at click
        // time.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // ACTION_VIEW with a data URI lets the system choose an app for the URI's scheme,
                // for example a browser for an http address.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // Uri.parse does not validate the string. If no installed app can handle the URI,
                // the user is told so instead of the app crashing.
                intent.setData(Uri.parse(advertisements.get(position).getUrl()));
                try {
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // The message comes from a localized string resource and is shown briefly
                    // instead of letting the exception propagate.
                    Toast.makeText(context, context.getResources().getString(R.string.SomethingWrong), Toast.LENGTH_SHORT).show();
                }

            }
        });

        return view;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        return view==o;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View)object);
    }

    /**
     * Both overrides only call PagerAdapter, so saving and restoring state behaves as in the base
     * class.
     */
    @Nullable
    @Override
    public Parcelable saveState() {
        return super.saveState();
    }

    @Override
    public void restoreState(@Nullable Parcelable state, @Nullable ClassLoader loader) {
        super.restoreState(state, loader);
    }

    public interface OnPostClickListener {
        void onIteamClick(int Position);
    }

    public void setOnPostClickListener(OnPostClickListener listener) {
        mlistener = listener;
    }

}
