/*
 * Shows a list of posts in a RecyclerView followed by one extra footer row, and routes taps on
 * parts of each post to a single OnPostClickListener. getItemCount and getItemViewType place the
 * footer at the index equal to the list size and use layout resource ids as view types.
 * onCreateViewHolder inflates by that id and passes the listener into each holder, which wires
 * click handlers only for post rows. onBindViewHolder fills post rows from the list and reformats
 * their times, while changeTotalFavourite edits the shared list and rebinds every row.
 */
package com.lanveno.eventlover.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanveno.eventlover.R;
import com.lanveno.eventlover.models.GetPostResponse;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class AdapterGetPost extends RecyclerView.Adapter<AdapterGetPost.MyViewHolder> {

   private Context context;
   /**
    * The caller's list is kept by reference, not copied, so changeTotalFavourite and any outside
    * change to the list affect what is shown; it must not be null, since the count, view type and
    * bind all read its size.
    */
   private List<GetPostResponse> postResponses;

   /**
    * Read only when a holder is created, so a listener set after rows exist never reaches those
    * holders; while it is null the holders ignore taps.
    */
   private OnPostClickListener mlistener;

    public AdapterGetPost(List<GetPostResponse> postResponses, Context context) {
        this.postResponses = postResponses;
        this.context = context;
    }

    /**
     * Every callback receives the adapter position of the tapped post, which indexes the post
     * list; the footer row never triggers them because its holder gets no click handlers.
     */
    public interface OnPostClickListener{
        void onIteamClick(int position);
        void onProfilePicClick(int position);
        void onNameClick(int position);
        void onDateClick(int position);
        void onNavigationClick(int position);
        void onShareClick(int position);
        void onFavouriteClick(int position);
        void onNotFavouriteClick(int position);
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {


        View view;
        // viewType is the layout id returned by getItemViewType, so any other value, which here
        // means the footer, inflates the end-of-list view.
        if (viewType==R.layout.post_iteam_view_two){
            view = LayoutInflater.from(context)
                    .inflate(R.layout.post_iteam_view_two, viewGroup, false);

        }else {
            view = LayoutInflater.from(context)
                    .inflate(R.layout.list_end_view, viewGroup, false);
        }

        // The listener's current value and the list are handed over here; the holder keeps that
        // listener in its click handlers for its whole life.
        return new MyViewHolder(view,mlistener,viewType,postResponses);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder myViewHolder, int i) {
        // Position equal to the list size is the footer, which has no post data and is left
        // unbound; every lower index maps directly to a list entry.
        if (i!=postResponses.size()){
            Picasso.with(context).load(postResponses.get(i).getPost().getUser_photo())
                    .fit()
                    .centerInside()
                    .into(myViewHolder.userprofilePic);
            myViewHolder.userName.setText(postResponses.get(i).getPost().getUser_name());
            String date = postResponses.get(i).getPost().getPublish_date_time();

            // Stored times use a 24-hour pattern, and this parser is reused below for the event
            // time. All the formats here take the device's default locale, so month names and the
            // AM/PM marker follow it.
            SimpleDateFormat sourceDateFormate = new SimpleDateFormat("yyyy-MM-dd HH:mm");

            Date newDate = null;
            try {
                newDate = sourceDateFormate.parse(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // Reformats to day, short month, year and 12-hour time, so a stored time of 14:05 ends
            // as 02:05 PM after the date part.
            DateFormat targetDate = new SimpleDateFormat("dd MMM yyyy,hh:mm a");
            String finalDate =  targetDate.format(newDate);
            myViewHolder.publishDate.setText(finalDate);

            Picasso.with(context).load(postResponses.get(i).getPost().getImage())
                    .fit()
                    .centerInside()
                    .into(myViewHolder.backgroundImage);

            myViewHolder.postName.setText(postResponses.get(i).getPost().getName());
            myViewHolder.postDetails.setText(postResponses.get(i).getPost().getDetails());
            myViewHolder.postLocation.setText(postResponses.get(i).getPost().getLocation_name());
            myViewHolder.postCategory.setText(postResponses.get(i).getPost().getCategory());
            // Both the favourite and the not-favourite labels get the same count plus the
            // localized Likes word, e.g. a total of 3 gives 3 followed by that word in whichever
            // layout is visible.
            myViewHolder.favourite.setText(String.valueOf(postResponses.get(i).getTotal_favourite())+" "+ context.getResources().getString(R.string.Likes));
            myViewHolder.tvNotFavorite.setText(String.valueOf(postResponses.get(i).getTotal_favourite())+" "+ context.getResources().getString(R.string.Likes));


            // The event's own time, separate from the publish time above, is split into a day
            // label and a 12-hour time label.
            String dateTime = postResponses.get(i).getPost().getDate_time();

            Date newDateTime = null;
            try {
                newDateTime = sourceDateFormate.parse(dateTime);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            DateFormat targetDateTime = new SimpleDateFormat("dd MMM");
            String finalDateTime =  targetDateTime.format(newDateTime);
            myViewHolder.postDay.setText(finalDateTime);


            DateFormat targetTime = new SimpleDateFormat("hh:mm a");
            String finalTime=  targetTime.format(newDateTime);
            myViewHolder.postTime.setText(finalTime);

            // Exactly one of the two layouts is shown; only a value of 1 counts as favourite and
            // any other value shows the not-favourite layout. Both branches set visibility because
            // a recycled holder keeps the previous row's state.
            if (postResponses.get(i).getIsFavourite()==1){
                myViewHolder.layoutFavorite.setVisibility(View.VISIBLE);
                myViewHolder.layoutNotFavorite.setVisibility(View.INVISIBLE);
            }else {
                myViewHolder.layoutFavorite.setVisibility(View.INVISIBLE);
                myViewHolder.layoutNotFavorite.setVisibility(View.VISIBLE);
            }

        }

    }

    @Override
    public int getItemCount() {
        // One more than the post count for the footer, so an empty list still yields one row.
        return postResponses.size()+1;
    }

    @Override
    public int getItemViewType(int position) {
        // Returns layout ids rather than small constants, and onCreateViewHolder compares against
        // them directly.
        if (position==postResponses.size()){
            return R.layout.list_end_view;
        }else {
            return  R.layout.post_iteam_view_two;
        }
    }

    /**
     * Holds the views of one row; the view lookups run for every view type, but click handlers are
     * installed only for the post layout.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder implements View.OnCreateContextMenuListener {
        CircleImageView userprofilePic;
        TextView userName;
        TextView publishDate;
        TextView postDay;
        TextView postTime;
        TextView postName;
        TextView postDetails;
        TextView postLocation;
        TextView postCategory;
        TextView favourite;
        TextView tvNotFavorite;
        LinearLayout layoutNotFavorite;
        LinearLayout layoutFavorite;
        LinearLayout layoutNavigation;
        LinearLayout layoutShare;
        ImageView backgroundImage;


        public MyViewHolder(@NonNull View itemView,OnPostClickListener listener,int viewType,List<GetPostResponse> getPostResponses) {
            super(itemView);

            userprofilePic = itemView.findViewById(R.id.cirProfileImagePost);
            userName = itemView.findViewById(R.id.tvProfileName);
            publishDate = itemView.findViewById(R.id.tvPublishDate);
            postDay = itemView.findViewById(R.id.tvDay);
            postTime = itemView.findViewById(R.id.tvTime);
            postName = itemView.findViewById(R.id.tvPostTitle);
            postDetails = itemView.findViewById(R.id.tvPostDetails);
            postLocation = itemView.findViewById(R.id.tvPostLocation);
            postCategory = itemView.findViewById(R.id.tvPostCategory);
            favourite = itemView.findViewById(R.id.tvFavorite);
            tvNotFavorite = itemView.findViewById(R.id.tvNotFavorite);
            layoutNotFavorite = itemView.findViewById(R.id.layoutNotFavorite);
            layoutFavorite = itemView.findViewById(R.id.layoutFavorite);
            layoutNavigation = itemView.findViewById(R.id.layoutNavigation);
            layoutShare = itemView.findViewById(R.id.layoutShare);
            backgroundImage = itemView.findViewById(R.id.backgroundImage);


            // Set for every row, footer included, so a long press on any row opens the context
            // menu.
            itemView.setOnCreateContextMenuListener(this);
            if (viewType==R.layout.post_iteam_view_two){
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (listener!=null){
                            // Each handler reads the position at tap time rather than at creation,
                            // because a recycled holder shows different posts over time;
                            // NO_POSITION means the row is being laid out or removed, and the tap
                            // is dropped.
                            int position = getAdapterPosition();
                            if (position!=RecyclerView.NO_POSITION){
                                listener.onIteamClick(position);
                            }
                        }
                    }
                });
                userprofilePic.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        if (listener!=null){
                            int position = getAdapterPosition();
                            if (position!=RecyclerView.NO_POSITION){
                                listener.onProfilePicClick(position);
                            }
                        }
                    }
                });
                userName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        if (listener!=null){
                            int position = getAdapterPosition();
                            if (position!=RecyclerView.NO_POSITION){
                                listener.onNameClick(position);
                            }
                        }
                    }
                });
                postDay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        if (listener!=null){
                            int position = getAdapterPosition();
                            if (position!=RecyclerView.NO_POSITION){
                                listener.onDateClick(position);
                            }
                        }
                    }
                });
                layoutFavorite.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        if (listener!=null){
                            int position = getAdapterPosition();
                            if (position!=RecyclerView.NO_POSITION){
                                // Swaps the two layouts at once, before the listener runs, so the
                                // tap shows a change immediately; the next bind sets visibility
                                // again from the model's isFavourite value.
                                layoutFavorite.setVisibility(View.INVISIBLE);
                                layoutNotFavorite.setVisibility(View.VISIBLE);
                                listener.onFavouriteClick(position);
                            }
                        }
                    }
                });

                layoutNotFavorite.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        if (listener!=null){
                            int position = getAdapterPosition();
                            if (position!=RecyclerView.NO_POSITION){
                                // Mirror of the handler above: the favourite layout reappears
                                // first, then the not-favourite callback fires with the same
                                // position.
                                layoutFavorite.setVisibility(View.VISIBLE);
                                layoutNotFavorite.setVisibility(View.INVISIBLE);
                                listener.onNotFavouriteClick(position);
                            }
                        }
                    }
                });

                layoutNavigation.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        if (listener!=null){
                            int position = getAdapterPosition();
                            if (position!=RecyclerView.NO_POSITION){
                                listener.onNavigationClick(position);
                            }
                        }
                    }
                });

                layoutShare.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        if (listener!=null){
                            int position = getAdapterPosition();
                            if (position!=RecyclerView.NO_POSITION){
                                listener.onShareClick(position);
                            }
                        }
                    }
                });
            }

        }

        @Override
        public void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
            // The row's adapter position is passed as the menu item's group id, so the handler of
            // the selected item can tell which row was pressed.
            contextMenu.add(getAdapterPosition(), 121, 0, "Copy text");
        }
    }

    /**
     * Call this before the RecyclerView creates holders, since each holder copies the listener
     * only at creation.
     */
    public void setOnPostClickListener(OnPostClickListener listener){
            mlistener = listener;
    }


    /**
     * Writes the new total and flag into the shared list entry, then notifyDataSetChanged rebinds
     * every row, so both the like count and the visible favourite layout come from the updated
     * model. position must be a valid list index; the footer's index is past the end of the list.
     */
    public void changeTotalFavourite(int position, int total_favourites, int isFavourite) {
        postResponses.get(position).setTotal_favourite(total_favourites);
        postResponses.get(position).setIsFavourite(isFavourite);
        notifyDataSetChanged();
    }
}
