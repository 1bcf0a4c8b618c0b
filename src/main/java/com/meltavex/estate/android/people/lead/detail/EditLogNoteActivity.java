/*
 * Lets the user edit an existing note: the intent extras supply the note text, the comma-separated
 * ids and names of mentioned agents, an action type and a sticky flag, and these fill an @-aware
 * editor and a sticky switch. Mentions already in the text, and any picked later through
 * AtAgentOrLenderActivity, are coloured with ForegroundColorSpans; those spans are the shared
 * state that decides which agents are still sent. The title-bar submit button is enabled only when
 * the text is non-empty and differs from the original text or sticky state. On submit, agents
 * without a matching span are dropped and the edit goes to ServiceProvider.editLogNote; on success
 * a toast is shown, "action_load_note_data" is broadcast, RESULT_OK is set and the page finishes.
 * beforeCreateView must fill the fields before initContent builds the views from them.
 */
package com.meltavex.estate.android.people.lead.detail;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.meltavex.estate.android.EstateApplication;
import com.meltavex.estate.android.R;
import com.meltavex.estate.android.base.BaseActivityV2;
import com.meltavex.estate.android.service.ServiceProvider;
import com.meltavex.estate.android.ui.newui.TitleBarUtils;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.android.view.AtEditText;
import com.meltavex.estate.android.view.SlipButton;
import com.meltavex.estate.deprecate.net.INetRequest;
import com.meltavex.estate.deprecate.net.INetResponse;
import com.meltavex.estate.utils.json.JsonObject;
import com.meltavex.estate.utils.json.JsonValue;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 修改活动
 */
public class EditLogNoteActivity extends BaseActivityV2 implements TextWatcher, SlipButton.OnChangedListener {

    /**
     * Id of the note being edited; sent to editLogNote on submit.
     */
    private long messageId;
    /**
     * Passed to the mention picker so it can list people for this lead.
     */
    private long leadId;
    /**
     * Original note text from the extras; isInputValid compares against it and populateViews
     * searches it for mentioned names.
     */
    private String noteText;
    /**
     * Comma-separated ids read from the extras, then overwritten on submit with the ids joined
     * from the pruned atAgents list.
     */
    private String atUserIds;
    private String atUserNames;
    /**
     * 1 selects the communication hint and 2 the @ hint; any other value leaves the layout's own
     * hint.
     */
    private int actionType;
    /**
     * Sticky state the note had when opened; the switch is compared with it to detect a change.
     */
    private boolean stickyEnabled;

    private AtEditText noteEditText;
    private SlipButton stickySlipButton;
    /**
     * Created in createTitleView and disabled there until a real change is made.
     */
    private TextView rightButton;

    /**
     * Mentioned agents; filled from the extras, grown by picker results (deduplicated by agentId)
     * and pruned on submit.
     */
    private List<AtAgentBean> atAgents = new ArrayList<>();
    private String atHint;
    private String communicationHint;
    /**
     * Scratch reference reused by both highlight methods and by submit; it points at the editor's
     * own builder when the editor holds one.
     */
    private SpannableStringBuilder spannableText;

    /**
     * The extra keys written here must match the keys read back in beforeCreateView.
     */
    public static void start(Context context, long messageId, long leadId, String note, String atUserId, String atUserName, int actionType, boolean sticky) {
        Bundle args = new Bundle();
        args.putLong("m_id", messageId);
        args.putLong("leadId", leadId);
        args.putString("m_str", note);
        args.putString("at_user_ids", atUserId);
        args.putString("at_user_names", atUserName);
        args.putInt("m_actiontype", actionType);
        args.putBoolean("sticky_type", sticky);
        Intent intent = new Intent(context, EditLogNoteActivity.class);
        intent.putExtras(args);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.note_log_edit_layout;
    }

    @Override
    protected void beforeCreateView(Bundle savedInstanceState) {
        super.beforeCreateView(savedInstanceState);
        Intent intent = getIntent();
        Bundle args = intent.getExtras();
        // With no extras every field keeps its default: ids 0, strings null, not sticky and no
        // agents.
        if (args != null) {
            messageId = args.getLong("m_id");
            leadId = args.getLong("leadId");
            noteText = args.getString("m_str");
            atUserIds = args.getString("at_user_ids");
            atUserNames = args.getString("at_user_names");
            actionType = args.getInt("m_actiontype");
            stickyEnabled = args.getBoolean("sticky_type");
            parseAtAgents();
        }
    }

