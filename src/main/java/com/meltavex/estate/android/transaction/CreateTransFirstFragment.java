/*
 * First step of creating a transaction. The user types an address, and the title bar's Next button
 * is enabled only while that field holds text. Next passes the raw text and the lead id to the
 * second step. The lead id comes from the arguments bundle when the fragment is created. The title
 * bar views are built once and reused, and the text watcher writes to nextButton, so the title
 * view must exist before the first keystroke.
 */
package com.meltavex.estate.android.transaction;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.ui.base.fragment.BaseFragment;
import com.meltavex.estate.android.ui.newui.TerminalIAcitvity;
import com.meltavex.estate.android.ui.newui.TitleBarUtils;
import com.meltavex.estate.android.utils.Methods;

public class CreateTransFirstFragment extends BaseFragment {
    private TextView nextButton;
    private View backButton;
    EditText addressEdit;
    /**
     * Stays 0 unless the arguments carry a "leadId" entry, and is forwarded unchanged to the
     * second step.
     */
    long leadId;

    private void setupAddressInput(View view) {
        addressEdit = view.findViewById(R.id.address_view);
        // Focus and the soft keyboard are requested right away so the user can type the address
        // without tapping the field first.
        addressEdit.requestFocus();
        Methods.showSoftInput(addressEdit);
        addressEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any character counts, so a single space enables Next, and clearing the field
                // disables it again.
                if (s.length() > 0) {
                    nextButton.setEnabled(true);
                } else {
                    nextButton.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    public static void launch(Context context) {
        // Hosted by CreateTransactionActivity, which closes on the create-success broadcast.
        new TerminalIAcitvity.WrapIntent(context, CreateTransFirstFragment.class, null, null, CreateTransactionActivity.class).start();
    }

    @Override
    public String getPageTitle() {
        return getHostResources().getString(R.string.create_transaction);
    }

    @Override
    public String getPageName() {
        return "More_transaction_create";
    }

    @Override
    public View createLeftTitleView(Context context, ViewGroup fragmentRootLayout) {
        // Built on the first call only; later calls return the same view with its listener already
        // attached.
        if (backButton == null) {
            backButton = TitleBarUtils.createBackButton(context);
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The keyboard opened in setupAddressInput is dismissed here so it does not
                    // stay up after the host activity finishes.
                    Methods.hideSoftInput(addressEdit);
                    getHostActivity().finish();
                }
            });
        }
        return backButton;
    }

    @Override
    public View createTitleView(Context context, ViewGroup fragmentRootLayout) {
        if (nextButton == null) {
            nextButton = TitleBarUtils.createLeftTextButton(context, getHostResources().getString(R.string.next));
            // Starts disabled to match the empty address field; only the text watcher turns it on.
            nextButton.setEnabled(false);
            nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The text is sent as typed, without trimming. This page is not closed here,
                    // and it stays open beneath the second step.
                    CreateTransSecondFragment.launch(getHostActivity(), addressEdit.getText().toString(), leadId);
                }
            });
        }
        return nextButton;
    }

    @Override
    public void onEnterCreated(Bundle savedInstanceState) {
        super.onEnterCreated(savedInstanceState);
        // Bundle.getLong returns 0 for a missing key, so leadId is 0 when no lead was supplied.
        Bundle arguments = this.arguments;
        if (arguments != null) {
            leadId = arguments.getLong("leadId");
        }
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup fragmentRootLayout, Bundle savedInstanceState) {
        // inflate with a non-null root attaches the layout and returns that root, so the address
        // field is found through the returned root view.
        View rootView = inflater.inflate(R.layout.trans_create_first_fragment_layout, fragmentRootLayout);
        setupAddressInput(rootView);
        return rootView;
    }

}
