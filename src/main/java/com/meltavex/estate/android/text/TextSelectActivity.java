/*
 * Shows the SMS text templates fetched from VSMSApi and returns the one the user taps to the
 * activity that opened this screen. initContent builds the list, adapter and empty view, shows
 * progress and calls loadTemplates. The result comes back on the main thread, may be padded with a
 * blank footer entry, and goes to the adapter or to the empty placeholder. A tap, the title-bar
 * left button and the hardware back key all end in finishWithSelection, which sets RESULT_OK with
 * the chosen template or RESULT_CANCELED.
 */
package com.meltavex.estate.android.text;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.base.BaseActivityV2;
import com.meltavex.estate.android.base.annotations.SwipeBack;
import com.meltavex.estate.android.network.APIErrorConsumer;
import com.meltavex.estate.android.network.APIException;
import com.meltavex.estate.android.network.APIResultTransformer;
import com.meltavex.estate.android.network.api.VSMSApi;
import com.meltavex.estate.android.network.entity.TextTemplateResult;
import com.meltavex.estate.android.text.adapter.TextSelectAdapter;
import com.meltavex.estate.android.text.model.TextTemplateInfo;
import com.meltavex.estate.android.utils.GaProvider;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.android.view.RvEmptyView;

import dagger.android.AndroidInjection;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import javax.inject.Inject;

@SwipeBack(true)
public class TextSelectActivity extends BaseActivityV2 {
    private RecyclerView recyclerView;
    private TextSelectAdapter adapter;
    private RvEmptyView emptyView;
    /**
     * Holds only the most recent loadTemplates request, because each reload replaces it, and
     * onDestroy disposes it.
     */
    private Disposable subscription;
    /**
     * Used only in finishWithSelection, where the value "from_chat_sms" triggers an analytics
     * event.
     */
    private String fromPage;
    /**
     * Read from the "is_show_foot_view" extra before super.onCreate runs. When true,
     * showResultList appends one blank TextTemplateInfo to the loaded list.
     */
    private boolean showFootView = true;
    @Inject
    VSMSApi api;

    @Override
    public String getTitleText() {
        return getResources().getString(R.string.text_select_title);
    }

    @Override
    public void initContent() {
        recyclerView = (RecyclerView) findViewById(R.id.text_list_rl);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter gets the footer flag and a callback that sends each tapped template to
        // onTemplateSelected.
        adapter = new TextSelectAdapter(this, showFootView, this::onTemplateSelected);
        recyclerView.setAdapter(adapter);
        // The placeholder is attached to the RecyclerView's parent and stays hidden until a load
        // decides whether the list is empty.
        emptyView = new RvEmptyView((ViewGroup) recyclerView.getParent(), recyclerView);
        emptyView.hide();
        // Both the success and the error path of loadTemplates dismiss this progress indicator.
        showProgressOnMain();
        loadTemplates();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.text_select_layout;
    }

    @Override
    public View createLeftTitleView(Context context, ViewGroup root) {
        View view = super.createLeftTitleView(context, root);
        // Sends the title-bar left button through cancelSelection, so it returns RESULT_CANCELED
        // just like the back key.
        view.setOnClickListener(this::cancelSelection);
        return view;
    }

    @Override
    public String getGaPageName() {
        return "Chat_detail_texttemplate";
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reloads only for request code 0 with RESULT_OK and a non-null "text_data" template. Any
        // other result leaves the list as it is.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            if (data != null) {
                TextTemplateInfo result = (TextTemplateInfo) data.getSerializableExtra("text_data");
                if (result != null){
                    loadTemplates();
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // AndroidInjection fills api and must run before super.onCreate, as dagger-android
        // requires for activities.
        AndroidInjection.inject(this);
        showFootView = getIntent().getBooleanExtra("is_show_foot_view", true);
        super.onCreate(savedInstanceState);
        fromPage = this.getIntent().getStringExtra("from");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (subscription != null) subscription.dispose();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key's down event ends the screen with a cancel result. Returning true consumes
        // the event, so the superclass never handles it too.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            finishWithSelection(null);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void loadTemplates() {
        // The request runs on the io scheduler and its result is delivered on the main thread
        // after APIResultTransformer. On failure the message is toasted and progress is dismissed,
        // and the list keeps whatever it showed before.
        subscription = api.getTextTemplateList().compose(new APIResultTransformer<>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::handleTemplateResult, new APIErrorConsumer() {
                    @Override
                    protected void handleError(APIException e) {
                        Methods.showToast(e.getMsg(), true);
                        dismissProgressOnMain();
                    }
                });
    }

    private void cancelSelection(View v) {
        finishWithSelection(null);
    }

    private void handleTemplateResult(TextTemplateResult result) throws Exception {
        showResultList(result.getAllList());
        dismissProgressOnMain();
    }

    private void onTemplateSelected(TextTemplateInfo info) {
        finishWithSelection(info);
    }

    private void showTemplates(final List items) {
        // A null or empty list clears the adapter and shows the empty placeholder instead.
        if (items != null && items.size() > 0) {
            adapter.setItems(items);
            emptyView.hide();
        } else {
            adapter.setItems(null);
            emptyView.showEmpty(R.drawable.ic_blank_no_content, R.string.text_template_empty);
        }
    }

    private void showResultList(List<TextTemplateInfo> list) {
        // This changes the returned list in place. With the footer enabled, 3 templates become 4
        // rows, and an empty result becomes 1 row, so the empty placeholder is not shown.
        if (showFootView) list.add(new TextTemplateInfo());

        // The subscriber already runs on the main thread, so runOnUiThread runs this block at
        // once.
        runOnUiThread(() -> {
            showTemplates(list);
        });
    }

    private void finishWithSelection(TextTemplateInfo info) {
        // The analytics event is logged on every exit when opened from the chat SMS page, whether
        // or not a template was chosen.
        if ("from_chat_sms".equals(fromPage)) {
            GaProvider.logFirebaseEvent("Chat_list", "Chat_chatlist_sms_select");
        }
        // A null info means the user backed out, so no result data is attached.
        if (info != null) {
            Intent data = new Intent();
            data.putExtra("text_select", info);
            setResult(RESULT_OK, data);
            finish();
        } else {
            setResult(RESULT_CANCELED, null);
            finish();
        }
    }
}
