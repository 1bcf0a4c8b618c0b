/*
 * Abstract themed button: every constructor calls applyTheme right after the superclass
 * constructor, so each subclass styles itself at creation.
 */
package com.meltavex.estate.android.ui.newui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

/*
 * 用于不同主题的按钮的子类
 * */
public abstract class BaseThemeButton extends  AppCompatButton{
    public BaseThemeButton(Context context) {
        super(context);
        applyTheme();
    }

    public BaseThemeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyTheme();
    }

    public BaseThemeButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyTheme();
    }
    /**
     * Runs from the base constructors, before subclass field initializers, so implementations
     * cannot rely on subclass fields.
     */
    protected abstract void applyTheme() ;
}
