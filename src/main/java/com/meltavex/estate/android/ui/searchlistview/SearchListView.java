/*
 * Extends ListView with a hidden header that holds a search box and a pull-to-refresh indicator,
 * plus two footers: a container for an empty-state view and a load-more row. The header is shown
 * and hidden only by changing its top padding. onTouchEvent drags the header and snaps it on
 * release, then hands off to computeScroll (driven by a Scroller) or to
 * UpdateSuccessAnimationRunnable (driven by repeated posts) to animate it. refreshState records
 * the phase: releasing after pulling past padding 0 enters REFRESHING, which opens the header and
 * then calls OnPullDownListener.onRefresh, and the owner must call refreshComplete to close it.
 * Load-more starts from a footer click or tryLoadMore; both set loadingMore before calling
 * onLoadMore, and LoadMoreDoneTask or setNewsFeedHideFooter clears it.
 */
package com.meltavex.estate.android.ui.searchlistview;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.view.recyclerView.pullToRefresh.OnPullDownListener;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class SearchListView extends ListView implements
		AbsListView.OnScrollListener, AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener, AdapterView.OnItemSelectedListener {

	/**
	 * Current header phase. Moves change it between PULL and RELEASE_TO_REFRESH, releasing in
	 * RELEASE_TO_REFRESH makes it REFRESHING, refreshComplete makes it DONE, and setLoadAll makes
	 * it NO_MORE_CONTENT.
	 */
	private int refreshState = REFRESH_STATE_DONE;
	private static final int REFRESH_STATE_DONE = 0;
	private static final int REFRESH_STATE_PULL = 1;
	private static final int REFRESH_STATE_RELEASE_TO_REFRESH = 2;
	private static final int REFRESH_STATE_REFRESHING = 3;
	private static final int REFRESH_STATE_NO_MORE_CONTENT = 4;

	/**
	 * While true, footer clicks are ignored and the footer text switches to the no-more label in
	 * setHasMoreContent and LoadMoreDoneTask.
	 */
	Boolean noMoreContent = false;

	public boolean pullEnabled = true;

	private View headerView;
	private ImageView headerImage;
	private ProgressBar headerProgress;
	private TextView headerTipText;
	private View footerView;
	private RelativeLayout searchContainer;
	TextView footerText;
	ProgressBar footerProgress;
	/**
	 * Keeps a second onLoadMore from firing while one is in progress; the footer click and
	 * tryLoadMore set it, and LoadMoreDoneTask or setNewsFeedHideFooter clear it.
	 */
	public boolean loadingMore;
	private ViewGroup emptyViewContainer;

	private int headerHeight;

	private boolean hasMore = false;

	private Scroller scroller;
	/**
	 * Header pixels that must be hidden to close it fully: headerHeight alone, or headerHeight
	 * plus searchBoxHeight once setSearchViewVisible runs. A top padding of minus this value hides
	 * the whole header.
	 */
	private int pullThreshold;
	/**
	 * Zero while the search box is hidden; the release snapping in onTouchEvent measures against
	 * this height.
	 */
	private int searchBoxHeight;
	/**
	 * downY and lastY are raw screen Y values of the gesture start and the latest event; both are
	 * set to -1 after ACTION_UP.
	 */
	private float lastY;
	/**
	 * Total row count reported by onScroll, header and footers included, so itemCount - 1 is the
	 * last footer's position.
	 */
	private int itemCount;
	private float downY;
	public int firstItemIndex;
	private int footerPadding;

	private AnimationDrawable pullAnimation;
	private AnimationDrawable autoFlingAnimation;
	private AnimationDrawable onceAnimation;
	private AnimationDrawable repeatAnimation;
	private AnimationDrawable fadeOutAnimation;
	private RotateAnimation rotateAnimation;
	private int pullFrameCount;
	private float pullStep;
	private int autoFlingDuration;
	private int pullRange;
	private boolean useRotateAnimation;
	private int touchSlop;

	private OnPullDownListener pullDownListener;
	private OnItemClickListener itemClickListener;
	private OnItemLongClickListener itemLongClickListener;
	private OnItemSelectedListener itemSelectedListener;

	private void init() {
		scroller = new Scroller(getContext(), new DecelerateInterpolator());

		// The header is measured before layout so its height is known now. headerHeight must be
		// set before loadAnimations, which derives pullRange and pullStep from it.
		View headerView = getHeaderView();
		measureView(headerView);
		pullThreshold = headerHeight = headerView.getMeasuredHeight();
		// A top padding of minus the full height pushes the header out of view; later code opens
		// and closes it by changing only this padding.
		getHeaderView().setPadding(0, pullThreshold * -1, 0, 0);
		getHeaderView().invalidate();
		addHeaderView(getHeaderView(), null, false);
		loadAnimations();

		emptyViewContainer = (ViewGroup) LayoutInflater.from(getContext())
				.inflate(R.layout.pulldown_listview_emptyview, this, false);
		// The empty-view container is added as a footer ahead of the load-more row, so
		// getFooterViewsCount counts both and hasHiddenItems subtracts both.
		addFooterView(emptyViewContainer, null, false);
		footerView = getFooterView();
		addFooterView(footerView);
		footerProgress.setVisibility(View.GONE);
		footerPadding = 0;

		setOnScrollListener(this);
		// The super setters are called directly because the public setters are overridden to store
		// the caller's listener. Events therefore pass through this class, which subtracts the
		// header row before forwarding.
		super.setOnItemClickListener(this);
		super.setOnItemLongClickListener(this);
		super.setOnItemSelectedListener(this);
	}

	/**
	 * Any exception is caught and printed, leaving the fields after the failing step at null, 0 or
	 * false. updateFrame and updateFadeFrame return early when their drawable is null.
	 */
	private void loadAnimations() {
		try {
			pullAnimation = (AnimationDrawable) getResources().getDrawable(
					R.drawable.vc_0_0_1_newsfeed_loading_anim_pull);
			autoFlingAnimation = (AnimationDrawable) getResources()
					.getDrawable(
							R.drawable.vc_0_0_1_newsfeed_loading_anim_auto_fling);
			onceAnimation = (AnimationDrawable) getResources().getDrawable(
					R.drawable.vc_0_0_1_newsfeed_loading_anim_once);
			repeatAnimation = (AnimationDrawable) getResources().getDrawable(
					R.drawable.vc_0_0_1_newsfeed_loading_anim_repeat);
			fadeOutAnimation = (AnimationDrawable) getResources().getDrawable(
					R.drawable.vc_0_0_1_newsfeed_loading_anim_fade_out);

			// A single-frame repeat drawable has nothing to cycle, so a rotate animation is loaded
			// and flagged; updateHeaderState cancels and resets it in the DONE state.
			if (repeatAnimation.getNumberOfFrames() == 1) {

				rotateAnimation = (RotateAnimation) AnimationUtils
						.loadAnimation(getContext(),
								R.anim.vc_0_0_1_newsfeed_loading_rotate);
				useRotateAnimation = true;
			}

			headerImage.setImageDrawable(pullAnimation.getFrame(0));
			pullFrameCount = pullAnimation.getNumberOfFrames();
			pullRange = headerHeight;
			// Pixels of pull per frame over 40% of the header. Example: header 100 px and 11
			// frames give 100 * 0.4 / 10 = 4 px.
			pullStep = pullRange * 0.4f * 1.0f / (pullFrameCount - 1);

			// autoFlingDuration is the sum of the once-drawable frame durations (e.g. three 50 ms
			// frames give 150 ms). updateHeaderState waits this long before restarting the repeat
			// drawable.
			int onceFrameCount = onceAnimation.getNumberOfFrames();
			autoFlingDuration = 0;
			for (int i = 0; i < onceFrameCount; i++) {
				autoFlingDuration += onceAnimation.getDuration(i);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * True when some data rows are off screen. Example with 11 rows, 1 header and 2 footers (count
	 * 14): if positions 0 to 13 all show, 13 - 2 - 0 + 1 = 12 is not below 14 - 2, so the result
	 * is false.
	 */
	private boolean hasHiddenItems() {
		int firstVisibleIndex = getFirstVisiblePosition();
		int lastVisibleIndex = getLastVisiblePosition();
		int visibleItems = lastVisibleIndex - getFooterViewsCount()
				- firstVisibleIndex + 1;
		return visibleItems < getCount() - getFooterViewsCount();
	}

	/**
	 * Default params are supplied because a view inflated with a null root has none. The height is
	 * exact only for a positive fixed height; otherwise it is unspecified, so the view reports its
	 * natural height.
	 */
	private void measureView(View child) {
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int lpHeight = p.height;
		int childHeightSpec;
		if (lpHeight > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight,
					MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0,
					MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}

	/**
	 * Inflates once and caches the child views and the scaled touch slop; it inflates again only
	 * if headerView or headerTipText is null.
	 */
	private View getHeaderView() {
		if (headerView == null || headerTipText == null) {
			headerView = LayoutInflater.from(getContext()).inflate(
					R.layout.model_pull_listview_head, null);
			headerTipText = (TextView) headerView
					.findViewById(R.id.vc_0_0_1_newsfeed_tips);
			headerImage = (ImageView) headerView.findViewById(R.id.vc_0_0_1_newsfeed_refresh_progress);
			headerProgress = (ProgressBar) headerView.findViewById(R.id.auto_refresh_progress);
			searchContainer = (RelativeLayout) headerView
					.findViewById(R.id.layoutContent);
			ViewConfiguration config = ViewConfiguration.get(getContext());
			touchSlop = config.getScaledTouchSlop();
		}
		return headerView;
	}

	/**
	 * Inflates once; the click listener is attached here, so a load can start from a tap without
	 * tryLoadMore.
	 */
	private View getFooterView() {
		if (footerView == null) {
			footerView = LayoutInflater.from(getContext()).inflate(
					R.layout.common_pulldown_footer, null);
			footerText = (TextView) footerView
					.findViewById(R.id.pulldown_footer_text);
			Typeface typeFace=Typeface.createFromAsset(getResources().getAssets(), "fonts/SF_Light.otf");
			if (typeFace!=null) {
				footerText.setTypeface(typeFace);
				}
			footerProgress = (ProgressBar) footerView
					.findViewById(R.id.pulldown_footer_loading);
			// A tap starts a load only when noMoreContent is false and no load is running. The
			// progress bar stays visible until LoadMoreDoneTask or a hide method runs.
			footerView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					if (noMoreContent) {
						return;
					}
					if (!SearchListView.this.loadingMore) {
						SearchListView.this.loadingMore = true;
						footerProgress.setVisibility(View.VISIBLE);
						footerText
								.setText(getResources()
										.getString(
												R.string.load_more_item_layout_1));
						Log.d("SearchListView", "set has more content L1213");
						if (pullDownListener != null) {
							pullDownListener.onLoadMore();
						}
					}
				}
			});
		}
		return footerView;
	}

	/**
	 * Matches the shift in onItemClick. A tap on the first data row arrives as position 1 and the
	 * listener gets 0; getItemAtPosition(0) then reads adapter position 1, the same row.
	 */
	@Override
	public Object getItemAtPosition(int position) {
		return super.getItemAtPosition(position + 1);//refreshView占了一行，所以listview的position需要+1
	}

	@Override
	public long getItemIdAtPosition(int position) {
		return super.getItemIdAtPosition(position + 1);
	}

	/**
	 * The new view takes the layout params of the view it replaces, so it fills the same space.
	 */
	public void setEmptyViewContent(View emptyView) {
		View child = emptyViewContainer.getChildAt(0);
		if (child != null) {
			ViewGroup.LayoutParams lp = child.getLayoutParams();
			if (lp != null) {
				emptyView.setLayoutParams(lp);
			}
		}
		emptyViewContainer.removeAllViews();
		emptyViewContainer.addView(emptyView);

		ListAdapter adapter = getAdapter();
		// After addHeaderView, getAdapter returns the wrapper, so the caller's adapter is
		// unwrapped before it is told to relayout.
		if (adapter instanceof HeaderViewListAdapter) {
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		if (adapter != null && adapter instanceof BaseAdapter) {
			BaseAdapter innerAdapter = (BaseAdapter) adapter;
			innerAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Only false updates the footer, choosing the label from noMoreContent and hiding the progress
	 * bar; true only stores hasMore, which tryLoadMore checks.
	 */
	public void setHasMoreContent(boolean hasMore, int totalPage) {
		if (!hasMore) {
			if (noMoreContent) {
				footerText
						.setText(getResources()
								.getString(
										R.string.load_no_more_comments_item_layout_1));
			} else {
				footerText.setText(getResources().getString(
						R.string.load_more_item_layout_1));
			}
			Log.d("SearchListView", "set has more content L1173");
			footerProgress.setVisibility(View.GONE);
		}
		this.hasMore = hasMore;
	}

	/**
	 * The large negative top padding collapses the footer's content; setShowFooter restores
	 * footerPadding on all four sides.
	 */
	public void setHideFooter() {
		footerView.setVisibility(View.GONE);
		footerText.setVisibility(View.INVISIBLE);
		footerProgress.setVisibility(View.GONE);
		setHasMoreContent(false, 1);
		footerView.setPadding(0, -10000, 0, 0);
	}

	/**
	 * Unlike setHideFooter, clears loadingMore and leaves hasMore as it was.
	 */
	public void setNewsFeedHideFooter() {
		loadingMore = false;
		footerView.setVisibility(View.GONE);
		footerText.setVisibility(View.INVISIBLE);
		footerProgress.setVisibility(View.GONE);
		footerView.setPadding(0, -10000, 0, 0);
	}

	/**
	 * Resets the footer to its load-more look, sets hasMore to true and clears noMoreContent, so
	 * taps and tryLoadMore can start loads again.
	 */
	public void setShowFooter() {
		footerView.setVisibility(View.VISIBLE);
		footerView.findViewById(R.id.pulldown_footer_layout).setVisibility(
				View.VISIBLE);
		footerText.setVisibility(View.VISIBLE);
		footerText.setText(getResources().getString(
				R.string.load_more_item_layout_1));
		Log.d("SearchListView", "set has more content L1324");
		footerProgress.setVisibility(View.GONE);
		setHasMoreContent(true, 1);

		footerView.setPadding(footerPadding, footerPadding, footerPadding,
				footerPadding);
		noMoreContent = false;
		footerView.invalidate();
	}

	/**
	 * Position 0 is the header; it and the first data row both map to 0, and every other position
	 * drops by one.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (itemClickListener == null) {
			return;
		}
		itemClickListener.onItemClick(parent, view, position > 0 ? position - 1 : 0, id);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		if (itemLongClickListener == null) {
			return false;
		}
		return itemLongClickListener.onItemLongClick(parent, view,
				position > 0 ? position - 1 : 0, id);
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		if (itemSelectedListener == null) {
			return;
		}
		itemSelectedListener.onItemSelected(parent, view, position > 0 ? position - 1 : 0, id);

	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	/**
	 * These overrides only store the caller's listener; the framework listener stays this object,
	 * set in init.
	 */
	@Override
	public void setOnItemClickListener(OnItemClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}

	@Override
	public void setOnItemLongClickListener(
			OnItemLongClickListener itemLongClickListener) {
		this.itemLongClickListener = itemLongClickListener;
	}

	@Override
	public void setOnItemSelectedListener(
			OnItemSelectedListener itemSelectedListener) {
		this.itemSelectedListener = itemSelectedListener;
	}

	public void setOnPullDownListener(OnPullDownListener onPullDownListener) {
		this.pullDownListener = onPullDownListener;
	}

	/**
	 * Only REFRESHING starts anything. stop comes before start because AnimationDrawable.start has
	 * no effect on a running animation, so this restarts from frame one.
	 */
	private void startRefreshAnimation(int status) {
		switch (status) {
		case REFRESH_STATE_DONE:
			break;
		case REFRESH_STATE_PULL:
			break;
		case REFRESH_STATE_RELEASE_TO_REFRESH:
			break;
		case REFRESH_STATE_REFRESHING:
			headerImage.setImageDrawable(repeatAnimation);
			repeatAnimation.stop();
			repeatAnimation.start();
			break;
		}
	}

	/**
	 * Applies the visuals for refreshState; call it after every state change. DONE and REFRESHING
	 * also animate the header padding.
	 */
	private void updateHeaderState() {
		switch (this.refreshState) {
		case REFRESH_STATE_DONE:
			Log.v("SearchListView", "done");
			headerTipText.setVisibility(View.GONE);

			headerTipText.setText(getContext().getResources().getString(
					R.string.pull_to_refresh_pull_label));
			headerImage.setVisibility(View.VISIBLE);
			headerProgress.setVisibility(View.GONE);
			if (useRotateAnimation) {
				rotateAnimation.cancel();
				rotateAnimation.reset();
			}
			UpdateSuccessAnimationRunnable downAnimationRunnable = new UpdateSuccessAnimationRunnable();
			// Slides to minus (headerHeight + searchBoxHeight), closing both the indicator and the
			// search box.
			downAnimationRunnable.setParams(headerView.getPaddingTop(),
					-(headerHeight + searchBoxHeight),
					UpdateSuccessAnimationRunnable.ANIMATION_COMPLETE, 800);
			downAnimationRunnable.setEndAction(new Runnable() {
				@Override
				public void run() {
					if (fadeOutAnimation != null) {
						headerImage.setImageDrawable(pullAnimation.getFrame(0));
					}
				}
			});
			headerView.post(downAnimationRunnable);

			break;
		case REFRESH_STATE_PULL:
			Log.v("SearchListView", "PULL_To_REFRESH");
			headerTipText.setVisibility(View.GONE);
			headerTipText.setText(getContext().getResources().getString(
					R.string.pull_to_refresh_pull_label));
			headerImage
					.setImageDrawable(pullAnimation.getFrame(pullFrameCount - 1));
			headerImage.setVisibility(View.VISIBLE);
			headerProgress.setVisibility(View.GONE);
			break;
		case REFRESH_STATE_RELEASE_TO_REFRESH:
			Log.v("SearchListView", "RELEASE_To_REFRESH");
			headerTipText.setVisibility(View.GONE);
			headerTipText
					.setText(getContext()
							.getResources()
							.getString(
									R.string.pull_to_refresh_from_bottom_release_label));

			headerImage.setVisibility(View.VISIBLE);
			headerImage.setImageDrawable(autoFlingAnimation);
			headerProgress.setVisibility(View.GONE);
			break;
		case REFRESH_STATE_REFRESHING:
			Log.v("SearchListView", "REFRESHING");
			headerTipText.setVisibility(View.GONE);
			headerTipText.setText(getContext().getResources().getString(
					R.string.pull_to_refresh_refreshing_label));
			headerImage.setVisibility(View.VISIBLE);
			headerImage.setImageDrawable(repeatAnimation);
			// The delay passes the current refreshState. If refreshComplete has already run by
			// then, the state is DONE and the repeat drawable is not restarted.
			headerImage.postDelayed(new Runnable() {
				@Override
				public void run() {
					startRefreshAnimation(SearchListView.this.refreshState);
				}
			}, autoFlingDuration);

			UpdateSuccessAnimationRunnable runnable = new UpdateSuccessAnimationRunnable();
			// Opens the header fully (padding 0). onRefresh is posted only after the padding
			// reaches 0, so the owner's reload starts once the indicator is in place.
			runnable.setParams(headerView.getPaddingTop(), 0,
					REFRESH_STATE_REFRESHING, 800);
			runnable.setEndAction(new Runnable() {
				@Override
				public void run() {
					if (pullDownListener != null) {
						pullDownListener.onRefresh();
					}
				}
			});
			headerView.post(runnable);

			headerProgress.setVisibility(View.GONE);
			break;
		case REFRESH_STATE_NO_MORE_CONTENT:
			Log.v("SearchListView", "load all");
			headerTipText.setVisibility(View.GONE);
			headerTipText.setText(getContext().getResources().getString(
					R.string.load_all));

			headerImage.setVisibility(View.VISIBLE);
			// Hides the footer progress, while the other cases hide only header views.
			footerProgress.setVisibility(View.GONE);
			break;
		}
	}

	/**
	 * Called while the list draws. Each step applies the Scroller's current Y as the header
	 * padding and requests another frame until the scroll ends.
	 */
	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {

			getHeaderView().setPadding(0, scroller.getCurrY(), 0, 0);
			postInvalidate();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false while refreshing leaves the list unscrollable until refreshComplete
		// changes the state.
		if (refreshState == REFRESH_STATE_REFRESHING) {
			return false;
		}
		int action = event.getAction();
		int deltaY = 0;
		cancelLongPress();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			// A new touch stops any running snap, so the padding stays where the finger caught it.
			if (!scroller.isFinished()) {
				scroller.abortAnimation();
			}
			downY = event.getRawY();
			lastY = downY;
			Log.v("SearchListView", "pos of down: X: " + event.getX() + " Y: "
					+ event.getRawY());
			break;
		case MotionEvent.ACTION_UP:

			// pullThreshold + headerPaddingTop is the number of visible header pixels. Example: threshold
			// 150 (header 100 + box 50) and padding -120 leave 30 px showing.
			int headerPaddingTop = getHeaderView().getPaddingTop();

			// Positions 0 and 1 both count as the top: the header row or the first data row is the
			// first visible row.
			if ((getFirstVisiblePosition() == 0 || (getFirstVisiblePosition() == 1))) {
				if (!pullEnabled) {
					// 下拉已禁用，不处理头部
				} else if (refreshState == REFRESH_STATE_PULL) {
					// Visible height equal to searchBoxHeight means exactly the search box shows,
					// so nothing moves. With the search box hidden (height 0), a fully closed
					// header also lands here.
					if (pullThreshold + headerPaddingTop == searchBoxHeight) {
						Log.d("zyr", "click when seach box display");
					} else if (pullThreshold + headerPaddingTop > searchBoxHeight * 0.75) {
						deltaY = -(pullThreshold - searchBoxHeight) - headerPaddingTop;
						Log.d("zyr",
								"move above seach box0.75  display seach box");
						Log.d("zyr", "deltaY :" + deltaY);
						scroller.startScroll(0, headerPaddingTop, 0, deltaY, 200);
						postInvalidate();
						return true;
					} else if (pullThreshold + headerPaddingTop > 0
							&& pullThreshold + headerPaddingTop < searchBoxHeight * 0.25) {
						// downY - lastY below 0 means the finger ended lower than it started (a
						// downward drag), so the search box is shown. Otherwise the padding goes
						// to -pullThreshold and the header closes.
						if (downY - lastY < 0) {
							deltaY = -(pullThreshold - searchBoxHeight) - headerPaddingTop;
							Log.d("zyr",
									"move less than seach box0.25  down display seach box");
							Log.d("zyr", "deltaY :" + deltaY);
							scroller.startScroll(0, headerPaddingTop, 0, deltaY, 200);
							postInvalidate();
						} else {
							deltaY = -pullThreshold - headerPaddingTop;
							Log.d("zyr",
									"move less than seach box0.25  upward Don't show the search box");
							Log.d("zyr", "deltaY :" + deltaY);
							scroller.startScroll(0, headerPaddingTop, 0, deltaY, 200);
							postInvalidate();
						}
						return true;
					} else if ((((downY - lastY) < 0
							&& ((pullThreshold + headerPaddingTop) > 0)
							&& (pullThreshold + headerPaddingTop) >= searchBoxHeight * 0.25) && (pullThreshold
							+ headerPaddingTop <= searchBoxHeight * 0.75))) {
						// In the middle band (25% to 75% of the box), direction decides: a
						// downward drag shows the box, an upward one (next branch) closes the
						// header.
						deltaY = -(pullThreshold - searchBoxHeight) - headerPaddingTop;
						Log.d("zyr",
								"move at0.25 * height of seach box \uff5e 0.75 * height of seach box between  down display seach box");
						Log.d("zyr", "deltaY :" + deltaY);
						scroller.startScroll(0, headerPaddingTop, 0, deltaY, 200);
						postInvalidate();
						return true;
					} else if (((downY - lastY) > 0 && (pullThreshold + headerPaddingTop) > 0)
							&& (pullThreshold + headerPaddingTop) >= searchBoxHeight
									* 0.25
							&& ((pullThreshold + headerPaddingTop) <= searchBoxHeight * 0.75)) {
						deltaY = -pullThreshold - headerPaddingTop;
						Log.d("zyr",
								"move at0.25 * height of seach box \uff5e 0.75 * height of seach box between  upward Don't show the search box");
						Log.d("zyr", "deltaY :" + deltaY);
						scroller.startScroll(0, headerPaddingTop, 0, deltaY, 200);
						postInvalidate();
						return true;
					} else {
						// Reached when nothing is visible, or when a mid-band release has no net
						// vertical movement.
						return super.onTouchEvent(event);
					}
				} else if (refreshState == REFRESH_STATE_RELEASE_TO_REFRESH) {

					// Both the Scroller here and the runnable posted by updateHeaderState drive
					// the padding to 0.
					refreshState = REFRESH_STATE_REFRESHING;
					updateHeaderState();
					deltaY = -headerPaddingTop;
					scroller.startScroll(0, headerPaddingTop, 0, deltaY, 200);
					postInvalidate();
					return true;
				} else if (refreshState == REFRESH_STATE_REFRESHING) {
					deltaY = -headerPaddingTop;
					scroller.startScroll(0, headerPaddingTop, 0, deltaY, 200);
					postInvalidate();
				}
			} else if (getLastVisiblePosition() == itemCount - 1) {
				// 已到底部时保持头部位置不变
			} else {
				// Released away from both ends: the header is closed at once, with no animation.
				getHeaderView().setPadding(0, pullThreshold * -1, 0, 0);
			}
			Log.i("SearchListView", "up:" + getLastVisiblePosition() + "   "
					+ (itemCount - 1));
			// -1 marks that no gesture is in progress; ACTION_MOVE reseeds both values if it sees
			// the marker.
			downY = -1;
			lastY = -1;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!pullEnabled) {
				break;
			}
			if (downY == -1) {
				downY = event.getRawY();
				lastY = downY;
			}
			// Distance since the previous event, not since the down, so each move adds only its
			// own increment.
			float distance = event.getRawY() - lastY;
			lastY = event.getRawY();

			// Dragging the header needs the list at the top, 50 raw pixels of total travel, and
			// either a header that is not fully closed or a downward move. A closed header
			// (|padding| equal to threshold) only reopens on a downward drag.
			if (getFirstVisiblePosition() == 0
					&& (Math.abs(getHeaderView().getPaddingTop()) < pullThreshold || distance > 0)
					&& Math.abs(lastY - downY) > 50) {

				int delta = getHeaderView().getPaddingTop();
				// Finger travel is divided by 2.5: a 100 px move shifts the header 40 px. One
				// upward move can carry the padding below -pullThreshold.
				delta = (int) (delta + distance / 2.5f);
				getHeaderView().setPadding(0, delta, 0, 0);
				// Positive padding means the header is pulled past its natural height. Neither
				// branch overwrites REFRESHING.
				if (getHeaderView().getPaddingTop() > 0) {
					if (refreshState != REFRESH_STATE_RELEASE_TO_REFRESH
							&& refreshState != REFRESH_STATE_REFRESHING) {
						refreshState = REFRESH_STATE_RELEASE_TO_REFRESH;
						updateHeaderState();
					}
				} else {
					if (refreshState != REFRESH_STATE_PULL
							&& refreshState != REFRESH_STATE_REFRESHING) {
						refreshState = REFRESH_STATE_PULL;
						updateHeaderState();
					}
				}

				return true;
			} else if (getLastVisiblePosition() == itemCount - 1
					&& distance < 0) {
				Log.i("SearchListView", "Footer" + (-distance / 2.5f));
				return true;
			} else {
				return super.onTouchEvent(event);
			}
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Starts a load only if more pages exist, none is loading, and some rows are off screen. It
	 * returns true only when it started one; a list whose rows all fit never loads more this way.
	 */
	public boolean tryLoadMore(int totalPage) {
		if (hasMore && !loadingMore) {
			if (hasHiddenItems()) {
				loadingMore = true;
				footerProgress.setVisibility(View.VISIBLE);
				if (pullDownListener != null) {
					pullDownListener.onLoadMore();
				}
				return true;
			}
		}
		return false;
	}

	public void setFirstItemIndex(int firstItemIndex) {
		this.firstItemIndex = firstItemIndex;
	}

	/**
	 * Caches the scroll position for onTouchEvent; both values count the header and footers.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		firstItemIndex = firstVisibleItem;
		itemCount = totalItemCount;

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	/**
	 * Animates the header padding by posting itself to headerView until the computed duration
	 * passes, optionally stepping drawable frames, then posts endAction on the list.
	 */
	private class UpdateSuccessAnimationRunnable implements Runnable {
		int fromPadding;
		int toPadding;
		int duration;
		int animType;
		long startTime;
		boolean started;
		Runnable endAction;
		DecelerateInterpolator interpolator = new DecelerateInterpolator(1.0f);
		public static final int ANIMATION_COMPLETE = 0;
		public static final int ANIMATION_REFRESH = 2;

		/**
		 * The frame index runs twice as fast as the progress. Example: 10 frames at progress 0.3
		 * give 10 * 0.3 * 2 - 1 = 5, and the last frame is reached by progress 0.5; the result is
		 * clamped to the valid range.
		 */
		private void updateFrame(float progress) {

			if (autoFlingAnimation == null)
				return;
			int framesCount = autoFlingAnimation.getNumberOfFrames();
			if (framesCount == 0) {
				return;
			} else {

				int curFrame = (int) (framesCount * progress * 2) - 1;
				int lastFrame = framesCount - 1;
				if (curFrame > lastFrame) {
					curFrame = lastFrame;
				}
				if (curFrame < 0) {
					curFrame = 0;
				}
				headerImage.setImageDrawable(autoFlingAnimation
						.getFrame(curFrame));
			}
		}

		/**
		 * Uses the same frame formula as updateFrame, applied to the fade-out drawable.
		 */
		private void updateFadeFrame(float progress) {

			if (fadeOutAnimation == null)
				return;
			int framesCount = fadeOutAnimation.getNumberOfFrames();
			if (framesCount == 0) {
				return;
			} else {

				int curFrame = (int) (framesCount * progress * 2) - 1;
				int lastFrame = framesCount - 1;
				if (curFrame > lastFrame) {
					curFrame = lastFrame;
				}
				if (curFrame < 0) {
					curFrame = 0;
				}
				headerImage
						.setImageDrawable(fadeOutAnimation.getFrame(curFrame));
			}
		}

		/**
		 * The duration scales with distance relative to headerHeight, capped at expectDuration.
		 * Example, header 100: -40 to 0 with 800 gives 320 ms, and 0 to -150 gives 1200, capped to
		 * 800. Equal paddings give 0, so run jumps straight to the end.
		 */
		public void setParams(int fromPadding, int toPadding, int animType,
				int expectDuration) {
			this.fromPadding = fromPadding;
			this.toPadding = toPadding;
			int cuDuration = expectDuration * Math.abs(fromPadding - toPadding)
					/ headerHeight;
			duration = cuDuration;
			duration = (cuDuration <= expectDuration ? cuDuration
					: expectDuration);
			this.animType = animType;
		}

		public void setEndAction(Runnable runnable) {
			endAction = runnable;
		}

		@Override
		public void run() {
			// The clock starts on the first run, when the post is handled, not when setParams is
			// called.
			if (!started) {
				startTime = System.currentTimeMillis();
				started = true;
			}
			long curTime = System.currentTimeMillis();
			long pastTime = curTime - startTime;
			if (pastTime < duration) {
				float progress = interpolator.getInterpolation(1.0f * pastTime
						/ duration);

				if (animType == ANIMATION_COMPLETE) {
					updateFadeFrame(progress);
				}
				if (this.animType == ANIMATION_REFRESH) {
					updateFrame(progress);
				}

				// Progress 0 would leave the padding at fromPadding, so that frame skips
				// setPadding.
				if (progress != 0) {
					int curPadding = fromPadding - (int) ((fromPadding - toPadding)
							* progress);
					headerView.setPadding(0, curPadding, 0, 0);
				}
				headerView.post(this);
			} else {

				// The final padding is set exactly, so integer rounding during the slide cannot
				// leave it short.
				headerView.setPadding(0, toPadding, 0, 0);
				if (endAction != null) {
					SearchListView.this.post(endAction);
				}
			}
		}
	}

	/**
	 * Every constructor runs init, so the header and footers exist before any public method is
	 * called.
	 */
	public SearchListView(Context context) {
		super(context);
		init();
	}

	public SearchListView(Context context, AttributeSet attr) {
		super(context, attr);
		init();
	}

	public SearchListView(Context context, AttributeSet attr, int defStyle) {
		super(context, attr, defStyle);
		init();
	}

	/**
	 * Only the threshold changes; the header's current padding is left as it is.
	 */
	public void setSearchViewGone() {
		View searchboxView = searchContainer.getChildAt(0);
		if (searchboxView != null) {
			searchboxView.setVisibility(View.GONE);
			searchBoxHeight = 0;
			pullThreshold = headerHeight;
		}
	}

	/**
	 * Measures only when the box was not already visible, so repeated calls do not change the
	 * threshold. Example: header 100 and box 50 give pullThreshold 150.
	 */
	public void setSearchViewVisible() {
		View searchboxView = searchContainer.getChildAt(0);
		if (searchboxView != null && searchboxView.getVisibility() != VISIBLE) {
			searchboxView.setVisibility(VISIBLE);
			measureView(searchboxView);
			int sbHeight = searchboxView.getMeasuredHeight();
			searchBoxHeight = sbHeight;
			pullThreshold = headerHeight + searchBoxHeight;
		}
	}

	public void setPullEnabled(boolean enabled) {
		this.pullEnabled = enabled;
	}

	/**
	 * Disabling pull makes ACTION_MOVE ignore drags and ACTION_UP skip the header logic, so the
	 * header stays put in this state.
	 */
	public void setLoadAll() {
		refreshState = REFRESH_STATE_NO_MORE_CONTENT;
		this.updateHeaderState();
		this.setPullEnabled(false);
	}

	/**
	 * The owner calls this when the load that onRefresh started has ended: the header slides shut
	 * and touches reach the list again.
	 */
	public void refreshComplete() {
		// The state is set before updateHeaderState so the DONE visuals and the closing slide run,
		// and so a pending delayed restart of the repeat drawable is skipped.
		refreshState = REFRESH_STATE_DONE;
		this.updateHeaderState();
	}

	private final int STATE_DONE = 0;

	/** 向下拉 */
	private final int STATE_PULL = 1;

	/** 无状态 */
	private final int NO_STATE = -1;

	private int pendingState = STATE_DONE;

	SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm:ss", Locale.getDefault());

	/** 设置背景色 */
	public void setHeaderBg(int colorId) {
		headerView.setBackgroundColor(getResources().getColor(colorId));
	}

    /**
     * Ends a load-more on the footer. list must be assigned before run, which uses it without a
     * check, and posting it to the UI thread is left to the caller.
     */
    static final class LoadMoreDoneTask implements Runnable {
        SearchListView list;
        @Override
        public void run() {
            // Clearing loadingMore lets the next footer tap or tryLoadMore start a load.
            list.loadingMore = false;
            list.footerText.setVisibility(View.VISIBLE);
            if(list.noMoreContent){
                list.footerText.setText(list.getResources().getString(R.string.load_no_more_comments_item_layout_1));
                Log.d("SearchListView", "set no more content L1090");
            }else{
                list.footerText.setText(list.getResources().getString(R.string.load_more_item_layout_1));
                Log.d("SearchListView", "set has more content L1094");
            }
            list.footerProgress.setVisibility(View.GONE);
        }
    }
}
