/*
 * Draws a row of dot indicators, one ImageView per page, with the dot for the current page
 * selected and an optional callback that reports which dot was tapped.
 */
package com.meltavex.estate.android.chime;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.meltavex.estate.android.R;

public class CircleDotTabLayout extends LinearLayout{
    private LayoutInflater inflater;
    public CircleDotTabLayout(Context context) {
        this(context,null,0);
    }

    public CircleDotTabLayout(Context context,AttributeSet attrs) {
        this(context,attrs,0);
    }

    public CircleDotTabLayout(Context context,AttributeSet attrs,int defStyleAttr){
        super(context, attrs, defStyleAttr);
        initInflater(context);
    }

    private void initInflater(Context context){
        inflater = LayoutInflater.from(context);   
    }

    /**
     * Rebuilds every dot on each call. The listener is read here, so it must be set before setTabs
     * for the dots to react to taps. A currentPage outside 0 to totalPageNumber-1 leaves all dots
     * unselected, and 0 pages leaves the row empty.
     */
    public void setTabs(int totalPageNumber,int currentPage){
        removeAllViews();
        for(int index=0;index<totalPageNumber;index++){
            final ImageView tab = (ImageView)inflater.inflate(R.layout.circle_dot_indicator,this,false);
            addView(tab);
            if(tabClickListener != null){
                tab.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The index is looked up when the tap happens, from the dot's place among
                        // this layout's children.
                        tabClickListener.onTabClicked(indexOfChild(tab));
                    }
                });
            }
            if(index == currentPage){
                tab.setSelected(true);
            }
        }
    }

    private OnTabClickedListener tabClickListener;

    public void setTabClkListener(OnTabClickedListener tabClkListener) {
            this.tabClickListener = tabClkListener;
    }

    public interface OnTabClickedListener{
        void onTabClicked(int position);
    }
}
