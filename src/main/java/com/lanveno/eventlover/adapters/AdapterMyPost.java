/*
 * Shows the user's posts in a RecyclerView, followed by one footer row. getItemViewType returns a
 * layout resource ID. onCreateViewHolder uses that ID both to pick the layout and to tell
 * MyViewHolder whether to attach click handlers. onBindViewHolder fills post rows from the shared
 * postResponses list and skips the footer. Taps are forwarded by adapter position to an
 * OnPostClickListener that must be set before holders are created. changeTotalFavourite and
 * removeItem change that list and redraw every row, and here the delete icon's visibility is never
 * set.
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

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class AdapterMyPost extends RecyclerView.Adapter<AdapterMyPost.MyViewHolder>
{
    /**
     * The caller's list, held by reference and passed to each holder. Indices 0 to size-1 are
     * posts, and index size is the footer.
     */
    private List<GetPostResponse> postResponses;
    /**
     * Captured by each holder when it is created, not read at click time.
     */
    private OnPostClickListener mlistener;
    private Context context;

    public AdapterMyPost(List<GetPostResponse> postResponses, Context context)
    {
        this.postResponses = postResponses;
        this.context = context;
    }

    /**
     * Callbacks receive the adapter position of the tapped row. Because the footer is last, that
     * position is a valid index into postResponses.
     */
    public interface OnPostClickListener
    {
        void onIteamClick(int position);
        void onNameClick(int position);
        void onProfilePicClick(int position);
        void onDateClick(int position);
        void onFavouriteClick(int position);
        void onNotFavouriteClick(int position);
        void onNavigationClick(int position);
        void onShareClick(int position);
        void onDeleteClick(int position);
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i)
    {
        View view;

        // View types are layout IDs from getItemViewType, so the post layout is matched directly,
        // and anything else becomes the footer.
        if (i == R.layout.my_post_iteam_view)
        {
            view = LayoutInflater.from(context).inflate(R.layout.my_post_iteam_view, viewGroup,false);
        }
        else
        {
            view = LayoutInflater.from(context).inflate(R.layout.list_end_view,viewGroup,false);
        }

        // A null mlistener at this moment makes this holder drop every click, even after
        // setOnPostClickListener is called.
        MyViewHolder myViewHolder = new MyViewHolder(view,mlistener,i,postResponses);
        return myViewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder myViewHolder, int i)
    {
        // Skips the footer at position size. For 5 posts, positions 0 to 4 are bound and position
        // 5 is left blank.
        if (i != postResponses.size())
        {
            Picasso.with(context).load(postResponses.get(i).getPost().getUser_photo()).fit().centerInside().into(myViewHolder.userprofilePic);

            myViewHolder.userName.setText(postResponses.get(i).getPost().getUser_name());

            // Parses server timestamps as 24-hour yyyy-MM-dd HH:mm using the default locale and
            // time zone. It is reused below for the event time.
            SimpleDateFormat dateDB = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            Date date = null;
            try
            {
                date = dateDB.parse(postResponses.get(i).getPost().getPublish_date_time());
            } catch (ParseException e)
            {
                // If parsing fails, date stays null and the publish-date label keeps its previous
                // text.
                e.printStackTrace();
            }

            if (date != null)
            {
                // Formats as day, short month, year, then 12-hour clock with an AM/PM marker.
                SimpleDateFormat dateTime = new SimpleDateFormat("dd MMM yyyy,hh:mm a");
                String publishdate = String.valueOf(dateTime.format(date));
                myViewHolder.publishDate.setText(publishdate);
            }
            Picasso.with(context).load(postResponses.get(i).getPost().getImage()).fit().centerInside().into(myViewHolder.backgroundImage);

            myViewHolder.postName.setText(postResponses.get(i).getPost().getName());

            myViewHolder.postDetails.setText(postResponses.get(i).getPost().getDetails());
            myViewHolder.postLocation.setText(postResponses.get(i).getPost().getLocation_name());
            myViewHolder.postCategory.setText(postResponses.get(i).getPost().getCategory());
            // The same total plus the localized Likes string goes into both counters, so the count
            // is right whichever layout is shown.
            myViewHolder.favourite.setText(String.valueOf(postResponses.get(i).getTotal_favourite()) + " " + context.getResources().getString(R.string.Likes));
            myViewHolder.tvNotFavorite.setText(String.valueOf(postResponses.get(i).getTotal_favourite())+ " " + context.getResources().getString(R.string.Likes));

            Date date2 = null;
            try
            {
                // The event date and time, later split into a day label and a time label; if
                // parsing fails, both labels keep their old text.
                date2 = dateDB.parse(postResponses.get(i).getPost().getDate_time());

            } catch (ParseException e)
            {
                e.printStackTrace();
            }

            if (date2 != null)
            {
                SimpleDateFormat day = new SimpleDateFormat("dd MMM");
                String tvday = String.valueOf(day.format(date2));
                myViewHolder.postDay.setText(tvday);

                SimpleDateFormat time = new SimpleDateFormat("hh:mm a");
                String tvtime = String.valueOf(time.format(date2));
                myViewHolder.postTime.setText(tvtime);
            }

            // Exactly 1 means favourite, and any other value shows the not-favourite layout. The
            // two layouts are always opposite. Unlike the favourites adapter, this bind does not
            // touch the delete icon.
            if (postResponses.get(i).getIsFavourite() == 1)
            {
                myViewHolder.layoutFavorite.setVisibility(View.VISIBLE);
                myViewHolder.layoutNotFavorite.setVisibility(View.INVISIBLE);
            }
            else
            {
                myViewHolder.layoutFavorite.setVisibility(View.INVISIBLE);
                myViewHolder.layoutNotFavorite.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public int getItemCount()
    {
        // Post count plus one for the footer, so even an empty list yields one row.
        return postResponses.size()+1;
    }

    /**
     * Binds child views by ID for either layout, but wires clicks only for the post layout, so
     * footer taps are never reported.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder implements View.OnCreateContextMenuListener
    {
        CircleImageView userprofilePic;
        TextView userName,publishDate,postDay,postTime,postName,postDetails,postLocation,postCategory,favourite,tvNotFavorite;
        LinearLayout layoutNotFavorite,layoutFavorite,layoutNavigation,layoutShare;
        ImageView backgroundImage,delete;

        public MyViewHolder(@NonNull View itemView, final OnPostClickListener listener, int viewType, List<GetPostResponse> postResponse)
        {
            super(itemView);

            userprofilePic = itemView.findViewById(R.id.cirProfileImagePost);
            userName = itemView.findViewById(R.id.tvProfileName);
            publishDate =  itemView.findViewById(R.id.tvPublishDate);
            postDay = itemView.findViewById(R.id.tvDay);
            postTime =  itemView.findViewById(R.id.tvTime);
            postName = itemView.findViewById(R.id.tvPostTitle);
            postDetails = itemView.findViewById(R.id.tvPostDetails);
            postLocation = itemView.findViewById(R.id.tvPostLocation);
            postCategory = itemView.findViewById(R.id.tvPostCategory);
            favourite = itemView.findViewById(R.id.tvFavorite);
            tvNotFavorite =  itemView.findViewById(R.id.tvNotFavorite);
            layoutNotFavorite =  itemView.findViewById(R.id.layoutNotFavorite);
            delete =  itemView.findViewById(R.id.delete);
            layoutFavorite = itemView.findViewById(R.id.layoutFavorite);
            layoutNavigation = itemView.findViewById(R.id.layoutNavigation);
            layoutShare = itemView.findViewById(R.id.layoutShare);
            backgroundImage =  itemView.findViewById(R.id.backgroundImage);
            itemView.setOnCreateContextMenuListener(this);

            // Every handler requires a listener and a real position. NO_POSITION occurs while a
            // row is being removed or a layout is pending, and those taps are ignored.
            if (viewType == R.layout.my_post_iteam_view)
            {
                itemView.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        if(listener != null)
                        {
                            int position = getAdapterPosition();
                            if(position != RecyclerView.NO_POSITION)
                            {
                                listener.onIteamClick(position);
                            }
                        }
                    }
                });

                userprofilePic.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        if(listener != null)
                        {
                            int position = getAdapterPosition();
                            if(position != RecyclerView.NO_POSITION)
                            {
                                listener.onProfilePicClick(position);
                            }
                        }
                    }
                });

                userName.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        if(listener != null)
                        {
                            int position = getAdapterPosition();
                            if(position != RecyclerView.NO_POSITION)
                            {
                                listener.onNameClick(position);
                            }
                        }
                    }
                });

                postDay.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        if(listener != null)
                        {
                            int position = getAdapterPosition();
                            if(position != RecyclerView.NO_POSITION)
                            {
                                listener.onDateClick(position);
                            }
                        }
                    }
                });

                layoutFavorite.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        if(listener != null)
                        {
                            int position = getAdapterPosition();
                            if(position != RecyclerView.NO_POSITION)
                            {
                                // Switches to the not-favourite layout before calling back, so the
                                // change shows immediately rather than after a later rebind.
                                layoutFavorite.setVisibility(View.INVISIBLE);
                                layoutNotFavorite.setVisibility(View.VISIBLE);
                                listener.onFavouriteClick(position);

                            }
                        }
                    }
                });

                layoutNotFavorite.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        if(listener != null)
                        {
                            int position = getAdapterPosition();
                            if(position != RecyclerView.NO_POSITION)
                            {
                                // Switches to the favourite layout first, then reports the tap.
                                layoutFavorite.setVisibility(View.VISIBLE);
                                layoutNotFavorite.setVisibility(View.INVISIBLE);
                                listener.onNotFavouriteClick(position);
                            }
                        }
                    }
                });

                layoutNavigation.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        if(listener != null)
                        {
                            int position = getAdapterPosition();
                            if(position != RecyclerView.NO_POSITION)
                            {
                                listener.onNavigationClick(position);
                            }
                        }
                    }
                });

                layoutShare.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        if(listener != null)
                        {
                            int position = getAdapterPosition();
                            if(position != RecyclerView.NO_POSITION)
                            {
                                listener.onShareClick(position);
                            }
                        }
                    }
                });

                delete.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        if(listener != null)
                        {
                            int position = getAdapterPosition();
                            if(position != RecyclerView.NO_POSITION)
                            {
                                // Delete is wired here even though this adapter never changes the
                                // icon's visibility.
                                listener.onDeleteClick(position);
                            }
                        }
                    }
                });
            }
        }

        @Override
        public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo contextMenuInfo)
        {
            // Uses the adapter position as the menu group ID so the selected item carries which
            // row was long-pressed.
            menu.add(this.getAdapterPosition(), 121, 0, "Copy text");
        }
    }

    @Override
    public int getItemViewType(int position)
    {
        // The footer's view type is returned for the position just past the last post, and the
        // post view type for every other position.
        if (position == postResponses.size())
            return R.layout.list_end_view;
        else
            return R.layout.my_post_iteam_view;
    }

    // click listener
    public void setOnPostClickListener(OnPostClickListener listener)
    {
        // Call before holders are created, since each holder keeps the listener passed to it at
        // construction.
        mlistener = listener;
    }

    public void changeTotalFavourite(int displayPosition, int total_favourite,int isFavourite)
    {
        // Valid only for post positions, so displayPosition must be below size. The footer
        // position throws IndexOutOfBoundsException.
        postResponses.get(displayPosition).setTotal_favourite(total_favourite);
        postResponses.get(displayPosition).setIsFavourite(isFavourite);
        // Redraws all rows, so the favourite layouts and like counts are set again from the
        // updated model.
        notifyDataSetChanged();
    }

    public void removeItem(int displayPosition)
    {
        // Later posts shift down one index and the footer moves to the new size, so positions
        // stored elsewhere for those rows are now one too high.
        postResponses.remove(displayPosition);
        // Rebinds everything so holder positions and the footer index match the shortened list.
        notifyDataSetChanged();
    }

}
