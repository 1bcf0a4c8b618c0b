/*
 * Lists the SMS templates on a settings screen and opens TextTemplateEditActivity to add new ones
 * from the title-bar button. Templates load from VSMSApi into a TextSettingAdapter, and an empty
 * placeholder is shown when the adapter has no items. When the editor returns RESULT_OK with both
 * "option_type" and "text_data", the whole list is fetched again rather than updated locally.
 * Progress shown in initContent is dismissed on both success and failure of the load.
 */
package com.meltavex.estate.android.text;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;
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
import com.meltavex.estate.android.text.adapter.TextSettingAdapter;
import com.meltavex.estate.android.text.model.TextTemplateInfo;
import com.meltavex.estate.android.ui.newui.TitleBarUtils;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.android.view.RvEmptyView;

import dagger.android.AndroidInjection;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import javax.inject.Inject;

@SwipeBack(true)
public class TextTemplateActivity extends BaseActivityV2 {
    private RecyclerView recyclerView;
    private TextSettingAdapter adapter;
    private RvEmptyView emptyView;
    /**
     * Holds only the latest load request, because each reload replaces it, and onDestroy disposes
     * it.
     */
    private Disposable subscription;
    @Inject
    VSMSApi api;

    @Override
    public String getTitleText() {
        return getResources().getString(R.string.text_template_setting_title);
    }

    @Override
    protected void initContent() {
        recyclerView = (RecyclerView) findViewById(R.id.text_list_rl);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new TextSettingAdapter(this);
        emptyView = new RvEmptyView((ViewGroup) recyclerView.getParent(), recyclerView);
        recyclerView.setAdapter(adapter);
        showProgressOnMain();
        loadTemplates();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.text_select_layout;
    }

    @Override
    public View createTitleView(Context context, ViewGroup root) {
        // The add button starts the editor with no "text_template" extra, so the editor opens in
        // create mode.
        ImageView view = TitleBarUtils.createImageButton(this, R.drawable.common_add_icon);
        view.setOnClickListener(this::openEditor);
        return view;
    }

    @Override
    public String getGaPageName() {
        return "More_phone_texttemplates";
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 0 matches openEditor. Both extras must be present, and the editor's
        // returnResult sets both on every RESULT_OK.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            if (data == null) return;
            TextTemplateInfo info = (TextTemplateInfo) data.getSerializableExtra("text_data");
            String type = data.getStringExtra("option_type");
            if (type == null || info == null) return;

            loadTemplates();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Injection fills api before super.onCreate, as dagger-android requires.
        AndroidInjection.inject(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (subscription != null) subscription.dispose();
    }

    private void loadTemplates() {
        // The request runs on the io scheduler and its result is delivered on the main thread. On
        // failure the message is toasted and progress is dismissed, and the current list stays.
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

    private void openEditor(View v) {
        Intent intent = new Intent(this, TextTemplateEditActivity.class);
        // Request code 0 is the only code onActivityResult reacts to.
        startActivityForResult(intent, 0);
    }

    private void handleTemplateResult(TextTemplateResult result) throws Exception {
        List<TextTemplateInfo> list = result.getAllList();
        showTemplates(list);
        dismissProgressOnMain();
    }

    private void showTemplates(final List<TextTemplateInfo> list) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.setItems(list);
                // Emptiness is taken from adapter.getItemCount() after setItems, not from the list
                // passed in.
                if (adapter.getItemCount() == 0) {
                    emptyView.showEmpty(R.drawable.activities_empty_bg, R.string.text_template_empty);
                } else {
                    adapter.setItems(list);
                    emptyView.hide();
                }
            }
        });
    }
}
