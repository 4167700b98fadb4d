/*
 * Shows a list of User records as friend_item rows in a RecyclerView: avatar, name, tags, gender,
 * city, age and a report button. setUsers swaps in a new list and redraws every row. getItemCount
 * creates an empty list when none is set, so the adapter can be attached before data arrives. Each
 * row's views are found once in FriendViewHolder and filled again by bindUser every time the row
 * is reused. The report button opens InformActivity through the hosting activity with request code
 * 3, so the result goes back to that activity.
 */
package com.jalvonex.tpl.sns;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvonex.tpl.sns.common.util.ImageLoader;
import com.jalvonex.tpl.sns.common.util.StringSorter;
import com.jalvonex.tpl.sns.component.TagView;
import com.jalvonex.tpl.sns.inform.act.InformActivity;
import com.mob.tools.utils.ResHelper;
import com.mob.ums.User;

import java.util.ArrayList;
import java.util.List;

public class FriendListAdapter extends RecyclerView.Adapter {
    /**
     * Holds the list passed to setUsers. It stays null until setUsers or getItemCount assigns it.
     */
    private List<User> users;
    /**
     * Supplies string resources and starts the report screen for a result.
     */
    private Activity activity;

    public FriendListAdapter(Activity activity) {
        this.activity = activity;
    }

    public void setUsers(List<User> users) {
        this.users = users;
        notifyDataSetChanged();
    }
    /**
     * Reads straight from the current list, so the position must be an index into the data this
     * adapter currently holds.
     */
    public User getUser(int position) {
        return users.get(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.friend_item, parent, false);
        return new FriendViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        User user = users.get(position);
        bindUser(user, holder);
    }

    private void bindUser(final User user, RecyclerView.ViewHolder holder) {
        FriendViewHolder fHolder = (FriendViewHolder) holder;
        // Sorts the avatar strings with StringSorter and loads the last one; with three entries,
        // avatars[2] is shown and the default avatar drawable is the placeholder.
        final String[] avatars = StringSorter.sortStrings(user.avatar.get());
        ImageLoader.loadRoundRadiusImage(fHolder.faceView.getContext() , fHolder.faceView, avatars[avatars.length - 1], R.drawable.tt_default_avatar, 10, 3);
        // A nickname of seven or more characters goes to the separate long-name view, so
        // "Alexander" (9) uses longNameView and "Sam" (3) uses nameView. Each branch sets both
        // visibilities because a recycled holder may still show the other view.
        if (user.nickname.get().length() >= 7) {
            fHolder.nameView.setVisibility(View.GONE);
            fHolder.longNameView.setText(user.nickname.get());
            fHolder.longNameView.setVisibility(View.VISIBLE);
        } else {
            // The long-name view is hidden only when the layout provides one.
            if (fHolder.longNameView != null) {
                fHolder.longNameView.setVisibility(View.GONE);
            }
            fHolder.nameView.setText(user.nickname.get());
            fHolder.nameView.setVisibility(View.VISIBLE);
        }

        // Builds tags by splitting the signature on commas, so "music,travel" gives two tags. A
        // null signature leaves the list empty, and split drops trailing empty pieces.
        ArrayList<String> tags = new ArrayList<String>();
        if (user.signature.get() != null) {
            String[] signatureTags = user.signature.get().split(",");
            if (signatureTags != null && signatureTags.length > 0) {
                for (String tag:signatureTags) {
                    tags.add(tag);
                }
            }
        }
        // A new listener is set on every bind so that it captures this row's current user, not the
        // user the recycled holder showed before.
        fHolder.reportView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, InformActivity.class);
                intent.putExtra("target_user_id", user.id.get());
                intent.putExtra("target_user_nick", user.nickname.get());
                activity.startActivityForResult(intent, 3);
            }
        });
        fHolder.tagView.setDatas(tags);
        // Gender code 1 shows the boy string and any other non-null gender shows girl. A null
        // gender clears the text so that a reused row does not keep the previous value.
        if (user.gender.get() != null) {
            if (user.gender.get().code() == 1) {
                fHolder.genderView.setText(R.string.boy);
            } else {
                fHolder.genderView.setText(R.string.girl);
            }
        } else {
            fHolder.genderView.setText("");
        }
        if (user.city.get() != null) {
            // Looks up the city's resource name as a string resource at runtime through ResHelper,
            // then reads that string from the activity.
            String areaStr = activity.getString(ResHelper.getStringRes(activity, user.city.get().resName()));
            fHolder.positionView.setText(areaStr);
        } else {
            fHolder.positionView.setText("");
        }

        // Formats the age into the nowage string resource.
        String nowAge = activity.getString(R.string.nowage, user.age.get().intValue());
        fHolder.ageView.setText(nowAge);
    }
    @Override
    public int getItemCount() {
        // Creating the list here lets the adapter report zero rows before setUsers is called.
        if (users == null) {
            users = new ArrayList<User>();
        }
        return users.size();
    }

    /**
     * Caches the row's child views, found by id once when the holder is created, so binding does
     * no view lookups.
     */
    class FriendViewHolder extends RecyclerView.ViewHolder {
        ImageView faceView;
        ImageView likeView;
        ImageView dislikeView;
        TextView ageView;
        TextView positionView;
        TextView genderView;
        TextView nameView;
        TextView longNameView;
        TagView tagView;
        TextView reportView;

        FriendViewHolder(View itemView) {
            super(itemView);
            faceView = itemView.findViewById(R.id.igvFace);
            likeView = itemView.findViewById(R.id.iv_like);
            dislikeView = itemView.findViewById(R.id.iv_dislike);
            tagView = itemView.findViewById(R.id.tagView);

            ageView = itemView.findViewById(R.id.txtAge);
            positionView = itemView.findViewById(R.id.txtPosition);
            genderView = itemView.findViewById(R.id.txtGender);
            nameView = itemView.findViewById(R.id.txtFriendName);
            longNameView = itemView.findViewById(R.id.txtFriendLongName);
            reportView = itemView.findViewById(R.id.txtJubao);
        }
    }
}
