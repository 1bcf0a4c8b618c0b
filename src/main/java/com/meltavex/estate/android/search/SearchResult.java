/*
 * Builds a result holding four lists (transactions, documents, tasks and members), each filled
 * with five entries whose ids run from 0 to 4 and whose name field is a label followed by that
 * number.
 */
package com.meltavex.estate.android.search;

import com.meltavex.estate.android.transaction.Transaction;
import com.meltavex.estate.android.transaction.document.DocumentModel;
import com.meltavex.estate.android.transaction.newmember.model.MemberInfo;
import com.meltavex.estate.android.transaction.task.TaskInfo;

import java.util.ArrayList;

public class SearchResult {

    public ArrayList<Transaction> transactions;
    public ArrayList<DocumentModel> documents;
    public ArrayList<TaskInfo> tasks;
    public ArrayList<MemberInfo> members;

    public SearchResult() {
        transactions = new ArrayList<Transaction>();
        documents = new ArrayList<DocumentModel>();
        tasks = new ArrayList<TaskInfo>();
        members = new ArrayList<MemberInfo>();
        // For i = 2, the loop adds transaction 2 named "Transaction2", document 2 "Document2",
        // task 2 with createName "Task2" and member 2 with firstName "Members2". All four lists
        // therefore share length and index order.
        for (int i = 0; i < 5; i++) {
            Transaction transaction = new Transaction();
            transaction.transactionId = i;
            transaction.transactionName = "Transaction"+i;
            transactions.add(transaction);

            DocumentModel document = new DocumentModel();
            document.docId = i;
            document.docName = "Document"+i;
            documents.add(document);

            TaskInfo task = new TaskInfo();
            task.id = i;
            task.createName = "Task"+i;
            tasks.add(task);

            MemberInfo member = new MemberInfo();
            member.id = i;
            member.firstName = "Members"+i;
            members.add(member);

        }
    }
}
