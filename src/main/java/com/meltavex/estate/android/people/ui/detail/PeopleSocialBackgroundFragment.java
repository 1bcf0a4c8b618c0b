/*
 * Shows a block of social-background text on a page of its own. open puts the text into a Bundle
 * under "detail" and launches this fragment through TerminalIAcitvity. onEnterCreated reads that
 * text into detail, and onCreateView inflates the layout, puts the text in its TextView and sets
 * the title.
 */
package com.meltavex.estate.android.people.ui.detail;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.ui.base.fragment.BaseFragment;
import com.meltavex.estate.android.ui.newui.TerminalIAcitvity;

public class PeopleSocialBackgroundFragment extends BaseFragment {
    private View rootView;

    private TextView detailText;
    /**
     * Defaults to an empty string, so the text view shows nothing when no text was passed.
     */
    private String detail = "";

    private void bindViews() {
        detailText = (TextView) rootView.findViewById(R.id.people_social_background_detail_tv);
        // Shows whatever detail holds at this moment.
        detailText.setText(detail);
    }

    public static void open(Context context, String detail) {
        Bundle args = new Bundle();
        args.putString("detail", detail);
        TerminalIAcitvity.launchPage(context, PeopleSocialBackgroundFragment.class, args);
    }

    @Override
    public void onEnterCreated(Bundle savedInstanceState) {
        super.onEnterCreated(savedInstanceState);
        if (arguments != null) {
            // The key must match the one open writes; a missing key also gives an empty string.
            detail = arguments.getString("detail", "");
        }
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        rootView = inflater.inflate(R.layout.people_social_background_detail_fragment_layout,
            null);
        bindViews();
        setTitle("Background");
        return rootView;
    }

}
