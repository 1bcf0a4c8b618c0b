/*
 * Note editor for a lead that hands the text, a pin flag and the mentioned agents back to the
 * caller as the activity result. Callers launch it through start or startWithOptions, and
 * initContent reads the same bundle keys back. initContent rebuilds earlier mentions from paired
 * comma-separated id and name strings and colours each "@name" already in the text. Typing "@"
 * opens an agent picker unless the note is private, and onActivityResult inserts the picked name
 * at the cursor and colours it. onDoneClicked returns only the agents whose "@name" still appears
 * in the final text.
 */
package com.meltavex.estate.android.people.lead.detail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;

import com.meltavex.estate.android.EstateApplication;
import com.meltavex.estate.android.R;
import com.meltavex.estate.android.base.BaseActivityV2;
import com.meltavex.estate.android.ui.newui.TitleBarUtils;
import com.meltavex.estate.android.utils.GaProvider;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.android.view.AtEditText;
import com.meltavex.estate.android.view.SlipButton;

import java.util.ArrayList;
import java.util.List;

public class AddNoteActivity extends BaseActivityV2 {

    /**
     * Request code for the agent picker; onActivityResult only handles results carrying this code.
     */
    private static final int REQ_CODE_AT_AGENT_OR_LENDER = 1001;

    @BindView(R.id.note_log_add_info)
    AtEditText etContent;
    @BindView(R.id.note_log_sticky_slipbutton)
    SlipButton sbtnSticky;
    @BindView(R.id.layout_sticky)
    LinearLayout layoutSticky;
    private TextView rightButton;
    /**
     * Comma-separated agent ids, paired by position with atUserNames; restoreAtAgents reads both.
     */
    private String atUserIds;
    private String atUserNames;
    private long assignId;

    /**
     * Text the screen opened with. When non-empty, the done button stays enabled even if the user
     * clears the field.
     */
    private String originalContent;

    /**
     * Agents known to this note, gathered from restored strings and picker results. Picker results
     * are skipped when their agentId is already present.
     */
    private List<AtAgentBean> atAgents = new ArrayList<>();

    /**
     * Buffer shared by both highlight methods. When the field's text is already a
     * SpannableStringBuilder it is reused, so earlier colour spans are kept.
     */
    private SpannableStringBuilder spannableText;

    /**
     * Set from the launch bundle; when true, openAgentPicker does nothing.
     */
    private boolean isPrivate = false;