    /**
     * 解析@的顾问
     */
    private void parseAtAgents() {
        // Pairs ids and names by position: "7,9" with "Ann,Bo" gives (7, Ann) and (9, Bo). If only
        // one of the two strings has a comma, both whole strings become a single agent, and an
        // empty id or name string adds nothing.
        if (!TextUtils.isEmpty(atUserIds)
                && !TextUtils.isEmpty(atUserNames)) {
            if (atUserIds.contains(",")
                    && atUserNames.contains(",")) {
                String[] atUserIdArr = atUserIds.split(",");
                String[] atUserNameArr = atUserNames.split(",");
                // After splitting, unequal counts add nothing; for example "7,9,11" with "Ann,Bo"
                // gives 3 against 2, so the list stays empty.
                if (atUserIdArr != null
                        && atUserNameArr != null
                        && atUserIdArr.length == atUserNameArr.length) {
                    for (int i = 0, size = atUserIdArr.length; i < size; i++) {
                        AtAgentBean atAgent = new AtAgentBean();
                        atAgent.agentId = atUserIdArr[i];
                        atAgent.agentName = atUserNameArr[i];
                        atAgents.add(atAgent);
                    }
                }
            } else {
                AtAgentBean bean = new AtAgentBean();
                bean.agentId = atUserIds;
                bean.agentName = atUserNames;
                atAgents.add(bean);
            }
        }
    }

    @Override
    protected void initContent() {
        this.noteEditText = (AtEditText) this.findViewById(R.id.note_log_edit_info);
        this.stickySlipButton = (SlipButton) this.findViewById(R.id.note_log_sticky_slipbutton);
        // The editor reports @ input through this callback, which opens the picker.
        this.noteEditText.setInputAtListener(() -> openAtAgentPicker());
        this.loadHints();
        // Listeners are registered before populateViews, so its setText goes through onTextChanged
        // and sets the submit button's state.
        this.registerListeners();
        this.populateViews();
    }

