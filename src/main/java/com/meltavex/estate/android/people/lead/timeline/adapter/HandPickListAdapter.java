/*
 * Shows hand-picked listings in a RecyclerView, one data-bound row per HandPickItemInfo, with a
 * Presenter per row handling check and row taps. Items only grow, through addItems. Selection
 * lives on the items, so countSelected, getSelectedIds, submitSelected and clearSelection each
 * rescan the whole list. onCheckClick caps the selection and broadcasts the new count, while a row
 * tap opens the item's link and reports the read through ServiceProvider. Preview images load
 * asynchronously on each bind and are shrunk to at most 720 pixels wide before becoming the row
 * background, and the view tag keeps a recycled holder from taking a stale image.
 */
package com.meltavex.estate.android.people.lead.timeline.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.databinding.HandPickListItemBinding;
import com.meltavex.estate.android.people.lead.timeline.HandPickItemInfo;
import com.meltavex.estate.android.service.ServiceProvider;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.android.webview.BaseWebViewFragment;
import com.meltavex.estate.android.widget.img.recycling.BaseImageLoadingListener;
import com.meltavex.estate.android.widget.img.recycling.LoadOptions;
import com.meltavex.estate.android.widget.img.recycling.RecyclingImageLoader;
import com.meltavex.estate.android.widget.img.recycling.view.RecyclingImageView;
import com.meltavex.estate.deprecate.net.INetRequest;
import com.meltavex.estate.deprecate.net.INetResponse;
import com.meltavex.estate.utils.json.JsonValue;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for the hand-pick list. Selection lives in each item's checked flag; checkedCount is
 * only refreshed by onCheckClick.
 */
public class HandPickListAdapter extends RecyclerView.Adapter<HandPickListAdapter.BindingHolder> {

    private List<HandPickItemInfo> items = new ArrayList<>();
    private Context context;
    private long ownerId;
    private int checkedCount = 0;
    /**
     * Reused as the return value of getSelectedIds and emptied by clearSelection.
     */
    ArrayList<Long> selectedIds = new ArrayList<>();

    /**
     * Marks every checked item as sent without unchecking it, then redraws every row.
     */
    public void submitSelected() {
        for (int i = 0; i < items.size(); ++i) {
            if (items.get(i).isChecked()) {
                items.get(i).setSubmitted(true);
            }
        }
        notifyItemRangeChanged(0, items.size());
    }

    /**
     * Inner class so its callbacks can read the adapter's items, context and ownerId;
     * onCreateViewHolder gives each row binding its own instance.
     */
    public class Presenter {
        private void sendRequest(long projectId, long id) {
            // The response is only passed to Methods.noError; nothing else is done with it.
            ServiceProvider.reportHandPickRead(projectId, id, new INetResponse() {
                @Override
                public void handleResult(INetRequest netRequest, JsonValue actual) {
                    Methods.noError(actual);
                }
            });
        }

        // Digits are appended in reverse order, with a comma after every three digits.
        @CheckResult
        @WorkerThread
        public StringBuffer formatNumber(@NonNull int number) {
            StringBuffer sb = new StringBuffer();
            int digits = 0;
            while (number > 0) {
                sb.append(number % 10);
                digits++;
                number /= 10;
                if (digits == 3 && number != 0) {
                    sb.append(",");
                    digits = 0;
                }
            }
            if (sb.length() == 0) {
                sb.append("0");
            }
            return sb;
        }

        public void onCheckClick(@NonNull HandPickItemInfo item) {
            item.setChecked(!item.checked);
            // The count is rebuilt from every item after the toggle rather than adjusted by one.
            checkedCount = 0;
            for (int i = 0; i < items.size(); ++i) {
                if (items.get(i).isChecked()) {
                    checkedCount++;
                }
            }

            // Keeps the selection below 16: with 15 checked, ticking another makes 16, so that
            // tick is undone, the reminder toast is shown and the count drops back to 15.
            if (checkedCount >= 16) {
                if (item.isChecked()) {
                    item.setChecked(false);
                    Methods.showToast(context.getResources().getString(R.string.hand_pick_reminder), false);
                    checkedCount--;
                } else {
                    item.setChecked(true);
                }
            }

            // Sent on every tap, including a refused one, with the current count under the pickNum
            // extra.
            Intent broadIntent = new Intent("com.meltavex.estate.android.hand_pick_notify");
            broadIntent.putExtra("pickNum", checkedCount);
            context.sendBroadcast(broadIntent);
        }

