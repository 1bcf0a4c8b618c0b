/*
 * Lets the user pick team members, either to start a chat or to return a list of accounts to the
 * calling activity. Typing in the search box calls ServiceProvider.searchTeamMembers. Each
 * response is parsed into contact items and checked against the preselected and already chosen
 * accounts. The items are then shown as a sectioned list when the keyword is empty, or as a flat
 * filtered list otherwise. Picks are kept in selectedItems and mirrored by a row of removable
 * chips, whose count drives the done button. The unfiltered result is cached per user and replayed
 * in onViewCreated, before the first network search starts after the enter animation.
 */
package com.meltavex.estate.uikit.contact.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.di.ModuleProvider;
import com.meltavex.estate.android.people.model.LeadListInfo;
import com.meltavex.estate.android.people.ui.LeadListSelectFragment;
import com.meltavex.estate.android.service.ServiceProvider;
import com.meltavex.estate.android.ui.base.BaseActivity;
import com.meltavex.estate.android.ui.base.fragment.BaseFragment;
import com.meltavex.estate.android.ui.newui.TitleBarUtils;
import com.meltavex.estate.android.ui.sectionedExpandableGridLayout.adapters.ItemClickListener;
import com.meltavex.estate.android.ui.sectionedExpandableGridLayout.adapters.SectionedExpandableLayoutHelper;
import com.meltavex.estate.android.ui.sectionedExpandableGridLayout.models.Item;
import com.meltavex.estate.android.ui.sectionedExpandableGridLayout.models.Section;
import com.meltavex.estate.android.utils.JsonCache;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.android.view.EditTextWithClearButton;
import com.meltavex.estate.android.view.RvEmptyView;
import com.meltavex.estate.android.view.recyclerView.pullToRefresh.XRecyclerView;
import com.meltavex.estate.deprecate.net.INetRequest;
import com.meltavex.estate.deprecate.net.INetResponseWrapper;
import com.meltavex.estate.im.config.preference.Preferences;
import com.meltavex.estate.im.session.SessionHelper;
import com.meltavex.estate.uikit.contact.core.item.ChatContactItem;
import com.meltavex.estate.uikit.contact.core.item.ContactItem;
import com.meltavex.estate.uikit.contact.core.modelParser.TeamParser;
import com.meltavex.estate.uikit.recent.Entity.ChatContactSection;
import com.meltavex.estate.uikit.session.enums.ChatSessionEnum;
import com.meltavex.estate.uikit.team.activity.SelectDeleteMemberView;
import com.meltavex.estate.utils.json.JsonArray;
import com.meltavex.estate.utils.json.JsonObject;
import com.meltavex.estate.utils.json.JsonValue;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Receives section and item taps from the sectioned list helper built in onCreateView.
 */
public class ContactSelectFragment extends BaseFragment implements ItemClickListener {

    private TextView doneButton;
    private XRecyclerView contactListView;
    private LinearLayout selectedContactLayout;
    private View selectedContainer;
    private SectionedExpandableLayoutHelper sectionHelper;
    private int requestCode;
    private RelativeLayout searchContainer;
    private EditTextWithClearButton searchEdit;
    private TextView searchIndicator;
    private ImageView searchIcon;
    private RvEmptyView emptyView;

    /**
     * sections and sectionItems are parallel lists: the item list at index i belongs to the
     * section at index i, and both are cleared and refilled together.
     */
    private List<Section> sections;
    private List<ArrayList<Item>> sectionItems;
    /**
     * Kept trimmed, and compared against the keyword captured by each request so that late
     * responses for an older query are dropped.
     */
    private String searchKeyword;
    /**
     * Keyed by account id in insertion order, so the done button reports accounts in the order
     * they were picked. The chip row in selectedContactLayout gets one view per entry added here.
     */
    private LinkedHashMap<String, ChatContactItem> selectedItems;
    /**
     * Accounts handed in as already selected; their items are marked pinned, and they head the
     * account list the done button builds.
     */
    private ArrayList<String> initialAccounts;
    /**
     * True when no cached result was shown, so the next search displays the loading view; set in
     * onViewCreated and from each parsed response.
     */
    private boolean searchEmpty;
    private ArrayList<LeadListInfo> leadList;
    private ArrayList<String> pendingAccounts;