    /**
     * 高亮展示@的文字
     */
    private void highlightAtSpan(int start, int end) {
        // Reusing the editor's builder lets spans from earlier calls stay in place; otherwise the
        // plain text is copied and any spans on it are lost.
        if (noteEditText.getText() != null) {
            if (noteEditText.getText() instanceof SpannableStringBuilder) {
                spannableText = (SpannableStringBuilder) noteEditText.getText();
            } else {
                spannableText = new SpannableStringBuilder(noteEditText.getText().toString());
            }
            // Only the single character at start is checked, so the span is applied only when the
            // range begins with '@'.
            String targetText = noteEditText.getText().toString().substring(start, start + 1);
            if ("@".equals(targetText)) {
                spannableText.setSpan(new ForegroundColorSpan(Color.parseColor("#2285da")),
                        start,
                        end,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // setText replaces the whole content; populateViews moves the cursor to the end
                // once all names are done.
                noteEditText.setText(spannableText);
            }
        }
    }

    /**
     * 高亮展示@的文字
     */
    private void highlightAtMention(int start, int end) {
        // Same colouring as highlightAtSpan, used after a picker result; it also checks the range
        // against the text length and then moves the cursor to the end.
        if (noteEditText.getText() != null) {
            if (noteEditText.getText() instanceof SpannableStringBuilder) {
                spannableText = (SpannableStringBuilder) noteEditText.getText();
            } else {
                spannableText = new SpannableStringBuilder(noteEditText.getText().toString());
            }
            String noteContent = noteEditText.getText().toString();
            if (!TextUtils.isEmpty(noteContent)) {
                int length = noteContent.length();
                // The range is skipped when start lies at or past the end of the text, or end runs
                // beyond it.
                if (start < length && end <= length) {
                    String atSymbol = noteContent.substring(start, start + 1);
                    if ("@".equals(atSymbol)) {
                        spannableText.setSpan(new ForegroundColorSpan(Color.parseColor("#2285da")),
                                start,
                                end,
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        noteEditText.setText(spannableText);
                        // setText resets the cursor, so this puts it back after the last
                        // character.
                        noteEditText.setSelection(noteEditText.getText().length());
                    }
                }
            }
        }
    }

    /**
     * 打开顾问@选取页面
     */
    private void openAtAgentPicker() {
        Intent intent = new Intent(this, AtAgentOrLenderActivity.class);
        intent.putExtra("leadId", leadId);
        // Request code 1001 is the one onActivityResult checks for.
        startActivityForResult(intent, 1001);
    }

    /**
     * 加载输入提示
     */
    private void loadHints() {
        this.atHint = getResources().getString(R.string.note_log_add_note_hint_with_at);
        this.communicationHint = getResources().getString(R.string.lead_log_communication_des_hint);
    }

    /**
     * 监听
     */
    private void registerListeners() {
        this.noteEditText.addTextChangedListener(this);
        this.stickySlipButton.setOnChangedListener(this);
    }

    /**
     * 填充数据
     */
    private void populateViews() {
        // The switch gets the original sticky state so isInputValid sees no change yet.
        this.stickySlipButton.setStatus(this.stickyEnabled);
        this.noteEditText.setText(this.noteText);

        // 高亮已经@过的代理人
        if (atAgents != null && atAgents.size() > 0) {
            // Highlight each stored name where it follows "@". For a given name, hits that are not
            // preceded by "@" or that sit at index 0 are skipped and scanning goes on. Example:
            // note "@Ann hi" and name "Ann" give index 1 and a span over [0, 4).
            for (int i = 0, size = atAgents.size(); i < size; i++) {
                AtAgentBean atAgent = atAgents.get(i);
                if (atAgent != null) {
                    String atName = atAgent.agentName;
                    if (!TextUtils.isEmpty(noteText)
                            && noteText.contains(atName)) {
                        int start = 0;
                        int index;
                        while (start < noteText.length()) {
                            index = noteText.indexOf(atName, start);
                            if (index > 0) {
                                String targetText = noteText.substring(index - 1, index);
                                if ("@".equals(targetText)) {
                                    // The next search resumes after this name, and the coloured
                                    // range covers the '@' plus the name.
                                    start = index + atName.length();
                                    highlightAtSpan(index - 1, start);
                                } else {
                                    start = index + 1;
                                }
                            } else if (index == 0) {
                                // A name at index 0 has no room for a leading '@'; resuming from 1
                                // skips this hit.
                                start = 1;
                            } else {
                                break;
                            }
                        }
                    }
                }
            }
            // 光标设置到尾部
            noteEditText.setSelection(noteEditText.getText().length());
        }

        // Chooses the empty-field hint by action type.
        if (this.actionType == 1) {
            this.noteEditText.setHint(this.communicationHint);
        } else if (this.actionType == 2) {
            this.noteEditText.setHint(this.atHint);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Text edits and switch changes both re-run the same isInputValid rule for the submit
        // button.
        if (isInputValid()) {
            this.rightButton.setEnabled(true);
        } else {
            this.rightButton.setEnabled(false);
        }
    }

    @Override
    public void onChanged(View v, boolean checkState) {
        if (isInputValid()) {
            this.rightButton.setEnabled(true);
        } else {
            this.rightButton.setEnabled(false);
        }
    }

    /**
     * Returns false for empty text, or when both the text equals the original and the switch
     * equals the original state. Example: original "hi" not sticky; toggling only the switch
     * leaves the text equal but the switch different, so it returns true.
     */
    private boolean isInputValid() {
        String noteString = noteEditText.getText().toString();
        if (TextUtils.isEmpty(noteString)) {
            return false;
        }
        // When noteText is null, equals returns false, so any non-empty text counts as a change.
        if (noteString.equals(this.noteText)
                && this.stickySlipButton.isChecked() == stickyEnabled) {
            return false;
        }
        return noteString.length() > 0;
    }

    @Override
    public String getDynamicTitle() {
        return getResources().getString(R.string.note_log_edit_title);
    }

    @Override
    public View createTitleView(Context context, ViewGroup viewGroup) {
        // The button text comes from the application context, and the button starts disabled.
        rightButton = TitleBarUtils.createRightTextButton(EstateApplication.getContext(), EstateApplication.getContext().getString(R.string.note_log_add_rightbtn_text));
        rightButton.setEnabled(false);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSubmitClicked(v);
            }
        });
        return rightButton;
    }

    private void onSubmitClicked(View v) {
        submitNote();
    }

