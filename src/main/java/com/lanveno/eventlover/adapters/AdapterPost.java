/*
 * Shows a list of posts in a RecyclerView, one post_item_view row for each entry.
 * onCreateViewHolder inflates a row, and the holder looks up its child views once.
 * onBindViewHolder then fills those views from the entry at the given position: Picasso loads the
 * author photo and the post image, and the text fields are set from the entry's post. The list and
 * context are stored as given, and getItemCount reads the list size on every call, so the list
 * must be non-null before the adapter is attached.
 */
package com.lanveno.eventlover.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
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

import java.util.List;

public class AdapterPost extends  RecyclerView.Adapter<AdapterPost.MyViewHolder>{

    private Context context;
    private List<GetPostResponse> postResponses;

    public AdapterPost(List<GetPostResponse> postResponses, Context context) {
        this.postResponses = postResponses;
        this.context = context;
    }

    @NonNull
    @Override
    public AdapterPost.MyViewHolder onCreateViewHolder( @NonNull ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false lets the row's root layout params come from the
        // parent, while RecyclerView attaches the row itself later.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.post_item_view, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder( AdapterPost.MyViewHolder holder,  int position) {

        // fit() waits until the target view is measured and scales the image to that size. The
        // avatar uses centerInside so the whole photo shows, while the post image below uses
        // centerCrop to fill its view. Every line here calls getPost() on the entry, so each entry
        // must carry a non-null post.
        Picasso.with(context).load(postResponses.get(position).getPost().getUser_photo()).fit().centerInside().into(holder.UserprofilePic);
        Picasso.with(context).load(postResponses.get(position).getPost().getImage()).fit().centerCrop().into(holder.postImage);
        holder.userName.setText(postResponses.get(position).getPost().getUser_name());
        holder.publishDate.setText(postResponses.get(position).getPost().getPublish_date_time());
        holder.postDate.setText(postResponses.get(position).getPost().getDate_time());
        holder.postName.setText(postResponses.get(position).getPost().getName());
        holder.postLocation.setText(postResponses.get(position).getPost().getLocation_name());
        holder.postCategory.setText(postResponses.get(position).getPost().getCategory());
        // The label is built inline rather than from a string resource, so a total of 3 shows as
        // "Favorite(3)".
        holder.favourite.setText("Favorite("+String.valueOf( postResponses.get(position).getTotal_favourite())+")");
    }

    @Override
    public int getItemCount() {
        return postResponses.size();
    }

    /**
     * Caches the row's child views so that binding a recycled row does not repeat the findViewById
     * lookups.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {

        CircleImageView UserprofilePic;
        TextView userName, postDate, postName, postLocation, postCategory, publishDate,favourite;
        ImageView postImage;
        LinearLayout layoutFavorite,layoutNavigation,layoutShare;

         public MyViewHolder(View view) {

            super(view);

            UserprofilePic = view.findViewById(R.id.cirProfileImagePost);
            userName = view.findViewById(R.id.tvProfileName);
            publishDate=view.findViewById(R.id.tvPublishDate);
            postDate = view.findViewById(R.id.tvPostDateTime);
            postName = view.findViewById(R.id.tvPostTitle);
            postLocation = view.findViewById(R.id.tvPostLocation);
            postCategory = view.findViewById(R.id.tvPostCategory);
            favourite=view.findViewById(R.id.tvFavorite);
            postImage = view.findViewById(R.id.imPost);
            layoutFavorite=view.findViewById(R.id.layoutFavorite);
            layoutNavigation=view.findViewById(R.id.layoutNavigation);
            layoutShare=view.findViewById(R.id.layoutShare);

         }

    }
}
