/*
 * RecyclerView adapter that renders each OperationMode as one icon in the operation bar item
 * layout. It binds only the mode's drawable into publisher_iv.
 */
package com.meltavex.estate.uikit.session.module.input;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.meltavex.estate.android.R;

public class OperationAdapter extends BaseQuickAdapter<OperationMode, BaseViewHolder> {
    public OperationAdapter() {
        super(R.layout.nim_message_operation_bar_item);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, OperationMode item) {
        helper.setImageDrawable(R.id.publisher_iv, item.getDrawable());
    }
}
