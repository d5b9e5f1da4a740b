/*
 * Lists location search results, each row showing a name and a distance, and reports a tap on a
 * row to the OnLocationItemClickListener given to the constructor. The adapter hands that listener
 * to every holder it creates, and each holder forwards taps on its whole row with the row's
 * adapter position.
 */
package com.lanveno.eventlover.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanveno.eventlover.R;
import com.lanveno.eventlover.models.Location;

import java.util.List;

public class AdapterLocationSearch extends RecyclerView.Adapter<AdapterLocationSearch.MyViewHolder> {

    private Context context;
    /**
     * Kept by reference; the row count is its size and adapter positions index it directly.
     */
    private List<Location> location;

    private OnLocationItemClickListener monLocationItemClickListener;

    public AdapterLocationSearch(List<Location> location, Context context, OnLocationItemClickListener monLocationItemClickListener) {
        this.location = location;
        this.context = context;
        this.monLocationItemClickListener = monLocationItemClickListener;
    }

    @Override
    public AdapterLocationSearch.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the parent's context rather than the stored one, so the stored context is
        // not used for layout here.
        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.location_search_view,parent,false);
        return new MyViewHolder(view,monLocationItemClickListener);

    }


    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        holder.name.setText(location.get(position).getName());
        holder.dist.setText(location.get(position).getDist());

    }

    @Override
    public int getItemCount() {
        return location.size();
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView name, dist;
        CardView layoutItem;

        OnLocationItemClickListener onLocationItemClickListener;
        public MyViewHolder(@NonNull View itemView, OnLocationItemClickListener onLocationItemClickListener) {
            super(itemView);

            this.onLocationItemClickListener = onLocationItemClickListener;
            name = itemView.findViewById(R.id.tvLocationName);
            dist = itemView.findViewById(R.id.tvLocationDist);
            layoutItem = itemView.findViewById(R.id.layoutLocationItem);
            // The holder itself is the row's click listener, so a tap anywhere on the item view
            // reaches onClick.
            itemView.setOnClickListener(this);

        }

        @Override
        public void onClick(View view) {
            // The position is read at tap time, so it matches the row this recycled holder
            // currently shows.
            onLocationItemClickListener.onItemClick(getAdapterPosition());
        }
    }

    /**
     * The position passed in indexes the same list that was given to the adapter.
     */
    public interface OnLocationItemClickListener{
        void onItemClick(int position);
    }
}
