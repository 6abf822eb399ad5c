/*
 * Shows the comments of one image in a list and lets the user like or unlike each one from its
 * row. On construction it reads the ids of comments already liked for that image from the local
 * like table into an in-memory list, which getView uses to pick each button's icon. A tap toggles
 * the local record and that list first, then updates the row's count. It then sends the new state
 * to the server off the main thread and reports the outcome on the main thread with a toast and a
 * broadcast.
 */
package com.veldelin.image.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.veldelin.image.VeldelinData;
import com.veldelin.image.R;
import com.veldelin.image.db.VeldelinDB;
import com.veldelin.image.db.LikeCommentTable;
import com.veldelin.image.model.Comment;
import com.veldelin.image.util.Logs;
import com.veldelin.net.WebRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The adapter is itself the click listener for every row's like button; each button's tag carries
 * its row's Comment, so one listener serves all rows.
 */
public class CommentAdapter extends ArrayAdapter<Comment> implements View.OnClickListener {
    private LayoutInflater mLayoutInflater;
    private int mImageId;
    /**
     * Pids of the comments liked for mImageId, kept in step with the like table by addLike and
     * deleteLike so row icons can be chosen without a query per row.
     */
    List<Integer> mLikeIds;
    public static final int ORIANGE = Color.rgb(251, 231, 180);

    public CommentAdapter(Context context, int imageId, List<Comment> objects) {
        super(context, 0, objects);
        mImageId = imageId;
        mLayoutInflater = LayoutInflater.from(context);
        mLikeIds = new ArrayList<>();
        // The like list is filled before any row is drawn, so icons are correct from the first
        // getView.
        loadLikePIdListOfImage(mImageId);
    }

    private void loadLikePIdListOfImage(int imageID) {
        // Each database operation in this adapter opens its own VeldelinDB and closes it before
        // returning.
        VeldelinDB veldelinDB = new VeldelinDB(getContext());
        LikeCommentTable table = new LikeCommentTable(veldelinDB.getDatabase());
        List<Integer> ids = table.getLikePIdListOfImage(imageID);
        if (null != ids) {
            mLikeIds.clear();
            mLikeIds.addAll(ids);
        }
        veldelinDB.close();
        Logs.d("Test", "Load like id size:" + mLikeIds.size());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Comment comment = getItem(position);
        if (null == convertView) {
            convertView = mLayoutInflater.inflate(R.layout.comment_lis_item, parent, false);
        }

        TextView userText = (TextView) convertView.findViewById(R.id.text_user);
        TextView timeText = (TextView) convertView.findViewById(R.id.text_time);
        TextView likeCountText = (TextView) convertView.findViewById(R.id.text_like_count);
        TextView contentText = (TextView) convertView.findViewById(R.id.text_comment_content);
        ImageButton likeBtn = (ImageButton) convertView.findViewById(R.id.btn_like);
        // The tag is set on every bind because convertView may be a recycled row that still
        // carries another comment.
        likeBtn.setTag(comment);
        if (mLikeIds.contains(comment.pid)) {
            likeBtn.setImageResource(R.drawable.ico_like_small_green);
        } else {
            likeBtn.setImageResource(R.drawable.ico_like_small_gray);
        }
        likeBtn.setOnClickListener(this);

        userText.setText(comment.user);
        timeText.setText(comment.getOriginalDateString());
        likeCountText.setText(String.valueOf(comment.likeCount));
        contentText.setText(comment.comment);
        // The tuijian flag chooses the count color; both branches set a color so a recycled row
        // never keeps the previous row's color.
        if (comment.tuijian) {
            likeCountText.setTextColor(getContext().getResources().getColor(R.color.comment_tuijian));
        } else {
            likeCountText.setTextColor(getContext().getResources().getColor(R.color.gray8));
        }

        return convertView;
    }

    public void clear() {
        super.clear();
    }

    public void addComments(List<Comment> comments) {
        if (null != comments && comments.size() > 0) {
            for (Comment c : comments) {
                // ArrayAdapter.add notifies observers after each item while notify-on-change is
                // on, its default; a null or empty list adds nothing.
                add(c);
            }
        }
    }

