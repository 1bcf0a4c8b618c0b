/*
 * Shows a full-width dialog placed under the app's title bar that lists TenantInstanceItem entries
 * by group name and id, with a check icon on each item whose isCheck is set. show() does nothing
 * unless the context is an Activity that is not finishing; otherwise it shows the dialog and
 * resizes its window to the screen width and the height left below the title bar and status bar.
 * The inner adapter turns the items into rows and reuses row views through a holder kept in each
 * view's tag. Two listener classes close the dialog on a click, and the item one then passes the
 * click on.
 */
package com.meltavex.estate.android.more.debug;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.meltavex.estate.android.EstateApplication;
import com.meltavex.estate.android.R;
import com.meltavex.estate.android.more.adapter.TenantInstanceItem;

import java.util.List;

public class TenantInstanceSelectDialog extends Dialog {
    private Context context;
    private View contentView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view fills the dialog in both directions; contentView must be set before
        // onCreate runs.
        setContentView(contentView, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void show() {
        // Returns without showing when the context is not an Activity or its Activity is
        // finishing, so callers get no error and no dialog in those cases.
        if (!(context instanceof Activity) || (((Activity)context).isFinishing())) {
            return;
        }
        // The window attributes are read and changed only after the dialog has been shown.
        super.show();
        // Fill the screen below the title bar, leaving out the status bar height
        Window window = getWindow();
        Display d = window.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = window.getAttributes();
        p.x = 0;
        // getDimension gives a float in pixels; the cast drops the fraction, so 144.6 becomes a
        // window offset of 144.
        p.y = (int) getContext().getResources().getDimension(R.dimen.titlebar_height);
        // Looks up the platform's own status_bar_height dimension by name; a result of 0 means it
        // was not found.
        int resourceId = EstateApplication.getContext().getResources().getIdentifier("status_bar_height", "dimen", "android");
        int statusBarHeight;
        if (resourceId > 0) {
            statusBarHeight = EstateApplication.getContext().getResources().getDimensionPixelSize(resourceId);
        } else {
            statusBarHeight = -1;
        }
        Point point = new Point();
        d.getSize(point);
        p.width = point.x;
        // With a 1920-pixel screen height, a 144-pixel title bar and a 72-pixel status bar, the
        // height is 1920 - 144 - 72 = 1704. With no status bar resource, statusBarHeight is -1,
        // which makes the window one pixel taller.
        p.height = point.y - p.y - statusBarHeight;
        window.setAttributes(p);
    }


    public static class Builder {
    }


    private class DialogListAdapter extends BaseAdapter {
        TenantInstanceSelectDialog dialog;
        private List<TenantInstanceItem> items;

        @Override
        public int getCount() {
            // A null list counts as empty, so the list shows no rows instead of failing.
            return null == items ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are just positions, so they change whenever the list order changes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row view is inflated only when there is none to reuse. The holder saves the
            // three findViewById lookups on each later bind.
            if (null == convertView) {
                holder = new ViewHolder();
                convertView = View.inflate(dialog.context, R.layout.debug_tenant_instance_dialog_item, null);
                holder.nameText = convertView.findViewById(R.id.group_name_tv);
                holder.checkIcon = convertView.findViewById(R.id.group_selected_iv);
                holder.bottomLine = convertView.findViewById(R.id.bottom_line);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            TenantInstanceItem item = items.get(position);
            if (null != item) {
                // The label reads as the group name followed by its id in brackets, for example
                // "North (42)".
                holder.nameText.setText(item.groupName + " (" + item.groupId + ")");
                holder.checkIcon.setVisibility(item.isCheck ? View.VISIBLE : View.GONE);
            }
            // Every row except the last shows its bottom separator. With three items, rows 0 and 1
            // show it and row 2 hides it.
            holder.bottomLine.setVisibility(position == items.size() - 1 ? View.GONE : View.VISIBLE);
            return convertView;
        }

        private class ViewHolder {
            public TextView nameText;
            public ImageView checkIcon;
            public View bottomLine;
        }
    }

    protected TenantInstanceSelectDialog() {
        super(null);
    }

    /**
     * Every click on its view closes the dialog and does nothing else. Nothing registers it yet:
     * the dialog has no caller and its Builder is empty.
     */
    static class DismissClickListener implements View.OnClickListener {
        /**
         * Must be set before the first click, because onClick calls dismiss on it directly.
         */
        TenantInstanceSelectDialog dialog;

        public void onClick(View v) {
            dialog.dismiss();
        }
    }

    /**
     * The dialog closes first, so the listener runs after dismiss; a null listener only closes it.
     * Nothing registers it yet, as for DismissClickListener.
     */
    static class DismissItemClickListener implements AdapterView.OnItemClickListener {
        TenantInstanceSelectDialog dialog;
        /**
         * May be null, in which case an item click only closes the dialog.
         */
        AdapterView.OnItemClickListener listener;

        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            dialog.dismiss();
            if (null != listener) {
                listener.onItemClick(parent, view, position, id);
            }

        }
    }
}
