/*
 * Full-screen search over a list of documents passed in by launch under the "source" argument.
 * Typing filters the models whose lowercased name contains the lowercased keyword, and shows the
 * matches with every occurrence highlighted. Tapping a match returns its groupPos and childPos
 * with RESULT_OK, while Cancel finishes with no result. onCreateView runs initViews, which finds
 * the views, schedules the keyboard and binds the listeners. onViewCreated then runs
 * setupListView, which creates the adapter and reads the source list.
 */
package com.meltavex.estate.android.transaction.document;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meltavex.estate.android.EstateApplication;
import com.meltavex.estate.android.R;
import com.meltavex.estate.android.ui.SearchEditText;
import com.meltavex.estate.android.ui.base.fragment.BaseFragment;
import com.meltavex.estate.android.ui.newui.TerminalIAcitvity;
import com.meltavex.estate.android.view.ScrollOverListView;
import com.meltavex.estate.utils.DateFormat;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SearchDocumentFragment extends BaseFragment {

    private SearchEditText searchEditText;
    private Button cancelButton;
    private LinearLayout fromNetLayout;

    private FrameLayout contentLayout;
    private FrameLayout transparentLayout;
    private View transparentView;
    private TextView transparentTextView;
    private ScrollOverListView listView;

    /**
     * Latest text of the search box, written by the text watcher and read by refreshSearchState.
     */
    private String keyword;

    /**
     * Starts as an empty list and is replaced by the "source" argument in readSourceArgument.
     */
    private List<DocSearchModel> sourceDocs = new ArrayList<DocSearchModel>();
    private InputMethodManager inputMethodManager;

    private DocSearchAdapter adapter;

    /**
     * getSerializable returns a plain Serializable, so the cast relies on launch having stored an
     * ArrayList of DocSearchModel.
     */
    @SuppressWarnings("unchecked")
    private void readSourceArgument() {
        Bundle args = arguments;
        if (args != null) {
            sourceDocs = (ArrayList<DocSearchModel>) args.getSerializable("source");
        }
    }

    private void setupListView() {

        adapter = new DocSearchAdapter();
        // The list stays hidden until filterDocs finds at least one match.
        listView.setHideHeader();
        listView.setAdapter(adapter);
        listView.setVerticalFadingEdgeEnabled(false);
        listView.setScrollingCacheEnabled(false);
        listView.setDividerHeight(0);
        listView.setCacheColorHint(0);
        listView.setDivider(null);
        listView.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
        // This runs from onViewCreated, after initViews has already bound the listeners.
        readSourceArgument();
    }

    private void bindListeners() {

        searchEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence text, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Reads the full current text rather than the changed range, so paste and delete
                // are handled the same way as typing.
                keyword = searchEditText.getText().toString();
                // An empty box clears any "No Result!" message and hides the overlay.
                if (TextUtils.isEmpty(keyword)) {
                    transparentTextView.setText("");
                    transparentLayout.setVisibility(View.GONE);
                }
                refreshSearchState();
                // The keyword is lowercased once here, and filterDocs and the adapter compare
                // against that lowercase form. Typing "Lease", for example, filters with "lease"
                // and matches "Lease_2.pdf".
                if (!TextUtils.isEmpty(keyword)) {
                    filterDocs(keyword.toLowerCase());
                }
            }
        });

        // Cancel
        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The keyboard is hidden before finishing, the same as on the result path below.
                inputMethodManager.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
                getHostActivity().finish();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Subtracts the header count so the list position maps to an adapter index.
                DocSearchModel model = adapter.getItem(position - listView.getHeaderViewsCount());
                Intent intent = new Intent();
                // The caller gets the original group and child position of the tapped document,
                // not its index in the filtered list.
                intent.putExtra("groupPos", model.groupPos);
                intent.putExtra("childPos", model.childPos);
                inputMethodManager.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
                getHostActivity().setResult(Activity.RESULT_OK, intent);
                getHostActivity().finish();
            }
        });
    }

    private void initViews(View rootView) {
        searchEditText = (SearchEditText) rootView.findViewById(R.id.search_friend_edit_text);
        cancelButton = (Button) rootView.findViewById(R.id.search_friend_cancel_btn);
        fromNetLayout = (LinearLayout) rootView.findViewById(R.id.search_friend_from_net_layout);
        contentLayout = (FrameLayout) rootView.findViewById(R.id.search_friend_content_layout);
        transparentLayout = (FrameLayout) rootView.findViewById(R.id.search_friend_transparent_layout);
        transparentView = rootView.findViewById(R.id.search_friend_transparent_view);
        transparentTextView = (TextView) rootView.findViewById(R.id.search_friend_transparent_text_view);
        listView = (ScrollOverListView) rootView.findViewById(R.id.search_friend_list_view);

        searchEditText.setHint(getHostResources().getString(R.string.search_doc_tip));
        // Initial state: the overlay is shown and the result list is hidden until the user types.
        fromNetLayout.setVisibility(View.GONE);
        transparentLayout.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
        inputMethodManager = (InputMethodManager) searchEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard request runs 500 ms later, posted from the Timer's thread to the UI thread.
        final Timer timer = new Timer(true);
        timer.schedule(new TimerTask() {
            public void run() {
                // Cancelling inside the task ends the Timer after this single run. Timer(true)
                // makes its thread a daemon.
                timer.cancel();
                runOnUiThreadIfAttached(new Runnable() {
                    @Override
                    public void run() {
                        inputMethodManager.showSoftInput(searchEditText, 0);
                    }
                });
            }
        }, 500);

        // Listeners are bound here, before setupListView has created the adapter. The item click
        // handler only reads the adapter once a row is tapped.
        bindListeners();
    }

    /**
     * Expects a lowercase keyword and keeps sourceDocs order. For example, "tax" against "Tax
     * Form" and "Contract" keeps only "Tax Form" and shows the list. With no match, the list is
     * hidden and the overlay shows "No Result!".
     */
    private void filterDocs(String keyword) {
        List<DocSearchModel> docsList = new ArrayList<DocSearchModel>();
        for (DocSearchModel model : sourceDocs) {
            if (model.name.toLowerCase().contains(keyword)) {
                docsList.add(model);
            }
        }
        if (docsList.size() > 0) {
            listView.setVisibility(View.VISIBLE);
            transparentLayout.setVisibility(View.GONE);
            adapter.updateResults(docsList, keyword);

        } else {
            listView.setVisibility(View.GONE);
            transparentTextView.setText("No Result!");
            transparentLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only the clear button differs between the two branches; the cancel label is the same string
     * either way. Both branches reset to list hidden and overlay visible.
     */
    private void refreshSearchState() {
        runOnUiThreadIfAttached(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(keyword)) {
                    searchEditText.hideClearButton();
                    cancelButton.setText(getHostResources().getString(R.string.common_search_cancel));
                } else {
                    searchEditText.showClearButton();
                    cancelButton.setText(getHostResources().getString(R.string.common_search_cancel));
                }
                listView.setVisibility(View.GONE);
                transparentLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Takes an ArrayList so the list can be stored as a Serializable in the Bundle. The chosen row
     * comes back to the caller under requestCode.
     */
    public static void launch(Context context, ArrayList<DocSearchModel> sourceDocs, int requestCode) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("source", sourceDocs);
        TerminalIAcitvity.launchPageForResult(context, SearchDocumentFragment.class, bundle, requestCode);
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.search_layout, container);
        showTitleBar = false;
        initViews(rootView);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupListView();
    }

    /**
     * Holds the current matches and the query used to highlight them.
     */
    private class DocSearchAdapter extends BaseAdapter {

        private List<DocSearchModel> items = new ArrayList<DocSearchModel>();
        private String query;

        @Override
        public DocSearchModel getItem(int pos) {
            if (pos >= 0 && pos < getCount()) {
                return items.get(pos);
            }
            return null;
        }

        /**
         * A null list keeps the previous items and query, but still notifies the list.
         */
        public void updateResults(List<DocSearchModel> newItems, String query) {
            if (newItems != null) {
                items.clear();
                items.addAll(newItems);
                this.query = query;
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public long getItemId(int pos) {
            if (pos >= 0 && pos < getCount()) {
                return items.get(pos).id;
            }
            return -1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            DocSearchModel model = getItem(position);
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(getHostActivity())
                        .inflate(R.layout.document_list_item, null);
                holder.nameText = (TextView) convertView.findViewById(R.id.doc_name_tv);
                holder.timeText = (TextView) convertView.findViewById(R.id.doc_time_tv);
                convertView.findViewById(R.id.doc_cb).setVisibility(View.GONE);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Each occurrence is coloured, and start advances by one past each match, so
            // overlapping hits count too. For "tax tax.pdf" and "tax", spans cover [0,3) and
            // [4,7). For "aaa" and "aa", matches at 0 and 1 colour all three letters.
            String name = model.name.toLowerCase();
            String tempQuery = query.toLowerCase();
            if (name.indexOf(tempQuery) >= 0) {
                int start = 0;
                SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(model.name);
                for (; name.indexOf(tempQuery, start) <= name.length() - query.length() && (name.indexOf(tempQuery, start) != -1); start = name
                        .indexOf(tempQuery, start) + 1) {
                    int index = name.indexOf(tempQuery, start);
                    spannableStringBuilder.setSpan(
                            new ForegroundColorSpan(EstateApplication.getContext().getResources().getColor(
                                    R.color.chat_search_about_color)), index, index + query.length(),
                            Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    holder.nameText.setText(spannableStringBuilder);
                }
            } else {
                holder.nameText.setText(model.name);
            }
            // The row also shows the model's time as a formatted date.
            holder.timeText.setText(DateFormat.formatDateMmDdYyyyLocale(model.time));
            return convertView;
        }
    }

    private static class ViewHolder {
        TextView nameText;
        TextView timeText;
    }

}
