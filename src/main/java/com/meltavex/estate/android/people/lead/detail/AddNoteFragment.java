/*
 * Lets the user write or edit a note and choose whether it is pinned, then returns the text and
 * pin state to the caller as an activity result. start packs the caller's content, pin state, a
 * flag to hide the pin row and a length limit into a Bundle, and opens this page for a result.
 * onViewCreated reads those arguments back under the same keys to set up the editor. The title-bar
 * done button from createTitleView builds the result Intent. onViewCreated uses that button, so
 * createTitleView has to have run first.
 */
package com.meltavex.estate.android.people.lead.detail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.meltavex.estate.android.EstateApplication;
import com.meltavex.estate.android.R;
import com.meltavex.estate.android.ui.base.fragment.BaseFragment;
import com.meltavex.estate.android.ui.newui.TerminalIAcitvity;
import com.meltavex.estate.android.ui.newui.TitleBarUtils;
import com.meltavex.estate.android.utils.GaProvider;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.android.view.ClipListenableEditText;
import com.meltavex.estate.android.view.SlipButton;

public class AddNoteFragment extends BaseFragment {
    /**
     * Title-bar button assigned in createTitleView. onViewCreated and the text watcher call
     * methods on it, so it must exist before the view is set up.
     */
    private TextView doneButton;

    @BindView(R.id.note_log_add_info)
    ClipListenableEditText etContent;

    @BindView(R.id.note_log_sticky_slipbutton)
    SlipButton sbtnSticky;
    @BindView(R.id.layout_sticky)
    LinearLayout layoutSticky;

    /**
     * Note text given at launch. If it is non-empty, the done button stays enabled for any later
     * edit, so an existing note can be saved empty.
     */
    private String originalContent;

    /**
     * The keys written here must match the ones read in onViewCreated. A maxem of 0 or less leaves
     * input unlimited, and hideSicky true removes the pin row. requestCode tags the result the
     * done button sends back.
     */
    public static void start(Context context, String content, boolean isSticky, boolean hideSicky, int maxem,
                             int requestCode) {
        Bundle bundle = new Bundle();

        bundle.putString("key_content", content);
        bundle.putBoolean("key_is_sticky", isSticky);
        bundle.putBoolean("key_hide_sticky", hideSicky);
        bundle.putInt("key_max_length", maxem);
        TerminalIAcitvity.launchPageForResultWithParams(context, AddNoteFragment.class, bundle, requestCode, null);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding fills etContent, sbtnSticky and layoutSticky, and every step below uses them.
        ButterKnife.bind(this, view);

        Bundle bundle = this.arguments;

        // getInt returns 0 when the key is absent, so a missing limit means no filter. Example:
        // maxem 200 installs a LengthFilter that cuts input past 200 characters.
        int maxLength = bundle.getInt("key_max_length");
        if (maxLength > 0) {
            InputFilter[] FilterArray = new InputFilter[1];
            FilterArray[0] = new InputFilter.LengthFilter(maxLength);
            // setFilters replaces any filters set by the layout with this single one.
            etContent.setFilters(FilterArray);
        }

        String content = bundle.getString("key_content");
        originalContent = content;
        boolean isSticky = bundle.getBoolean("key_is_sticky");
        boolean hideSticky = bundle.getBoolean("key_hide_sticky");

        layoutSticky.setVisibility(hideSticky ? View.GONE : View.VISIBLE);

        if (!TextUtils.isEmpty(content)) {
            etContent.setText(content);
        }

        // On first show, a new empty note cannot be submitted until something is typed.
        doneButton.setEnabled(!TextUtils.isEmpty(content));
        // The incoming pin state is set before the listener below is attached, so restoring it
        // does not send the pin analytics.
        sbtnSticky.setStatus(isSticky);

        sbtnSticky.setOnChangedListener(new SlipButton.OnChangedListener() {
            @Override
            public void onChanged(View v, boolean checkState) {
                // Only switching pin on is tracked; switching it off sends nothing.
                if(checkState) {
                    // 点击 Pin 按钮发送 GA 事件
                    GaProvider.trackEventWithLabel("People_Add Lead", "Note", "Click Pin to Top");
                    // Firebase 事件
                    GaProvider.logFirebaseEvent("People_addlead", "Addlead_note_pin");
                }
            }
        });

        etContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Example: when editing a note that began as "Call back", Done stays enabled even
                // after every character is deleted. For a new note, Done follows whether the field
                // currently has text.
                if (!TextUtils.isEmpty(originalContent)) {
                    doneButton.setEnabled(true);
                } else {
                    doneButton.setEnabled(!TextUtils.isEmpty(s));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    @Nullable
    @Override
    public View createTitleView(@NonNull Context context, @Nullable ViewGroup container) {
        // The button starts disabled here, and onViewCreated sets its real state once the
        // arguments are known.
        doneButton = TitleBarUtils.createLeftTextButton(EstateApplication.getContext(),
                EstateApplication.getContext().getString(R.string.note_add_rightbtn_text));
        doneButton.setEnabled(false);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The trimmed text is returned, so a note of only spaces comes back as an empty
                // string.
                String content = etContent.getText().toString().trim();
                boolean isSticky = sbtnSticky.isChecked();

                Intent intent = new Intent();
                intent.putExtra("key_content", content);
                intent.putExtra("key_is_sticky", isSticky);

                // The result is set before finish, so the caller gets RESULT_OK with the content
                // and pin state under the same keys that start used for input.
                getHostActivity().setResult(Activity.RESULT_OK, intent);
                getHostActivity().finish();

                // 点击 Done 按钮发送Google Ananlytic事件
                GaProvider.trackEventWithLabel("People_Add Lead", "Note", "Click Done");
                // FB
                GaProvider.logFirebaseEvent("People_addlead", "Addlead_note_done");

            }
        });

        return doneButton;
    }

    @Override
    public String getPageTitle() {
        return EstateApplication.getContext().getString(R.string.note_add_title);
    }

    @Nullable
    @Override
    protected View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                                       @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.note_add_layout, container, false);
    }

    @Override
    public void onEnterVisible() {
        super.onEnterVisible();

        // Hides the soft keyboard each time the page becomes visible.
        Methods.hideSoftInput(etContent);
    }

    @Override
    public String getPageName() {
        return "People_Add Lead_Add a Note";
    }

}
