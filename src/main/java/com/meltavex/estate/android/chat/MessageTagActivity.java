/*
 * Screen for picking message template tags. Lead and agent tags appear as checkable chips in two
 * collapsible flexbox panels. Done returns the checked tags' values joined by single spaces under
 * "selected_tag" with RESULT_OK. The chips come from the repository's observed tag stream and are
 * rebuilt on each emission; opening the screen and pull-to-refresh both request fresh tags without
 * reading the result. Cancel, the back key and an empty selection all finish with RESULT_CANCELED.
 */
package com.meltavex.estate.android.chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;

import com.google.android.flexbox.FlexboxLayout;
import com.meltavex.estate.android.R;
import com.meltavex.estate.android.base.BaseActivityV2;
import com.meltavex.estate.android.core.vsms.VSMSRepo;
import com.meltavex.estate.android.network.APIErrorConsumer;
import com.meltavex.estate.android.network.APIException;
import com.meltavex.estate.android.network.entity.SMSTemplateTags;
import com.meltavex.estate.android.ui.newui.TitleBarUtils;
import com.meltavex.estate.android.utils.Methods;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.inject.Inject;

public class MessageTagActivity extends BaseActivityV2 implements OnRefreshListener {

    /**
     * The caller gets the outcome in onActivityResult for requestCode and reads "selected_tag"
     * when the result is OK.
     */
    public static void start(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, MessageTagActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    @BindView(R.id.layout_agent)
    ConstraintLayout layoutAgent;

    @BindView(R.id.iv_agent_collapse)
    ImageView ivAgentCollapse;

    @BindView(R.id.flex_agent_tags)
    FlexboxLayout flexAgentTags;

    @BindView(R.id.flex_lead_tags)
    FlexboxLayout flexLeadTags;

    @BindView(R.id.layout_lead)
    ConstraintLayout layoutLead;

    @BindView(R.id.iv_lead_collapse)
    ImageView ivLeadCollapse;

    @BindView(R.id.refreshLayout)
    SmartRefreshLayout refreshLayout;

    @Inject
    VSMSRepo repo;

    /**
     * A HashSet, so the order of values in the result follows its iteration order, not the order
     * of clicks.
     */
    private Set<SMSTemplateTags.Tag> selectedTags = new HashSet<>();

    /**
     * Holds only the latest fresh-tags request, while the observed stream is tracked through
     * addDisposable; it is disposed before each refresh and in onDestroy.
     */
    private Disposable disposable;

    /**
     * Created in createTitleView; updateSelection uses it, so the title bar must exist before any
     * chip is clicked.
     */
    private TextView doneButton;

    private void finishWithTag(String tag) {
        // Null or empty means cancel; Done yields an empty string only when every selected value
        // is blank.
        if (!TextUtils.isEmpty(tag)) {
            Intent intent = new Intent();
            intent.putExtra("selected_tag", tag);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            setResult(RESULT_CANCELED, null);
            finish();
        }
    }

    @NonNull
    private CheckedTextView createTagView(SMSTemplateTags.Tag it) {
        CheckedTextView textView = new CheckedTextView(this);
        // Chips are 30dp tall with 10dp side padding and take the width of their text.
        textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, Methods.dpToPx(this, 30)));
        textView.setPadding(Methods.dpToPx(this, 10), 0, Methods.dpToPx(this, 10), 0);
        textView.setBackgroundResource(R.drawable.message_tag_bg_selector);
        textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        textView.setTextColor(getResources().getColorStateList(R.color.message_tag));
        textView.setTextSize(11.0F);
        textView.setMaxLines(1);
        textView.setGravity(Gravity.CENTER);
        textView.setText(it.getValue());
        // The Tag is stored on the view so onTagClick can get it back without a lookup.
        textView.setTag(it);
        textView.setOnClickListener(this::onTagClick);
        return textView;
    }

    private void onCancelClick(View view) {
        finishWithTag(null);
    }

    private void onDoneClick(View view) {
        StringBuilder builder = new StringBuilder();
        for (SMSTemplateTags.Tag tag : selectedTags) {
            builder.append(tag.getValue()).append(" ");
        }
        // Example: tags "A" and "B" build "A B ", which trims to "A B".
        finishWithTag(builder.toString().trim());
    }

    private void onTagClick(View view) {
        CheckedTextView test = (CheckedTextView) view;
        // Toggles first, so isChecked below reads the new state.
        test.setChecked(!test.isChecked());
        updateSelection((SMSTemplateTags.Tag) test.getTag(), test.isChecked());
    }

    @Override
    public String getDynamicTitle() {
        return getResources().getString(R.string.message_tag_title);
    }

    @Override
    public View createLeftTitleView(Context context, ViewGroup parent) {
        View view = super.createLeftTitleView(context, parent);
        // The left title button works as cancel.
        view.setOnClickListener(this::onCancelClick);
        return view;
    }

    @Override
    public View createTitleView(Context context, ViewGroup container) {
        doneButton = TitleBarUtils.createLeftTextButton(this, getResources().getString(R.string.done));
        doneButton.setOnClickListener(this::onDoneClick);
        // Stays disabled until updateSelection sees at least one tag.
        doneButton.setEnabled(false);
        return doneButton;
    }

    @Override
    protected void onDestroy() {
        if (disposable != null) {
            disposable.dispose();
            disposable = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key-down so the screen leaves through finishWithTag with
        // RESULT_CANCELED instead of the default finish.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            finishWithTag(null);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void toggleAgentTags(View view) {
        // The icon is chosen from the visibility before the toggle: a visible panel gets the up
        // arrow and is then hidden.
        ivAgentCollapse.setImageResource(flexAgentTags.getVisibility() == View.VISIBLE
                ? R.drawable.arrow_up_vector
                : R.drawable.arrow_down_vector);
        flexAgentTags.setVisibility(flexAgentTags.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    /**
     * Returns a raw Pair with the lead views first and the agent views second; a null tag list
     * gives an empty list, which showTags relies on when it calls isEmpty.
     */
    private Pair buildTagViews(SMSTemplateTags it) throws Exception {
        List<CheckedTextView> leadTagViews = new ArrayList<>();
        List<CheckedTextView> agentTagViews = new ArrayList<>();
        if (it.getLeadTags() != null) {
            for (SMSTemplateTags.Tag tag : it.getLeadTags()) {
                leadTagViews.add(createTagView(tag));
            }
        }
        if (it.getAgentTags() != null) {
            for (SMSTemplateTags.Tag tag : it.getAgentTags()) {
                agentTagViews.add(createTagView(tag));
            }
        }

        return new Pair(leadTagViews, agentTagViews);
    }

    /**
     * Progress shows on subscribe and is dismissed on an emission or an error, through doOnNext
     * and doOnError.
     */
    private void onTagsLoading(Disposable it) throws Exception {
        showProgressOnMain();
    }

    private void onTagsLoaded(Pair it) throws Exception {
        dismissProgressOnMain();
    }

    private void onTagsError(Throwable it) throws Exception {
        dismissProgressOnMain();
    }

    private void showTags(Pair it) throws Exception {
        // Clearing first makes each emission replace the chips rather than add to them.
        flexLeadTags.removeAllViews();
        flexAgentTags.removeAllViews();
        int padding = Methods.dpToPx(this, 15);
        // A panel gets 15dp padding on every side only when it has chips; an empty panel gets
        // none.
        if (!((List) it.first).isEmpty()) {
            flexLeadTags.setPadding(padding, padding, padding, padding);
        } else {
            flexLeadTags.setPadding(0, 0, 0, 0);
        }
        if (!((List) it.second).isEmpty()) {
            flexAgentTags.setPadding(padding, padding, padding, padding);
        } else {
            flexAgentTags.setPadding(0, 0, 0, 0);
        }
        for (TextView textView : (List<TextView>) it.first) {
            flexLeadTags.addView(textView);
        }
        for (TextView textView : (List<TextView>) it.second) {
            flexAgentTags.addView(textView);
        }
    }

    public void updateSelection(SMSTemplateTags.Tag tag, boolean checked) {
        if (checked) {
            selectedTags.add(tag);
        } else {
            selectedTags.remove(tag);
        }
        if (selectedTags.size() > 0) {
            doneButton.setEnabled(true);
        } else {
            doneButton.setEnabled(false);
        }
    }

    private void toggleLeadTags(View view) {
        ivLeadCollapse.setImageResource(flexLeadTags.getVisibility() == View.VISIBLE
                ? R.drawable.arrow_up_vector
                : R.drawable.arrow_down_vector);
        flexLeadTags.setVisibility(flexLeadTags.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // Disposing the previous request keeps refreshes from stacking; doFinally ends the refresh
        // spinner on success, on error or on disposal.
        if (disposable != null) {
            disposable.dispose();
            disposable = null;
        }
        disposable = repo.getFreshTemplateTags()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(refreshLayout::finishRefresh)
                .subscribe(it -> {

                }, new APIErrorConsumer() {
                    @Override
                    protected void handleError(APIException e) {
                        Methods.showToast(e.getMsg(), true);
                    }
                });
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_message_tag;
    }

    @Override
    protected void initContent() {
        layoutAgent.setOnClickListener(this::toggleAgentTags);
        layoutLead.setOnClickListener(this::toggleLeadTags);
        refreshLayout.setOnRefreshListener(this);
        // Only pull-to-refresh is offered.
        refreshLayout.setEnableLoadMore(false);

        // Order matters here. subscribeOn(io) sits nearest the source, so the upstream subscribes
        // on io. The later subscribeOn(mainThread) makes doOnSubscribe, placed between the two,
        // run on the main thread. observeOn delivers results on the main thread.
        addDisposable(repo.observeTemplateTags()
                .map(this::buildTagViews)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(this::onTagsLoading)
                .subscribeOn(AndroidSchedulers.mainThread())
                .doOnNext(this::onTagsLoaded)
                .doOnError(this::onTagsError)
                .subscribe(this::showTags, new APIErrorConsumer() {
                    @Override
                    protected void handleError(APIException e) {
                        Methods.showToast(e.getMsg(), true);
                    }
                }));

        // Requests fresh tags once when the screen opens and ignores the result; the request is
        // held in disposable, so a refresh or onDestroy disposes it.
        disposable = repo.getFreshTemplateTags()
                .subscribeOn(Schedulers.io())
                .subscribe();
    }
}
