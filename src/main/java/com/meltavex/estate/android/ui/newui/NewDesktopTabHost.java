/*
 * Builds a row of equal-width tabs whose set depends on two settings flags, with a transparent
 * shadow strip above them. Each tab is an inflated view with its own click listener. A tap selects
 * the tab, which swaps icons and notifies BaseLayout's click listener. A second tap on the same
 * tab within a second fires the double-tap listener. The host itself intercepts and consumes
 * nothing, so touches go to the tab views.
 */
package com.meltavex.estate.android.ui.newui;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.core.SettingManager;

import java.util.ArrayList;
import java.util.List;

public class NewDesktopTabHost extends ViewGroup {
    
	/**
	 * Each value also indexes the desktop_tab_labels string array, so the array order must follow
	 * these numbers; setTab never adds MORE.
	 */
	public interface TabType {
		  public static final int CHIME = 0;
		  public static final int PEOPLE = 1;
		  public static final int CALL_LIST = 2;
		  public static final int CHAT = 3;
		  public static final int ACTIVITY = 4;
		  public static final int MORE = 5;
	}

    /**
     * Longest gap in milliseconds between two taps on one tab that still counts as a double tap.
     */
    private final int doubleClickInterval = 1000;
    
    private TabItem[] tabItems;
    private int tabHeight;
    private int shadowHeight;
    private View shadowView;
    
    /**
     * Holds the type of the last tapped tab, compared against each new tap to decide whether the
     * tap count continues or restarts.
     */
    private int selectedIndex = 0;
    /**
     * Taps counted on the current tab since the last double tap or restart; firstClickTime and
     * secondClickTime are the millisecond timestamps compared against doubleClickInterval.
     */
    private int clickCount = 0;
    private long firstClickTime = 0;
    private long secondClickTime = 0;
    
    private BaseLayout.TabItemClickListener tabItemClickListener;
    private BaseLayout.TabItemDoubleClickListener tabItemDoubleClickListener;
    
    /**
     * One tab: an inflated container with an icon and a mark badge, the tab's type, and the two
     * icon resource ids it switches between.
     */
    private class TabItem{
        protected Context context;
        protected ViewGroup container;
        protected ImageView iconView;
        protected TextView markView;
        protected int type;
        protected int index;
        protected int pressedIcon;
        protected int normalIcon;
        
        /**
         * Inflates straight away, so every later getView call returns this same container and its
         * cached child views.
         */
        public TabItem(Context context){
            this.context = context;
            getView();
        }
        
        public ViewGroup getView(){
            if(container ==  null){
                LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // With a null root, the layout_* attributes of the inflated root are not applied;
                // size comes only from the specs in onMeasure.
                container = (ViewGroup) inflater.inflate(R.layout.vc_0_0_1_tab_item, null);
                iconView = (ImageView) container.findViewById(R.id.image_tab_icon);
                markView = (TextView) container.findViewById(R.id.text_tab_mark);
            }
            return container;
        }
        public int getType(){
            return type;
        }
        public void setIcons(int pressedIcon, int normalIcon){
            this.pressedIcon = pressedIcon;
            this.normalIcon = normalIcon;
        }
        public void showPressedIcon(){
            iconView.setImageResource(pressedIcon);
        }
        public void showNormalIcon(){
            iconView.setImageResource(normalIcon);
        }
        public void showMark(){
            markView.setVisibility(View.VISIBLE);
        }
        public void hideMark(){
            markView.setVisibility(View.GONE);
        }
        public void setType(int type) {
            this.type = type;
        }
        public void setIndex(int index) {
            this.index = index;
        }
        
    }
    
    public NewDesktopTabHost(Context context) {
        this(context, null);
    }
    
