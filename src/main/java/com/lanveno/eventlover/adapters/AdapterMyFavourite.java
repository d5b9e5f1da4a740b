/*
 * Shows a list of posts in a RecyclerView, followed by one extra footer row. getItemViewType
 * returns a layout resource ID. onCreateViewHolder uses that ID both to pick the layout to inflate
 * and to tell MyViewHolder whether to attach click handlers. onBindViewHolder fills post rows from
 * the shared postResponses list and leaves the footer untouched. Taps are forwarded by adapter
 * position to an OnPostClickListener, which must be set before holders are built.
 * changeTotalFavourite and removeItem edit the same list and redraw every row, and here the delete
 * icon is visible only while a post is marked favourite.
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

public class AdapterMyFavourite extends RecyclerView.Adapter<AdapterMyFavourite.MyViewHolder>
{
    /**
     * Kept by reference from the constructor and also handed to each holder. Positions 0 to size-1
     * are posts, and position size is the footer.
     */
    private List<GetPostResponse> postResponses;
    /**
     * Read only when a holder is created, so a listener set later reaches only holders built after
     * that call.
     */
    private AdapterMyFavourite.OnPostClickListener mlistener;
    private Context context;

    public AdapterMyFavourite(List<GetPostResponse> postResponses, Context context)
    {
        this.postResponses = postResponses;
        this.context = context;
    }

    /**
     * Each callback gets the adapter position of the tapped row. Because the footer comes last,
     * that position indexes postResponses directly.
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
    public AdapterMyFavourite.MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i)
    {
        View view;

        // The view type is a layout ID from getItemViewType, so it is compared with R.layout
        // values directly. Any other value inflates the footer layout.
        if (i == R.layout.my_post_iteam_view)
        {
            view = LayoutInflater.from(context).inflate(R.layout.my_post_iteam_view, viewGroup,false);
        }
        else
        {
            view = LayoutInflater.from(context).inflate(R.layout.list_end_view,viewGroup,false);
        }

        // The current mlistener value is captured here. If it is null now, this holder ignores
        // clicks for its whole life, even after a listener is set later.
        AdapterMyFavourite.MyViewHolder myViewHolder = new AdapterMyFavourite.MyViewHolder(view,mlistener,i,postResponses);
        return myViewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull AdapterMyFavourite.MyViewHolder myViewHolder, int i)
    {
        // Position size is the footer row, which has nothing to bind. With 3 posts, positions 0 to
        // 2 are bound and position 3 is skipped.
        if (i != postResponses.size())
        {
            Picasso.with(context).load(postResponses.get(i).getPost().getUser_photo()).fit().centerInside().into(myViewHolder.userprofilePic);

            myViewHolder.userName.setText(postResponses.get(i).getPost().getUser_name());

            // Server timestamps are parsed as 24-hour yyyy-MM-dd HH:mm in the device's default
            // time zone and locale. The same parser is reused below for the event time.
            SimpleDateFormat dateDB = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            Date date = null;
            try
            {
                date = dateDB.parse(postResponses.get(i).getPost().getPublish_date_time());
            } catch (ParseException e)
            {
                // On a parse failure the stack trace is printed and date stays null, so the
                // publish-date text is left as it was.
                e.printStackTrace();
            }

            if (date != null)
            {
                // Shown as day, short month name, year, then 12-hour time with an AM/PM marker.
                SimpleDateFormat dateTime = new SimpleDateFormat("dd MMM yyyy,hh:mm a");
                String publishdate = String.valueOf(dateTime.format(date));
                myViewHolder.publishDate.setText(publishdate);
            }
            Picasso.with(context).load(postResponses.get(i).getPost().getImage()).fit().centerInside().into(myViewHolder.backgroundImage);

            myViewHolder.postName.setText(postResponses.get(i).getPost().getName());

            myViewHolder.postDetails.setText(postResponses.get(i).getPost().getDetails());
            myViewHolder.postLocation.setText(postResponses.get(i).getPost().getLocation_name());
            myViewHolder.postCategory.setText(postResponses.get(i).getPost().getCategory());
            // Both like counters get the same total followed by the localized Likes string, so
            // whichever layout is visible shows the current count.
            myViewHolder.favourite.setText(String.valueOf(postResponses.get(i).getTotal_favourite()) + " " + context.getResources().getString(R.string.Likes));
            myViewHolder.tvNotFavorite.setText(String.valueOf(postResponses.get(i).getTotal_favourite()) + " " + context.getResources().getString(R.string.Likes));

            Date date2 = null;
            try
            {
                // The event's own date and time, split below into a day label and a separate time
                // label; a parse failure leaves both labels as they were.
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

            // Only a value of exactly 1 counts as favourite, and any other value shows the
            // not-favourite layout. The two layouts are always set opposite each other, and the
            // delete icon follows the favourite layout.
            if (postResponses.get(i).getIsFavourite() == 1)
            {
                myViewHolder.layoutFavorite.setVisibility(View.VISIBLE);
                myViewHolder.layoutNotFavorite.setVisibility(View.INVISIBLE);
                myViewHolder.delete.setVisibility(View.VISIBLE);
            }
            else
            {
                myViewHolder.layoutFavorite.setVisibility(View.INVISIBLE);
                myViewHolder.layoutNotFavorite.setVisibility(View.VISIBLE);
                myViewHolder.delete.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public int getItemCount()
    {
        // One more than the post count to make room for the footer, so an empty list still shows
        // the footer row alone.
        return postResponses.size()+1;
    }

    /**
     * Looks up every child view for whichever layout was inflated, but attaches click handlers
     * only for the post layout, so the footer row never reports clicks.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder implements View.OnCreateContextMenuListener
    {
        CircleImageView userprofilePic;
        TextView userName,publishDate,postDay,postTime,postName,postDetails,postLocation,postCategory,favourite,tvNotFavorite;
        LinearLayout layoutNotFavorite,layoutFavorite,layoutNavigation,layoutShare;
        ImageView backgroundImage,delete;

        public MyViewHolder(@NonNull View itemView, final AdapterMyFavourite.OnPostClickListener listener, int viewType, List<GetPostResponse> postResponse)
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

            // Each handler checks for a listener and a valid position. getAdapterPosition returns
            // NO_POSITION while the row is being removed or a layout pass is pending, and such
            // taps are dropped.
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
                                // The rows swap to not-favourite and hide delete before the
                                // callback runs. The tap therefore shows at once, without waiting
                                // for changeTotalFavourite to rebind from the model.
                                layoutFavorite.setVisibility(View.INVISIBLE);
                                layoutNotFavorite.setVisibility(View.VISIBLE);
                                delete.setVisibility(View.INVISIBLE);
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
                                // Mirror of the favourite handler: the row switches to favourite
                                // and shows delete first, then notifies the listener.
                                layoutFavorite.setVisibility(View.VISIBLE);
                                layoutNotFavorite.setVisibility(View.INVISIBLE);
                                delete.setVisibility(View.VISIBLE);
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
            // The row's adapter position becomes the menu item's group ID, so whoever handles the
            // selection can read back which row was long-pressed.
            menu.add(this.getAdapterPosition(), 121, 0, "Copy text");
        }
    }

    @Override
    public int getItemViewType(int position)
    {
        // Position equal to the list size is the footer, and every lower position is a post. Both
        // are identified by their layout resource IDs.
        if (position == postResponses.size())
            return R.layout.list_end_view;
        else
            return R.layout.my_post_iteam_view;
    }

    // click listener
    public void setOnPostClickListener(AdapterMyFavourite.OnPostClickListener listener)
    {
        // Must be called before the RecyclerView builds its holders, because each holder keeps the
        // listener it was created with.
        mlistener = listener;
    }

    public void changeTotalFavourite(int displayPosition, int total_favourite,int isFavourite)
    {
        // displayPosition must index a post. The footer position, equal to size, throws
        // IndexOutOfBoundsException.
        postResponses.get(displayPosition).setTotal_favourite(total_favourite);
        postResponses.get(displayPosition).setIsFavourite(isFavourite);
        // Rebinds every row, which also resets the favourite layouts and the delete icon from the
        // updated model.
        notifyDataSetChanged();
    }

    public void removeItem(int displayPosition)
    {
        // List.remove(int) shifts later posts down by one, so positions saved for those rows now
        // point one further, and the footer moves to the new size.
        postResponses.remove(displayPosition);
        // Redraws all rows so each holder's position and the footer index match the shorter list.
        notifyDataSetChanged();
    }

}
