/*
 * Array adapter whose filter turns the typed text into email address suggestions by joining it
 * with a fixed list of mail domain suffixes. getFilter creates one AppFilter lazily;
 * performFiltering builds the suggestion list, and publishResults replaces the adapter contents
 * with it. The original items list is kept so that an empty query restores every item.
 */
package com.meltavex.estate.android.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class FilteredArrayAdapter<T> extends ArrayAdapter<T> {

    /**
     * Holds the caller's list itself, while the base adapter gets its own copy, so clearing the
     * displayed rows leaves this list intact.
     */
    private List<T> items;
    private Context context;

    private Filter filter;

    public FilteredArrayAdapter(Context context, int resource, T[] objects) {
        this(context, resource, 0, objects);
        this.context = context;
    }

    @NonNull
    @Override
    public Filter getFilter() {
        // Created on first request and reused afterwards.
        if (filter == null) filter = new AppFilter();
        return filter;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        return super.getView(position, convertView, parent);
    }

    public FilteredArrayAdapter(Context context, int resource,
                                int textViewResourceId, T[] objects) {
        this(context, resource, textViewResourceId, new ArrayList<T>(Arrays
                .asList(objects)));
        this.context = context;
    }

    public FilteredArrayAdapter(Context context, int resource,
                                int textViewResourceId, List<T> objects) {
        super(context, resource, textViewResourceId, new ArrayList<T>(objects));
        this.items = objects;
        this.context = context;
    }

    protected abstract boolean matches(T item, String constraint);

    private class AppFilter extends Filter {
        private String query = "";

        private String localPart = "";
        private String domainPart = "";

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            query = constraint.toString();

            // Split at the first @: for "bob@gm" the local part is "bob" and the domain part is
            // "@gm", with the @ kept in the domain part.
            if (query.contains("@")) {
                int i = query.indexOf("@");
                domainPart = query.substring(i, query.length());
                localPart = query.substring(0, i);
            } else {
                localPart = query;
                domainPart = "";
            }

            ArrayList<T> originalAppsList = new ArrayList<>(items);
            List<String> filteredAppsList = new ArrayList<>();
            FilterResults results = new FilterResults();

            if (constraint.length() > 0) {
                String filterString = constraint.toString();

                List<T> tempList = new ArrayList<T>();

                for (T item : originalAppsList) {
                    if (matches(item, filterString)) {
                        tempList.add(item);
                    }
                }

                filteredAppsList.clear();

                // Suggest the typed local part combined with each known mail domain
                for (int i = 0; i < emailSuffixes.length; i++) {
                    // With no domain typed, "bob" yields "bob@..." for every suffix; with
                    // "bob@gm", only suffixes that contain "@gm" but are not equal to it are
                    // offered, so a fully typed domain is not suggested again.
                    if (TextUtils.isEmpty(domainPart)) {
                        filteredAppsList.add(query + emailSuffixes[i]);
                    } else {
                        if (emailSuffixes[i].contains(domainPart) && !emailSuffixes[i].equals(domainPart)) {
                            filteredAppsList.add(localPart + emailSuffixes[i]);
                        }
                    }
                }

                results.count = filteredAppsList.size();
                results.values = filteredAppsList;
            } else {
                // An empty query shows a fresh copy of every original item.
                results.values = originalAppsList;
                results.count = originalAppsList.size();
            }

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint,
                                      FilterResults results) {
            // The displayed rows are always cleared first; a zero count leaves the list empty and
            // marks the data set invalid.
            clear();

            if (results.count > 0) {
                addAll((List<T>) results.values);
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }

    /**
     * Each suffix begins with @, so the domain part taken from the query, which also begins with
     * @, can be matched with contains.
     */
    private final static String[] emailSuffixes = new String[]{"@aol.com",
            "@gmail.com", "@hotmail.com", "@mail.com", "@msn.com",
            "@partner-one.example", "@partner-two.example", "@company.example", "@partner-three.example",
            "@qq.com", "@163.com", "@126.com", "@sina.com", "@sohu.com",
            "@tom.com", "@live.cn", "@139.com", "@sina.com.cn", "@xnmsn.cn",
            "@yahoo.com", "@yeah.net"};

}
