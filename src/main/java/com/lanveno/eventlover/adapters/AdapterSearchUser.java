/*
 * Shows user search results in a RecyclerView. Each row has a photo, name, account type, follower
 * count and a Follow/Following button pair. onCreateViewHolder hands each new holder the current
 * listener, one shared Dialog, the result list and the context. The holder routes row taps, Follow
 * taps and confirmed unfollows to the listener by adapter position. onBindViewHolder picks which
 * button is visible from the entry's follow flag and hides both on the viewer's own row. The
 * listener has to be set before holders are created, because each holder keeps the listener it was
 * given at creation.
 */
package com.lanveno.eventlover.adapters;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.lanveno.eventlover.R;
import com.lanveno.eventlover.models.SearchUsersResponse;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class AdapterSearchUser extends RecyclerView.Adapter<AdapterSearchUser.MyViewHolder>{
    private Context context;
    private List<SearchUsersResponse> searchUsersResponses;
    /**
     * Read only when a holder is created, so calling setOnItemClickListener later does not reach
     * holders that already exist.
     */
    private OnItemClickListener mListener;
    /**
     * A single dialog, built from the constructor's context, is reused by every row's Following
     * button.
     */
    Dialog myDialog;
    /**
     * The id of the user doing the search. The row whose user id matches it gets no follow
     * buttons.
     */
    int viewer_id;

    /**
     * Every callback receives the adapter position at click time. onFollowingClick fires only
     * after the user confirms in the unfollow dialog.
     */
    public interface OnItemClickListener{
        void onIteamClick(int position);
        void onFollowClick(int position);
        void onFollowingClick(int position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    public AdapterSearchUser(List<SearchUsersResponse> searchUsersResponses, Context context,int viewer_id) {
        this.searchUsersResponses = searchUsersResponses;
        this.context = context;
        this.myDialog=new Dialog(context);
        this.viewer_id=viewer_id;
    }

    @NonNull
    @Override
    public AdapterSearchUser.MyViewHolder onCreateViewHolder( @NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.search_user_iteam, parent, false);
        return new MyViewHolder(view,mListener,myDialog,searchUsersResponses,context);
    }

    @Override
    public void onBindViewHolder( @NonNull MyViewHolder holder,  int position) {
        Picasso.with(context).load(searchUsersResponses.get(position).getUser_photo()).fit().centerInside().placeholder(R.drawable.progress_animation).into(holder.profilePicture);
        holder.profileName.setText(searchUsersResponses.get(position).getUser_name());
        // Type 0 shows Person and type 1 shows Organization. Any other value leaves whatever text
        // a recycled row last held.
        if(searchUsersResponses.get(position).getUser_type()==0){
            holder.profileType.setText(context.getResources().getString(R.string.Person));
        }
        if(searchUsersResponses.get(position).getUser_type()==1){
            holder.profileType.setText(context.getResources().getString(R.string.Organization));
        }
        // INVISIBLE hides both buttons but keeps their space, so the row layout does not shift for
        // the viewer's own entry.
        if(searchUsersResponses.get(position).getUser_id()==viewer_id){
            holder.btFollowing.setVisibility(View.INVISIBLE);
            holder.btFollow.setVisibility(View.INVISIBLE);
        }
        else {

            // A flag of 1 shows Following and 0 shows Follow. Other values keep the visibility
            // from the row's previous binding.
            if (searchUsersResponses.get(position).getIsFollowing()==1){
                holder.btFollowing.setVisibility(View.VISIBLE);
                holder.btFollow.setVisibility(View.INVISIBLE);
            }

            if (searchUsersResponses.get(position).getIsFollowing()==0){
                holder.btFollowing.setVisibility(View.INVISIBLE);
                holder.btFollow.setVisibility(View.VISIBLE);

            }
        }

        // For example, 12 followers renders as "12 Followers", using the localized string.
        holder.followers.setText(searchUsersResponses.get(position).getFollowers()+" "+context.getResources().getString(R.string.Followers));



    }

    @Override
    public int getItemCount() {
        return searchUsersResponses.size();
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder{

        TextView profileName,profileType,followers;
        CircleImageView profilePicture;
        Button btFollow,btFollowing;

        public MyViewHolder(@NonNull View view, OnItemClickListener listener, Dialog myDialog, List<SearchUsersResponse> searchUsersResponses, Context context) {
            super(view);
            profilePicture=view.findViewById(R.id.profilePic);
            profileName=view.findViewById(R.id.profileName);
            profileType=view.findViewById(R.id.profileType);
            btFollow=view.findViewById(R.id.btFollow);
            btFollowing=view.findViewById(R.id.btFollowing);
            followers=view.findViewById(R.id.followers);

            // The position is read when the click happens, not at bind time, so it reflects
            // inserts and removals. NO_POSITION, returned while a layout is pending or after the
            // item is removed, causes the click to be dropped.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener != null){
                        int position = getAdapterPosition();
                        if (position != RecyclerView.NO_POSITION){

                            listener.onIteamClick(position);
                        }
                    }
                }
            });

            btFollow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (listener != null) {
                        int position = getAdapterPosition();
                        if (position != RecyclerView.NO_POSITION) {

                            // Only the buttons are swapped here; the entry's follow flag is not
                            // changed, so rebinding this row shows whatever the list holds.
                            listener.onFollowClick(position);
                            btFollow.setVisibility(View.INVISIBLE);
                            btFollowing.setVisibility(View.VISIBLE);
                        }

                    }

                }
            });

            btFollowing.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        // Declared final so the nested Unfollow handler can use it. It is the
                        // position at the time of the Following tap, not the Unfollow tap.
                        final int position = getAdapterPosition();
                        if (position != RecyclerView.NO_POSITION){

                            // Resetting the content view on every tap gives the shared dialog
                            // fresh views, and the new Cancel and Unfollow listeners replace those
                            // set for any earlier row.
                            myDialog.setContentView(R.layout.dialog_unfollow);
                            CircleImageView imageView=myDialog.findViewById(R.id.imProfilePic);
                            TextView name=myDialog.findViewById(R.id.tvProfileName);
                            Button btCancel=myDialog.findViewById(R.id.btCancel);
                            Button btUnfollow=myDialog.findViewById(R.id.btUnfollow);

                            // Reads from the list passed in at holder creation, which is the same
                            // list the adapter binds from.
                            Picasso.with(context).load(searchUsersResponses.get(position).getUser_photo()).fit().centerInside().placeholder(R.drawable.progress_animation).into(imageView);
                            name.setText(searchUsersResponses.get(position).getUser_name());

                            btCancel.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    myDialog.dismiss();
                                }
                            });

                            btUnfollow.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Runs only after confirmation, then swaps back to the Follow
                                    // button and closes the dialog.
                                    listener.onFollowingClick(position);
                                    btFollow.setVisibility(View.VISIBLE);
                                    btFollowing.setVisibility(View.INVISIBLE);
                                    myDialog.dismiss();
                                }
                            });

                            // With cancelable set to false, the back key and outside taps do not
                            // close the dialog, so Cancel or Unfollow is the only way out.
                            myDialog.setCancelable(false);
                            myDialog.show();
                        }
                    }
                }
            });


        }
    }
}
