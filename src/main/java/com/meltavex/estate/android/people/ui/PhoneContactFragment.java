/*
 * Lets the user pick phone contacts from a searchable list hosted in TerminalIAcitvity. Arguments
 * read in onEnterCreated choose single or multi selection and, when option_type is 1, the import
 * settings. Contacts load once the enter animation ends and again on every search edit, and
 * results whose keyword is no longer current are dropped. In multi-select mode, Done either
 * imports the selection through ImportContactManager and broadcasts success, or returns the
 * selection as the activity result; in single-select mode the add button returns one contact at
 * once. Back always ends with RESULT_CANCELED.
 */
package com.meltavex.estate.android.people.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.people.manager.ImportContactManager;
import com.meltavex.estate.android.ui.base.fragment.BaseFragment;
import com.meltavex.estate.android.ui.newui.TerminalIAcitvity;
import com.meltavex.estate.android.ui.newui.TitleBarUtils;
import com.meltavex.estate.android.utils.ContactManager;
import com.meltavex.estate.android.utils.GaProvider;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.android.view.EditTextWithClearButton;
import com.meltavex.estate.android.view.RvEmptyView;
import com.meltavex.estate.android.view.recyclerView.pullToRefresh.XRecyclerView;
import com.meltavex.estate.deprecate.model.ContactInfo;

import java.util.List;

public class PhoneContactFragment extends BaseFragment implements PhoneContactAdapter.ItemClickListener, View.OnClickListener {

    private XRecyclerView contactList;
    private PhoneContactAdapter adapter;
    private TextView doneButton;
    private RvEmptyView emptyView;
    private boolean singleSelect;
    private int optionType;
    private boolean privacyType;
    private int leadType;
    private String groupType;
    private boolean sendWelcomeEmail;
    private String searchKeyword;
    private RelativeLayout searchLayout;
    private LinearLayout recommendSearchLayout;
    private EditTextWithClearButton searchEdit;
    private long sourceType;

    /**
     * intent: true for single select
     */
    public static void launch(Context context, boolean intent, int optionType, Bundle args) {
        // A null bundle is replaced. Callers may also put privacy_type, lead_type, group_type,
        // source_type and send_welcome_email into it, and these are read only when optionType is
        // 1.
        if(args == null) {
            args = new Bundle();
        }

        args.putBoolean("single_select", intent);
        args.putInt("option_type", optionType);
        TerminalIAcitvity.launchPage(context, PhoneContactFragment.class, args);
    }

    /**
     * intent: true for single select
     */
    public static void launchForResult(Context context, boolean intent, int requestCode) {
        // option_type is not set here, so it reads as 0 and Done returns the selection as a result
        // instead of importing.
        Bundle args = new Bundle();
        args.putBoolean("single_select", intent);

        TerminalIAcitvity.launchPageForResult(context, PhoneContactFragment.class, args, requestCode);
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container,
                                Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.phone_contact_layout, null);

