/*
 * Shows a lead's notes in a ListView, with the time, author and sticky state of each note. Web
 * addresses in the note text become tappable links that open in the in-app web view. Taps and long
 * presses on a row or its text go to an optional callback as the row position, which the owner can
 * use with the list passed to setNotes.
 */
package com.meltavex.estate.android.people.lead.detail.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.people.lead.note.LeadNoteLogForTimeline;
import com.meltavex.estate.android.view.TextViewWithClickLink;
import com.meltavex.estate.android.webview.BaseWebViewFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NoteOpenAdapter extends BaseAdapter {

    private List<LeadNoteLogForTimeline> notes = new ArrayList<>();

    private Context context;
    /**
     * Optional. While it is null, taps are ignored and long presses are not consumed.
     */
    private OnItemClickCallBack clickCallback;

    public NoteOpenAdapter(Context context) {
        this.context = context;
    }

    private CharSequence linkify(String text) {
        String regex = "(?:(https?)://|www\\.)[\\w#-;!=?@\\[\\\\\\]_`{|}~]+";
        final Matcher matcher = Pattern.compile(regex).matcher(text);
        final SpannableString spannable = new SpannableString(text);
        final String prefix = "http";
        while (matcher.find()) {
            final int start = matcher.start();
            final int end = matcher.end();
            // Each span captures its own url string, so every link opens its own match.
            final String url = spannable.subSequence(start, end).toString();
            spannable.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    BaseWebViewFragment.openTitledUrl(context, null, url.startsWith(prefix) ? url : "http://" + url);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    // Links use the app's blue color and are underlined.
                    ds.setColor(context.getResources().getColor(R.color.common_color_2492fc));
                    ds.setUnderlineText(true);
                }
            }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }

    private void onItemClick(int position, View v) {
        if (clickCallback != null) {
            clickCallback.onItemClick(position);
        }
    }

    /**
     * Returns true only when a callback handled the press. Without one the long press is reported
     * as not consumed.
     */
    private boolean onItemLongClick(int position, View v) {
        boolean touched = false;
        if (clickCallback != null) {
            clickCallback.onItemLongClick(position);
            touched = true;
        }
        return touched;
    }


    /**
     * A null list is ignored. The previous notes stay and no change is signalled, while an empty
     * list does clear the rows.
     */
    public void setNotes(List<LeadNoteLogForTimeline> notes) {
        if (notes == null) {
            return;
        }
        this.notes.clear();
        this.notes.addAll(notes);
        notifyDataSetChanged();

    }

    @Override
    public int getCount() {
        return notes.size();
    }

    @Override
    public Object getItem(int position) {
        return notes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.note_open_adapter_layout, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        LeadNoteLogForTimeline item = notes.get(position);
        holder.dateText.setText(item.timelineTime);
        holder.editorText.setText(item.fromName);
        //set sticky
        holder.stickyIcon.setVisibility(item.sticky ? View.VISIBLE : View.GONE);
        // Sticky notes get a tinted background and the others white. Both are set each time
        // because rows are recycled.
        holder.rootView.setBackgroundColor(context.getResources().getColor(item.sticky ? R.color.common_color_f4f9fd : R.color.white));
        // The listeners capture this position. Rows are rebound with fresh listeners whenever the
        // list redraws.
        final int index = position;
        View.OnClickListener clickListener = v -> onItemClick(index, v);
        View.OnLongClickListener longClickListener = v -> onItemLongClick(index, v);
        holder.rootView.setOnClickListener(clickListener);
        holder.rootView.setOnLongClickListener(longClickListener);

        // The note text gets the same listeners, so taps and long presses on the text also reach
        // the callback.
        holder.contentText.setOnClickListener(clickListener);
        holder.contentText.setOnLongClickListener(longClickListener);
        // An empty note clears the text so a recycled row does not show the previous note.
        if (!TextUtils.isEmpty(item.note)) {
            holder.contentText.setText(linkify(item.note));
        } else {
            holder.contentText.setText("");
        }
        return convertView;
    }

    private static class ViewHolder {
        private View rootView;
        private TextViewWithClickLink contentText;
        private TextView dateText;
        private TextView editorText;
        private AppCompatImageView stickyIcon;

        public ViewHolder(View view) {
            rootView = view;
            contentText = (TextViewWithClickLink) view.findViewById(R.id.note_open_tv);
            dateText = (TextView) view.findViewById(R.id.note_open_date);
            editorText = (TextView) view.findViewById(R.id.note_open_editor);
            stickyIcon = (AppCompatImageView) view.findViewById(R.id.sticky_iv);
        }
    }

    public void setOnItemClickCallBack(OnItemClickCallBack callback) {
        this.clickCallback = callback;
    }

    /**
     * Positions are indexes into the list most recently passed to setNotes.
     */
    public interface OnItemClickCallBack {
        void onItemClick(int position);

        void onItemLongClick(int position);
    }
}