        /**
         * Only an item with a link opens a web page and reports the read, but the viewed flag is
         * set in every case, which redraws the row through its binding.
         */
        public void onItemClick(@NonNull HandPickItemInfo item) {
            if (!TextUtils.isEmpty(item.link)) {
                BaseWebViewFragment.openTitledUrlWithMode(context, "", item.link, true);
                sendRequest(item.id, ownerId);
            }
            item.setClicked(true);
        }
    }

    /**
     * onCreateViewHolder attaches the binding right after construction, so getBinding returns null
     * until then.
     */
    public static class BindingHolder extends RecyclerView.ViewHolder {

        private HandPickListItemBinding binding;

        public BindingHolder(View itemView) {
            super(itemView);
        }

        public HandPickListItemBinding getBinding() {
            return binding;
        }

        public void setBinding(HandPickListItemBinding binding) {
            this.binding = binding;
        }
    }

    public HandPickListAdapter(Context context, long ownerId) {
        this.context = context;
        this.ownerId = ownerId;
        // The item list is still empty here, so this only empties selectedIds and notifies an
        // empty range.
        clearSelection();
    }

    /**
     * Expects a BitmapDrawable. Only images wider than 720 px are resized, keeping the aspect
     * ratio: 1440x960 gives scale 0.5 and a 720x480 bitmap, while a 600 px wide image is returned
     * unchanged.
     */
    private Drawable scaleBitmap(Drawable drawable) {
        BitmapDrawable bd = (BitmapDrawable) drawable;
        Bitmap bitmap = bd.getBitmap();
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float scale = 720 / (float) width;
        if (width > 720) {
            Matrix matrix = new Matrix();
            matrix.postScale(scale, scale);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
            drawable = new BitmapDrawable(bitmap);
        }
        return drawable;
    }

    @Override
    public void onBindViewHolder(final BindingHolder holder, int position) {
        final HandPickItemInfo item = items.get(position);
        // The item this holder shows, so a load that finishes after a rebind is not set here.
        holder.itemView.setTag(item);
        holder.getBinding().setVariable(24, item);
        holder.getBinding().executePendingBindings();

        // Loaded with no target view; the listener below applies the result by hand, and each
        // rebind starts a new load.
        LoadOptions loadOptions = new LoadOptions();
        RecyclingImageLoader.loadImage(null, item.getImageUrl(), loadOptions, new BaseImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, RecyclingImageView view, LoadOptions loadOptions, Drawable drawable, boolean foromNet) {
                super.onLoadingComplete(imageUri, view, loadOptions, drawable, foromNet);
                // This runs when the load finishes and sets the background on the holder that
                // started the load, unless that holder now shows another row.
                if (holder.itemView.getTag() != item) {
                    return;
                }
                Drawable d = scaleBitmap(drawable);
                holder.getBinding().cvContent.setBackgroundDrawable(d);
            }
        });
    }

    @Override
    public BindingHolder onCreateViewHolder(ViewGroup parent, int type) {
        HandPickListItemBinding binding = DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()), R.layout.hand_pick_list_item, parent, false);
        binding.setPresenter(new Presenter());
        BindingHolder holder = new BindingHolder(binding.getRoot());
        holder.setBinding(binding);
        return holder;
    }

    /**
     * Unchecks through setChecked so each bound row is notified, then redraws the whole range.
     */
    public void clearSelection() {
        selectedIds.clear();
        for (int i = 0; i < items.size(); ++i) {
            items.get(i).setChecked(false);
        }
        notifyItemRangeChanged(0, items.size());
    }

    @CheckResult
    public int countSelected() {
        int count = 0;
        for (int i = 0; i < items.size(); ++i) {
            if (items.get(i).isChecked()) {
                count++;
            }
        }
        return count;
    }

    @CheckResult
    public ArrayList<Long> getSelectedIds() {
        selectedIds.clear();
        for (int i = 0; i < items.size(); ++i) {
            if (items.get(i).isChecked()) {
                selectedIds.add(items.get(i).getId());
            }
        }
        return selectedIds;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void addItems(List<HandPickItemInfo> items) {
        this.items.addAll(items);
        // The new block starts at the old size: with 10 rows and 5 added, the size becomes 15 and
        // rows 10 to 14 are inserted. The parameter shadows the field, so this.items is the
        // adapter's own list.
        notifyItemRangeInserted(this.items.size() - items.size(), items.size());
    }
}
