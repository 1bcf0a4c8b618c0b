package com.meltavex.estate.android.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.meltavex.estate.android.transaction.member.MemberFragmentItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Dialog listing transaction members to assign something to. With a click listener and
 * singleChoice, a tap on a member picks it; otherwise each member has a check box and the
 * positive button reads getCheckedStates.
 */
public class AssignDialog extends Dialog {

    public static class Builder {
        private final Context context;
        private String title;
        private List<MemberFragmentItem> members = new ArrayList<MemberFragmentItem>();
        private AdapterView.OnItemClickListener itemClickListener;
        private boolean singleChoice;
        private String positiveText;
        private View.OnClickListener positiveListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setItems(List<MemberFragmentItem> members, AdapterView.OnItemClickListener listener, boolean singleChoice) {
            this.members = members;
            this.itemClickListener = listener;
            this.singleChoice = singleChoice;
            return this;
        }

        public Builder setPositiveButton(String text, View.OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        public AssignDialog create() {
            AssignDialog dialog = new AssignDialog(context);
            LinearLayout root = new LinearLayout(context);
            root.setOrientation(LinearLayout.VERTICAL);
            int padding = Math.round(16 * context.getResources().getDisplayMetrics().density);
            root.setPadding(padding, padding, padding, padding);
            if (!TextUtils.isEmpty(title)) {
                TextView titleView = new TextView(context);
                titleView.setText(title);
                titleView.setTextSize(18);
                root.addView(titleView);
            }
            List<String> names = new ArrayList<String>();
            for (MemberFragmentItem member : members) {
                String name = !TextUtils.isEmpty(member.fullName) ? member.fullName
                        : (member.firstName == null ? "" : member.firstName) + " " + (member.lastName == null ? "" : member.lastName);
                names.add(TextUtils.isEmpty(member.roleName) ? name.trim() : name.trim() + " (" + member.roleName + ")");
            }
            dialog.listView = new ListView(context);
            dialog.listView.setChoiceMode(singleChoice ? ListView.CHOICE_MODE_NONE : ListView.CHOICE_MODE_MULTIPLE);
            dialog.listView.setAdapter(new ArrayAdapter<String>(context, singleChoice
                    ? android.R.layout.simple_list_item_1 : android.R.layout.simple_list_item_multiple_choice, names));
            if (itemClickListener != null) {
                dialog.listView.setOnItemClickListener(itemClickListener);
            }
            root.addView(dialog.listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
            if (positiveText != null) {
                Button ok = new Button(context);
                ok.setText(positiveText);
                ok.setOnClickListener(positiveListener);
                root.addView(ok);
            }
            dialog.setContentView(root);
            return dialog;
        }
    }

    private ListView listView;

    private AssignDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public int getItemCount() {
        return listView.getCount();
    }

    /** Checked flags by member index; empty for a single-choice list. */
    public SparseBooleanArray getCheckedStates() {
        SparseBooleanArray states = listView.getCheckedItemPositions();
        return states != null ? states : new SparseBooleanArray();
    }

    /** Unchecks every member. */
    public void reset() {
        listView.clearChoices();
        listView.invalidateViews();
    }
}