    public ContactSelectFragment() {
        pendingAccounts = new ArrayList<>();
        sections = new ArrayList<>();
        sectionItems = new ArrayList<>();
        searchKeyword = "";
        selectedItems = new LinkedHashMap<>();
    }


    /**
     * The body runs through runOnUiThreadIfAttached because it is reached from network callbacks.
     * A null or empty list switches to the empty view instead.
     */
    private void showContacts(final List<ContactItem> list) {
        runOnUiThreadIfAttached(new Runnable() {
            @Override
            public void run() {
                if (list == null || list.size() == 0) {
                    showEmptyView();
                    return;
                }

                emptyView.hide();
                sections.clear();
                sectionItems.clear();

                // With no keyword the list is grouped: an optional non-expandable leads header
                // with no items, then the team member section holding every contact. With a
                // keyword, the helper gets a flat list together with the keyword.
                if (TextUtils.isEmpty(searchKeyword)) {
                    // Request code 12 leaves out the leads header, so the team member section
                    // becomes the first item.
                    if (requestCode != 12) {
                        ChatContactSection leadSection = new ChatContactSection(R.id.contact_section_leads, getHostResources()
                                .getString(R.string.section_leads),
                                R.drawable.chat_select_contact_section_lead_icon_selector);
                        leadSection.expandable = false;
                        sections.add(leadSection);
                        sectionItems.add(new ArrayList<>());
                    }
                    sections.add(new ChatContactSection(R.id.contact_section_team_member, getHostResources().getString(R.string.section_team_member),
                            R.drawable.contact_team_members_normal));
                    sectionItems.add(toChatContactItems(list));
                    sectionHelper.setSections(sections, sectionItems);
                } else {
                    sectionHelper.setItems(toChatContactItems(list), searchKeyword);
                }
                // The chip count, not the list contents, sets the done state, so a selection
                // survives a list rebuild.
                updateDoneButton(selectedContactLayout.getChildCount());
            }
        });
    }

