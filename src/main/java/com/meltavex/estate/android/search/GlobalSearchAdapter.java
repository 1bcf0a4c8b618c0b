package com.meltavex.estate.android.search;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.meltavex.estate.android.transaction.Transaction;
import com.meltavex.estate.android.transaction.document.DocumentModel;
import com.meltavex.estate.android.transaction.newmember.model.MemberInfo;
import com.meltavex.estate.android.transaction.task.TaskInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Global search results: a titled section each for transactions, documents, tasks and members.
 */
public class GlobalSearchAdapter extends TransactionSearchAdapter {
    private final Context context;

    public GlobalSearchAdapter(SearchResult result, Context context) {
        this.context = context;
        List<String> transactions = new ArrayList<>();
        for (Transaction transaction : result.transactions) {
            transactions.add(transaction.transactionName);
        }
        List<String> documents = new ArrayList<>();
        for (DocumentModel document : result.documents) {
            documents.add(document.docName);
        }
        List<String> tasks = new ArrayList<>();
        for (TaskInfo task : result.tasks) {
            tasks.add(task.createName);
        }
        List<String> members = new ArrayList<>();
        for (MemberInfo member : result.members) {
            members.add(member.firstName);
        }
        addSection("Transactions", rows(transactions));
        addSection("Documents", rows(documents));
        addSection("Tasks", rows(tasks));
        addSection("Members", rows(members));
    }

    private ArrayAdapter<String> rows(List<String> names) {
        return new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, names);
    }

    @Override
    protected View createHeaderView(String title, int index, View convertView, ViewGroup parent) {
        TextView header = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        header.setText(title);
        return header;
    }
}
