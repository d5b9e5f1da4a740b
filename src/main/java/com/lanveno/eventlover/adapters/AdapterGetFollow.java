/*
 * Adapts a list of follow entries for a RecyclerView, showing each user's photo, name, a Person or
 * Organization label, and either a Follow or a Following button. Row taps and button taps are
 * forwarded to an optional listener by adapter position. Follow swaps the buttons at once.
 * Following first opens a confirmation dialog, and only its Unfollow button notifies the listener
 * and swaps the buttons back. That dialog is a single instance created with the adapter and shared
 * by every row.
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
import com.lanveno.eventlover.models.FollowResponse;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class AdapterGetFollow extends RecyclerView.Adapter<AdapterGetFollow.MyViewHolder> {
    private Context context;
    private OnItemClickListener mListener;
    private List<FollowResponse> followResponses;
    /**
     * One dialog serves all rows. Each Following tap replaces its content view and rebinds it to
     * the tapped user.
     */
    Dialog myDialog;

    public AdapterGetFollow(List<FollowResponse> followResponses, Context context) {
        this.followResponses = followResponses;
        this.context = context;
        myDialog = new Dialog(context);
    }


    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        /*inflate the layout*/
        View view = inflater.inflate(R.layout.followers_iteam_view, parent, false);
        // The listener captured here is fixed for the holder's lifetime, so it must be set before
        // rows are created.
        return new MyViewHolder(view, mListener, myDialog, followResponses, context);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        // The placeholder drawable shows while the photo loads.
        Picasso.with(context).load(followResponses.get(position).getFollowUsers().getUser_photo())
                .fit().centerInside().placeholder(R.drawable.progress_animation).into(holder.profilePicture);
        holder.profileName.setText(followResponses.get(position).getFollowUsers().getUser_name());

        // user_type 0 maps to the Person string and 1 to the Organization string.
        if (followResponses.get(position).getFollowUsers().getUser_type() == 0) {
            holder.profileType.setText(context.getResources().getString(R.string.Person));
        }
        if (followResponses.get(position).getFollowUsers().getUser_type() == 1) {
            holder.profileType.setText(context.getResources().getString(R.string.Organization));
        }
        // isFollowing 1 shows only Following and 0 shows only Follow. INVISIBLE hides the other
        // button while keeping its space in the layout.
        if (followResponses.get(position).getIsFollowing() == 1) {
            holder.btFollowing.setVisibility(View.VISIBLE);
            holder.btFollow.setVisibility(View.INVISIBLE);
        }
        if (followResponses.get(position).getIsFollowing() == 0) {
            holder.btFollowing.setVisibility(View.INVISIBLE);
            holder.btFollow.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return followResponses.size();
    }

    /*set on click*/
    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    /*on click listner*/
    public interface OnItemClickListener {
        void onIteamClick(int position);

        void onFollowClick(int position);

        void onFollowingClick(int position);

    }

    /**
     * Static, so everything it needs (listener, dialog, list and context) arrives through the
     * constructor.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {
        CircleImageView profilePicture;
        TextView profileName, profileType;
        Button btFollow, btFollowing;

        public MyViewHolder(@NonNull View itemView, final OnItemClickListener listener, final Dialog myDialog, final List<FollowResponse> followResponses, final Context context) {
            super(itemView);
            profilePicture = itemView.findViewById(R.id.profilePic);
            profileName = itemView.findViewById(R.id.profileName);
            profileType = itemView.findViewById(R.id.profileType);
            btFollow = itemView.findViewById(R.id.btFollow);
            btFollowing = itemView.findViewById(R.id.btFollowing);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        int position = getAdapterPosition();
                        if (position != RecyclerView.NO_POSITION) {
                            listener.onIteamClick(position);
                        }
                    }
                }
            });
            // The listener is told first, then the buttons are swapped locally. followResponses is
            // not changed, so a later rebind shows whatever isFollowing the list still holds.
            btFollow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        int position = getAdapterPosition();
                        if (position != RecyclerView.NO_POSITION) {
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
                        // Declared final so the dialog's Unfollow handler reports the position the
                        // user tapped.
                        final int position = getAdapterPosition();
                        if (position != RecyclerView.NO_POSITION) {
                            // Calling setContentView again discards the previous row's views and
                            // click handlers before new ones are attached.
                            myDialog.setContentView(R.layout.dialog_unfollow);
                            CircleImageView imProfile = myDialog.findViewById(R.id.imProfilePic);
                            TextView tvProfileName = myDialog.findViewById(R.id.tvProfileName);
                            Button btCancel = myDialog.findViewById(R.id.btCancel);
                            Button btUnfollow = myDialog.findViewById(R.id.btUnfollow);
                            Picasso.with(context).load(followResponses.get(position).getFollowUsers().getUser_photo())
                                    .fit().centerInside().placeholder(R.drawable.progress_animation).into(imProfile);
                            tvProfileName.setText(followResponses.get(position).getFollowUsers().getUser_name());
                            btCancel.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    myDialog.dismiss();
                                }
                            });
                            // The listener is only called on confirmation, then this row's buttons
                            // flip back to Follow and the dialog closes.
                            btUnfollow.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    listener.onFollowingClick(position);
                                    btFollow.setVisibility(View.VISIBLE);
                                    btFollowing.setVisibility(View.INVISIBLE );
                                    myDialog.dismiss();
                                }
                            });
                            // With cancelable off, back presses and outside touches do not close
                            // the dialog; only Cancel or Unfollow dismiss it.
                            myDialog.setCancelable(false);
                            myDialog.show();

                        }
                    }
                }
            });
        }
    }
}