    public NewDesktopTabHost(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    public NewDesktopTabHost(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        tabHeight = (int) getResources().getDimension(R.dimen.tabhost_height);
        shadowHeight = (int) getResources().getDimension(R.dimen.tabhost_shadow_height);
        initViews(context);
    }
    
    private void initViews(Context context) {
        setBackgroundColor(Color.TRANSPARENT);
        setTab(context);
        shadowView = new View(context);
        shadowView.setBackgroundColor(Color.TRANSPARENT);
        setShadow(context);
    }
    
    private void setShadow(Context context) {
        addView(shadowView);
    }
    /**
     * Example tab sets: with both flags on, CHIME, PEOPLE, CALL_LIST and CHAT; with only the
     * company contact flag, CHIME, PEOPLE, CHAT and ACTIVITY; with neither flag, CHIME, PEOPLE and
     * ACTIVITY. The smart call flag alone adds nothing.
     */
    private void setTab(Context context) {
		         boolean isCompanyContact =   SettingManager.getInstance().hasCompanyContact();
		         boolean isDialerSmartCall = SettingManager.getInstance().isDialerSmartCallEnabled();
		        List<Integer>  tabs = new ArrayList<Integer>();
		        tabs.add(TabType.CHIME);
		        tabs.add(TabType.PEOPLE);
		        if(isCompanyContact && isDialerSmartCall){  //外拨开关
		            tabs.add(TabType.CALL_LIST);
		        }
		        if(isCompanyContact){  //消息开关
		            tabs.add(TabType.CHAT);
		        }
		        // ACTIVITY fills the row only while there are fewer than four tabs, so the row
		        // holds three or four tabs.
		        if(tabs.size() < 4){
		        	tabs.add(TabType.ACTIVITY);
		        }
		        tabItems = new TabItem[tabs.size()];
	        for(int tabIndex = 0; tabIndex < tabItems.length; tabIndex++){
	            tabItems[tabIndex] = new TabItem(context);
	            tabItems[tabIndex].setType(tabs.get(tabIndex));
	            tabItems[tabIndex].setIndex(tabIndex);
	            setupTabItem(tabItems[tabIndex]);
	            // Tabs are added as children before the shadow view, which initViews adds
	            // afterwards.
	            addView(tabItems[tabIndex].getView());
	        }
    }
    
    public void resetTabImages() {
        for(int i=0;i<tabItems.length;i++){
            tabItems[i].showNormalIcon();
        }
    }
    
    /**
     * setTab adds each type at most once, so the first match is the only one; an absent type gives
     * null, and the callers skip it.
     */
    private TabItem findTabItem(int type){
        for(TabItem item:tabItems){
            if(item.getType() == type){
                return item;
            }
        }
        return null;
    }
    
    public void showTabMark(int type){
        TabItem tabItem = findTabItem(type);
        if(tabItem != null){
            tabItem.showMark();
        }
    }

    public void hideTabMark(int type){
        TabItem tabItem = findTabItem(type);
        if(tabItem != null){
            tabItem.hideMark();
        }
    }
    
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }
    
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }
    
    /**
     * The shadow takes the top strip and the tabs fill the rest side by side. With integer
     * division, 1000 px over 3 tabs gives 333 each, so the last tab ends at 999.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int maxHeight = bottom - top;
        int maxWidth = right - left;
        shadowView.layout(0, 0, maxWidth, shadowHeight);
        int tabWidth = maxWidth / tabItems.length;
        for(int i = 0; i < tabItems.length; i++) {
            ViewGroup tabView = tabItems[i].getView();
            tabView.layout(tabWidth * i, shadowHeight, (i + 1) * tabWidth, maxHeight);
        }
        
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec);
        // Integer division gives the floor of the width, for example 1080 / 4 = 270.
        int tabWidth = Math.round(maxWidth / tabItems.length);
        for(int i = 0; i < tabItems.length; i++){
            ViewGroup tabView=  tabItems[i].getView();
            tabView.measure(MeasureSpec.makeMeasureSpec(tabWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(tabHeight, MeasureSpec.EXACTLY));
        }
        shadowView.measure(MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(shadowHeight, MeasureSpec.EXACTLY));
        // The height always equals the tab and shadow dimensions, the same sum BaseLayout uses as
        // its exact spec for this view.
        setMeasuredDimension(maxWidth, tabHeight + shadowHeight);
    }
    
    /**
     * Never intercepting lets taps reach the click listeners on the tab containers.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float posX = event.getX();
        float posY = event.getY();
        int action = event.getAction();
        // Returning false leaves touches that no tab took unconsumed, so they pass up to the
        // parent.
        return false;
    }

    /**
     * Sets the view id and icon pair for the tab's type, then sets its label and attaches the tap
     * and double-tap handling.
     */
    private void setupTabItem(final TabItem tabItem) {
        switch (tabItem.getType()) {
        case TabType.CHIME:
            tabItem.getView().setId(R.id.tab_item_chime);
            tabItem.setIcons(R.drawable.common_btn_chime_press, R.drawable.common_btn_chime_normal);
            break;
        case TabType.PEOPLE:
            tabItem.getView().setId(R.id.tab_item_people);
            tabItem.setIcons(R.drawable.common_btn_people_press, R.drawable.common_btn_people_normal);
            break;
        case TabType.CALL_LIST:
            tabItem.getView().setId(R.id.tab_item_call_list);
            tabItem.setIcons(R.drawable.common_btn_call_list_press, R.drawable.common_btn_call_list_normal);
            break;
        case TabType.CHAT:
            tabItem.getView().setId(R.id.tab_item_chat);
            tabItem.setIcons(R.drawable.common_btn_chat_press, R.drawable.common_btn_chat_normal);
            break;
        case TabType.ACTIVITY:
        	tabItem.getView().setId(R.id.tab_item_activty);
        	tabItem.setIcons(R.drawable.common_btn_activity_press, R.drawable.common_btn_activity_normal);
        	break;
        case TabType.MORE:
            tabItem.getView().setId(R.id.tab_item_more);
            tabItem.setIcons(R.drawable.common_btn_more_press, R.drawable.common_btn_more_normal);
            break;
        }
        ((TextView) tabItem.getView().findViewById(R.id.text_tab_label)).setText(getResources().getStringArray(R.array.desktop_tab_labels)[tabItem.getType()]);
        tabItem.getView().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trace of the tap logic: tapping a new tab sets clickCount to 1 and records the
                // time. Tapping it again 600 ms later makes the count 2, and since 600 < 1000 the
                // double-tap fires and the count returns to 0. If the second tap comes at 1500 ms
                // instead, that tap becomes the new first tap. setSelected runs on every tap, so
                // the click listener also fires for both taps of a double tap.
                if(selectedIndex != tabItem.getType()){
                    clickCount = 1;
                }else{
                    clickCount++;
                }
                selectedIndex = tabItem.getType();
                setSelected(tabItem.getType());
                
                //double click
                if(1 == clickCount){
                    firstClickTime = System.currentTimeMillis();
                }else if(2 == clickCount){
                    secondClickTime = System.currentTimeMillis();
                    if(secondClickTime - firstClickTime < doubleClickInterval){
                        if(tabItemDoubleClickListener != null){
                            tabItemDoubleClickListener.onTabDoubleClick(tabItem.getType());
                        }
                        clickCount = 0;
                        firstClickTime = 0;
                    }else{
                        firstClickTime = secondClickTime;
                        clickCount = 1;
                    }
                    secondClickTime = 0;
                }
                
            }
        });
    }

    /**
     * Selects without a bundle, so the click listener receives null.
     */
    public void setSelected(int type) {
        setSelected(type, null);
    }
    
    public void setTabItemClickListener(BaseLayout.TabItemClickListener listener){
        tabItemClickListener = listener;
    }

    public void setTabItemDoubleClickListener(BaseLayout.TabItemDoubleClickListener listener){
        tabItemDoubleClickListener= listener;
    }
    
    /**
     * All icons reset before the match is pressed, so only one tab shows pressed. An unknown type
     * leaves every icon normal and notifies no one.
     */
    public void setSelected(int type, Bundle bundle) {
        resetTabImages();
        TabItem tabItem = findTabItem(type);
        if(tabItem != null){
            tabItem.showPressedIcon();
            if(tabItemClickListener != null){
                tabItemClickListener.onTabClick(tabItem.getType(), bundle);
            }
        }
    }

}
