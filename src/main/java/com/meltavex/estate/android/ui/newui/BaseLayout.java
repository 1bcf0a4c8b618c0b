/*
 * Hosts a page stack body with an optional tab bar along the bottom, and hides the tab bar when
 * the window height suggests the soft keyboard is open. onMeasure sets isSoftInputShow and
 * isOffsetStatusBar, and onLayout then reads them, so each layout pass depends on the measure pass
 * before it. The body is measured shorter than the window so that it leaves room for the tab bar.
 * onMeasure also writes the measured height and the status bar height into the static fields of
 * Variables.
 */
package com.meltavex.estate.android.ui.newui;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.meltavex.estate.android.EstateApplication;
import com.meltavex.estate.android.R;
import com.meltavex.estate.android.utils.Variables;

/**
 * Root layout: a StackLayout body filling the view, plus an optional bottom tab host created by
 * showTabHost(true).
 */
public class BaseLayout extends ViewGroup {
    
    /**
     * Status bar height cached for all instances, taken from the top of the window's visible
     * frame; 0 means not yet known.
     */
    private static int statusBarHeight = 0;
    
    private View bodyView;
    private NewDesktopTabHost tabHost;
    private Context context;
    
    private boolean isShowTab = false;
    /**
     * Computed in onMeasure and read in onLayout; true drops the tab bar from layout so the body
     * can use the shrunken window.
     */
    private boolean isSoftInputShow = false;
    /**
     * Set in onMeasure for the full-screen model case; tells onLayout to start the body below the
     * status bar.
     */
    private boolean isOffsetStatusBar = false;
    
    public BaseLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    public BaseLayout(Context context) {
        this(context, null, 0);
    }
    
