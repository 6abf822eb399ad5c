/*
 * Shows a list of pictures one per swipeable page, each page being a pull list whose header holds
 * the image, its texts and action buttons, followed by the picture's comments, a load-more footer
 * and a send-comment footer. viewPictures puts the list in a static field and starts the activity
 * with a start index; onCreate finishes at once if that field is null, and onDestroy clears it.
 * The SlipPage adapter creates page views and binds them to list positions through configHeader
 * and initCommentAdapter, while onPageSwitch keeps mCurrentPage in step so that clicks, refreshes
 * and the delayed header refresh act on the visible picture. Comment pages are cached per picture
 * id and merged in by loadComments, and three maps keyed by ListView let any method reach a page's
 * pull view, header and load-more footer from its ListView.
 */
package com.veldelin.image;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.veldelin.image.adapter.CommentAdapter;
import com.veldelin.image.model.Comment;
import com.veldelin.image.model.Picture;
import com.veldelin.image.util.Advertisement;
import com.veldelin.image.util.Tools;
import com.veldelin.image.view.LoadingProgress;
import com.veldelin.image.view.SlipPage;
import com.veldelin.image.view.pull.PullToRefreshBase;
import com.veldelin.image.view.pull.PullToRefreshListView;
import com.veldelin.net.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ViewImagePage extends Activity implements View.OnClickListener, PullToRefreshBase.OnRefreshListener {
    private static final String TAG = "ViewImagePage";
    /**
     * Intent extra holding the index of the first picture to show; written by viewPictures and
     * read in onCreate with 0 as default.
     */
    private static final String EXTRA_INDEX = "extra_start_index";
    /**
     * Handler message codes: the header code reconfigures the visible page's header, the complete
     * code ends the pull refresh of the PullToRefreshListView sent as msg.obj.
     */
    private static final int MSG_REFRESH_HEADER = 1000;
    private static final int MSG_REFRESH_COMPLETE = 1001;
    /**
     * Sent as arg1 of the refresh-complete message; handleMessage reads only msg.obj, so these
     * values do not change what it does.
     */
    protected static final int STATE_FAILED = 0;
    protected static final int STATE_SUCCESS = 1;

    /**
     * Shared with the caller of viewPictures by reference, so counts written to a Picture here,
     * such as comment totals and loading progress, show in the caller's list too. Null means there
     * is nothing to show: onCreate, configHeader and loadComments finish the activity then, and
     * getDataSize reports 0.
     */
    static List<Picture> mPictureList;
    private int mCurrentPage = 0;
    /**
     * Holds a Configuration orientation value; compared with ORIENTATION_LANDSCAPE when sizing
     * images, and with a fresh reading in onResume to decide whether pages need a relayout.
     */
    private int mOriantation;
    private SlipPage mSlipView;
    /**
     * Display width minus the page margin on both sides, in pixels; recomputed in onCreate,
     * onConfigurationChanged and onResume because rotation changes the display width.
     */
    private int mImageWidth;

    /**
     * Keyed by the inner ListView of each page view made in createView, so code holding only the
     * ListView can reach that page's header, load-more footer and pull wrapper. Entries are added
     * per created view and never removed.
     */
    private Map<ListView, View> mHeaderViews = new HashMap<ListView, View>(3);
    private Map<ListView, View> mFooterViews = new HashMap<ListView, View>(3);
    private Map<ListView, PullToRefreshListView> mPullViews = new HashMap<ListView, PullToRefreshListView>(3);
    /**
     * Comment pages loaded so far, keyed by picture id rather than by page view, so they stay
     * available when a page view is rebound to another picture and back. Each wrapper's list grows
     * as later pages are appended.
     */
    private Map<Integer, Comment.CommentWrapper> mCommentsMap = new HashMap<Integer, Comment.CommentWrapper>();
    private TextView textTitle;
    private int pageMargin = 0;

    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_REFRESH_HEADER:
                refreshCurrentHeader();
                break;
            case MSG_REFRESH_COMPLETE:
                // A null obj, which mPullViews.get gives for a list it does not know, is skipped.
                PullToRefreshListView pullListView = (PullToRefreshListView) msg.obj;
                if (pullListView != null)
                    pullListView.onRefreshComplete();
                break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Nothing to show without a list, for example when the activity is created again after
        // onDestroy cleared the static field.
        if (mPictureList == null) {
            finish();
            return;
        }
        // Margin of 15 dip on each side in pixels; for example a 480 px wide display with a 20 px
        // margin gives an image width of 440.
        pageMargin = Tools.dip2px(this, 15);
        // 计算ImageView的宽度
        mImageWidth = this.getWindowManager().getDefaultDisplay().getWidth() - 2 * pageMargin;

        // 判断设备横竖屏方向
        mOriantation = Tools.getOrientationBySize(this);

        // The index must lie inside mPictureList; viewPictures checks it against the size before
        // starting, and the title below reads that entry directly.
        mCurrentPage = getIntent().getIntExtra(EXTRA_INDEX, 0);
        setContentView(R.layout.image_detail_page);
        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.btn_refresh).setOnClickListener(this);
        textTitle = (TextView) this.findViewById(R.id.text_title);
        mSlipView = (SlipPage) this.findViewById(R.id.slipPage);
        // The adapter field is initialised when the instance is built, before onCreate runs, so it
        // is ready here; paging starts at mCurrentPage.
        mSlipView.enableLoopMode(this.mSlipAdatper, mCurrentPage);
        mSlipView.enableViewLoop(false);
        textTitle.setText(mPictureList.get(mCurrentPage).biaoti);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        try {
            // Width is read again because the display width changes with rotation; the orientation
            // now comes straight from the new configuration rather than from the size check used
            // in onCreate.
            mImageWidth = this.getWindowManager().getDefaultDisplay().getWidth() - 2 * pageMargin;
            mOriantation = newConfig.orientation;

            // The relayout runs on mHandler 150 ms later instead of inside this callback, so an
            // exception thrown by it is not caught by the surrounding try block.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mSlipView.refreshLoopLayout();
                }
            }, 150);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            mImageWidth = this.getWindowManager().getDefaultDisplay().getWidth() - 2 * pageMargin;

            // Compares a fresh size-based reading with the stored orientation and relays out the
            // pages only when they differ, then stores the new value.
            int oritation = Tools.getOrientationBySize(this);
            if (oritation != mOriantation) {
                mSlipView.refreshLoopLayout();
                mOriantation = oritation;
            }

            LinearLayout adLayout = (LinearLayout) findViewById(R.id.layout_ad);
            // Shows an ad in the ad container on each resume; the try block keeps a failure here
            // or above from ending onResume with an exception.
            Advertisement.showGoogleAd(2, adLayout, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops a pending header refresh so it does not run after the activity is gone.
        mHandler.removeMessages(MSG_REFRESH_HEADER);
        // Clears the shared list so a later launch must go through viewPictures again; callbacks
        // still in flight see null and call finish.
        mPictureList = null;
    }

    /**
     * showFooter true ties the footer's own visibility to showLoadMore, so turning load-more off
     * hides the whole footer; the inner load-more row, the spinner and the label are updated in
     * every case. For example isLoading true with showLoadMore true shows the row with the spinner
     * and the refreshing label.
     */
    private void setFooterLoading(View footer, boolean isLoading, boolean showLoadMore, boolean showFooter) {
        if (showFooter) {
            footer.setVisibility(showLoadMore ? View.VISIBLE : View.GONE);
        }
        footer.findViewById(R.id.layout_load_more).setVisibility(showLoadMore ? View.VISIBLE : View.GONE);
        footer.findViewById(R.id.progress_loadmore).setVisibility(isLoading ? View.VISIBLE : View.GONE);
        ((TextView) footer.findViewById(R.id.text_loading)).setText(isLoading ? R.string.pull_to_refresh_refreshing_label
                : R.string.load_more);
    }

    /**
     * Short form used throughout, always passing showFooter true.
     */
    private void setFooterLoading(View footer, boolean isLoading, boolean showLoadMore) {
        setFooterLoading(footer, isLoading, showLoadMore, true);
    }

    /**
     * Fills a page header from the picture at positionInfo: texts, favourite and like icons, and
     * the image or GIF. updateCommentArea true also sets the show comment area from the stored count;
     * a plain refresh passes false and leaves it as the comment loader set it.
     */
    protected void configHeader(View header, final int positionInfo, boolean updateCommentArea) {
        // A delayed header refresh can arrive after onDestroy cleared the list.
        if (mPictureList == null) {
            finish();
            return;
        }
        final Picture picture = mPictureList.get(positionInfo);
        final ImageView imageContent = (ImageView) header.findViewById(R.id.image_content);
        final WebView imageContentWebview = (WebView) header.findViewById(R.id.image_content_webview);
        final ImageView imageNoComment = (ImageView) header.findViewById(R.id.image_no_comment);
        final TextView textAuthor = (TextView) header.findViewById(R.id.text_author);
        final TextView textTime = (TextView) header.findViewById(R.id.text_time);
        final TextView textTitle = (TextView) header.findViewById(R.id.text_title);
        final TextView textCommentCount = (TextView) header.findViewById(R.id.text_comment_count);
        final TextView textLikeCount = (TextView) header.findViewById(R.id.text_like_count);
        final ImageButton btnFavourite = (ImageButton) header.findViewById(R.id.btn_favourite);
        final ImageButton btnShare = (ImageButton) header.findViewById(R.id.btn_share);
        final ImageButton btnSave = (ImageButton) header.findViewById(R.id.btn_save);
        final ImageButton btnLike = (ImageButton) header.findViewById(R.id.btn_like);
        final Button btnShowComment = (Button) header.findViewById(R.id.btn_show_comment);
        final View layoutShowComment = header.findViewById(R.id.layout_show_comment);
        final View loadingComment = header.findViewById(R.id.progressBar_loadingcomment);
        if (loadingComment != null) {
            loadingComment.setVisibility(View.GONE);
        }
        final View gifIndicator = header.findViewById(R.id.image_gif);
        final LoadingProgress loadingProgress = (LoadingProgress) header.findViewById(R.id.loadingProgress);
        // Starts from the progress stored on the picture, so a page rebound to a picture whose
        // download is under way resumes at the last reported percentage instead of zero.
        loadingProgress.setProgress(picture.loadingProgress);

        imageContent.setVisibility(View.VISIBLE);
        loadingProgress.setVisibility(View.VISIBLE);
        textAuthor.setText(picture.zuozhe);
        textTime.setText(picture.getOriginalDate());
        textTitle.setText(picture.biaoti);
        textLikeCount.setText(String.valueOf(picture.xihuan));
        // Shown in brackets, for example a count of 12 becomes (12).
        textCommentCount.setText(String.format("(%d)", picture.pinglun));

        if (updateCommentArea) {
            // Zero or negative counts show the no-comment image in place of the show-comment
            // button; INVISIBLE keeps the button's space in the layout.
            if (picture.pinglun <= 0) {
                layoutShowComment.setVisibility(View.VISIBLE);
                imageNoComment.setVisibility(View.VISIBLE);
                btnShowComment.setVisibility(View.INVISIBLE);
            } else {
                btnShowComment.setVisibility(View.VISIBLE);
                layoutShowComment.setVisibility(View.VISIBLE);
                imageNoComment.setVisibility(View.INVISIBLE);
            }
        }
        // 是否已经保存过
        boolean isStored = VeldelinConfig.getVeldelinData().isImageStored(this, picture);
        // Favourite state is looked up with the activity and picture, like state by picture id
        // only; each picks between a coloured and a gray icon.
        boolean isLiked = VeldelinConfig.getVeldelinData().isImageLiked(picture.id);
        if (isStored) {
            btnFavourite.setImageResource(R.drawable.ico_favourite_orange);
        } else {
            btnFavourite.setImageResource(R.drawable.ico_favourite_gray);
        }
        if (isLiked) {
            btnLike.setImageResource(R.drawable.ico_like_blue);
        } else {
            btnLike.setImageResource(R.drawable.ico_like_gray);
        }

        // Hidden for every picture here; nothing in this method shows it again.
        gifIndicator.setVisibility(View.GONE);
        // loadDrawable returns the drawable it can give at once, or null; the callback handles the
        // later result and progress reports. The GIF or still-image branch therefore runs twice,
        // once in the callback and once below for the immediate drawable.
        Drawable drawable = ImageLoader.loadDrawable(picture.id, picture.imageUrl, imageContent,
                new ImageLoader.ImageCallback() {
                    @Override
                    public void imageLoaded(Drawable imageDrawable, ImageView imageView, String imageUrl) {
                        // A loaded GIF is shown by a WebView over the ImageView, both sized from
                        // the picture's stored width and height; the ImageView is hidden only when
                        // the cached file was found and loaded into the WebView.
                        if (picture.isImageLoaded() && picture.isGif()) {
                            resetImageViewSizeByDrawable(imageContentWebview, imageDrawable, picture, true);
                            resetImageViewSizeByDrawable(imageContent, imageDrawable, picture, true);
                            imageContentWebview.setVisibility(View.VISIBLE);
                            if (loadGifToWebView(imageContentWebview, picture.imageUrl)) {
                                imageContent.setVisibility(View.INVISIBLE);
                            }
                        } else {
                            resetImageViewSizeByDrawable(imageView, imageDrawable, picture, false);
                            imageView.setImageDrawable(imageDrawable);
                            imageView.setVisibility(View.VISIBLE);
                            imageContentWebview.setVisibility(View.GONE);
                        }

                        // Removing any pending message before resending means a burst of finished
                        // loads leads to one reconfiguration of the visible page's header, one
                        // second after the last of them.
                        mHandler.removeMessages(MSG_REFRESH_HEADER);
                        mHandler.sendEmptyMessageDelayed(MSG_REFRESH_HEADER, 1 * 1000);

                        loadingProgress.setVisibility(View.GONE);
                    }

                    @Override
                    public void imageLoading(int id, ImageView imageView, String imageUrl, int progress) {
                        // Progress reports carry the id of the picture being downloaded; one for
                        // another picture, for example after this header was rebound, is ignored.
                        if (picture.id == id) {
                            loadingProgress.setProgress(progress);
                            // Stored on the picture so configHeader can restore it when the header
                            // is filled again.
                            picture.loadingProgress = progress;
                            if (progress >= 100) {
                                loadingProgress.setVisibility(View.GONE);
                            }
                        }
                    }
                });

        // Same choice as in the callback, made for the drawable returned at once; with a null
        // drawable the still-image branch sizes the view from the picture's stored width and
        // height.
        if (picture.isImageLoaded() && picture.isGif()) {
            resetImageViewSizeByDrawable(imageContentWebview, drawable, picture, true);
            resetImageViewSizeByDrawable(imageContent, drawable, picture, true);
            imageContentWebview.setVisibility(View.VISIBLE);
            if (loadGifToWebView(imageContentWebview, picture.imageUrl)) {
                imageContent.setVisibility(View.INVISIBLE);
            }
        } else {
            imageContentWebview.setVisibility(View.GONE);
            resetImageViewSizeByDrawable(imageContent, drawable, picture, false);
            imageContent.setImageDrawable(drawable);
            imageContent.setVisibility(View.VISIBLE);
        }

        // 如果找到图片不显示加载动画
        if (drawable != null) {
            loadingProgress.setVisibility(View.GONE);
        }

    }

    /**
     * Returns false, and loads nothing, when the image has no cache file; callers then keep the
     * ImageView visible.
     */
    private boolean loadGifToWebView(WebView imageContentWebview, String imageUrl) {
        boolean result = false;
        File cacheFile = ImageLoader.getCacheFile(imageUrl);
        if (cacheFile != null) {
            // A file URI lets the generated page reference the cached GIF on local storage.
            String uri = Uri.fromFile(cacheFile).toString();
            // 用网页把缓存的GIF按宽度居中显示
            String data = "<body bgcolor = '#ffffff'>"
                    + "<table cellpadding='0' cellspacing='0' border='0' width='100%' height = '100%'>" + " <tr>  "
                    + "<td align='center'> " + "<img width='100%' src='" + uri + "' /> "
                    + "</td> </tr> </table></body>";
            imageContentWebview.loadDataWithBaseURL("", data, "text/html", "UTF-8", "");
            result = true;
        }
        return result;
    }

    /**
     * Sets the view's layout size so the image keeps its aspect ratio at the available width; the
     * view's layout params must already be RelativeLayout params or the cast fails. Portrait uses
     * the full width with MATCH_PARENT, landscape half the width as an explicit size. Example:
     * mImageWidth 440 in portrait and a 300 by 200 image give height 440*200/300 = 293 after
     * integer division and width MATCH_PARENT.
     */
    private void resetImageViewSizeByDrawable(View imageContent, Drawable drawable, Picture picture, boolean isGif) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageContent.getLayoutParams();
        // GIFs and a missing drawable fall back to the picture's stored dimensions; the stored or
        // intrinsic width must be nonzero because the height is found by integer division by it.
        if (isGif || drawable == null) {
            int height = picture.height;
            int width = picture.width;
            // Landscape example: mImageWidth 1000 gives a content width of 500, and a 300 by 200
            // image then gets a height of 333.
            int contentWidth = mOriantation == Configuration.ORIENTATION_LANDSCAPE ? mImageWidth / 2 : mImageWidth;
            int contentHeight = contentWidth * height / width;
            contentWidth = mOriantation == Configuration.ORIENTATION_LANDSCAPE ? contentWidth : ViewGroup.LayoutParams.MATCH_PARENT;
            params.width = contentWidth;
            params.height = contentHeight;
        } else {
            if (drawable != null) {
                int height = drawable.getIntrinsicHeight();
                int width = drawable.getIntrinsicWidth();

                int contentWidth = mOriantation == Configuration.ORIENTATION_LANDSCAPE ? mImageWidth / 2 : mImageWidth;
                int contentHeight = contentWidth * height / width;
                contentWidth = mOriantation == Configuration.ORIENTATION_LANDSCAPE ? contentWidth : ViewGroup.LayoutParams.MATCH_PARENT;
                params.width = contentWidth;
                params.height = contentHeight;
            }
        }
        // Keeps the image centred whether it spans the full width or half of it.
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        imageContent.setLayoutParams(params);
    }

    /**
     * Binds a page's comment list to the picture at currentPage. A new adapter is set each time,
     * which also gives the ListView a new header wrapper; loadComments compares against that
     * wrapper to notice a rebinding. Cached comments show at once; without a cache the list starts
     * empty and page 1 is fetched only when comments are enabled in the settings and the picture
     * has some.
     */
    protected void initCommentAdapter(ListView list, int currentPage) {
        Picture picture = mPictureList.get(currentPage);
        Comment.CommentWrapper comments = this.mCommentsMap.get(picture.id);
        View headerView = this.mHeaderViews.get(list);
        View btnShowComment = headerView.findViewById(R.id.btn_show_comment);
        if (comments != null) {
            // Built from the cached wrapper's list, so every page loaded before is shown again.
            CommentAdapter adapter = new CommentAdapter(this.getApplicationContext(), picture.id, comments.commentList);
            list.setAdapter(adapter);
            View layoutShowComment = headerView.findViewById(R.id.layout_show_comment);
            View noCommentImage = headerView.findViewById(R.id.image_no_comment);
            // An empty cached result shows the no-comment image, hides the show-comment button and
            // hides the load-more footer.
            if (comments.commentList.size() <= 0) {
                layoutShowComment.setVisibility(View.VISIBLE);
                noCommentImage.setVisibility(View.VISIBLE);
                btnShowComment.setVisibility(View.INVISIBLE);
                // 设置数据读取完毕
                setFooterLoading(mFooterViews.get(list), false, false);
            } else {
                // With comments present the show-comment area is not needed and the footer offers
                // the next page.
                layoutShowComment.setVisibility(View.GONE);
                // 设置数据还有
                setFooterLoading(mFooterViews.get(list), false, true);
            }
        } else {
            // Empty until a load finishes; the footer is hidden so no next-page load can be
            // clicked before page 1 arrives.
            List<Comment> commentList = new ArrayList<Comment>();
            CommentAdapter adapter = new CommentAdapter(this.getApplicationContext(), picture.id, commentList);
            list.setAdapter(adapter);
            // 设置数据读取完毕
            setFooterLoading(mFooterViews.get(list), false, false);

            // 加载数据
            if (VeldelinConfig.Setting.showComment && picture.pinglun > 0) {
                // loadFirst true fetches page 1 and replaces anything cached for the picture.
                this.loadComments(btnShowComment, list, currentPage, true);
            }
        }
    }

    /**
     * Loads one page of comments for the picture. loadFirst loads page 1 and replaces the list;
     * otherwise the next page is added to the cached ones. The button is hidden and the header
     * spinner shown until the result comes back. A swipe can give the page view to another picture
     * meanwhile: the result then only goes to the cache, not to that picture's list and header.
     */
    protected void loadComments(final View button, final ListView list, int currentPage, final boolean loadFirst) {
        if (mPictureList == null) {
            finish();
            return;
        }
        final Picture picture = mPictureList.get(currentPage);
        final ListAdapter pictureAdapter = list.getAdapter();
        // The success and error paths hide the spinner again only if the list still holds the
        // adapter captured above.
        button.setVisibility(View.INVISIBLE);
        View headerView = this.mHeaderViews.get(list);
        View loadingProgress = headerView.findViewById(R.id.progressBar_loadingcomment);
        if (loadingProgress != null)
            loadingProgress.setVisibility(View.VISIBLE);
        Comment.CommentWrapper currentComments = this.mCommentsMap.get(picture.id);
        // Next-page requests stop when the cached page number has reached the page total, for
        // example page 3 of 3; the pull refresh is ended and the footer set back to offer more,
        // with no request sent.
        if (!loadFirst && currentComments != null && currentComments.currentPage >= currentComments.zongyeshu) {
            Toast.makeText(this.getApplicationContext(), R.string.no_more_comment, Toast.LENGTH_SHORT).show();
            this.mPullViews.get(list).onRefreshComplete();
            // 设置数据读取完毕
            setFooterLoading(mFooterViews.get(list), false, true);
            return;
        }
        // Page 1 for a first load or when nothing is cached, otherwise the page after the cached
        // one as the wrapper computes it.
        final int pageLoaded = !loadFirst && currentComments != null ? currentComments.getNextPage() : 1;
        VeldelinConfig.getVeldelinData().loadCommentListAsync(this, picture.id, pageLoaded,
                new VeldelinData.OnLoadCompleteListener() {
                    @Override
                    public void onError() {
                        // Ends the pull refresh through the handler whatever the list now shows;
                        // the view work waits for the main thread.
                        mHandler.obtainMessage(MSG_REFRESH_COMPLETE, STATE_FAILED, 0, mPullViews.get(list))
                                .sendToTarget();
                        ViewImagePage.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The ListView's adapter is the header wrapper from the last
                                // setAdapter; a different one means this page view now shows
                                // another picture, so its header and footer are left alone.
                                if (list.getAdapter() != pictureAdapter) {
                                    return;
                                }
                                // 加载完毕
                                View headerView = mHeaderViews.get(list);
                                View loadingProgress = headerView.findViewById(R.id.progressBar_loadingcomment);
                                if (loadingProgress != null) {
                                    // 加载动画
                                    loadingProgress.setVisibility(View.GONE);
                                    // The button comes back only when the picture is known to have
                                    // comments.
                                    if (picture.pinglun > 0)
                                        button.setVisibility(View.VISIBLE);
                                }
                                // 设置数据读取完毕
                                Comment.CommentWrapper comments = mCommentsMap.get(picture.id);
                                // The footer offers more only when some comments are cached for
                                // this picture; otherwise it is hidden.
                                if (comments != null && comments.commentList != null && comments.commentList.size() > 0) {
                                    setFooterLoading(mFooterViews.get(list), false, true);
                                } else {
                                    setFooterLoading(mFooterViews.get(list), false, false);
                                }
                            }
                        });
                    }

                    @Override
                    public void onDataLoaded(Object data) {
                        mHandler.obtainMessage(MSG_REFRESH_COMPLETE, STATE_SUCCESS, 0, mPullViews.get(list))
                                .sendToTarget();
                        final Comment.CommentWrapper comments = (Comment.CommentWrapper) data;
                        // The total from the response replaces the picture's count before the view
                        // work, so later header fills and the show-comment click read the new
                        // value.
                        picture.pinglun = comments.zongshu;
                        ViewImagePage.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // 加载完毕
                                Comment.CommentWrapper currentComments = mCommentsMap.get(picture.id);
                                // 合并列表
                                if (comments != null && comments.commentList != null && list.getAdapter() == pictureAdapter) {
                                    // ListView wrapped its adapter because header and footer views
                                    // were added, so the CommentAdapter is taken from inside the
                                    // HeaderViewListAdapter. A first load clears it so page 1
                                    // replaces the old rows.
                                    CommentAdapter adapter = (CommentAdapter) ((HeaderViewListAdapter) list
                                            .getAdapter()).getWrappedAdapter();
                                    if (loadFirst) {
                                        adapter.clear();
                                    }
                                    adapter.addComments(comments.commentList);
                                }
                                // 评论列表
                                if (loadFirst || currentComments == null) {
                                    // A first load replaces the cached wrapper, dropping later
                                    // pages cached before; otherwise the rows are appended and the
                                    // page number and totals taken from the response. This runs
                                    // even after a rebinding, so the results are there when the
                                    // picture is shown again.
                                    mCommentsMap.put(picture.id, comments);
                                } else {
                                    currentComments.commentList.addAll(comments.commentList);
                                    currentComments.currentPage = pageLoaded;
                                    currentComments.zongshu = comments.zongshu;
                                    currentComments.zongyeshu = comments.zongyeshu;
                                }
                                // From here on only the header and footer of this same binding are
                                // changed.
                                if (list.getAdapter() != pictureAdapter) {
                                    return;
                                }
                                View headerView = mHeaderViews.get(list);
                                // 加载动画
                                headerView.findViewById(R.id.progressBar_loadingcomment).setVisibility(View.GONE);
                                boolean hasComments = false;
                                // 设置数据读取完毕
                                currentComments = mCommentsMap.get(picture.id);
                                // Read again after the merge, so the footer reflects all cached
                                // pages and not only this response.
                                if (currentComments != null && currentComments.commentList != null
                                        && currentComments.commentList.size() > 0) {
                                    // 设置数据还有
                                    hasComments = true;
                                    setFooterLoading(mFooterViews.get(list), false, true);
                                } else {
                                    // 设置数据读取完毕
                                    hasComments = false;
                                    setFooterLoading(mFooterViews.get(list), false, false);
                                }

                                View layoutShowComment = headerView.findViewById(R.id.layout_show_comment);
                                View noCommentImage = headerView.findViewById(R.id.image_no_comment);
                                View btnShowComment = headerView.findViewById(R.id.btn_show_comment);
                                TextView textCommentCount = (TextView) headerView.findViewById(R.id.text_comment_count);
                                // Shows the total from this response, for example (25), even when
                                // fewer rows are loaded so far.
                                textCommentCount.setText(String.format("(%d)", comments.zongshu));
                                if (!hasComments) {
                                    layoutShowComment.setVisibility(View.VISIBLE);
                                    noCommentImage.setVisibility(View.VISIBLE);
                                    btnShowComment.setVisibility(View.INVISIBLE);
                                } else {
                                    layoutShowComment.setVisibility(View.GONE);
                                }
                            }
                        });
                    }
                });
    }

    /**
     * Reconfigures the header of the visible page for mCurrentPage without touching its comment
     * area; the header is found through the pull view's inner ListView, the key createView uses.
     */
    private void refreshCurrentHeader() {
        View headerView;
        PullToRefreshListView pullListView = null;
        View screen = mSlipView.getCurrentScreenView();
        pullListView = (PullToRefreshListView) screen.findViewById(R.id.pullToRefreshListView_comment);
        headerView = this.mHeaderViews.get(pullListView.getRefreshableView());
        this.configHeader(headerView, mCurrentPage, false);
    }

    /**
     * 图片滑动页
     */
    private SlipPage.SlipPageAdapter mSlipAdatper = new SlipPage.SlipPageAdapter() {

        // Builds one page view: a pull list with the picture header, a load-more footer and a
        // send-comment footer, registered in the three ListView-keyed maps. Picture data is filled
        // in later by loadData.
        @Override
        protected View createView() {
            View holder = LayoutInflater.from(ViewImagePage.this).inflate(R.layout.image_detail_slip_item, null);
            PullToRefreshListView pullListView = (PullToRefreshListView) holder
                    .findViewById(R.id.pullToRefreshListView_comment);
            pullListView.setBackgroundColor(Color.WHITE);
            // Pulling is off; next pages are requested by clicking the load-more footer, which
            // calls onRefresh.
            pullListView.setPullToRefreshEnabled(false);
            ListView listView = pullListView.getRefreshableView();
            // A cache colour hint of 0 is transparent, so the list's own background shows while it
            // scrolls.
            listView.setCacheColorHint(0);
            listView.setBackgroundColor(getResources().getColor(R.color.gray_bg));
            listView.setHeaderDividersEnabled(false);
            listView.setFooterDividersEnabled(false);
            listView.setDivider(getResources().getDrawable(R.drawable.line_both));
            listView.setVerticalScrollBarEnabled(false);
            // setOverScrollMode exists from API level 9, so older platforms skip it.
            if (android.os.Build.VERSION.SDK_INT >= 9) {
                listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
            }
            // The list's layout params are changed in place and set back so it sizes to its
            // content.
            android.view.ViewGroup.LayoutParams listParams = listView.getLayoutParams();
            listParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            listView.setLayoutParams(listParams);

            View headerView = LayoutInflater.from(ViewImagePage.this).inflate(R.layout.image_detail_header, null);
            View footerView = LayoutInflater.from(ViewImagePage.this).inflate(R.layout.image_detail_footer, null);
            View listviewFooter = LayoutInflater.from(ViewImagePage.this).inflate(R.layout.comment_lis_footer, null);
            // The header and footers are added before any adapter is set, which makes ListView
            // wrap later adapters in a HeaderViewListAdapter.
            listView.addHeaderView(headerView);
            // Both footers are added as not selectable; the load-more footer comes first, so it
            // sits right below the comments and above the send-comment footer.
            listView.addFooterView(listviewFooter, headerView, false);
            listView.addFooterView(footerView, headerView, false);

            // These entries are how loadData, loadComments and the refresh code find a page's
            // parts from its ListView.
            mPullViews.put(listView, pullListView);
            mHeaderViews.put(listView, headerView);
            mFooterViews.put(listView, listviewFooter);
            // Hidden until a comment load or the adapter setup decides there may be more pages.
            listviewFooter.setVisibility(View.GONE);
            listviewFooter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Shows the spinner at once, then asks for the next page of the currently
                    // visible picture; onRefresh does not read the argument.
                    setFooterLoading(v, true, true);
                    ViewImagePage.this.onRefresh(1);
                }
            });

            // Header buttons and the image go to the activity's onClick, which acts on
            // mCurrentPage, the visible picture.
            headerView.findViewById(R.id.image_content).setOnClickListener(ViewImagePage.this);
            headerView.findViewById(R.id.btn_favourite).setOnClickListener(ViewImagePage.this);
            headerView.findViewById(R.id.btn_share).setOnClickListener(ViewImagePage.this);
            headerView.findViewById(R.id.btn_save).setOnClickListener(ViewImagePage.this);
            headerView.findViewById(R.id.btn_like).setOnClickListener(ViewImagePage.this);
            headerView.findViewById(R.id.btn_show_comment).setOnClickListener(ViewImagePage.this);

            footerView.findViewById(R.id.btn_send_comment).setOnClickListener(ViewImagePage.this);

            final WebView imageContentWebview = (WebView) headerView.findViewById(R.id.image_content_webview);
            // Set once per page view; loadGifToWebView later only replaces the page content.
            imageContentWebview.setInitialScale(100);
            imageContentWebview.getSettings().setSupportZoom(false);
            imageContentWebview.getSettings().setJavaScriptEnabled(true);
            imageContentWebview.setDrawingCacheBackgroundColor(Color.TRANSPARENT);
            imageContentWebview.setBackgroundColor(Color.WHITE);

            return holder;
        }

        // Binds a created page view to the picture at dataIndex: the header is filled, comment
        // area included, and then the comment list is set up for the same index.
        @Override
        protected void loadData(View holder, int dataIndex) {
            PullToRefreshListView pullListView = (PullToRefreshListView) holder
                    .findViewById(R.id.pullToRefreshListView_comment);
            ListView list = pullListView.getRefreshableView();
            View header = mHeaderViews.get(list);
            configHeader(header, dataIndex, true);
            initCommentAdapter(list, dataIndex);
        }

        @Override
        protected void onEdgeReached(boolean isHead) {
            Toast.makeText(ViewImagePage.this.getApplicationContext(),
                    ViewImagePage.this.getString(isHead ? R.string.got_first_item : R.string.got_last_item),
                    Toast.LENGTH_SHORT).show();
        }

        @Override
        public int getDataSize() {
            // Reports 0 once onDestroy has cleared the list.
            return mPictureList != null ? mPictureList.size() : 0;
        }

        // Keeps mCurrentPage equal to the visible page, which onClick, onRefresh and
        // refreshCurrentHeader rely on to pick the picture.
        @Override
        protected void onPageSwitch(int currentPage) {
            super.onPageSwitch(currentPage);
            mCurrentPage = currentPage;
            textTitle.setText(mPictureList.get(mCurrentPage).biaoti);
        }
    };

    /**
     * Handles clicks from the title bar, from each page header and from the send-comment footer.
     * The picture for mCurrentPage is read before the switch for every id, back included, so the
     * list must still be set.
     */
    @Override
    public void onClick(View view) {
        View listView;
        final Picture picture = mPictureList.get(mCurrentPage);
        switch (view.getId()) {
        case R.id.btn_back:
            finish();
            break;
        case R.id.btn_refresh: {
            // Reloads the visible picture's header first and then its comments from page 1,
            // replacing the cached pages.
            Tools.rotateView(view);
            // 刷新图片
            this.refreshCurrentHeader();
            // 加载评论
            View screen = mSlipView.getCurrentScreenView();
            // The lookup returns the pull list view of the page; the button is found inside it.
            listView = screen.findViewById(R.id.pullToRefreshListView_comment);
            if (null != listView) {
                this.loadComments(listView.findViewById(R.id.btn_show_comment),
                        ((PullToRefreshListView) listView).getRefreshableView(), mCurrentPage, true);
            }
        }
            break;
        case R.id.btn_send_comment: {
            // Without a stored login_user_platform value the account screen is opened with
            // show_login_dialog set; with one, the comment form receives the picture.
            String platform = PreferenceManager.getDefaultSharedPreferences(this).getString("login_user_platform", null);
            if (platform == null) {
                Intent intent = new Intent(this, AccountActivity.class);
                intent.putExtra("show_login_dialog", true);
                startActivity(intent);
            } else {
                Intent intent = new Intent(this, SendCommentActivity.class);
                intent.putExtra("extra_picture", picture);
                startActivity(intent);
            }
        }
            break;
        case R.id.image_content: {
            // 查看大图
            if (picture.isImageLoaded()) {
                // Opens the full-size viewer only for loaded images, passing the cached file's
                // path and whether it is a GIF.
                File image = ImageLoader.getCacheFile(picture.imageUrl);
                Intent intent = new Intent(this, ViewSingleImageActivity.class);
                intent.putExtra("image_file_path", image.getAbsolutePath());
                intent.putExtra("image_file_isgif", picture.isGif());
                startActivity(intent);
            }
        }
            break;
        case R.id.btn_favourite: {
            Tools.doFavouriteImage(this, (ImageButton) view, picture);
        }
            break;
        case R.id.btn_share: {
            Tools.sharePicture(this, picture, true);
        }
            break;
        case R.id.btn_save: {
            Tools.saveImage(this, picture);
        }
            break;
        case R.id.btn_like: {
            // The like count is found through the button's parent, so both must share that parent
            // in the header layout; it is set from picture.xihuan after doLikeImage has run.
            TextView textLikeCount = (TextView) ((View) view.getParent()).findViewById(R.id.text_like_count);
            Tools.doLikeImage(this, (ImageButton) view, picture);
            textLikeCount.setText(String.valueOf(picture.xihuan));
        }
            break;
        case R.id.btn_show_comment: {
            // With no comments the click only swaps the button for the no-comment image.
            if (picture.pinglun <= 0) {
                View noCommentImage = ((View) view.getParent()).findViewById(R.id.image_no_comment);
                if (noCommentImage != null)
                    noCommentImage.setVisibility(View.VISIBLE);
                view.setVisibility(View.INVISIBLE);
            } else {
                // 向上查找所在的ListView
                listView = view;
                // Walks up the parents to the ListView holding this header, since the click gives
                // only the button.
                while (listView != null && !(listView instanceof ListView)) {
                    listView = (View) listView.getParent();
                }
                if (listView != null) {
                    this.loadComments(view, (ListView) listView, mCurrentPage, true);
                }
            }
        }
            break;
        }
    }

    /**
     * Entry point for showing pictures: ignores a null or empty list and an index at or past the
     * end, for example index 5 with 5 pictures.
     */
    public static void viewPictures(Context context, List<Picture> pictureList, int positionInfo) {
        if (pictureList == null || pictureList.size() == 0 || positionInfo >= pictureList.size())
            return;
        // The list goes through the static field, not the Intent, so the activity works on the
        // caller's own list object.
        mPictureList = pictureList;
        Intent intent = new Intent(context, ViewImagePage.class);
        intent.putExtra(EXTRA_INDEX, positionInfo);
        context.startActivity(intent);
    }

    @Override
    public void onRefresh(int state) {
        // Loads the next comment page of the visible page; the state argument is not used.
        PullToRefreshListView pullListView = null;
        View screen = mSlipView.getCurrentScreenView();
        pullListView = (PullToRefreshListView) screen.findViewById(R.id.pullToRefreshListView_comment);
        if (pullListView != null) {
            this.loadComments(pullListView.findViewById(R.id.btn_show_comment),
                    pullListView.getRefreshableView(), mCurrentPage, false);
        } else {
            pullListView.onRefreshComplete();
        }
    }
}