    private void bindListeners() {
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only a text that differs from the stored keyword triggers a request, so edits
                // that leave the text unchanged do not search again.
                if (!searchKeyword.equals(s.toString())) {
                    searchKeyword = s.toString().trim();
                    searchTeamMembers(searchKeyword);
                }
            }
        });
        searchContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchIndicator.setVisibility(View.GONE);
                searchEdit.setVisibility(View.VISIBLE);
                searchIcon.setVisibility(View.VISIBLE);
                searchEdit.setFocusable(true);
                searchEdit.setFocusableInTouchMode(true);
                searchEdit.requestFocus();
                Methods.showSoftInput(searchEdit);
            }
        });

        // Returning false lets the list still scroll and take clicks after the keyboard is hidden.
        contactListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Methods.hideSoftInput(searchEdit);
                return false;
            }
        });
    }


    /**
     * Each call issues its own request. The keyword captured here is compared with searchKeyword
     * on return, so if the user types "a" then "ab", the reply for "a" is ignored and only "ab"
     * updates the list.
     */
    private void searchTeamMembers(final String keyword) {
        if (!isLoadingVisible() && searchEmpty) {
            showLoadingView();
        }
        ServiceProvider.searchTeamMembers(new INetResponseWrapper() {
            @Override
            public void onError(INetRequest request, JsonValue response) {
                // The loading view is hidden before the staleness check, so even an outdated reply
                // clears it.
                hideLoadingView();
                if (!keyword.equals(searchKeyword)) {
                    return;
                }
                runOnUiThreadIfAttached(new Runnable() {
                    @Override
                    public void run() {
                        // A failure keeps whatever is already on screen, and falls back to the
                        // empty view only when nothing is displayed.
                        if (sectionHelper.getDisplayCount() == 0) {
                            showEmptyView();
                        }
                    }
                });
            }

            @Override
            public void onSuccess(INetRequest request, JsonObject response) {
                hideLoadingView();
                if (!keyword.equals(searchKeyword)) {
                    return;
                }
                handleMemberData(response, false);
                // Only the unfiltered member list is cached, under the current user id, which is
                // the key onViewCreated reads back.
                if (TextUtils.isEmpty(keyword)) {
                    JsonCache.saveJsonById("chatSearchTeamMember", String.valueOf
                            (ModuleProvider.getInstance().getUserRepo().getCurrentUser().getUserId()), response);
                }
            }
        }, keyword);
    }


    /**
     * Turns the "data" array into contact items, skipping entries that are not objects. A null
     * response yields an empty list, which showContacts renders as the empty view.
     */
    private void handleMemberData(JsonObject response, boolean fromCache) {
        List<ContactItem> items = new ArrayList<>();

        if (null != response) {
            JsonArray result = response.getJsonArray("data");

            if (null != result && result.size() > 0) {
                for (int i = 0; i < result.size(); i++) {
                    JsonValue jsonValue = result.get(i);

                    if (null != jsonValue && jsonValue instanceof JsonObject) {
                        ContactItem item = TeamParser.parse((JsonObject) jsonValue);

                        // 如果为传入的数据
                        if (initialAccounts != null && initialAccounts.size() > 0) {
                            for (String account : initialAccounts) {
                                if (!TextUtils.isEmpty(account) && account.equals(item.accid)) {
                                    // isPinned carries over to isSelected in toChatContactItems.
                                    item.isPinned = true;
                                    break;
                                }
                            }
                        }

                        // 如果已经选择过该选项
                        if (selectedItems != null && selectedItems.size() > 0 && selectedItems.containsKey(item.accid)) {
                            // isHidden carries over to isCandidate, so a contact picked under an
                            // earlier keyword shows as checked after a new search.
                            item.isHidden = true;
                        }

                        // 不能选择自己
                        if (item != null && item.memberId != ModuleProvider.getInstance().getUserRepo().getCurrentUser().getUserId()) {
                            items.add(item);
                        }
                    }
                }
            }
        }
        // For example, an empty cached list sets searchEmpty to true, so the following network
        // search shows loading; any network result sets it to false.
        searchEmpty = items.size() == 0 && fromCache;
        showContacts(items);
    }

    /**
     * Items with a non-empty account come first and those without one follow, each group keeping
     * input order. For inputs A (no account), B, C (no account), D the result is B, D, A, C. An
     * empty account also marks the item as excluded.
     */
    private ArrayList<Item> toChatContactItems(List<ContactItem> contactItems) {
        ArrayList<Item> disalbeItems = new ArrayList<>();
        ArrayList<Item> availabelItems = new ArrayList<>();
        for (ContactItem contactItem : contactItems) {
            ChatContactItem localContactItem = new ChatContactItem(contactItem.getFullName(), contactItem.accid, contactItem.headUrl);
            localContactItem.isSelected = contactItem.isPinned;
            localContactItem.isCandidate = contactItem.isHidden;
            localContactItem.isExcluded = TextUtils.isEmpty(contactItem.accid);
            if (localContactItem.isExcluded) {
                availabelItems.add(localContactItem);
            } else {
                disalbeItems.add(localContactItem);
            }
        }
        availabelItems.addAll(0, disalbeItems);
        return availabelItems;
    }

    private void updateDoneButton(int selectTotalCount) {
        Section section;
        // The first list item is the leads header only in the grouped layout without request code
        // 12; otherwise section stays null and no expand state is touched.
        if (sectionHelper.getItem(0) instanceof ChatContactSection) {
            section = (ChatContactSection) sectionHelper.getItem(0);
        } else {
            section = null;
        }
        boolean leadViewSelected = section != null && section.sectionIndex == R.id.contact_section_leads;
        // The leads header is expanded while nothing is chosen and collapsed once anything is,
        // following the chip count.
        if (0 == selectTotalCount) {
            doneButton.setEnabled(false);
            doneButton.setText(R.string.done);
            if (leadViewSelected) {
                section.expanded = true;
                sectionHelper.refresh();
            }
            selectedContainer.setVisibility(View.GONE);
        } else {
            doneButton.setEnabled(true);
            // With three chips, for example, the button shows the done_num string formatted with
            // 3.
            doneButton.setText(getHostResources().getString(R.string.done_num, selectTotalCount));
            if (leadViewSelected) {
                section.expanded = false;
                sectionHelper.refresh();
            }
            selectedContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * With remove set, the matching chip is found by account and the loop stops at the first
     * match. Otherwise a new chip is appended, carrying the list position so its own remove button
     * can undo the pick.
     */
    private void updateSelectedView(String account, String photoUrl, String name, boolean remove, final int postion) {
        if (remove) {
            // 删除
            for (int i = 0; i < selectedContactLayout.getChildCount(); i++) {
                SelectDeleteMemberView selectDeleteMemberView = (SelectDeleteMemberView) selectedContactLayout.getChildAt(i);
                if (selectDeleteMemberView.getAccount().equals(account)) {
                    selectedContactLayout.removeViewAt(i);
                    updateDoneButton(selectedContactLayout.getChildCount());
                    return;
                }
            }
        } else {
            final SelectDeleteMemberView selectDeleteMemberView = new SelectDeleteMemberView(getHostActivity());
            selectDeleteMemberView.setData(account, photoUrl, name,postion);
            selectDeleteMemberView.setDeleteSelectMemberListener(new SelectDeleteMemberView.DeleteSelectMemberListener() {
                @Override
                public void onRemove(String account) {
                    // The chip is removed first, so the updateDoneButton call inside
                    // removeSelectedContact sees the reduced child count.
                    selectedContactLayout.removeView(selectDeleteMemberView);
                    removeSelectedContact(account,selectDeleteMemberView.getPosition());
                    // Once the last pick is gone, a visible empty view is redrawn, so it switches
                    // back to the image used when nothing is selected.
                    if(selectedItems==null||selectedItems.size()==0) {
                        if (emptyView.isShown()) {
                            showEmptyView();
                        }
                    }
                }
            });
            selectedContactLayout.addView(selectDeleteMemberView);
            updateDoneButton(selectedContactLayout.getChildCount());
        }
    }

    /**
     * A pick made from the list is dropped from selectedItems, and the matching visible item is
     * toggled so its check clears. leadList is searched only when the account was not in
     * selectedItems.
     */
    private void removeSelectedContact(String account,int position) {
        // 删除搜索的人
        boolean removeSearchItem = false;
        if (null != selectedItems && selectedItems.size() > 0 && selectedItems.containsKey(account)) {
            selectedItems.remove(account);
            ChatContactItem contactItem = (ChatContactItem) sectionHelper.findItemById(account);
            if (contactItem != null) {
                contactItem.isCandidate = !contactItem.isCandidate;
            }
            sectionHelper.notifyDataChanged();
            removeSearchItem = true;
            updateDoneButton(selectedContactLayout.getChildCount());
        }

        // 删除从固定联系人中选择的人
        if (!removeSearchItem && leadList != null && leadList.size() > 0) {
            for (LeadListInfo leadListInfo : leadList) {
                if (account.equals(leadListInfo.account)) {
                    // The break right after the removal ends the loop before the iterator advances
                    // over the changed list.
                    leadList.remove(leadListInfo);
                    updateDoneButton(selectedContactLayout.getChildCount());
                    break;
                }
            }
        }

    }

    private void showEmptyView() {
        // Empties the list helper so no stale rows remain behind the empty view.
        sections.clear();
        sectionItems.clear();
        sectionHelper.setSections(sections, sectionItems);
        if (!TextUtils.isEmpty(searchKeyword)) {
            String string = getHostActivity().getString(R.string.chat_search_empty_text, searchKeyword);
            SpannableString spannableString = new SpannableString(string);
            // The colour span covers offsets 16 up to 16 plus the keyword length; a keyword of
            // "ann" colours offsets 16 to 19.
            spannableString.setSpan(new ForegroundColorSpan(getHostActivity().getResources().getColor(R.color.common_color_0080ff)),
                    16,16+searchKeyword.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

            // The illustration appears only when no contacts are picked; with picks, the text is
            // shown with drawable 0 instead.
            if (selectedItems == null || selectedItems.size() == 0) {
                emptyView.showEmptyText(R.drawable.chat_search_empty_bg, spannableString);
            } else {
                emptyView.showEmptyText(0, spannableString);
            }
        } else {
            emptyView.showEmpty(R.drawable.activities_empty_bg, R.string.chat_select_contact_empty_text);
        }
    }

    @Override
    public void onSectionClick(Section section, int positionInList) {
        int sectionIndex = ((ChatContactSection) section).sectionIndex;
        switch (sectionIndex) {
            case R.id.contact_section_leads:
                // The lead picker opens only while nothing is selected, matching the collapsed
                // header in updateDoneButton.
                if (selectedItems.size() == 0) {
                    LeadListSelectFragment.start(getHostActivity());
                }
                break;
            case R.id.contact_section_team_member:
                section.expanded = !section.expanded;
                sectionHelper.refresh();
                break;
        }
    }

    /**
     * 切换选中状态，并同步到已选列表
     */
    @Override
    public void onItemClick(Item item, int postion) {
        ChatContactItem contactItem = (ChatContactItem) item;
        // isCandidate serves as the checked flag. The containsKey checks keep the map and the chip
        // row from getting a second entry for the same account.
        contactItem.isCandidate = !contactItem.isCandidate;
        if (contactItem.isCandidate) {
            if (!selectedItems.containsKey(contactItem.id)) {
                selectedItems.put(contactItem.id, contactItem);
                updateSelectedView(contactItem.id,contactItem.headUrl,contactItem.name, false,postion);
            }
        } else {
            if (selectedItems.containsKey(contactItem.id)) {
                selectedItems.remove(contactItem.id);
                updateSelectedView(contactItem.id,contactItem.headUrl,contactItem.name, true,postion);
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Shows the last unfiltered member list at once, before the network search started in
        // onEnterAnimation replaces it.
        JsonValue jsonValue = JsonCache.getCachedJsonById("chatSearchTeamMember", String.valueOf
                (ModuleProvider.getInstance().getUserRepo().getCurrentUser().getUserId()));
        if (jsonValue != null && jsonValue instanceof JsonObject) {
            handleMemberData((JsonObject) jsonValue, true);
        } else {
            searchEmpty = true;
        }
    }


    @Override
    public void onEnterCreated(Bundle bundle) {
        super.onEnterCreated(bundle);
        if (arguments != null) {
            if (arguments.containsKey("selected_contact_account")) {
                initialAccounts = arguments.getStringArrayList("selected_contact_account");
            }
            if (arguments.containsKey("title_name")) {
                setTitle(arguments.getString("title_name"));
            }
            // getInt returns 0 when the key is absent, which selects the chat-starting path of the
            // done button.
            requestCode = arguments.getInt("request_code");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.contact_select_layout, container, false);
        selectedContainer = rootView.findViewById(R.id.selected_contact_container);
        selectedContactLayout = (LinearLayout) rootView.findViewById(R.id.selected_contact_ll);
        contactListView = (XRecyclerView) rootView.findViewById(R.id.contact_list_rv);
        // sectionHelper must exist before any response arrives, since showContacts,
        // updateDoneButton and showEmptyView all use it.
        sectionHelper = new SectionedExpandableLayoutHelper(getHostActivity(), contactListView, this, 1, 1);
        emptyView = new RvEmptyView((ViewGroup) rootView, contactListView);
        contactListView.setPullRefreshEnabled(false);
        contactListView.setLoadingMoreEnabled(false);
        searchEdit = (EditTextWithClearButton) rootView.findViewById(R.id.edt_search_chat_team_member);
        searchContainer = (RelativeLayout) rootView.findViewById(R.id.rl_search_chat_team_member);
        searchIndicator = (TextView) rootView.findViewById(R.id.tv_search_indicator);
        searchIcon = (ImageView) rootView.findViewById(R.id.iv_search_icon);
        showLoading((ViewGroup) rootView);
        // Listeners are bound only after the lookups above, because they reference searchEdit,
        // searchContainer and contactListView.
        bindListeners();
        return rootView;
    }


    @Override
    public void onEnterAnimation(Animation enter) {
        super.onEnterAnimation(enter);
        // The first network search waits for the enter animation and uses the current keyword,
        // which is empty unless the user has already typed.
        searchTeamMembers(searchKeyword);
    }

    @Override
    public void onEnterVisible() {
        super.onEnterVisible();
        if (searchEdit != null) {
            Methods.hideSoftInput(searchEdit);
        }
    }

    @Override
    public View createTitleView(Context context, ViewGroup entryViewGroup) {
        doneButton = TitleBarUtils.createRightTextButton(getHostActivity(), getHostActivity().getResources().getString(R.string.done));
        doneButton.setEnabled(false);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Preselected accounts come first, followed by picks in the order they were made.
                ArrayList<String> selectedAccounts = new ArrayList<>();
                ArrayList<String> selectedNames = new ArrayList<>();
                if (initialAccounts != null) {
                    selectedAccounts.addAll(initialAccounts);
                }
                if (selectedItems != null) {
                    Iterator<Map.Entry<String, ChatContactItem>> iterator = selectedItems.entrySet()
                            .iterator();
                    while (iterator.hasNext()) {
                        Map.Entry<String, ChatContactItem> next = iterator.next();
                        selectedAccounts.add(next.getValue().id);
                        selectedNames.add(next.getValue().name);
                    }
                }
                // Request code 0 starts a chat: one account opens a one-to-one agent chat, and
                // more than one opens group creation.
                if (requestCode == 0) {
                    if (selectedAccounts.size() == 1) {
                        SessionHelper.startP2PChat(getHostActivity(), selectedAccounts.get(0),
                                selectedNames.get(0), ChatSessionEnum.AGENT_TO_AGENT.ordinal());
                        getHostActivity().goBack();
                    } else if (selectedAccounts.size() > 1) {
                        // 添加群主
                        selectedAccounts.add(0, Preferences.getUserAccount());
                        // The current user's account sits at index 0, so NewChatGroupFragment's
                        // member grid and count include it.
                        NewChatGroupFragment.start(getHostActivity(), selectedAccounts);
                    }
                } else {
                    // Any other request code hands the full account list, preselected accounts
                    // included, back to the calling activity as RESULT_OK.
                    Intent data = new Intent();
                    data.putStringArrayListExtra("selected_contact_account", selectedAccounts);
                    getHostActivity().setResult(Activity.RESULT_OK, data);
                    getHostActivity().finish();
                }
            }
        });
        return doneButton;
    }

    @Override
    public View createLeftTitleView(Context context, ViewGroup entryViewGroup) {
        TextView cancelView = TitleBarUtils.createLeftTextButton(getHostActivity(), getHostActivity().getResources().getString(R.string
                .left_title_cancel));
        cancelView.setTextColor(getHostResources().getColor(R.color.common_color_0084ff));
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // goBack is used when the host is a BaseActivity; otherwise the activity is
                // finished.
                if (getHostActivity() instanceof BaseActivity) {
                    getHostActivity().goBack();
                } else {
                    getHostActivity().finish();
                }
            }
        });
        return cancelView;
    }
}