    private void submitNote() {
        // Progress is shown before pruning and dismissed in handleResult.
        showProgressOnMain();

        // 移除文本中已不再@的顾问
        if (atAgents != null && atAgents.size() > 0) {
            // Drop agents whose "@name" no longer exactly matches a coloured span, so deleted
            // mentions are not sent. If the text has no ForegroundColorSpan at all, every agent is
            // removed. Removal goes through the iterator to avoid ConcurrentModificationException.
            Iterator<AtAgentBean> iterator = atAgents.iterator();
            while (iterator.hasNext()) {
                AtAgentBean atAgent = iterator.next();
                boolean matched = false;
                // When getText returns null, matched stays false but nothing is removed, so that
                // agent is kept.
                if (noteEditText.getText() != null) {
                    if (noteEditText.getText() instanceof SpannableStringBuilder) {
                        spannableText = (SpannableStringBuilder) noteEditText.getText();
                    } else {
                        spannableText = new SpannableStringBuilder(noteEditText.getText().toString());
                    }
                    // Collects every colour span across the whole text.
                    ForegroundColorSpan[] spans = spannableText.getSpans(0, noteEditText.getText().length(), ForegroundColorSpan.class);
                    if (spans != null && spans.length > 0) {
                        for (int i = 0, size = spans.length; i < size; i++) {
                            ForegroundColorSpan span = spans[i];
                            int start = spannableText.getSpanStart(span);
                            int end = spannableText.getSpanEnd(span);
                            // The span's text must equal "@" plus the name exactly; an edited
                            // mention such as "@An" no longer matches "Ann" and its agent is
                            // dropped.
                            String atName = noteEditText.getText().toString().substring(start, end);
                            if (atName.equals("@" + atAgent.agentName)) {
                                matched = true;
                            }
                        }
                    }
                    if (!matched) {
                        iterator.remove();
                    }
                }
            }
        }
        // The mention fields are rebuilt from the pruned list so only surviving mentions are sent.
        atUserIds = com.meltavex.estate.android.utils.Methods.joinAgentIds(atAgents);
        atUserNames = com.meltavex.estate.android.utils.Methods.joinAgentNames(atAgents);
        // Sends the current text and switch state; the callback below handles the response.
        ServiceProvider.editLogNote(messageId, noteEditText.getText().toString(), stickySlipButton.isChecked(), atUserIds, atUserNames, new INetResponse() {
            @Override
            public void handleResult(INetRequest iNetRequest, JsonValue jsonValue) {
                // Progress is dismissed before the result is checked, so it closes on failure too.
                dismissProgressOnMain();
                JsonObject result = (JsonObject) jsonValue;
                // When noError returns false the page stays open and no broadcast is sent.
                if (com.meltavex.estate.android.utils.Methods.noError(result, true)) {
                    // 提示成功，并关闭页面
                    runOnUiThread(() -> showSuccessAndFinish());
                }
            }

            // Runs on the UI thread through runOnUiThread above.
            private void showSuccessAndFinish() {
                com.meltavex.estate.android.utils.Methods.showToast(getResources().getString(R.string.edit_note_success_toast), true);
                sendNoteUpdateBroadcast();
                setResult(RESULT_OK, null);
                finish();
            }
        });
    }

    private void sendNoteUpdateBroadcast() {
        Intent intent = new Intent();
        // The intent carries only this action, with no extras.
        intent.setAction("action_load_note_data");
        sendBroadcast(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes and cancelled picks are ignored.
        if ((requestCode == 1001) && (resultCode == RESULT_OK)) {
            // The picker returns the chosen agent as a Serializable extra named "atAgent".
            AtAgentBean atAgent = (AtAgentBean) data.getSerializableExtra("atAgent");
            // An agent already in the list by id is not added again, but its name is still
            // inserted into the text below.
            boolean exist = false;
            if (atAgents != null) {
                for (int i = 0, size = atAgents.size(); i < size; i++) {
                    AtAgentBean bean = atAgents.get(i);
                    String id = bean.agentId;
                    if (id != null && id.equals(atAgent.agentId)) {
                        exist = true;
                    }
                }
            }
            if (!exist) {
                // 不存在相同的，才添加进列表
                atAgents.add(atAgent);
            }
            int lastCursorPos = noteEditText.getSelectionStart();
            Editable noteText = noteEditText.getEditableText();
            // Inserts at the cursor when it lies inside the text, otherwise appends at the end.
            if (lastCursorPos >= 0
                    && lastCursorPos < noteText.length()) {
                noteText.insert(lastCursorPos, atAgent.agentName + " ");
            } else {
                noteText.append(atAgent.agentName + " ");
            }
            // Colours from the character before the old cursor through the inserted name. Example:
            // text "hi @" with cursor 4 and name "Ann" appends to "hi @Ann ", and the range (3, 7)
            // covers "@Ann".
            highlightAtMention(lastCursorPos - 1, lastCursorPos + atAgent.agentName.length());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the soft keyboard whenever the page is paused.
        Methods.hideSoftInput(noteEditText);
    }
}
