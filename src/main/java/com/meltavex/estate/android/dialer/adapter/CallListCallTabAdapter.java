/*
 * Serves three tab fragments, all created once in the constructor and returned by fixed position:
 * call result, calling script, then questionnaire. getPageTitle returns null, so labels come from
 * createTabView. That method builds a TextView from tabTitles, using a color selector and a font
 * loaded from the app's assets.
 */
package com.meltavex.estate.android.dialer.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meltavex.estate.android.EstateApplication;
import com.meltavex.estate.android.R;
import com.meltavex.estate.android.dialer.view.CallListTabCallResultFragment;
import com.meltavex.estate.android.dialer.view.CallListTabCallScriptFragment;
import com.meltavex.estate.android.dialer.view.CallListTabQuestionnaireFragment;
import com.meltavex.estate.android.ui.base.BaseActivity;
import com.meltavex.estate.android.ui.base.fragment.BaseFragment;
import com.meltavex.estate.android.ui.base.fragment.RRFragmentAdapter;

public class CallListCallTabAdapter extends RRFragmentAdapter {

    private Context context;

    private CallListTabQuestionnaireFragment questionnaireFragment;

    private CallListTabCallScriptFragment scriptFragment;

    private CallListTabCallResultFragment resultFragment;

    /**
     * The order matches the positions returned by getItem.
     */
    public String[] tabTitles = new String[]{"Call Result", "Calling Script", "Questionnaire"};

    /**
     * Holds one entry per tab, aligned by index with tabTitles.
     */
    public int[] tabCodes = new int[]{87, 105, 108};

    public CallListCallTabAdapter(BaseActivity context) {
        super(context);
        this.context = context;
        resultFragment = new CallListTabCallResultFragment();
        scriptFragment = new CallListTabCallScriptFragment();
        questionnaireFragment = new CallListTabQuestionnaireFragment();
    }

    @Override
    public int getCount() {
        // Fixed at 3, which must stay equal to the length of tabTitles and to the cases in
        // getItem.
        return 3;
    }

    @Override
    public BaseFragment getItem(int position) {

        if (position == 0) {
            return resultFragment;
        } else if (position == 1) {
            return scriptFragment;
        } else if (position == 2) {
            return questionnaireFragment;
        } else {
            // Positions outside 0 to 2 yield no fragment.
            return null;
        }

    }

    @Override
    public CharSequence getPageTitle(int position) {
        return null;
    }

    /**
     * The position must be between 0 and 2, or the tabTitles lookup throws
     * ArrayIndexOutOfBoundsException.
     */
    public TextView createTabView(int position) {
        TextView tab = new TextView(context);
        tab.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        tab.setText(this.tabTitles[position]);
        tab.setTextColor(context.getResources().getColorStateList(R.color.call_list_tab_selector));
        tab.setTextSize(13);
        // Typeface.createFromAsset reads the font file from assets on every call.
        tab.setTypeface(Typeface.createFromAsset(EstateApplication.getContext().getAssets(), "fonts/SF_Medium.otf"));
        return tab;
    }

}
