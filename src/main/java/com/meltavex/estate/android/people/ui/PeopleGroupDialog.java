/*
 * Shows a group list in a dialog placed below the title bar, with one row per group giving its
 * name, count, optional reminder and a check mark. Builder gathers the items and a click listener,
 * and build creates the dialog, filling the list only when there are items and a listener. Tapping
 * a row dismisses the dialog before passing the click on, and tapping full_view dismisses it too.
 * show only displays the dialog for a live Activity, then sizes the window to the display width
 * and to the height left after the title bar and status bar.
 */
package com.meltavex.estate.android.people.ui;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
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
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meltavex.estate.android.EstateApplication;
import com.meltavex.estate.android.R;
import com.meltavex.estate.android.people.group.PeopleChooseGroupItem;
import com.meltavex.estate.android.utils.Methods;

import java.util.ArrayList;
import java.util.List;

public class PeopleGroupDialog extends Dialog {

    private Context context;
    private View contentView;
    private ListView listView;
    private View fullView;

    public PeopleGroupDialog(Context context) {
        this(context, R.style.PeopleGroupDialog);
    }

    /**
     * The content view is inflated here rather than in onCreate so that setupList, called by the
     * builder before the dialog is shown, can reach listView. onCreate only attaches this prepared
     * view.
     */
    public PeopleGroupDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
        contentView = View.inflate(context, R.layout.people_group_dialog_layout, null);
        initViews(contentView);
    }

    private void initViews(View contentView) {
        listView = (ListView) contentView.findViewById(R.id.dialog_list);
        fullView = contentView.findViewById(R.id.full_view);
        fullView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * The list is filled only through Builder.build. A row click dismisses first and then forwards
     * the same parent, view, position and id to the caller's listener.
     */
    private void setupList(List<PeopleChooseGroupItem> items, final AdapterView.OnItemClickListener itemClickListener) {
        listView.setAdapter(new DialogListAdapter(items));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dismiss();
                if(itemClickListener != null){
                    itemClickListener.onItemClick(parent, view, position, id);
                }
            }
        });
        // With more than six rows the list height is capped at 265dp; six or fewer keep the
        // layout's own height. The cast requires listView's parent to be a RelativeLayout.
        if(items.size() > 6) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)listView.getLayoutParams();
            layoutParams.height = Methods.dpToPx(265);
            listView.setLayoutParams(layoutParams);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // MATCH_PARENT on both axes lets the content fill whatever window size show sets.
        setContentView(contentView, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT));

    }

    @Override
    public void show() {
        // When the context is not an Activity, or the activity is finishing, nothing is shown at
        // all. This keeps the dialog from opening a window for an activity that is going away.
        if (context instanceof Activity && !((Activity) context).isFinishing()) {
            super.show();
            Window win = this.getWindow();
            Display d = win.getWindowManager().getDefaultDisplay();
            Resources resources = EstateApplication.getContext().getResources();

            WindowManager.LayoutParams p = win.getAttributes();
            p.x = 0;
            // The window is shifted down by titlebar_height so that the title bar stays visible
            // above the dialog.
            p.y = (int) this.getContext().getResources().getDimension(R.dimen.titlebar_height);
            // Stays -1 if the platform status_bar_height dimen is not found, which makes the
            // height one pixel larger. Example: display 1920 high, title bar 144 and status bar 72
            // give 1920 - 144 - 72 = 1704.
            int statusBarHeight = -1;
            int resourceId = resources.getIdentifier("status_bar_height", "dimen","android");
            if (resourceId > 0) {
                statusBarHeight = resources.getDimensionPixelSize(resourceId);
            }

            Point point = new Point();
            d.getSize(point);
            p.width = point.x;
            p.height = point.y - p.y - statusBarHeight;

            win.setAttributes(p);

        }
    }

    public static class Builder {
        private Context context;
        private List<PeopleChooseGroupItem> items = new ArrayList<>();
        private AdapterView.OnItemClickListener itemClickListener;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Copies into the builder's own list, so a second call replaces the first set; a null list
         * leaves it empty.
         */
        public Builder setItems(List<PeopleChooseGroupItem> items, AdapterView.OnItemClickListener itemClickListener) {
            this.items.clear();
            if(items != null){
                this.items.addAll(items);
            }
            this.itemClickListener = itemClickListener;
            return this;
        }

        public PeopleGroupDialog build() {
            PeopleGroupDialog dialog = new PeopleGroupDialog(context);
            // With no items or no listener the dialog is still returned, but its list has no
            // adapter.
            if(items != null && items.size() > 0 && itemClickListener != null){
                dialog.setupList(items, itemClickListener);
            }
            return dialog;
        }
    }

    private class DialogListAdapter extends BaseAdapter {

        private List<PeopleChooseGroupItem> items = new ArrayList<>();

        /**
         * Takes a copy, so changes to the caller's list do not reach the rows.
         */
        private DialogListAdapter(List<PeopleChooseGroupItem> items) {
            this.items.clear();
            if(items != null && items.size() > 0){
                this.items.addAll(items);
            }
        }

        @Override
        public int getCount() {
            return null == items ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (null == convertView) {
                convertView = View.inflate(context, R.layout.people_group_item_layout, null);
                holder = new ViewHolder();

                holder.nameText = (TextView) convertView.findViewById(R.id.group_name_tv);
                holder.reminderText = (TextView) convertView.findViewById(R.id.reminder_tv);
                holder.selectedIcon = (ImageView) convertView.findViewById(R.id.group_selected_iv);
                holder.bottomLine = convertView.findViewById(R.id.bottom_line);

                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            PeopleChooseGroupItem item = items.get(position);
            if (item != null)
            {
                // The name reads as the group name followed by the count in brackets, for example
                // "Name (12)". setSelected carries isCheck into the text view's selected state.
                holder.nameText.setText(item.groupName + " (" + item.count + ")");
                holder.nameText.setSelected(item.isCheck);
                // A negative reminder hides the line. Values of 0 or 1 use reminder_day and larger
                // values use reminder_days; for example, 3 formats reminder_days with 3.
                if(item.reminder >= 0){
                    holder.reminderText.setText(context.getResources().getString(item.reminder <= 1 ? R.string.reminder_day : R.string.reminder_days, item.reminder));
                    holder.reminderText.setVisibility(View.VISIBLE);
                } else {
                    holder.reminderText.setVisibility(View.GONE);
                }
                holder.selectedIcon.setVisibility(item.isCheck ? View.VISIBLE : View.GONE);
            }

            // The last row has no bottom divider
            holder.bottomLine.setVisibility(position != items.size() - 1 ? View.VISIBLE : View.GONE);

            return convertView;
        }

        private class ViewHolder {
            public TextView nameText;
            public TextView reminderText;
            public ImageView selectedIcon;
            public View bottomLine;

        }

    }
}
