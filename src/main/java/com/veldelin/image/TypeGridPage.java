/*
 * Shows the pictures of one picture category in a multi-column waterfall grid, with a pull-down
 * header that loads newer pages and a pull-up footer that loads older ones. The category id comes
 * from the launching intent, and the grid starts from the page range saved for that category. Page
 * loads run off the UI thread, add the loaded page numbers to the sorted mShowingPages list and
 * then post MSG_DATA_LOADED to mHandler, which puts the new pictures into the grid. A broadcast
 * receiver and the refresh button compare the category's picture count with the saved count, show
 * the difference as a hint and can jump back to the newest page.
 */
package com.veldelin.image;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.veldelin.image.model.Picture;
import com.veldelin.image.model.Type;
import com.veldelin.image.util.Advertisement;
import com.veldelin.image.util.Logs;
import com.veldelin.image.util.Tools;
import com.veldelin.image.util.UpdateTimeManager;
import com.veldelin.image.view.SelectPageView;
import com.veldelin.image.view.pull.PullToRefreshBase;
import com.veldelin.image.view.pull.PullToRefreshWaterFallView;
import com.veldelin.waterfall.FlowItem;
import com.veldelin.waterfall.FlowView;
import com.veldelin.waterfall.WaterFallOption;
import com.veldelin.waterfall.WaterFallView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TypeGridPage extends Activity implements PullToRefreshBase.OnRefreshListener,View.OnClickListener {

	protected PullToRefreshWaterFallView mPullWaterfallScroll;
	//保存当前已加载的页码
	private List<Integer> mShowingPages = new ArrayList<Integer>(8); 
	/**
	 * Page the view is anchored on: used as the page to load when mShowingPages is empty, and
	 * moved to the highest shown page after each loadData success.
	 */
	private int mSelectPage = 1;
	/**
	 * Copied from mType; while it is 0, loadUIData starts no load and the title does not open the
	 * page selector.
	 */
	private int mTotalPage;
	/**
	 * Allows one loadData request at a time; a call made while this is true does nothing. Both
	 * load callbacks set it back to false.
	 */
	private boolean mIsLoading = false;
	/**
	 * Becomes true once tryToCheckLatestPage loads the newest page, and false again when a higher
	 * picture count is detected. While true, pulling for newer data past mTotalPage only shows a
	 * toast.
	 */
	private boolean mCheckedLatestData = false;
	private static final String TAG = "TypeGridPage";
	/**
	 * HEAD and FOOT are appended to TAG plus the category id to build the keys under which header
	 * and footer refresh times are stored, e.g. "TypeGridPage5head".
	 */
	private static final String FOOT = "foot";
	private static final String HEAD = "head";
    protected TextView mTextCountHint ;
    
    private static final String EXTRA_TYPE_ID = "type_id";
	
    //子图片宽度
    private  int mIitemWidth = 0;
    private int mColumnCount = 2;
    protected int mTypeId;
    protected Type mType;
    private WaterFallView mWaterfallScroll;
    private int mOritation;
    protected static final int MSG_DATA_LOADED = 1000;
    protected static final int MSG_HIDE_COUNT_HINT = 1002;
    protected static final int MSG_REFRESH_UI = 1003;
    /**
     * Created on the activity's thread, so the background loaders post their results here and all
     * grid and view changes happen on that thread.
     */
    protected Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_DATA_LOADED:
				mPullWaterfallScroll.onRefreshComplete();
				// arg1 is 0 for success and 1 for failure. arg2 is 0 when the grid must be rebuilt
				// from the whole list (newest data or cleared list) and 1 when only newly added
				// pictures are appended.
				if(msg.arg1 == 0){
					Toast.makeText(getApplicationContext(), R.string.load_success, Toast.LENGTH_SHORT).show();
					onDataLoaded();
					if(msg.arg2 == 0){
						mPullWaterfallScroll.setRefreshTime(true, UpdateTimeManager.updateTime(getApplicationContext(), TAG + mTypeId + HEAD, System.currentTimeMillis()));
						AddItemToContainer(true);
					}else{
						mPullWaterfallScroll.setRefreshTime(false, UpdateTimeManager.updateTime(getApplicationContext(), TAG + mTypeId + FOOT, System.currentTimeMillis()));
						AddItemToContainer(false);
					}
				}else{
					Toast.makeText(getApplicationContext(), R.string.load_failed, Toast.LENGTH_SHORT).show();
				}
				break;
			case MSG_HIDE_COUNT_HINT:
				mTextCountHint.setVisibility(View.GONE);
				break;
			case MSG_REFRESH_UI:
				if(mWaterfallScroll!=null){
					mWaterfallScroll.refreshUIState();
				}
				break;
			default:
				break;
			}
		}
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
       super.onCreate(savedInstanceState);
       setContentView(R.layout.type_grid_page);
       
       // The id must be read before initLayout, because initLayout builds the refresh-time keys
       // from it.
       mTypeId = getTypeId();
       initLayout();
       mOritation = Tools.getOrientationBySize(this);
       // When the category is not yet known, loadUIData is skipped and no first page load is
       // started.
       mType = VeldelinConfig.getVeldelinData().getTypeById(mTypeId);
       if(mType!=null){
    	   loadUIData();
       }
       
       // The same three actions are checked by mReceiver; it is unregistered in onDestroy.
       IntentFilter filter = new IntentFilter("com.veldelin.image.type_list_refresh");
       filter.addAction("com.veldelin.image.update_type_list");
       filter.addAction("com.veldelin.image.refresh_uistate");
       registerReceiver(mReceiver, filter);
       // Passing true only updates the new-picture count hint, with no automatic reload.
       onReceiveCountUpdate(true);
    }
    
    @Override
	protected void onResume() {
		super.onResume();
		int currentOrientation = Tools.getOrientationBySize(this);
		// The orientation is derived from the screen size, so a rotation that happened while the
		// activity was paused is noticed here and the grid is rebuilt with new column counts.
		if(currentOrientation!=mOritation){
			//屏幕旋转后需要重绘界面
			relayoutImages();
			mOritation = currentOrientation;
		}else{
			//更新UI状态
			mHandler.sendEmptyMessage(MSG_REFRESH_UI);
		}
		// 0 is the value getTypeId returns when the extra is missing, and no ad is shown for it.
		if(mTypeId!=0){
			LinearLayout adLayout = (LinearLayout)findViewById(R.id.layout_ad);
			Advertisement.showGoogleAd(1,adLayout, this);
		}
	}

    
    @Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
   	protected void onDestroy() {
   		super.onDestroy();
   		unregisterReceiver(mReceiver);
   	}
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    	 super.onConfigurationChanged(newConfig);
    	 // Stores the orientation so that onResume does not lay out the grid a second time.
    	 mOritation = newConfig.orientation;
    	 relayoutImages();
    }
    
    /**
     * Recomputes the column count and width for the current screen width and re-lays out the
     * existing items. It then appends any pictures from the list that are not yet in the grid.
     */
    private void relayoutImages(){
    	computeWaterfallParam();
    	mWaterfallScroll.reLayout(mIitemWidth,mColumnCount);
    	AddItemToContainer(false);
    }
    
    /**
     * Picks the page range to show. The first page is the saved start page, or the last page of
     * the category when none is saved. The end is the saved end only if it lies above that start.
     * For example, saved 3..5 of 8 pages loads 5, 4, 3, and nothing saved loads page 8 only. The
     * load is posted 200 ms later through mHandler.
     */
    protected void loadUIData(){
    	if(mType==null){
    		Toast.makeText(this, R.string.load_type_fail, Toast.LENGTH_SHORT).show();
    		finish();
    		return;
    	}
    	mTotalPage = mType.getTotalPage();
    	TextView title  = (TextView)findViewById(R.id.text_layout_title);
        title.setText(getTitleName());
        if(mTotalPage!=0){
        	int startPage,endPage;
        	int[] displayPage = PageManager.getTypeDisplayPage(this, mTypeId);
        	if(displayPage[0]>0){
        		startPage = displayPage[0];
        	}else{
        		startPage = mType.getTotalPage();
        	}
        	if(displayPage[1]>0&&displayPage[1]>startPage){
        		endPage = displayPage[1];
        	}else{
        		endPage = startPage;
        	}
        	mSelectPage = endPage;
        	// The range is passed end first, so preloadData walks from the newer page down to
        	// the older one.
        	//延迟加载数据
        	mHandler.postDelayed(new Runnable(){

				@Override
				public void run() {
					preloadData(endPage,startPage, true,null,false);
				}
        	}, 200);
        }
    }
    
    /**
     * Loads several pages on a new thread, then reports one MSG_DATA_LOADED: success if at least
     * one page was added. An ascending range skips pages already shown; a descending range reloads
     * every page in it. The lock on mShowingPages is held during all page loads, so loadData's
     * result callback waits until this finishes. The listener's onDataLoaded is called whether
     * pages were added or not.
     */
    protected void preloadData(final int startPage,final int endPage,final boolean clearOld,final VeldelinData.OnLoadCompleteListener listener,final boolean saveDisplayPage){
    	//新的一次页数选择前需要先清空以前的数据
    	if(clearOld){
    		// Runs on the calling thread before the worker starts, so the grid's data is already
    		// empty when the worker begins loading.
    		VeldelinConfig.getVeldelinData().clearPictureList(mTypeId);
    	}
        mPullWaterfallScroll.setRefreshing();
        new Thread(){
    		public void run(){
    			synchronized(mShowingPages){
    				// The picture list was cleared, so none of its pages is shown any more.
    				if(clearOld){
    					mShowingPages.clear();
    				}
    				int oldSize = mShowingPages.size();
    				if(startPage<=endPage){
    					for(int i=startPage;i<=endPage;i++){
    	    				if(!mShowingPages.contains(i)){
    	    					// The third flag is true only when more than one page is
    	    					// requested.
    	    					if(VeldelinConfig.getVeldelinData().loadPictureList(mTypeId, i, (startPage!=endPage),false,false,false)){
    	    						if(!mShowingPages.contains(i)){
    	    							mShowingPages.add(i);
    	    						}
    	    					}
    	    				}
    	    			}
    				}else{
    					for(int i=startPage;i>=endPage;i--){
    	    				if(VeldelinConfig.getVeldelinData().loadPictureList(mTypeId, i, false,false,false,false)){
    	    					if(!mShowingPages.contains(i)){
	    							mShowingPages.add(i);
	    						}
    	    				}
    	    			}
    				}
    				// Keeps the list ascending, so index 0 is the oldest shown page and the last
    				// index is the newest.
    				Collections.sort(mShowingPages);
    				// When requested, the saved range becomes the lowest and highest shown page,
    				// e.g. [3,4,5] saves 3..5 for the next visit.
    				if(saveDisplayPage&&mTypeId>=0&&mShowingPages.size()>0){
    					//记录已显示的页码
    					int end = mShowingPages.get(mShowingPages.size()-1);
    					int start = mShowingPages.get(0);
    					PageManager.saveTypeDisplayPage(getApplicationContext(), mTypeId, start,end);
    				}
    				if(mShowingPages.size()>oldSize){
    					// arg2 is 0 when the list was cleared, so the handler rebuilds the whole
    					// grid; otherwise it appends.
    					mHandler.obtainMessage(MSG_DATA_LOADED, 0,clearOld?0:1).sendToTarget();
    				}else{
    					mHandler.obtainMessage(MSG_DATA_LOADED, 1,clearOld?0:1).sendToTarget();
    				}
    				//加载后的处理事件
    				if(listener!=null){
    					listener.onDataLoaded(null);
    				}
    			}
    		}
    	}.start();
    }
    
    protected String getTitleName(){
    	String name = mType.getTypeName();
    	// A missing name gives an empty title.
    	if(name==null)name = "";
    	return name;
    }
    
    protected int getTypeId(){
    	// Returns 0 when the intent carries no id.
    	return getIntent().getIntExtra(EXTRA_TYPE_ID, 0);
    }
    
    /**
     * Called on the handler's thread after a successful load, before the grid is updated. Here it
     * does nothing.
     */
    protected void onDataLoaded(){
    	
    }
    
    private void initLayout() {
    	mTextCountHint = (TextView)findViewById(R.id.text_count_hint);
    	mTextCountHint.setVisibility(View.GONE);
    	// Must run before the WaterFallOption below is built, since that option takes the column
    	// width and count.
    	computeWaterfallParam();
        // use custom scroll view instead of a plain ListView
        mPullWaterfallScroll = (PullToRefreshWaterFallView) findViewById(R.id.waterfall_scroll);
        mPullWaterfallScroll.setPullToRefreshEnabled(true);
        mPullWaterfallScroll.setOnRefreshListener(this);
        mPullWaterfallScroll.getHeaderView().setRefreshTimeLabel(getString(R.string.pull_to_refresh_last_load));
        mPullWaterfallScroll.getFootView().setRefreshTimeLabel(getString(R.string.pull_to_refresh_last_load));
        //设置标签文字
        mPullWaterfallScroll.getHeaderView().setLabels(getString(R.string.pull_to_load_new),
        		getString(R.string.pull_to_refresh_refreshing_label),getString(R.string.pull_to_refresh_release));
        mPullWaterfallScroll.getFootView().setLabels(getString(R.string.pull_to_load_old),
        		getString(R.string.pull_to_refresh_refreshing_label),getString(R.string.pull_to_refresh_release));
        mWaterfallScroll = mPullWaterfallScroll.getRefreshableView();
        //显示刷新时间
        mPullWaterfallScroll.setRefreshTime(true, UpdateTimeManager.getLastTime(this, TAG + mTypeId + HEAD));
        mPullWaterfallScroll.setRefreshTime(false, UpdateTimeManager.getLastTime(this, TAG + mTypeId + FOOT));
        
        WaterFallOption fallOption = new WaterFallOption(mIitemWidth,mColumnCount);
        mWaterfallScroll.commitWaterFall(fallOption,mWaterfallScroll);
        
        findViewById(R.id.btn_return).setOnClickListener(this);
        findViewById(R.id.btn_download).setOnClickListener(this);
        findViewById(R.id.btn_refresh).setOnClickListener(this);
        findViewById(R.id.text_layout_title).setOnClickListener(this);
    }
    
    private void computeWaterfallParam(){
    	Display display = getWindowManager().getDefaultDisplay();
    	int screenW = display.getWidth();
    	// Screens wider than the pad threshold use the larger pad minimum width.
    	int minWidth = screenW>VeldelinApplication.mPadScreenWidth?VeldelinApplication.mMinWidthPad:VeldelinApplication.mMinWidth;
        // Fits as many columns of at least minWidth as the width allows, then shares the full
        // width among them. For example, 1000 px with a minimum of 300 gives 3 columns of 333 px.
        mColumnCount = screenW  / minWidth;
        mIitemWidth = screenW / mColumnCount;
    }
    
    /**
     * Appends pictures from position loaded_count to the end of the category's list, so repeated
     * calls add only new entries. Passing true first resets the grid and its counters, so the
     * whole list is added again.
     */
    private void AddItemToContainer(final boolean cleanOld) {
    	if (cleanOld) {
            // reset column height, line index, page index
    		mWaterfallScroll.resetContent();
        }
    	final List<Picture> list = VeldelinConfig.getVeldelinData().getPictureList(mTypeId);
    	final int imagecount = list.size();
    	for (int i = mWaterfallScroll.loaded_count; i < imagecount; i++) {
    		mWaterfallScroll.loaded_count++;
    		// Row is ceil(count / columns): with 3 columns the 7th picture goes to row 3. The id
    		// passed is the 1-based position in the list.
    		AddImage(list.get(i), (int) Math.ceil((double) mWaterfallScroll.loaded_count / (double) mColumnCount),
    					mWaterfallScroll.loaded_count);
        }
    			
        // Twenty or fewer pictures cannot fill the screen, so an older page is requested right
        // away. Each successful append checks again, until there are more than twenty pictures or
        // page 0 is reached.
        if(imagecount<=20){
        	//图片数量过少时无法滚动到最下面，直接加载更早的数据
        	Logs.d(TAG, "Image count less than 20, try to load more");
        	mPullWaterfallScroll.setRefreshing();
        	loadData(1,false);
        }
    }
    
    /**
     * Puts one picture into the column chosen by FlowView.GetMinIndex from the current column
     * heights. It then updates that column's height, its line index and bottom marks, and
     * registers the item and its file name under the 1-based id.
     */
    private void AddImage(final Picture picture, int rowIndex, final int id) {
        FlowItem item = new FlowItem(this, rowIndex, id, mIitemWidth , picture);
        item.getFlowView().setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// The view's index id is the 1-based position given in AddItemToContainer, so
				// subtracting 1 gives the index in the picture list.
				int index = ((FlowView)v).getIndexID() - 1;
				List<Picture> list = VeldelinConfig.getVeldelinData().getPictureList(mTypeId);
				ViewImagePage.viewPictures(TypeGridPage.this,list,index);
			}
        });
        int columnIndex = FlowView.GetMinIndex(mWaterfallScroll.column_height);
        item.setColumnIndex(columnIndex);
        mWaterfallScroll.mWaterfallItems.get(columnIndex).addView(item);
        mWaterfallScroll.column_height[columnIndex] += item.getItemHeight();
        // Records, for the column's current line, the column height after adding this item.
        // lineIndex is advanced only afterwards, so it numbers the items in each column from zero.
        mWaterfallScroll.pin_mark[columnIndex].put(mWaterfallScroll.lineIndex[columnIndex], mWaterfallScroll.column_height[columnIndex]);
        mWaterfallScroll.bottomIndex[columnIndex] = mWaterfallScroll.lineIndex[columnIndex];
        mWaterfallScroll.pins.put(id, item.getFileName());
        mWaterfallScroll.iviews.put(id, item); 
        mWaterfallScroll.lineIndex[columnIndex]++;
    }
    

	/**
	 * Chooses one page and loads it asynchronously. Type 1 loads older data: one page below the
	 * lowest shown page. Any other type loads newer data: one page above the highest shown page.
	 * With nothing shown, mSelectPage is used. For example, shown [3,4] gives page 2 for older and
	 * page 5 for newer.
	 */
	private void loadData(final int type,final boolean clearOld){
		if(!mIsLoading){
			int page;
			boolean addToHead;
			if(type==1){
				//加载更早数据
				addToHead = false;
				if(mShowingPages.size()>0){
					page = mShowingPages.get(0)-1;
				}else{
					page = mSelectPage;
				}
				// Shown page 1 gives page 0, meaning no older data exists.
				if(page==0){
					Toast.makeText(TypeGridPage.this, R.string.no_more_data, Toast.LENGTH_SHORT).show();
					mPullWaterfallScroll.onRefreshComplete();
					return;
				}
			}else{
				//加载最新数据
				addToHead = true;
				if(mShowingPages.size()>0){
					page = mShowingPages.get(mShowingPages.size()-1)+1;
				}else{
					page = mSelectPage;
				}
				// Beyond the last known page, the first attempt re-fetches the last page and
				// reloads the category list instead. That path returns before mIsLoading is set,
				// and its own MSG_DATA_LOADED ends the refresh indicator.
				if(page>mTotalPage){
					PageManager.saveTypeTotalCount(getApplicationContext(), VeldelinConfig.getVeldelinData().getTypeById(mTypeId));
					if(mCheckedLatestData){
						Toast.makeText(TypeGridPage.this, R.string.no_latest_data, Toast.LENGTH_SHORT).show();
		        		mPullWaterfallScroll.onRefreshComplete();
		        		mHandler.obtainMessage(MSG_HIDE_COUNT_HINT).sendToTarget();
		        		return;
					}else{
						//预加载最新数据页
						tryToCheckLatestPage(false);
						//检测分类更新
						VeldelinConfig.getVeldelinData().loadTypeListAsync(TypeGridPage.this,true,null);
						return;
					}
				}
			}
			mIsLoading = true;
			Logs.d(TAG,"Loading page: " + page +"; Total page:" + mTotalPage);
			// Copied into a final local so the callback can record which page arrived.
			final int loadPage = page;
			VeldelinConfig.getVeldelinData().loadPictureListAsync(getApplicationContext(), mTypeId, page, addToHead, clearOld, new VeldelinData.OnLoadCompleteListener(){

				@Override
				public void onError() {
					mIsLoading = false;
					mHandler.obtainMessage(MSG_DATA_LOADED, 1,type).sendToTarget();
				}

				@Override
				public void onDataLoaded(Object data) {
					// If the category has vanished, the category list is reloaded and the load is
					// reported as failed.
					Type currentType = VeldelinConfig.getVeldelinData().getTypeById(mTypeId);
					if(currentType==null){
						preloadType();
						mHandler.obtainMessage(MSG_DATA_LOADED, 1,type).sendToTarget();
					}else{
						if(loadPage==currentType.getTotalPage()){
							//记录加载时的总图数据
							PageManager.saveTypeTotalCount(getApplicationContext(), VeldelinConfig.getVeldelinData().getTypeById(mTypeId));
						}
						synchronized(mShowingPages){
							if(!mShowingPages.contains(loadPage)){
			                	mShowingPages.add(loadPage);
			                	Collections.sort(mShowingPages);
			                	if(mShowingPages.size()>0){
			    					//记录已显示的页码
			    					int end = mShowingPages.get(mShowingPages.size()-1);
			    					// The newest shown page becomes the anchor, and the saved
			    					// range covers all shown pages.
			    					mSelectPage = end;
			    					PageManager.saveTypeDisplayPage(getApplicationContext(), mTypeId, mShowingPages.get(0),end);
			    				}
			                }
		                }
						mHandler.obtainMessage(MSG_DATA_LOADED, 0,type).sendToTarget();
					}
					// Cleared only after the message is queued, so a new request can start no
					// earlier than this.
					mIsLoading = false;
				}
			});
		}
	}
	
	/**
	 * Re-fetches the last known page in the background. On success it marks the latest data as
	 * checked and rebuilds the grid (arg2 0). It then stores the new total count and hides the
	 * count hint. The type_list_refresh broadcast is sent only when the caller asks for it.
	 */
	private void tryToCheckLatestPage(final boolean sendbroadcast){
		VeldelinData.loadDataAsync(this, new Runnable(){

			@Override
			public void run() {
				if(VeldelinConfig.getVeldelinData().loadPictureList(mTypeId, mTotalPage, true,false,true,true)){
					mCheckedLatestData = true;
					mHandler.obtainMessage(MSG_DATA_LOADED, 0,0).sendToTarget();
					//更新显示的数据总数
					PageManager.saveTypeTotalCount(getApplicationContext(), VeldelinConfig.getVeldelinData().getTypeById(mTypeId));
					//刷新完毕后隐藏数量提示
					mHandler.obtainMessage(MSG_HIDE_COUNT_HINT).sendToTarget();
					//发送广播用于刷新分类列表
					if(sendbroadcast)sendBroadcast(new Intent("com.veldelin.image.type_list_refresh"));
				}else{
					mHandler.obtainMessage(MSG_DATA_LOADED, 1,0).sendToTarget();
				}
				
			}
		});
	}

    @Override
    public void onRefresh(int type) {
        loadData(type,false);
    }
    
    /**
     * Starts this screen for one category; the id is read back by getTypeId.
     */
    public static void loadImageInType(Context context,int typeID){
    	Intent intent = new Intent(context,TypeGridPage.class);
    	intent.putExtra(EXTRA_TYPE_ID, typeID);
    	context.startActivity(intent);
    }

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_return:
			finish();
			break;
		case R.id.btn_refresh:
			Tools.rotateView(v);
			onClickRefreshButton();
			break;
		case R.id.btn_download:
			// Downloads start at once on Wi-Fi; on another network the user must confirm first;
			// with no network only an error toast is shown.
			if (VeldelinApplication.getNetWorkState()) {
				if(VeldelinApplication.mIsWifiEnabled){
					downloadImageList();
				}else{
					creatDownloadWaringDialog();
				}
			} else {
				Toast.makeText(getApplicationContext(), R.string.network_error, Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.text_layout_title:
			// Opens a page selector 160 dp wide, centred across the screen, 5 px below the title
			// and half the screen height tall. The chosen page goes to loadSelectPage.
			if(mTotalPage>0){
				SelectPageView selectPageView = new SelectPageView(v,mTotalPage, mSelectPage,new SelectPageView.OnPageSelectListener(){

					@Override
					public void onPageSelect(int totalPage, int selectPage) {
						loadSelectPage(selectPage);
					}
					
				});
				
				Rect r = new Rect();
		        v.getGlobalVisibleRect(r);
		        final int PAGE_SELECTOR_WIDTH = 160;
		        int width =  Tools.dip2px(this, PAGE_SELECTOR_WIDTH);
		        int left = (Tools.getScreenWidth(this)-width)/2;
				selectPageView.show(left,r.bottom+5,width,Tools.getScreenHeight(this)/2);
			}
			break;
		}
	}
	
	/**
	 * Reloads the category list. The result toast and the count check are posted to mHandler;
	 * passing false lets a higher picture count jump straight to the newest page.
	 */
	protected void onClickRefreshButton(){
		VeldelinConfig.getVeldelinData().loadTypeListAsync(TypeGridPage.this,true,new VeldelinData.OnLoadCompleteListener(){

			@Override
			public void onError() {
				mHandler.post(new Runnable(){

					@Override
					public void run() {
						Toast.makeText(getApplicationContext(), R.string.refresh_list_fail, Toast.LENGTH_SHORT).show();
					}});
			}

			@Override
			public void onDataLoaded(Object data) {
				mHandler.post(new Runnable(){

					@Override
					public void run() {
						Toast.makeText(getApplicationContext(), R.string.refresh_list_success, Toast.LENGTH_SHORT).show();
						onReceiveCountUpdate(false);
					}});
					
			}
			
		});
	}
	
	/**
	 * Confirmation shown before downloading on a non-Wi-Fi network; only the positive button
	 * starts the download.
	 */
	private void creatDownloadWaringDialog(){
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(android.R.drawable.ic_dialog_alert)
        .setTitle(R.string.download_waring_title)
        .setMessage(R.string.download_waring_content)
        .setNegativeButton(getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        
                    }
                })
        .setPositiveButton(
                   getResources().getString(R.string.ok),
                   new DialogInterface.OnClickListener() {
                       public void onClick(DialogInterface dialog, int id) {
                    	   downloadImageList();
                       }
                   });
        builder.show();
    }
	
	/**
	 * Preloads a configured number of older pages below the lowest shown page and saves the new
	 * range. It then asks the grid to download the pictures of the current list, starting at
	 * currentSize, the list length before the preload. For example, lowest page 6 and a count of 3
	 * preload pages 5, 4 and 3.
	 */
	private void downloadImageList(){
		if(mWaterfallScroll.isDownloading()){
			Toast.makeText(this, R.string.already_in_downloading, Toast.LENGTH_SHORT).show();
		}else{
			int startPage,endPage;
			if(mShowingPages.size()>0){
				startPage = mShowingPages.get(0);
			}else{
				startPage = mSelectPage;
			}
			int index = VeldelinConfig.Setting.downloadCountIndex;
			// Both arrays are indexed by the same setting, so the page count and the label shown
			// in the toast stay paired.
			int pageNum = getResources().getIntArray(R.array.download_page_counts)[index];
			String count = getResources().getStringArray(R.array.download_counts)[index];
			endPage = startPage - pageNum;
			// Page 1 is the oldest, so there is nothing older to fetch.
			if(startPage==1){
				Toast.makeText(this, R.string.no_more_data, Toast.LENGTH_SHORT).show();
        		mPullWaterfallScroll.onRefreshComplete();
			}else{
				Toast.makeText(this, String.format(getString(R.string.notify_predownload_count),count), Toast.LENGTH_SHORT).show();
				final int currentSize = VeldelinConfig.getVeldelinData().getPictureList(mTypeId).size();
				preloadData(startPage-1,endPage,false,new VeldelinData.OnLoadCompleteListener(){
					public void onError(){
						TypeGridPage.this.runOnUiThread(new Runnable(){

							@Override
							public void run() {
								mWaterfallScroll.downLoadImageInCurrentList(mType.getTypeName(),mTypeId,currentSize);
							}
							
						});
					}
					
					@Override
					public void onDataLoaded(Object data) {
						TypeGridPage.this.runOnUiThread(new Runnable(){

							@Override
							public void run() {
								Toast.makeText(getApplicationContext(), R.string.notify_predownload_finish, Toast.LENGTH_SHORT).show();
								mWaterfallScroll.downLoadImageInCurrentList(mType.getTypeName(),mTypeId,currentSize);
							}
							
						});
						
					}
					
				},true);
			}
		}
	}
	
	private void loadSelectPage(int selectPage){
		Toast.makeText(getApplicationContext(), "Select page:" + selectPage, Toast.LENGTH_SHORT).show();
		// Forgets the shown pages and saves the chosen page as both ends of the range. loadData
		// then takes the newer-data branch with an empty list, loads exactly this page and, with
		// clearOld set, rebuilds the grid.
		mShowingPages.clear();
		mSelectPage = selectPage;
		PageManager.saveTypeDisplayPage(getApplicationContext(), mTypeId, mSelectPage, mSelectPage);
		mPullWaterfallScroll.setRefreshing();
		loadData(0,true);
	}
	
	/**
	 * The two list-refresh actions update the count hint and re-read the category so that mType
	 * and mTotalPage follow the new data. refresh_uistate only asks the grid to refresh its state.
	 */
	BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(action.equals("com.veldelin.image.type_list_refresh")||action.equals("com.veldelin.image.update_type_list")){
				onReceiveCountUpdate(true);
				//保证分类数据更新
				Type newType = VeldelinConfig.getVeldelinData().getTypeById(mTypeId);
				if(newType!=null){
					mType = newType;
					mTotalPage = mType.getTotalPage();
				}
			}else if(action.equals("com.veldelin.image.refresh_uistate")){
				mHandler.sendEmptyMessage(MSG_REFRESH_UI);
			}
				
		}
	};
	

	/**
	 * Compares the current picture count with the count saved for this category. Any increase is
	 * shown as a number in the hint, e.g. saved 120 and now 135 shows "15". If nothing was saved
	 * yet, the current count is saved and no hint appears. Any exception, such as an unknown
	 * category making newType null, is printed and ignored.
	 */
	private void onReceiveCountUpdate(boolean internal){
		try{
			//查找已保存的该分类数据
			Type oldType = null;
			// The loop does not stop at a match, so the last saved entry with this id is used.
			for (Type type : VeldelinConfig.getVeldelinData().mSavedTypeList) {
				if(type.leibieid == mTypeId){
					oldType = type;
				}
			}
			Type newType = VeldelinConfig.getVeldelinData().getTypeById(mTypeId);
			int count = newType.getTotalCount();
			int diff;
			if(oldType!=null){
				diff = count - oldType.getTotalCount();
			}else{
				diff = 0;
				PageManager.saveTypeTotalCount(getApplicationContext(), VeldelinConfig.getVeldelinData().getTypeById(mTypeId));
			}
			if(diff>0){
				mTextCountHint.setText(String.valueOf(diff));
				mTextCountHint.setVisibility(View.VISIBLE);
				mCheckedLatestData = false;
				// For external refreshes, the view jumps to the newest page, loads it in the
				// background and rebuilds the grid. The broadcast it sends reaches mReceiver too,
				// which calls this again with internal set to true.
				if(!internal){
					//自动检查最新数据
					mShowingPages.clear();
					mSelectPage = newType.getTotalPage();
					final int page = mSelectPage;
					PageManager.saveTypeDisplayPage(getApplicationContext(), mTypeId, mSelectPage, mSelectPage);
					mPullWaterfallScroll.setRefreshing();
					VeldelinData.loadDataAsync(getApplicationContext(), new Runnable(){

						@Override
						public void run() {
							if(VeldelinConfig.getVeldelinData().loadPictureList(mTypeId, page, true,true,false,true)){
								synchronized(mShowingPages){
									if(!mShowingPages.contains(page)){
					                	mShowingPages.add(page);
					                }
				                }
								mHandler.obtainMessage(MSG_DATA_LOADED, 0,0).sendToTarget();
								//更新所有列表及显示的数据总数
								PageManager.saveTypeTotalCount(getApplicationContext(), VeldelinConfig.getVeldelinData().getTypeById(mTypeId));
								//刷新完毕后隐藏数量提示
								mHandler.obtainMessage(MSG_HIDE_COUNT_HINT).sendToTarget();
								sendBroadcast(new Intent("com.veldelin.image.type_list_refresh"));
							}else{
								mHandler.obtainMessage(MSG_DATA_LOADED, 1,0).sendToTarget();
							}
						}
					});
				}
			}else{
				mTextCountHint.setVisibility(View.GONE);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Reloads the category list and then re-runs loadUIData on the handler's thread; if the
	 * category is still unknown there, the activity finishes.
	 */
	protected void preloadType(){
		VeldelinConfig.getVeldelinData().loadTypeListAsync(getApplicationContext(),true, new VeldelinData.OnLoadCompleteListener(){

			@Override
			public void onError() {
				Logs.d(TAG,"type list loaded failed!");
			}

			@Override
			public void onDataLoaded(Object data) {
				Logs.d(TAG,"type list loaded success!");
				mType = VeldelinConfig.getVeldelinData().getTypeById(mTypeId);
				mHandler.post(new Runnable(){

					@Override
					public void run() {
						loadUIData();
					}
					
				});
			}});
	}

}