    public BaseLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }
    
    private void initViews(Context context) {
        this.context = context;
        bodyView = new StackLayout(context);
        bodyView.setId(R.id.container);
        bodyView.setBackgroundColor(EstateApplication.getContext().getResources().getColor(R.color.home_free_bg));
        addView(bodyView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // isShowTab is still false while the constructor runs, so the tab host is never created
        // here; only showTabHost creates it.
        if (isShowTab) {
            tabHost = new NewDesktopTabHost(context);
            addView(tabHost);
        }
    }
    
    /**
     * The first call with true creates and adds the tab host, and later calls only toggle its
     * visibility between VISIBLE and GONE, so listeners and selection on it survive hiding.
     */
    public void showTabHost(boolean show){
        Log.v("miniPublisherView", "showTabHost(), enable:"+show);
        isShowTab = show;
        if(isShowTab){
            if(tabHost == null){
                tabHost = new NewDesktopTabHost(context);
                addView(tabHost);
            }else{
                tabHost.setVisibility(View.VISIBLE);
            }
        }else{
            if(tabHost != null){
                tabHost.setVisibility(View.GONE);
            }
        }
        invalidate();
    }
    
    public NewDesktopTabHost getTabHost() {
        return tabHost;
    }
    
    
    /**
     * Example with the tab bar shown and no offset: a height of 1000 and a tab host measured at
     * 110 put the tab host at 890..1000 and the body at 0..1000. The tab host is added after the
     * body, so it is drawn over the bottom of the body.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int screenWidth = right - left;
        int screenHeight = bottom - top;
        int statusBarOffsetHeight = 0;
        
        if(isOffsetStatusBar){
            // 50 px is used as the offset when no status bar height has been read yet.
            statusBarOffsetHeight = statusBarHeight > 0 ? statusBarHeight : 50;
        }
        if(isShowTab && tabHost != null && !isSoftInputShow){
            tabHost.layout(0, statusBarOffsetHeight + screenHeight - tabHost.getMeasuredHeight() , screenWidth, statusBarOffsetHeight + screenHeight);
            bodyView.layout(0, statusBarOffsetHeight, bodyView.getMeasuredWidth(), screenHeight);
          
        }else{
            bodyView.layout(0, statusBarOffsetHeight, bodyView.getMeasuredWidth(), statusBarOffsetHeight + bodyView.getMeasuredHeight());
        }
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec);
        int maxHeight = MeasureSpec.getSize(heightMeasureSpec);
        
        // Reset on every pass so a hidden tab bar never keeps an old keyboard state.
        isSoftInputShow = false;

        Variables.screenHeight = maxHeight;
        
        if(isShowTab){
            // Caches the height only when frame.top is positive, so a pass that runs before the
            // window reports a frame tries again next time.
            if(statusBarHeight <= 0){
                Rect frame = new Rect();
                getWindowVisibleDisplayFrame(frame);                
                statusBarHeight = frame.top;
                if(statusBarHeight > 0){
                    Variables.statusIconHeight = statusBarHeight;
                }
            }

            WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE); 
            Display display = windowManager.getDefaultDisplay();
            @SuppressWarnings("deprecation")
            int screenHeight = display.getHeight();
            
            // Keyboard heuristic: with a display height of 1920 and a status bar of 50, a height
            // of 1000 gives 1440 > 1050, so the keyboard counts as shown; a height of 1820 gives
            // 1440 > 1870, which is false.
            isSoftInputShow = (screenHeight * 3 / 4) > (maxHeight + statusBarHeight);
            Log.v("miniPublisherView", "isSoftInputShow:"+isSoftInputShow
                    +", screenHeight:"+screenHeight+", height:"+maxHeight+", statusBarHeight:" +statusBarHeight);
        }
        
        Log.v("miniPublisherView", "isShowTab:"+isShowTab);
        
        isOffsetStatusBar = false;
        int bodyHeight = maxHeight;
        // A height equal to Variables.screenHeightForPortrait is treated as full screen; only the
        // two models checked below get the status bar offset.
        if(maxHeight == Variables.screenHeightForPortrait){  //full screen
            //on these models the body is shifted down by the status bar height
            @SuppressWarnings("deprecation")
            String model = Build.MODEL;
            if("LT26ii".equals(model) || "LT26i".equals(model)){
                isOffsetStatusBar = true;
                if (statusBarHeight > 0) {
                    bodyHeight = maxHeight - statusBarHeight;
                } else {
                    bodyHeight = maxHeight - 50;
                }
            }
        }
        
        // tabHostHeight includes the shadow strip, and it stays 0 when the tabs are hidden or the
        // keyboard is up, which routes measuring to the body-only branch.
        int tabHostHeight = 0;
        int shadowHeight = 0;
        if(isShowTab && !isSoftInputShow){
            shadowHeight = (int) getResources().getDimension(R.dimen.tabhost_shadow_height);
            tabHostHeight = (int) getResources().getDimension(R.dimen.tabhost_height) + shadowHeight;
        }
        
        if(isShowTab && tabHost != null && tabHostHeight > 0){
            // The body loses only tabhost_height, not the shadow, so the transparent shadow strip
            // overlaps the body. Example: bodyHeight 1000, tab 100 and shadow 10 give a body of
            // 900 and a tab host of 110.
            measureChild(bodyView, MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(bodyHeight - (tabHostHeight - shadowHeight), MeasureSpec.EXACTLY));
            measureChild(tabHost, MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(tabHostHeight, MeasureSpec.EXACTLY));
        }else{
            measureChild(bodyView, MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(bodyHeight, MeasureSpec.EXACTLY));
        }
        
        Log.d("BaseLayout", "body heght " + bodyView.getMeasuredHeight() + "  height " + bodyHeight);
        
        // Always reports the full spec size, whatever the children received.
        setMeasuredDimension(maxWidth, maxHeight);
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Log.d("BaseLayout", "OntouchEvent " + event.toString());
        return super.onTouchEvent(event);
    }

    /**
     * The cast holds because initViews always creates bodyView as a StackLayout.
     */
    public void setFragmentAnimationEnable(boolean enable) {
        if (bodyView != null) {
            ((StackLayout) bodyView).setAnimationEnabled(enable);
        }
    }
    
    public void setTabItemClickListener(TabItemClickListener tabClickListener){
        // Ignored while the tab host does not exist yet, so call this after showTabHost(true).
        if(tabHost != null){
            tabHost.setTabItemClickListener(tabClickListener);
        }
    }

    public void setTabItemDoubleClickListener(TabItemDoubleClickListener tabClickListener){
        // Like the click listener, this is dropped while the tab host does not exist.
        if(tabHost != null){
            tabHost.setTabItemDoubleClickListener(tabClickListener);
        }
    }

    /**
     * Called by NewDesktopTabHost.setSelected with the tab type constant and the bundle given
     * there, which is null for a tap.
     */
    public interface TabItemClickListener{
        public void onTabClick(int tabIndex, Bundle bundle);
    }
    
    /**
     * Called with the tab type when the same tab is tapped twice within the tab host's double-tap
     * interval.
     */
    public interface TabItemDoubleClickListener{
        public void onTabDoubleClick(int tabIndex);
    }

}
