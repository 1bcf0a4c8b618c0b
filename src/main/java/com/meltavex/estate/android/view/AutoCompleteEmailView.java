/*
 * Email text field whose drop-down offers full addresses built from the typed text and a fixed
 * list of mail domain suffixes. The inner adapter supplies its own Filter. performFiltering, run
 * by the Filter framework on a worker thread, splits the input at the first "@" and builds the
 * suggestion list. publishResults then copies that list into the adapter's items on the current
 * activity's UI thread and sets the drop-down height. Choosing an item replaces the whole field
 * with that suggestion and puts the caret at its end.
 */
package com.meltavex.estate.android.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.service.VarComponent;
import com.meltavex.estate.android.utils.Methods;

import java.util.ArrayList;
import java.util.List;

/**
 * 自动补全邮箱后缀的文本框。
 */
public class AutoCompleteEmailView extends AppCompatAutoCompleteTextView {

    private Context context;
    /**
     * Cap on rows shown at once; each row is sized as 45dp, so the drop-down stops growing at
     * 135dp.
     */
    public final int maxVisibleItems = 3;

    public AutoCompleteEmailView(Context context) {
        super(context);
        this.context = context;
        setupAdapter(context);
    }

    public AutoCompleteEmailView(Context context, AttributeSet set) {
        super(context, set);
        this.context = context;
        setupAdapter(context);
    }

    private void setupAdapter(Context context) {
        MyAdatper adapter = new MyAdatper(context);
        this.setAdapter(adapter);
        // 输入1个字符后就开始提示
        this.setThreshold(1);
        // 下拉框背景
        this.setDropDownBackgroundDrawable(null);
        // 下拉框与输入框间距1dp
        this.setDropDownVerticalOffset(Methods.dpToPx(1));
    }

    // 转成String后交给父类过滤
    @Override
    protected void performFiltering(CharSequence text, int keyCode) {
        String filterText = text.toString();
        super.performFiltering(filterText, keyCode);
    }

    @Override
    public void performCompletion() {
        super.performCompletion();
    }

    // 选择下拉项时，重写此方法，确定输入框最终选项
    @Override
    protected void replaceText(CharSequence text) {
        // Replaces the whole field with the chosen suggestion and places the caret after its last
        // character, so typing continues at the end.
        setText(text);
        setSelection(text.length());
    }

    /**
     * Backs the drop-down with items, which only MyFilter.publishResults fills. fullText, username
     * and domainPart hold the split of the latest constraint.
     */
    class MyAdatper extends BaseAdapter implements Filterable {
        List<String> items = new ArrayList<String>();
        private Context context;
        private MyFilter filter;
        private String fullText = "";
        private String username = "";
        private String domainPart = "";

        public MyAdatper(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public Filter getFilter() {
            // Created on first request and reused afterwards, so every filtering pass goes through
            // one MyFilter.
            if (filter == null) {
                return filter = new MyFilter();
            }
            return filter;
        }

        @Override
        public Object getItem(int position) {
            return items == null ? null : items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Rows are inflated once and then recycled; the ViewHolder kept in the tag avoids
            // looking up the label again.
            if (convertView == null) {
                convertView = LayoutInflater.from(AutoCompleteEmailView.this.context).inflate(
                        R.layout.auto_complete_textview_item, null);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();

            }

            if (items != null && position < items.size()) {
                if (!TextUtils.isEmpty(items.get(position))) {
                    // 设置下拉菜单里面的项
                    viewHolder.label.setText(items.get(position));
                }
            }

            return convertView;
        }

        private class MyFilter extends Filter {

            /**
             * A new list object is built on every call and handed out as results.values.
             * publishResults copies it into items.
             */
            List<String> suggestions = new ArrayList<String>();

            // 定义过滤规则
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                // Empty input yields an empty list, which publishResults turns into a zero-height
                // drop-down.
                if (TextUtils.isEmpty(constraint)) {
                    filterResults.count = 0;
                    filterResults.values = new ArrayList<String>();
                    return filterResults;
                } else {
                    fullText = constraint.toString();

                    // Only the first "@" splits the text, and domainPart keeps the "@". Example:
                    // "tom@s" gives username "tom" and domainPart "@s".
                    if (fullText.contains("@")) {
                        int indexOfAt = fullText.indexOf("@");
                        domainPart = fullText.substring(indexOfAt, fullText.length());
                        username = fullText.substring(0, indexOfAt);
                    } else {
                        username = fullText;
                        domainPart = "";
                    }

                    suggestions = new ArrayList<String>();
                    int count = emailSuffixes.length;
                    for (int i = 0; i < count; i++) {
                        if (TextUtils.isEmpty(domainPart)) {
                            suggestions.add(fullText + emailSuffixes[i]);
                        } else {
                            if (emailSuffixes[i].contains(domainPart) && !emailSuffixes[i].equals(domainPart)) {
                                suggestions.add(username + emailSuffixes[i]);
                            }
                        }

                    }

                }

                filterResults.values = suggestions;
                filterResults.count = suggestions.size();

                return filterResults;
            }

            // 显示过滤结果
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // The update is posted to the current activity's UI thread because items feeds the
                // adapter's views.
                VarComponent.getCurrentActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        items.clear();
                        items.addAll((List<String>) results.values);

                        // Height is 45dp per row, capped at maxVisibleItems rows. With 21
                        // suggestions it is 3 × 45dp; with 2 it is 2 × 45dp.
                        if (items.size() > maxVisibleItems) {
                            AutoCompleteEmailView.this.setDropDownHeight(Methods.dpToPx(45) * maxVisibleItems);
                        } else {
                            AutoCompleteEmailView.this.setDropDownHeight(Methods.dpToPx(45) * items.size());
                        }

                        notifyDataSetChanged();
                    }
                });

            }

        }

    }

    class ViewHolder {
        TextView label;

        public ViewHolder(View view) {
            label = (TextView) view.findViewById(R.id.text);
        }
    }

    /**
     * Every entry starts with "@" and contains no other "@", which the domain matching above
     * relies on.
     */
    private static final String[] emailSuffixes = new String[]{"@aol.com", "@gmail.com", "@hotmail.com", "@mail.com",
            "@msn.com", "@partner-one.example", "@partner-two.example", "@company-mail.example", "@partner-three.example", "@qq.com", "@163.com",
            "@126.com", "@sina.com", "@sohu.com", "@tom.com", "@live.cn", "@139.com", "@sina.com.cn", "@partner-four.example",
            "@yahoo.com", "@yeah.net"};

}
