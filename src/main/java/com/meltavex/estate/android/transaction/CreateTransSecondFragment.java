/*
 * Second step of creating a transaction: it takes an amount and submits it together with the
 * address and lead id handed over by the first step. The amount field shows a dollar prefix, holds
 * at most 15 characters and enables the OK button only when it is non-empty. Pressing OK hides the
 * keyboard, shows the loading view and calls createTransaction. A successful reply refreshes lead
 * details, broadcasts the create-success intent that closes the first step's host activity, and
 * opens the new transaction by its returned id.
 */
package com.meltavex.estate.android.transaction;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.people.lead.detail.LeadDetailInfoUpdateBroadcast;
import com.meltavex.estate.android.service.ServiceProvider;
import com.meltavex.estate.android.ui.base.fragment.BaseFragment;
import com.meltavex.estate.android.ui.newui.TerminalIAcitvity;
import com.meltavex.estate.android.ui.newui.TitleBarUtils;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.deprecate.net.INetRequest;
import com.meltavex.estate.deprecate.net.INetResponse;
import com.meltavex.estate.utils.json.JsonObject;
import com.meltavex.estate.utils.json.JsonValue;

public class CreateTransSecondFragment extends BaseFragment {
    EditTextAutoAddChar amountEdit;
    private TextView submitButton;
    String address;
    long leadId;

    private void setupAmountInput(View view) {
        amountEdit = view.findViewById(R.id.dollar_view);
        // A 15-character cap keeps a digit-only amount far below the 19 digits of Long.MAX_VALUE,
        // so it fits the long parse on submit.
        amountEdit.setMaxLength(15);
        amountEdit.setShowDollarPre(true);
        amountEdit.requestFocus();
        Methods.showSoftInput(amountEdit);
        amountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same empty/non-empty rule as the address step: clearing the amount disables OK
                // again.
                if (s.length() > 0)
                    submitButton.setEnabled(true);
                else
                    submitButton.setEnabled(false);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * These keys are read back in onEnterCreated. The address is given as an argument rather than
     * read from the previous page.
     */
    public static void launch(Context context, String address, long leadId) {
        Bundle bundle = new Bundle();
        bundle.putString("address", address);
        bundle.putLong("leadId", leadId);
        TerminalIAcitvity.launchPage(context, CreateTransSecondFragment.class, bundle);
    }

    @Override
    public String getPageTitle() {
        return getHostResources().getString(R.string.create_transaction);
    }

    @Override
    public void onEnterResumed() {
        super.onEnterResumed();
    }

    @Override
    public View createTitleView(Context context, ViewGroup fragmentRootLayout) {
        if (submitButton == null) {
            submitButton = TitleBarUtils.createLeftTextButton(context, getHostResources().getString(R.string.common_ok));
            submitButton.setEnabled(false);
            submitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The visible loading view works as an in-flight flag, so a second tap while a
                    // request is pending sends nothing.
                    if (isLoadingVisible()) {
                        return;
                    }
                    Methods.hideSoftInput(amountEdit);
                    showLoadingView();
                    // The amount is the trimmed text parsed as a whole number, e.g. " 250000 "
                    // gives 250000. Text that is not a plain integer makes parseLong throw before
                    // the request goes out.
                    ServiceProvider.createTransaction(address, Long.parseLong(amountEdit.getTexts().trim()), leadId, new INetResponse() {
                        @Override
                        public void handleResult(INetRequest request, JsonValue response) {
                            // With no response, only the loading view is cleared and OK stays
                            // enabled, so the user can submit again.
                            if (response == null) {
                                hideLoadingView();
                                return;
                            }
                            // Success needs a JsonObject that Methods.noError accepts. Any other
                            // reply falls through to hideLoadingView with no message shown.
                            if (response instanceof JsonObject) {
                                JsonObject obj = (JsonObject) response;
                                if (Methods.noError(obj)) {
                                    // The lead update goes out first. The success broadcast makes
                                    // CreateTransactionActivity finish, and then the new
                                    // transaction is opened from this page's host.
                                    LeadDetailInfoUpdateBroadcast.sendDefaultUpdate();
                                    getHostActivity().sendBroadcast(new Intent("intent_filter_transaction_create_success"));
                                    JsonObject data = obj.getJsonObject("data");
                                    // The new id is read from data.transactionId, so a success
                                    // reply is expected to include that object.
                                    long transactionId = data.getNum("transactionId");
                                    TransactionManager.openTransaction(getHostActivity(),transactionId);
                                }
                            }
                            // Reached on both the success path and the rejected path, so the
                            // loading view never stays up once a response arrives.
                            hideLoadingView();
                        }
                    });

                }
            });
        }
        return submitButton;
    }

    @Override
    public void onEnterCreated(Bundle savedInstanceState) {
        super.onEnterCreated(savedInstanceState);
        Bundle arguments = this.arguments;
        if (arguments != null) {
            address = arguments.getString("address");
            // Defaults to 0 when the key is missing, matching what the first step sends when it
            // has no lead.
            leadId = this.arguments.getLong("leadId", 0);
        }
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup fragmentRootLayout, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.trans_create_second_fragment_layout, fragmentRootLayout);
        setupAmountInput(rootView);
        showLoading((ViewGroup) rootView);
        return rootView;
    }

}