    // @agent name高亮
    private void highlightAtSpan(int start, int end) {
        // Colours [start, end) only when the character at start is "@". There is no bounds check,
        // so callers must pass a start inside the text; restoreAtAgents only passes idx - 1 with
        // idx > 0.
        if (etContent.getText() != null) {
            if (etContent.getText() instanceof SpannableStringBuilder) {
                spannableText = (SpannableStringBuilder) etContent.getText();
            } else {
                // A fresh builder copies plain text only, so any spans not held by the field are
                // dropped before setText.
                spannableText = new SpannableStringBuilder(etContent.getText().toString());
            }
            String atSign = etContent.getText().toString().substring(start, start + 1);
            if ("@".equals(atSign)) {
                spannableText.setSpan(new ForegroundColorSpan(Color.parseColor("#2285da")), start, end,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  // Span to set text color
                etContent.setText(spannableText);
            }
        }
    }

    /**
     * Variant used after a picker result. It checks that start and end fit the text, and it moves
     * the cursor to the end afterwards.
     */
    private void applyAtHighlight(int start, int end) {
        if (etContent.getText() != null) {
            if (etContent.getText() instanceof SpannableStringBuilder) {
                spannableText = (SpannableStringBuilder) etContent.getText();
            } else {
                spannableText = new SpannableStringBuilder(etContent.getText().toString());
            }
            String content = etContent.getText().toString();
            if (!TextUtils.isEmpty(content)) {
                int len = content.length();
                if (start < len && end <= len) {
                    String atSign = content.substring(start, start + 1);
                    if ("@".equals(atSign)) {
                        spannableText.setSpan(new ForegroundColorSpan(Color.parseColor("#2285da")), start, end,
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  // Span to set text color
                        etContent.setText(spannableText);
                        // setText replaces the text, so the cursor is moved back to the end to
                        // keep typing after the mention.
                        etContent.setSelection(etContent.getText().length());
                    }
                }
            }
        }
    }

    private void restoreAtAgents(String content) {
        // If both strings contain a comma they are split and paired by index; when the counts
        // differ, no agent is added. If either lacks a comma, the whole strings become one agent.
        // For example, "12,34" with "Ann,Bob" yields two agents.
        if (!TextUtils.isEmpty(atUserIds) && !TextUtils.isEmpty(atUserNames)) {
            if (atUserIds.contains(",") && atUserNames.contains(",")) {
                String[] agentIds = atUserIds.split(",");
                String[] agentNames = atUserNames.split(",");
                if (agentIds != null && agentNames != null && agentIds.length == agentNames.length) {
                    int len = agentIds.length;
                    for (int i = 0; i < len; i++) {
                        AtAgentBean atAgent = new AtAgentBean();
                        atAgent.agentId = agentIds[i];
                        atAgent.agentName = agentNames[i];
                        atAgents.add(atAgent);
                    }
                }
            } else {
                AtAgentBean atAgent = new AtAgentBean();
                atAgent.agentId = atUserIds;
                atAgent.agentName = atUserNames;
                atAgents.add(atAgent);
            }
        }

        if (atAgents != null && atAgents.size() > 0) {
            int len = atAgents.size();
            for (int i = 0; i < len; i++) {
                AtAgentBean atAgent = atAgents.get(i);
                if (atAgent != null) {
                    String atAgentName = atAgent.agentName;
                    if (!TextUtils.isEmpty(content) && content.contains(atAgentName)) {
                        int searchFrom = 0;
                        // Each match preceded by "@" is coloured, and the search resumes just past
                        // it. The loop ends at the first match without a preceding "@", or when
                        // indexOf returns -1.
                        while (searchFrom < content.length()) { // 处理多次出现相同agent name的情况
                            int idx = content.indexOf(atAgentName, searchFrom);
                            if (idx > 0 && "@".equals(content.substring(idx - 1, idx))) {
                                int start = idx - 1;
                                int end = idx + atAgentName.length();
                                searchFrom = end;
                                highlightAtSpan(start, end);
                            } else {
                                break;
                            }
                        }
                    }
                }
            }
            // Each setText inside highlightAtSpan moves the cursor, so it is placed at the end
            // once after all highlights.
            etContent.setSelection(etContent.getText().length());
        }
    }

    private void onDoneClicked(View view) {
        // The text is trimmed first, so the mention check and the returned content both use the
        // trimmed text.
        String content = etContent.getText().toString().trim();
        boolean isSticky = sbtnSticky.isChecked();
        // An agent stays in the result only while "@" plus its name appears in the text, so
        // mentions deleted during editing are dropped.
        List<AtAgentBean> mentionedAgents = new ArrayList<>();
        for (AtAgentBean agent : atAgents) {
            if (agent != null && agent.agentName != null && content.contains("@" + agent.agentName)) {
                mentionedAgents.add(agent);
            }
        }
        Intent intent = new Intent();
        // The result uses the same keys as the launch bundle for content, sticky flag and the
        // mention strings.
        intent.putExtra("key_content", content);
        intent.putExtra("key_is_sticky", isSticky);
        // Methods.joinAgentIds and joinAgentNames are given the same filtered list, so ids and
        // names stay in matching order.
        intent.putExtra("atUserIds", Methods.joinAgentIds(mentionedAgents));
        intent.putExtra("atUserNames", Methods.joinAgentNames(mentionedAgents));
        setResult(RESULT_OK, intent);
        finish();
        GaProvider.trackEventWithLabel("People_Add Lead", "Note", "Click Done");
        GaProvider.logFirebaseEvent("People_addlead", "Addlead_note_done");
    }

    private void openAgentPicker() {
        if (isPrivate) return; // private note 不支持高亮回复
        Intent intent = new Intent(this, AtAgentOrLenderActivity.class);
        intent.putExtra("assignId", assignId);
        startActivityForResult(intent, REQ_CODE_AT_AGENT_OR_LENDER);
    }

    public static void start(Activity activity, String content, boolean isSticky,
                             long assignId, boolean isPrivate, String atUserIds, String atUserNames, int requestCode) {
        // Passes a maxLength of -1, which initContent treats as no length limit, and keeps the
        // sticky row visible.
        startWithOptions(activity, content, isSticky, false, -1, assignId,
                isPrivate, atUserIds, atUserNames, requestCode);
    }

    public static void startWithOptions(Activity activity, String content, boolean isSticky, boolean hideStickyButton,
                                        int maxLength, long assignId, boolean isPrivate, String atUserIds,
                                        String atUserNames, int requestCode) {
        Bundle bundle = new Bundle();
        bundle.putString("key_content", content);
        bundle.putBoolean("key_is_sticky", isSticky);
        bundle.putBoolean("key_hide_sticky", hideStickyButton);
        bundle.putInt("key_max_length", maxLength);
        bundle.putString("atUserIds", atUserIds);
        bundle.putString("atUserNames", atUserNames);
        bundle.putLong("assignId", assignId);
        bundle.putBoolean("isPrivate", isPrivate);

        Intent intent = new Intent(activity, AddNoteActivity.class);
        intent.putExtras(bundle);
        // Results come back to the caller's onActivityResult under the given requestCode.
        activity.startActivityForResult(intent, requestCode);
    }


    @Override
    public String getDynamicTitle() {
        return EstateApplication.getContext().getString(R.string.note_add_title);
    }

    @Override
    public View createTitleView(Context context, ViewGroup parent) {
        // initContent calls setEnabled on this button, so it must exist before initContent runs.
        // It starts disabled until there is content.
        rightButton = TitleBarUtils.createLeftTextButton(EstateApplication.getContext(), EstateApplication.getContext().getString(R.string.note_add_rightbtn_text));
        rightButton.setEnabled(false);
        rightButton.setOnClickListener(view -> onDoneClicked(view));
        return rightButton;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQ_CODE_AT_AGENT_OR_LENDER && resultCode == RESULT_OK) {
            // Assumes that a RESULT_OK reply carries the "atAgent" extra.
            AtAgentBean atAgent = (AtAgentBean) data.getSerializableExtra("atAgent");
            boolean isSelectedAgentExisted = false;
            if (atAgents != null) {
                int len = atAgents.size();
                for (int i = 0; i < len; i++) {
                    String id = atAgents.get(i).agentId;
                    if (id != null && id.equals(atAgent.agentId)) {
                        isSelectedAgentExisted = true;
                    }
                }
            }
            if (!isSelectedAgentExisted) {
                atAgents.add(atAgent);
            }
            // Read before the insert. The "@" that opened the picker is expected just before this
            // position.
            int selection = etContent.getSelectionStart();
            Editable atText = etContent.getEditableText();
            // When the cursor is inside the text the name goes there; at the end, or with no
            // cursor (-1), it is appended.
            if (selection >= 0 && selection < atText.length()) {
                atText.insert(selection, atAgent.agentName + " ");
            } else {
                atText.append(atAgent.agentName + " ");
            }
            // Example: the text is "Hi @" with the cursor at 4. Since 4 is not less than the
            // length 4, "Ann " is appended, giving "Hi @Ann ". Then applyAtHighlight(3, 7) colours
            // "@Ann".
            applyAtHighlight(selection - 1, selection + atAgent.agentName.length());
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.note_add_for_at_layout;
    }

    @Override
    public String getGaPageName() {
        return "leaddetail_addnote";
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the keyboard whenever the screen pauses, so it does not stay open over the caller.
        Methods.hideSoftInput(etContent);
    }

    @Override
    protected void initContent() {
        Bundle args = getIntent().getExtras();
        String content = null;
        boolean isSticky = false;

        if (args != null) {

            // getInt returns 0 when the key is missing. Only a positive value installs a
            // LengthFilter, so 0 or -1 means no limit.
            int maxLength = args.getInt("key_max_length");
            if (maxLength > 0) {
                etContent.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
            }

            content = args.getString("key_content");
            // The text watcher is attached only at the end of initContent, so this setText does
            // not fire it. The button state is set explicitly below instead.
            etContent.setText(content);
            originalContent = content;
            isSticky = args.getBoolean("key_is_sticky");

            boolean hideSticky = args.getBoolean("key_hide_sticky");
            int visiblity = hideSticky ? View.GONE: View.VISIBLE;
            layoutSticky.setVisibility(visiblity);

            // A new empty note starts with done disabled. Existing content enables it right away.
            rightButton.setEnabled(!TextUtils.isEmpty(content));
            sbtnSticky.setStatus(isSticky);
            assignId = args.getLong("assignId");
            isPrivate = args.getBoolean("isPrivate", false);
            if (isPrivate) {
                etContent.setHint(R.string.note_log_add_note_hint);
            } else {
                etContent.setHint(R.string.note_log_add_note_hint_with_at_for_add_lead);
            }
            atUserIds = args.getString("atUserIds");
            atUserNames = args.getString("atUserNames");
            // Must run after atUserIds and atUserNames are read, because it parses those fields.
            restoreAtAgents(content);
        }

        sbtnSticky.setOnChangedListener((v, checkState) -> {
            if (checkState) {
                GaProvider.trackEventWithLabel("People_Add Lead", "Note", "Click Pin to Top");
                GaProvider.logFirebaseEvent("People_addlead", "Addlead_note_pin");
            }
        });

        // AtEditText invokes this callback to open the picker; openAgentPicker returns early for
        // private notes.
        etContent.setInputAtListener(() -> {
            openAgentPicker();
        });

        etContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // When editing existing content, any change keeps done enabled, even clearing the
                // text. A new note enables done only while the field is non-empty.
                if (!TextUtils.isEmpty(originalContent)) {
                    rightButton.setEnabled(true);
                    return;
                }
                rightButton.setEnabled(!TextUtils.isEmpty(s));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }
}
