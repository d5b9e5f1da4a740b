/*
 * Adapts a list of comments for a RecyclerView, showing each author's photo, name, comment text
 * and posting time. The time is shown as elapsed seconds, minutes, hours or days, or as an
 * absolute date after a week. Taps on the name or photo are forwarded to an optional listener with
 * the row's adapter position. A long press builds a context menu whose group id is that position.
 * Copy is always offered, and Delete is added when the viewer owns the post or wrote the comment.
 * removeItem mutates the same list the rows read from.
 */
package com.lanveno.eventlover.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanveno.eventlover.R;
import com.lanveno.eventlover.models.CommentResponse;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class AdapterGetComments extends RecyclerView.Adapter<AdapterGetComments.MyViewHolder> {
    private Context context;
    private OnItemClickListener mListener;
    /**
     * The view holder's context menu reads these three fields of the adapter that built it.
     */
    private List<CommentResponse> commentResponses;
    /**
     * When true, the viewer is treated as the post owner and may delete any comment. When false,
     * viewerId is compared with each comment's author id.
     */
    private boolean isViewerPosterSame;
    private int viewerId;

    public AdapterGetComments(List<CommentResponse> commentResponses, Context context, boolean isViewerPosterSame, int viewerId) {
        this.commentResponses = commentResponses;
        this.context = context;
        this.isViewerPosterSame = isViewerPosterSame;
        this.viewerId = viewerId;
    }

    public List<CommentResponse> getCommentResponses() {
        return commentResponses;
    }

    public boolean isIsViewerPosterSame() {
        return isViewerPosterSame;
    }

    public int getViewerId() {
        return viewerId;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        /*inflate the layout*/
        View view = inflater.inflate(R.layout.comments_iteam_view, parent, false);
        // The listener is handed to the holder at creation time. setOnItemClickListener must
        // therefore be called before rows are created, or those holders keep a null listener and
        // ignore taps.
        return new MyViewHolder(view, mListener, commentResponses, context);
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, final int position) {
        // fit() waits until the image view is measured and scales the photo to its bounds.
        Picasso.with(context).load(commentResponses.get(position).getUser_photo())
                .fit().centerInside().into(holder.userPic);
        holder.userName.setText(commentResponses.get(position).getUser_name());
        holder.comment.setText(commentResponses.get(position).getComment_text());
        // The timestamp is parsed twice. This minute-precision parse feeds only the absolute
        // display. SimpleDateFormat.parse reads from the start and ignores trailing text, so a
        // string with seconds still parses here. Both parses use the device's default time zone.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");

        Date standardDate = null;
        try {
            standardDate = df.parse(commentResponses.get(position).getDate_time());
        } catch (ParseException e) {
            e.printStackTrace();
        }

        Date date = null;
        // This parse keeps the seconds and feeds the elapsed-time calculation below.
        SimpleDateFormat newDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            date = newDateFormat.parse(commentResponses.get(position).getDate_time());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Date currentDate = new Date();
        // All four values truncate the same millisecond gap. For example, 5400000 ms gives 5400 s,
        // 90 min, 1 h and 0 days, so the cascade below prints "1 hours ago".
        long diffSeconds = TimeUnit.MILLISECONDS.toSeconds(currentDate.getTime() - date.getTime());
        long diffMinutes = TimeUnit.MILLISECONDS.toMinutes(currentDate.getTime() - date.getTime());
        long diffHours = TimeUnit.MILLISECONDS.toHours(currentDate.getTime() - date.getTime());
        long diffDays = TimeUnit.MILLISECONDS.toDays(currentDate.getTime() - date.getTime());
        // Tests run from the smallest unit upward, so the first unit whose count is under its
        // limit wins. A timestamp later than now gives a negative gap, which passes the first
        // test.
        if (diffSeconds < 60) {
            holder.commentsDate.setText(diffSeconds + " seconds ago");
        } else if (diffMinutes < 60) {
            holder.commentsDate.setText(diffMinutes + " minutes ago");
        } else if (diffHours < 24) {
            holder.commentsDate.setText(diffHours + " hours ago");
        } else if (diffDays < 7) {
            holder.commentsDate.setText(diffDays + " days ago");
        } else {
            // After seven days the text switches to day, month abbreviation and year, plus a
            // 12-hour time with an AM/PM marker.
            String absoluteDate = new SimpleDateFormat("dd MMM,yyyy").format(standardDate);
            String absoluteTime = new SimpleDateFormat("hh:mm a").format(standardDate);
            holder.commentsDate.setText(absoluteDate + " at " + absoluteTime);
        }


    }

    @Override
    public int getItemCount() {
        return commentResponses.size();
    }

    /*set on click*/
    public void setOnItemClickListener(OnItemClickListener listener) {
        // Affects only holders created after this call, because each holder captures the listener
        // in its constructor.
        mListener = listener;
    }

    /*on click listner*/
    public interface OnItemClickListener {
        void onProfilePicClick(int position);

        void onUserNameClick(int position);

    }

    /**
     * Non-static so the context menu can call the enclosing adapter's getters.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnCreateContextMenuListener {

        CircleImageView userPic;
        TextView userName, comment, commentsDate;

        public MyViewHolder(@NonNull View itemView, final OnItemClickListener listener, final List<CommentResponse> commentResponses, final Context context) {
            super(itemView);
            userPic = itemView.findViewById(R.id.userPic);
            userName = itemView.findViewById(R.id.userName);
            comment = itemView.findViewById(R.id.comment);
            commentsDate = itemView.findViewById(R.id.commentsDate);
            userName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Taps are ignored when no listener is set or when the row has no adapter
                    // position, as happens while it is being removed.
                    if (listener != null) {
                        int position = getAdapterPosition();
                        if (position != RecyclerView.NO_POSITION) {
                            listener.onUserNameClick(position);
                        }
                    }
                }
            });
            userPic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        int position = getAdapterPosition();
                        if (position != RecyclerView.NO_POSITION) {
                            listener.onProfilePicClick(position);
                        }
                    }
                }
            });
            // Registering here makes a long press on any part of the row build the menu below.
            itemView.setOnCreateContextMenuListener(this);
        }


        @Override
        public void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
            // Item id 121 is Copy and 122 is Delete, ordered 0 and 1. The group id carries the
            // adapter position so the menu handler can tell which comment was pressed.
            if (isIsViewerPosterSame()) {
                contextMenu.add(this.getAdapterPosition(), 121, 0, "Copy");
                contextMenu.add(this.getAdapterPosition(), 122, 1, "Delete");
            } else {
                // Compares the comment author's id with the viewer's id, so viewers can delete
                // their own comments on someone else's post.
                int position = getAdapterPosition();
                if (getCommentResponses().get(position).getUser_id() == getViewerId()) {
                    contextMenu.add(this.getAdapterPosition(), 121, 0, "Copy");
                    contextMenu.add(this.getAdapterPosition(), 122, 1, "Delete");
                } else {
                    contextMenu.add(this.getAdapterPosition(), 121, 0, "Copy");
                }
            }

        }
    }

    /**
     * Removes the comment from this adapter's list and redraws every row.
     */
    public void removeItem(int position) {
        // position must lie in 0 to size-1, or List.remove throws IndexOutOfBoundsException. Later
        // comments shift down one index, which is why every row is rebound.
        commentResponses.remove(position);
        notifyDataSetChanged();
    }
}
