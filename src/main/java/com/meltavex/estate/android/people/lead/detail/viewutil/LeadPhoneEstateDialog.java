/*
 * Builds a dialog whose list shows a lead's phone numbers, each formatted, with an optional grey
 * description and a state icon. LeadPhoneBuilder gathers the items, the click listener, the choice
 * mode and a display mode. create() constructs the dialog, binds the list through the inner
 * adapter and applies the checked items. The inner adapter reads the dialog's list and displayMode
 * directly, so the choice mode set on that list decides whether a row is drawn as checked.
 * Clicking a row dismisses the dialog and then passes the click on to the caller's listener.
 */
package com.meltavex.estate.android.people.lead.detail.viewutil;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.people.lead.detail.model.LeadPhoneInfo;
import com.meltavex.estate.android.people.lead.detail.model.LeadPhoneState;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.android.utils.PhoneUtils;
import com.meltavex.estate.android.view.EstateDialog;

import java.util.ArrayList;

public class LeadPhoneEstateDialog extends EstateDialog {

    /**
     * A value of 1 hides both the description and the state icon on every row; any other value
     * shows them.
     */
    private int displayMode;

    private void setDisplayMode(int displayMode){
        this.displayMode = displayMode;
    }

    /**
     * Wires the list to the given items and a click handler, and caps the list height when there
     * are many rows.
     */
    private void bindItems(ArrayList<LeadPhoneInfo> items, final AdapterView.OnItemClickListener itemClickListener) {
        dialogList.setAdapter(new LeadPhoneDialogListAdapter(items));
        dialogList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Dismissal comes first, so the caller's listener runs after the dialog is already
                // closing.
                dismiss();
                // The checked mark is recorded only in single-choice mode; other modes just
                // forward the click.
                if (dialogList.getChoiceMode() == ListView.CHOICE_MODE_SINGLE) {
                    dialogList.setItemChecked(position, true);
                }
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(parent, view, position, id);
                }
            }
        });
        // More than six rows fixes the list at 300dp so it scrolls instead of growing; with six or
        // fewer, the layout's own height stays.
        if (items.size() > 6) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) dialogList.getLayoutParams();
            lp.height = Methods.dpToPx(300);
            dialogList.setLayoutParams(lp);
        }
    }

    public LeadPhoneEstateDialog(Context context) {
        this(context, R.style.EstateDialog);
    }

    /**
     * Inflating and binding the layout here lets create() bind the items and checked state right
     * after construction.
     */
    public LeadPhoneEstateDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
        contentView = View.inflate(context, R.layout.estate_dialog_layout, null);
        bindViews(contentView);
    }


    public static class LeadPhoneBuilder extends EstateDialog.Builder {
        ArrayList<LeadPhoneInfo> phoneItems;
        /**
         * -1 means no display mode was chosen; create() then leaves the dialog's displayMode at
         * the int default of 0.
         */
        int selectedIndex = -1;

        /**
         * These defaults apply when setCheckedItems is never called: no choice mode and an empty
         * array.
         */
        private int choiceMode = ListView.CHOICE_MODE_NONE;
        private int[] choiceValues = new int[0];

        public LeadPhoneBuilder(Context context) {
            super(context);
        }

        @Override
        public Builder setCheckedItems(int choiceMode, int[] checkedItems) {
            this.choiceMode = choiceMode;
            this.choiceValues = checkedItems;
            return this;
        }

        @Override
        public LeadPhoneEstateDialog create() {
            LeadPhoneEstateDialog dialog = new LeadPhoneEstateDialog(context);
            // Items are bound only when the list is non-empty and a listener is set; otherwise
            // this builder gives the list no adapter.
            if (phoneItems != null && phoneItems.size() > 0 && itemClickListener != null) {
                dialog.bindItems(phoneItems, itemClickListener);
            }
            // Passes selectedIndex through as the display mode, so a value of 1 suppresses
            // descriptions and icons.
            if (selectedIndex != -1){
                dialog.setDisplayMode(selectedIndex);
            }
            dialog.setCheckedItems(choiceMode, choiceValues);
            return dialog;
        }

        /**
         * Sets both things create() needs before it binds anything: the items and their click
         * listener.
         */
        public Builder setItems(ArrayList<LeadPhoneInfo> items, AdapterView.OnItemClickListener itemClickListener) {
            this.phoneItems = items;
            this.itemClickListener = itemClickListener;
            return this;
        }


    }


    /**
     * A non-static inner class, so rows can read the enclosing dialog's context, dialogList and
     * displayMode.
     */
    public class LeadPhoneDialogListAdapter extends BaseAdapter {
        ArrayList<LeadPhoneInfo> items;


        private class ViewHolder {
            TextView title;

            ImageView check;

            Drawable background;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Keeps the caller's list itself, so getCount follows any later change to it.
         */
        private LeadPhoneDialogListAdapter(ArrayList<LeadPhoneInfo> items) {
            this.items = items;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(context, R.layout.estate_dialog_list_item, null);
                holder.title = (TextView) convertView.findViewById(R.id.menu_text);
                holder.check = (ImageView) convertView.findViewById(R.id.menu_checked);
                holder.background = convertView.getBackground();
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Corners are chosen each time a row is bound. A single row is rounded all round,
            // the first row at the top, the last at the bottom. Middle rows keep the layout's
            // background.
            if (getCount() == 1) {
                convertView.setBackgroundResource(R.drawable.selector_estate_dialog_all_corner_bg);
            } else if (getCount() > 1) {
                if (position == 0) {
                    convertView.setBackgroundResource(R.drawable.selector_estate_dialog_top_corner_bg);
                } else if (position == getCount() - 1) {
                    convertView.setBackgroundResource(R.drawable.selector_estate_dialog_bottom_corner_bg);
                } else {
                    convertView.setBackgroundDrawable(holder.background);
                }
            }

            // Checked state is read from the list on each bind, so rows recolour whenever the list
            // redraws after setItemChecked.
            if (dialogList.getChoiceMode() == ListView.CHOICE_MODE_SINGLE && dialogList.isItemChecked(position)) {
                holder.title.setTextColor(dialogList.getContext().getResources().getColor(R.color.common_color_2492fc));
                holder.check.setVisibility(View.VISIBLE);
            } else {
                holder.title.setTextColor(dialogList.getContext().getResources().getColor(R.color.common_color_515666));
                holder.check.setVisibility(View.GONE);
            }
            // Only the formatted number counts as main text; the grey span below starts right
            // after it.
            String mainText = PhoneUtils.formatPhoneNumber(items.get(position).phone);
            String fullText;
            // The description is dropped when it is empty or when displayMode is 1.
            if(TextUtils.isEmpty(items.get(position).description) || displayMode == 1){
                fullText = mainText;
            }else{
                fullText = mainText + " (" + items.get(position).description + ")";
            }
            SpannableString spannableString = new SpannableString(fullText);
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.gray_160));
            // Colours only the " (description)" tail grey; when there is no description, the span
            // starts and ends at the same index and changes nothing.
            spannableString.setSpan(colorSpan, mainText.length(), spannableString.length(),
                    Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            holder.title.setText(spannableString);
            // A state icon is drawn only when getIconByValue gives a positive resource id and
            // displayMode is not 1. The else branch clears the icon and padding so a recycled row
            // does not keep an earlier icon.
            if(LeadPhoneState.getIconByValue(items.get(position).state) > 0 && displayMode != 1){
                Drawable drawable = context.getResources().getDrawable(LeadPhoneState.getIconByValue(items.get(position).state));
                holder.title.setCompoundDrawablesWithIntrinsicBounds(drawable,null,null,null);
                holder.title.setCompoundDrawablePadding(Methods.dpToPx(context,4));
            }else{
                holder.title.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
                holder.title.setCompoundDrawablePadding(0);
            }
            return convertView;
        }
    }

}