    @Override
    public void onClick(View v) {
        Comment comment = (Comment) v.getTag();
        Boolean currLiked;
        ImageButton likeBtn = (ImageButton) v;
        // The count view is found through the button's parent, so the layout must keep
        // text_like_count inside the same container as btn_like.
        TextView likeCountText = (TextView)((View)(v.getParent())).findViewById(R.id.text_like_count);

        currLiked = mLikeIds.contains(comment.pid);
        // The count, icon and currLiked change only when the local delete or insert succeeds.
        // Example: a liked comment with count 5 shows 4 and a gray icon after a successful delete.
        if (currLiked) { // reverse
            if (deleteLike(comment.pid)) {
                comment.likeCount--;
                likeBtn.setImageResource(R.drawable.ico_like_small_gray);
                currLiked = false;
            }
        } else {
            if (addLike(comment.pid)) {
                comment.likeCount++;
                likeBtn.setImageResource(R.drawable.ico_like_small_green);
                currLiked = true;
            }
        }
        likeCountText.setText(String.valueOf(comment.likeCount));
        // currLiked now holds the state after the toggle, and that is what the server request and
        // the broadcast carry.
        doLikeComment(getContext(), likeBtn, comment.pid, currLiked);

    }

    /**
     * Returns true only when the pid was not yet stored and the insert succeeded; only then is the
     * pid added to mLikeIds.
     */
    private boolean addLike(int pid) {
        boolean success = false;
        VeldelinDB veldelinDB = new VeldelinDB(getContext());
        LikeCommentTable table = new LikeCommentTable(veldelinDB.getDatabase());
        if (!table.isCommentLiked(pid)) {
            if (table.insert(pid, mImageId)) {
                mLikeIds.add(pid);
                success = true;
            }
        }
        veldelinDB.close();
        return success;
    }

    private boolean deleteLike(int pid) {
        boolean success = false;
        VeldelinDB veldelinDB = new VeldelinDB(getContext());
        LikeCommentTable table = new LikeCommentTable(veldelinDB.getDatabase());
        if (table.isCommentLiked(pid)) {
            if (table.delete(pid) > 0) {
                // The cast selects List.remove(Object), which removes the value pid; without it
                // remove(int) would treat pid as an index.
                mLikeIds.remove((Integer)pid);
                success = true;
            }
        }

        veldelinDB.close();
        return success;
    }

    private static void doLikeComment(final Context context, ImageButton likeBtn, final int pid, final boolean isCurrentLiked) {
        // Created on the calling thread, the main thread of onClick, so the runnable posted to it
        // later runs there, where Toast and broadcasts from UI code belong.
        final Handler handler = new Handler();
        VeldelinData.loadDataAsync(context, new Runnable() {
            @Override
            public void run() {
                // The failure message is the default. It is replaced only when the reply parses
                // and its fankui field equals ok, ignoring case. A missing field or bad JSON
                // throws JSONException and keeps the failure text.
                String toast = context.getString(R.string.operation_failed);
                String result = WebRequest.sendLikeCommentRequest(pid, isCurrentLiked);
                if (!TextUtils.isEmpty(result)) {
                    Logs.d("Test", "Send like image result = " + result);
                    // parse result
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        if (jsonObject.getString("fankui").equalsIgnoreCase("ok")) {
                            if (isCurrentLiked) {
                                toast = context.getString(R.string.add_like_finish);
                            } else {
                                toast = context.getString(R.string.delete_like_finish);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                final String hint = toast;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, hint, Toast.LENGTH_SHORT).show();
                        // The broadcast is sent whatever the server answered, with the requested
                        // state under the action name as key and the pid under id.
                        Intent intent = new Intent("com.veldelin.image.like_comment");
                        intent.putExtra("com.veldelin.image.like_comment", isCurrentLiked);
                        intent.putExtra("id", pid);
                        context.sendBroadcast(intent);
                    }
                });


            }
        });
    }
}
