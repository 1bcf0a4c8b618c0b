package com.meltavex.estate.android.view;

import android.app.Dialog;
import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.View;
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
 * Dialog listing a transaction's members to assign something to. In single choice a tap on a
 * member goes to the item click listener; otherwise members are ticked and read back through
 * getCheckedStates when the positive button is pressed.
 */
public class AssignDialog extends Dialog {

    private final ListView listView;

    private AssignDialog(Builder builder) {
        super(builder.context);
        LinearLayout root = new LinearLayout(builder.context);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView titleView = new TextView(builder.context);
        titleView.setText(builder.title);
        root.addView(titleView);

        List<String> names = new ArrayList<>();
        for (MemberFragmentItem member : builder.members) {
            String name = ((member.firstName == null ? "" : member.firstName) + " " + (member.lastName == null ? "" : member.lastName)).trim();
            names.add(name.isEmpty() ? member.email : name);
        }
        listView = new ListView(builder.context);
        listView.setChoiceMode(builder.singleChoice ? ListView.CHOICE_MODE_NONE : ListView.CHOICE_MODE_MULTIPLE);
        listView.setAdapter(new ArrayAdapter<>(builder.context, builder.singleChoice
                ? android.R.layout.simple_list_item_1 : android.R.layout.simple_list_item_multiple_choice, names));
        listView.setOnItemClickListener(builder.itemClickListener);
        root.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

        if (builder.positiveText != null) {
            Button positiveButton = new Button(builder.context);
            positiveButton.setText(builder.positiveText);
            positiveButton.setOnClickListener(builder.positiveListener);
            root.addView(positiveButton);
        }
        setContentView(root);
    }

    public int getItemCount() {
        return listView.getCount();
    }

    /** Ticked states by member position. */
    public SparseBooleanArray getCheckedStates() {
        return listView.getCheckedItemPositions();
    }

    /** Clears every tick. */
    public void reset() {
        listView.clearChoices();
        listView.invalidateViews();
    }

    public static class Builder {
        private final Context context;
        private String title;
        private List<MemberFragmentItem> members = new ArrayList<>();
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

        public Builder setMembers(List<MemberFragmentItem> members, AdapterView.OnItemClickListener listener, boolean singleChoice) {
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
            return new AssignDialog(this);
        }
    }
}
