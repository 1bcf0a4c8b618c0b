/*
 * Shows a bottom-anchored dialog listing DefaultPhoneFlagModule rows in a size-capped
 * RecyclerView. Builder.build creates the dialog and its adapter; setModules must come after that,
 * since it feeds that adapter. Tapping a row leaves only that row checked, passes its type to the
 * click listener and dismisses; the cancel view only dismisses. show does nothing unless the
 * context is an Activity that is not finishing.
 */
package com.meltavex.estate.android.view.defaultphoneflag;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.meltavex.estate.android.R;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.android.widget.MaxHeightRecyclerView;

import java.util.List;

public class DefaultPhoneFlagDialog extends Dialog {

    public MaxHeightRecyclerView recyclerView;

    public View contentView;

    public Context context;

    public interface OnItemClickListener {
        void onItemClick(int type);
    }

    private List<DefaultPhoneFlagModule> modules;

    private DialogListAdapter adapter;

    private TextView cancelView;

    public DefaultPhoneFlagDialog(@NonNull Context context) {

        this(context, R.style.EstateDialog);
    }

    /**
     * Inflates the layout here rather than in onCreate, so initViews can find the views and
     * setModules can run before show.
     */
    public DefaultPhoneFlagDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
        contentView = View.inflate(context,
                R.layout.layout_default_phone_flag_dialog, null);
        initViews(contentView);
    }


    public static class Builder {
        public Context context;

        public OnItemClickListener listener;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Creates the adapter with the listener; setModules needs this adapter, so use build
         * rather than the constructor alone.
         */
        public DefaultPhoneFlagDialog build() {
            DefaultPhoneFlagDialog dialog = new DefaultPhoneFlagDialog(context);
            dialog.setupAdapter(listener);
            return dialog;
        }

        public DefaultPhoneFlagDialog.Builder setOnItemClickListener(DefaultPhoneFlagDialog.OnItemClickListener listener) {
            this.listener = listener;
            return this;
        }

    }

    private void setupAdapter(OnItemClickListener adapterListener) {
        // Modules are usually still null at this point; setModules supplies the real list later.
        this.adapter = new DialogListAdapter(this.modules);
        recyclerView.setAdapter(this.adapter);
        this.adapter.setOnItemClickListener((quickAdapter, view, position) -> {
            onItemClicked(adapterListener, quickAdapter, view, position);
        });
    }

    private void onItemClicked(OnItemClickListener listener, BaseQuickAdapter quickAdapter, View view, int position) {
        List<DefaultPhoneFlagModule> modulesTmp = adapter.getData();
        // Sets the tapped row and clears every other one, so exactly one row ends up checked.
        for (int i = 0; i < modulesTmp.size(); i++) {
            DefaultPhoneFlagModule module = modulesTmp.get(i);
            if (position == i) {
                if (!module.isChecked()) {
                    module.setChecked(true);
                }
            } else {
                module.setChecked(false);
            }
        }
        if (listener != null) {
            // position indexes the adapter's data, the same list just updated.
            listener.onItemClick(modulesTmp.get(position).getType());
        }
        dismiss();
    }

    public void initViews(View view) {
        recyclerView = view.findViewById(R.id.recycler_num);
        cancelView = view.findViewById(R.id.tv_cancel);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

    }

    @Override
    public void show() {
        // Skips silently for a non-Activity context or a finishing Activity, as the dialog window
        // needs a live activity.
        if (context instanceof Activity && !((Activity) context).isFinishing()) {
            super.show();
            Window dialogWindow = getWindow();
            dialogWindow.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            // The layout dims the page itself; the dialog theme's dark panel would hide the page.
            dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
            Display d = dialogWindow.getWindowManager().getDefaultDisplay();
            android.view.WindowManager.LayoutParams params = dialogWindow.getAttributes();
            // Full display width; the height leaves out the status bar, and bottom gravity places
            // the window below it.
            params.width = (int) (d.getWidth() * 1.0);
            params.height = d.getHeight() - Methods.getStatusBarHeight();
            dialogWindow.setAttributes(params);
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content fills the window that show sizes.
        setContentView(contentView, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
    }

    public void setModules(List<DefaultPhoneFlagModule> modules) {
        this.modules = modules;
        // Seven or more rows cap the list at 300dp so it scrolls; with six or fewer no cap is set
        // here.
        if (this.modules.size() > 6) {
            recyclerView.setMaxHeight(Methods.dpToPx(context, 300));
        }
        this.adapter.setNewInstance(this.modules);
    }

    public class DialogListAdapter extends BaseQuickAdapter<DefaultPhoneFlagModule, BaseViewHolder> {

        public DialogListAdapter(List<DefaultPhoneFlagModule> arrayList) {
            super(R.layout.item_default_phone_flag, arrayList);
        }

        @Override
        protected void convert(@NonNull BaseViewHolder helper, DefaultPhoneFlagModule item) {
            helper.setText(R.id.text, item.getText());
            // Checked rows show the checked icon and highlight color; others hide the icon and use
            // the normal color.
            helper.setGone(R.id.iv_checked, !item.isChecked());
            if(item.isChecked()){
                helper.setTextColor(R.id.text, getContext().getResources().getColor(R.color.common_color_2492fc));
            }else{
                helper.setTextColor(R.id.text, getContext().getResources().getColor(R.color.common_color_515666));
            }
        }
    }
}