        initViews(contentView);
        return contentView;
    }

    private void initViews(View contentView) {
        recommendSearchLayout = (LinearLayout)contentView.findViewById(R.id.recommend_search_layout);
        searchLayout = (RelativeLayout)contentView.findViewById(R.id.search_rl);
        searchEdit = (EditTextWithClearButton)contentView.findViewById(R.id.search_edit_text);
        contactList = (XRecyclerView) contentView.findViewById(R.id.contact_rv);
        // Pull refresh and load more are off because the whole contact list is delivered in one
        // call.
        contactList.setLoadingMoreEnabled(false);
        contactList.setPullRefreshEnabled(false);
        contactList.setLayoutManager(new LinearLayoutManager(getHostActivity()));
        // The adapter's mode is fixed from singleSelect at this point, so the arguments must
        // already have been read when initViews runs.
        adapter = new PhoneContactAdapter(getHostActivity(), singleSelect, this);
        contactList.setAdapter(adapter);

        emptyView = new RvEmptyView((ViewGroup)contentView, contactList);
        // The loading state shows until the first load, which starts from onEnterAnimation.
        showLoading((ViewGroup)contentView);
        bindListeners();
    }

    private void bindListeners() {
        recommendSearchLayout.setOnClickListener(this);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Each text change starts a new load, and loadContacts drops stale replies by
                // comparing keywords.
                searchKeyword = editable.toString();
                loadContacts();
            }
        });
    }

    @Override
    public void onEnterCreated(Bundle savedInstanceState) {
        super.onEnterCreated(savedInstanceState);

        // Without arguments every field keeps its default: multi-select mode with option type 0.
        if(null != arguments){
            singleSelect = arguments.getBoolean("single_select", false);
            optionType = arguments.getInt("option_type", 0);
            // The import settings are read only for option type 1 and are used only by the Done
            // import path.
            if(optionType == 1){
                privacyType = arguments.getBoolean("privacy_type");
                leadType = arguments.getInt("lead_type", 0);
                groupType = arguments.getString("group_type");
                sourceType = arguments.getLong("source_type", 0L);
                sendWelcomeEmail = arguments.getBoolean("send_welcome_email");
            }
        }
    }

    @Override
    public String getPageTitle() {
        return getHostActivity().getString(R.string.contacts);
    }

    @Override
    public String getPageName() {
        // A nonzero requestCode selects the contacts page name; zero selects the import page name.
        if(requestCode != 0){
            return "People_addlead_contacts";
        }

        return "People_addlead_import_contacts";
    }

    @Override
    public View createTitleView(Context context, ViewGroup container) {
        // Single-select mode has no Done button, so doneButton stays null and onSelectionChanged
        // has nothing to update.
        if(singleSelect) {
            return null;
        }

        doneButton = TitleBarUtils.createLeftTextButton(getHostActivity(), getHostActivity().getResources().getString(R.string.done));
        // Disabled until onSelectionChanged sees at least one selected contact.
        doneButton.setEnabled(false);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(optionType == 1){
                    showProgress();
                    // Passes the adapter's live selection list. On success it sends the
                    // import_batch_contact_success_action broadcast and finishes, both through
                    // runOnUiThreadIfAttached.
                    ImportContactManager.importContacts(privacyType, leadType, groupType, sourceType, sendWelcomeEmail, adapter.getSelectedContacts(), new ImportContactManager.IStatus() {
                        @Override
                        public void onSuccess() {
                            runOnUiThreadIfAttached(new Runnable() {
                                @Override
                                public void run() {
                                    hideProgress();

                                    Intent intent = new Intent("import_batch_contact_success_action");
                                    getHostActivity().sendBroadcast(intent);

                                    getHostActivity().finish();
                                }
                            });
                        }

                        @Override
                        public void onFailure() {
                            hideProgress();
                        }
                    });

                    GaProvider.trackEventWithLabel("People_Add Lead", "Import from Contacts", "Click Done");

                    GaProvider.logFirebaseEvent("People_addlead", "Addlead_import");

                } else {
                    // For any other option type the selection is returned as a parcelable list
                    // under selected_phone_contact.
                    Intent intent = new Intent();
                    intent.putParcelableArrayListExtra("selected_phone_contact", adapter.getSelectedContacts());

                    getHostActivity().setResult(Activity.RESULT_OK, intent);
                    getHostActivity().finish();
                }
            }
        });

        return doneButton;
    }

    @Override
    public View createLeftTitleView(Context context, ViewGroup container) {
        // Hides the soft keyboard before leaving so it does not stay open over the previous
        // screen.
        View back = super.createLeftTitleView(context, container);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != searchEdit) {
                    Methods.hideSoftInput(searchEdit);
                }

                finishWithCancel();
            }
        });

        return back;
    }

    @Override
    public boolean onKeyEvent(int keyCode, KeyEvent event) {
        // The hardware back key is consumed and ends the screen the same way as the title-bar back
        // button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishWithCancel();
            return true;
        }
        return super.onKeyEvent(keyCode, event);
    }

    private void finishWithCancel() {
        getHostActivity().setResult(Activity.RESULT_CANCELED, null);
        getHostActivity().finish();
    }

    @Override
    public void onEnterAnimation(Animation animation) {
        super.onEnterAnimation(animation);
        // The first load of contacts is started here, after the enter animation.
        loadContacts();
    }

    private void loadContacts() {
        showProgress();
        // Captures the keyword this load was started for. For example, if "an" is still loading
        // when the text becomes "ann", the "an" reply fails the check below and is ignored.
        // hideProgress runs for every reply.
        final String keyword = searchKeyword;
        ContactManager contactManager = new ContactManager();
        contactManager.loadContacts(getHostActivity(), searchKeyword, new ContactManager.IContactOptionListener() {
            @Override
            public void onContactsLoaded(final List<ContactInfo> contacts) {
                runOnUiThreadIfAttached(new Runnable() {
                    @Override
                    public void run() {
                        hideProgress();
                        if (!TextUtils.equals(keyword, searchKeyword)) {
                            return;
                        }
                        adapter.setContacts(contacts);

                        // When nothing is found, the message depends on the search:
                        // no_match_contact with no image while searching, otherwise
                        // no_contact_in_phone with an image.
                        if(contacts.size() > 0) {
                            emptyView.hide();
                        } else {
                            if(!TextUtils.isEmpty(searchKeyword)) {
                                emptyView.showEmpty(0, R.string.no_match_contact);
                            } else {
                                emptyView.showEmpty(R.drawable.activities_empty_bg, R.string.no_contact_in_phone);
                            }
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onSelectionChanged() {
        if(null != doneButton){
            // The label shows the count next to done, as in the done string followed by "(3)", and
            // the button is enabled only while the count is above zero.
            if(adapter.getSelectedContacts().size() > 0){
                doneButton.setText(getHostActivity().getResources().getString(R.string.done) + "(" + adapter.getSelectedContacts().size() +")");
                doneButton.setEnabled(true);
            }else {
                doneButton.setText(getHostActivity().getResources().getString(R.string.done));
                doneButton.setEnabled(false);
            }
        }
    }

    @Override
    public void onContactClicked(ContactInfo contactInfo) {
        Intent intent = new Intent();
        intent.putExtra("selected_phone_contact", contactInfo);

        getHostActivity().setResult(Activity.RESULT_OK, intent);
        getHostActivity().finish();
    }

    @Override
    public void onClick(View v) {
        // Only the recommend-search bar is handled here. It is swapped for the real search box,
        // which takes focus and opens the keyboard.
        switch (v.getId()) {
            case R.id.recommend_search_layout:
                recommendSearchLayout.setVisibility(View.GONE);
                searchLayout.setVisibility(View.VISIBLE);
                searchEdit.setFocusable(true);
                searchEdit.findFocus();
                searchEdit.requestFocus();
                Methods.showSoftInput(searchEdit);
                break;
        }
    }
}
