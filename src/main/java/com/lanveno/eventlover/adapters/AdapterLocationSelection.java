/*
 * Lists locations with a checkbox each and reports taps on a checkbox, with the checkbox view and
 * the row's adapter position, to the listener passed to the constructor. onBindViewHolder sets
 * each box from the item's isSelected value, and the adapter never changes that value itself. So
 * the listener has to update the list item, since whatever the model holds is what a rebind shows.
 */
package com.lanveno.eventlover.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.lanveno.eventlover.R;
import com.lanveno.eventlover.models.LocationSelection;

import java.util.List;

public class AdapterLocationSelection extends RecyclerView.Adapter<AdapterLocationSelection.MyViewHolder> {

    private Context context;
    /**
     * Kept by reference, so selection changes the listener makes to these items appear on the next
     * bind.
     */
    private List<LocationSelection> location;

    private OnLocationItemClickListener monLocationItemClickListener;

    public AdapterLocationSelection(List<LocationSelection> location, Context context, OnLocationItemClickListener monLocationItemClickListener) {
        this.location = location;
        this.context = context;
        this.monLocationItemClickListener = monLocationItemClickListener;
    }

    @Override
    public AdapterLocationSelection.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.iteam_location_selection,parent,false);
        return new MyViewHolder(view,monLocationItemClickListener);

    }


    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        holder.name.setText(location.get(position).getName());
        holder.dist.setText(location.get(position).getDist());

        // Both branches set the box explicitly because holders are recycled: without the else, a
        // box ticked for one row would stay ticked when the holder shows another row.
        if (location.get(position).isSelected()){
            holder.iteamCheck.setChecked(true);
        }else {
            holder.iteamCheck.setChecked(false);
        }

    }

    @Override
    public int getItemCount() {
        return location.size();
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        TextView name, dist;
        CardView layoutItem;
        CheckBox iteamCheck;

        OnLocationItemClickListener onLocationItemClickListener;
        public MyViewHolder(@NonNull View itemView, OnLocationItemClickListener onLocationItemClickListener) {
            super(itemView);

            this.onLocationItemClickListener = onLocationItemClickListener;
            name = itemView.findViewById(R.id.tvLocationName);
            dist = itemView.findViewById(R.id.tvLocationDist);
            layoutItem = itemView.findViewById(R.id.layoutLocationItem);
            iteamCheck = itemView.findViewById(R.id.checkLocation);


            // Only the checkbox reacts to taps; the rest of the row has no click handler. A
            // checkbox toggles its own checked state before its click listener runs, so the view
            // passed on already holds the new state.
            iteamCheck.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onLocationItemClickListener.oncheckboxClick(view,getAdapterPosition());
                }
            });
        }
    }

    public interface OnLocationItemClickListener{
        /**
         * adapterPosition is read at tap time and indexes the list given to the adapter.
         */
        void oncheckboxClick(View view, int adapterPosition);
    }
}
