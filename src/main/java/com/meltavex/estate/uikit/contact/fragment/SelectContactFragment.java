/*
 * Lets the user pick team members, then either opens a chat with them or hands their accounts back
 * to the caller. The two static launchers pack the preselected accounts, a title and an optional
 * request code into arguments, which onEnterCreated reads back. onViewCreated shows the member
 * list cached under the current user id, and onEnterAnimation and every search-box edit send a
 * server search. Responses for a keyword that is no longer current are dropped. Row taps fill
 * selectedItems and a strip of removable chips, and the chip count drives the done button and the
 * leads header.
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

import androidx.recyclerview.widget.LinearLayoutManager;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.di.ModuleProvider;
import com.meltavex.estate.android.people.model.LeadListInfo;
import com.meltavex.estate.android.people.ui.LeadListSelectFragment;
import com.meltavex.estate.android.service.ServiceProvider;
import com.meltavex.estate.android.ui.base.fragment.BaseFragment;
import com.meltavex.estate.android.ui.newui.TerminalIAcitvity;
import com.meltavex.estate.android.ui.newui.TitleBarUtils;
import com.meltavex.estate.android.ui.sectionedExpandableGridLayout.adapters.ItemClickListener;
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
import com.meltavex.estate.uikit.contact.adapter.SelectContactAapter;
import com.meltavex.estate.uikit.contact.core.item.ChatContactItem;
import com.meltavex.estate.uikit.contact.core.item.ContactItem;
import com.meltavex.estate.uikit.contact.core.modelParser.TeamParser;
import com.meltavex.estate.uikit.session.enums.ChatSessionEnum;
import com.meltavex.estate.uikit.team.activity.SelectDeleteMemberView;
import com.meltavex.estate.utils.json.JsonArray;
import com.meltavex.estate.utils.json.JsonObject;
import com.meltavex.estate.utils.json.JsonValue;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Registers itself with the adapter as the ItemClickListener, so row taps come back through
 * onItemClick.
 */
public class SelectContactFragment extends BaseFragment implements ItemClickListener {

    private TextView doneButton;

    private RelativeLayout searchContainer;
    private EditTextWithClearButton searchEdit;
    private TextView searchIndicator;
    private ImageView searchIcon;

    private XRecyclerView contactRecyclerView;
    private RvEmptyView emptyView;
    private SelectContactAapter contactAdapter;

    private List<Section> sections = new ArrayList<>();
    private List<ArrayList<Item>> itemGroups = new ArrayList<>();

    private ArrayList<String> accountList = new ArrayList<>();
    /**
     * Trimmed current query; the empty string means the unfiltered list. Callbacks compare against
     * it to discard stale responses, and it decides between the header layout and keyword
     * highlighting.
     */
    private String searchKeyword = "";

    /**
     * Chosen contacts keyed by account id; insertion order is kept, so the done button emits
     * accounts in the order they were tapped.
     */
    private LinkedHashMap<String, ChatContactItem> selectedItems = new LinkedHashMap<>();
    private View selectedContactContainer;
    private LinearLayout selectedContactLayout;
    private TextView teamMemberTitle;
    private RelativeLayout leadHeader;
    private ImageView leadsHeadImage;
    private TextView leadHeadText;
    private ImageView toLeadsArrow;
    private LinearLayout teamMemberHeader;
    private ArrayList<LeadListInfo> selectedLeads;
    /**
     * Accounts supplied by the caller: matching rows are marked isPinned, and all of them are
     * placed ahead of the chosen accounts when done is pressed.
     */
    private ArrayList<String> selectedAccounts;
    /**
     * Zero when no "request_code" argument exists, which puts done into chat mode; any other value
     * returns a result, and 12 also keeps the leads header hidden.
     */
    private int argRequestCode;
    /**
     * True when there was no cache or the cache yielded no contacts; only then does requestSearch
     * show the loading view.
     */
    private boolean needsLoading;
    /**
     * Last parsed list; onError uses it to decide whether an empty state is needed.
     */
    private List<ContactItem> contactItems;

    /**
     * No request code is stored, so the fragment reads 0 and the done button starts a chat rather
     * than returning a result.
     */
    public static void openSelector(Context activity, ArrayList<String> selectedContactAccountList, String name) {
        Bundle extras = new Bundle();
        if (selectedContactAccountList != null) {
            extras.putStringArrayList("selected_contact_account", selectedContactAccountList);
        }
        extras.putString("title_name", name);

        TerminalIAcitvity.launchPage(activity, SelectContactFragment.class, extras);
    }

    /**
     * The code goes both into the arguments, where it selects result mode, and to
     * launchPageForResult; a code of 0 would be read back as chat mode.
     */
    public static void openSelectorForResult(Context activity, ArrayList<String> selectedContactAccountList, int resultRequestCode, String name) {
        Bundle extras = new Bundle();
        if (selectedContactAccountList != null) {
            extras.putStringArrayList("selected_contact_account", selectedContactAccountList);
        }
        extras.putString("title_name", name);
        extras.putInt("request_code", resultRequestCode);
        TerminalIAcitvity.launchPageForResult(activity, SelectContactFragment.class, extras, resultRequestCode);
    }

    @Override
    public String getPageName() {
        return "Chat_addnew_select";
    }

    @Override
    public void onEnterCreated(Bundle bundle) {
        super.onEnterCreated(bundle);
        Bundle args = this.arguments;
        if (args != null) {
            if (args.containsKey("selected_contact_account")) {
                selectedAccounts = args.getStringArrayList("selected_contact_account");
            }
            if (args.containsKey("title_name")) {
                setTitle(args.getString("title_name"));
            }
            // Bundle.getInt returns 0 when the key is absent.
            argRequestCode = args.getInt("request_code");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.contact_select_layout, container, false);
        // Inflated separately and added as a list header, so the leads row and team-member title
        // scroll with the contacts.
        View headerView = inflater.inflate(R.layout.select_contact_head_view, container, false);
        selectedContactContainer = view.findViewById(R.id.selected_contact_container);
        selectedContactLayout = (LinearLayout) view.findViewById(R.id.selected_contact_ll);
        contactRecyclerView = (XRecyclerView) view.findViewById(R.id.contact_list_rv);
        LinearLayoutManager layoutManager= new LinearLayoutManager(getHostActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        contactRecyclerView.setLayoutManager(layoutManager);
        emptyView = new RvEmptyView((ViewGroup) view,contactRecyclerView);
        contactAdapter = new SelectContactAapter(getHostActivity(), this, 1);
        contactRecyclerView.addHeaderView(headerView);
        // Refresh and load-more are off because one search request returns the whole list.
        contactRecyclerView.setPullRefreshEnabled(false);
        contactRecyclerView.setLoadingMoreEnabled(false);
        contactRecyclerView.setAdapter(contactAdapter);
        searchEdit = (EditTextWithClearButton) view.findViewById(R.id.edt_search_chat_team_member);
        searchContainer = (RelativeLayout) view.findViewById(R.id.rl_search_chat_team_member);
        searchIndicator = (TextView) view.findViewById(R.id.tv_search_indicator);
        searchIcon = (ImageView) view.findViewById(R.id.iv_search_icon);
        leadHeader = (RelativeLayout)headerView.findViewById(R.id.lead_header);
        leadsHeadImage = (ImageView)headerView.findViewById(R.id.leads_head_img);
        leadsHeadImage.setImageResource(R.drawable.select_contact_head_img_vector_selector);
        leadHeadText = (TextView)headerView.findViewById(R.id.lead_head_text);
        leadHeadText.setText(getHostResources().getString(R.string.chat_leads));
        toLeadsArrow = (ImageView) headerView.findViewById(R.id.to_leads);
        teamMemberHeader = (LinearLayout) headerView.findViewById(R.id.team_memeber_header);
        teamMemberTitle = (TextView) headerView.findViewById(butterknife.R.id.title);
        teamMemberTitle.setText(getHostResources().getString(R.string.chat_team_member));

        leadHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The lead picker is reachable only while no team member is chosen;
                // updateDoneButton also makes the header unclickable once a chip exists.
                if (selectedItems.size() == 0) {
                    LeadListSelectFragment.start(getHostActivity());
                }
            }
        });
        // Loading is shown before any data; onViewCreated may then fill the list from cache.
        showLoading((ViewGroup) view);
        bindListeners();
        return view;
    }

    @Override
    public void onEnterAnimation(Animation animation) {
        super.onEnterAnimation(animation);
        // Queries the server on every entry with the current keyword, initially "", so cached
        // contents get refreshed.
        requestSearch(searchKeyword);
    }


    @Override
    public void onEnterVisible() {
        super.onEnterVisible();
        if (searchEdit != null) {
            Methods.hideSoftInput(searchEdit);
        }
    }

    @Override
    public View createLeftTitleView(Context context, ViewGroup container) {
        ImageView backImg = TitleBarUtils.createEmptyImageView(context);
        backImg.setImageResource(R.drawable.chat_back_vector_selector);
        backImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getHostActivity().finish();
            }
        });
        return backImg;
    }

    @Override
    public void onSectionClick(Section section, int position) {

    }

    @Override
    public void onItemClick(Item item, int position) {
        // The cast relies on the adapter holding only ChatContactItem rows, which convertToItems
        // builds. Example: tapping an unselected row flips isCandidate to true, stores it, adds a
        // chip, and a count of 1 enables done. The containsKey guards stop a second chip for the
        // same id.
        ChatContactItem chatContactItem = (ChatContactItem) item;
        chatContactItem.isCandidate = !chatContactItem.isCandidate;
        if (chatContactItem.isCandidate) {
            if (!selectedItems.containsKey(chatContactItem.id)) {
                selectedItems.put(chatContactItem.id, chatContactItem);
                updateSelectedView(chatContactItem.id, chatContactItem.headUrl, chatContactItem.name, false, position);
            }
        } else {
            if (selectedItems.containsKey(chatContactItem.id)) {
                selectedItems.remove(chatContactItem.id);
                updateSelectedView(chatContactItem.id, chatContactItem.headUrl, chatContactItem.name, true, position);
            }
        }
    }

    @Override
    public View createTitleView(Context context, ViewGroup container) {
        doneButton = TitleBarUtils.createLeftTextButton(getHostActivity(), getHostActivity().getResources().getString(R.string.done));
        // Stays disabled until updateDoneButton sees at least one chip.
        doneButton.setEnabled(false);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Collects the caller's preselected accounts first, then the chosen ones in tap
                // order; contactNames holds only the chosen contacts' names.
                ArrayList<String> accounts = new ArrayList<String>();
                ArrayList<String> contactNames = new ArrayList<String>();
                if (selectedAccounts != null) {
                    accounts.addAll(selectedAccounts);
                }
                if (selectedItems != null) {
                    for (Map.Entry<String, ChatContactItem> item : selectedItems.entrySet()) {
                        accounts.add(item.getValue().id);
                        contactNames.add(item.getValue().name);
                    }
                }
                if (argRequestCode == 0) { //单聊或创群聊
                    if (accounts.size() == 1) { //单聊
                        SessionHelper.startP2PChat(getHostActivity(), accounts.get(0), contactNames.get(0), ChatSessionEnum.AGENT_TO_AGENT.ordinal());
                        getHostActivity().finish();
                    } else if (accounts.size() > 1) {  //创建群聊
                        // Puts the current user's account at index 0 of the member list before
                        // opening the group setup; this screen is not finished here.
                        accounts.add(0, Preferences.getUserAccount());
                        NewChatGroupFragment.start(getHostActivity(), accounts);
                    }
                }else{
                    // Returns the combined accounts under the same key the launchers use for
                    // input.
                    Intent intent = new Intent();
                    intent.putStringArrayListExtra("selected_contact_account", accounts);
                    getHostActivity().setResult(Activity.RESULT_OK, intent);
                    getHostActivity().finish();
                }
            }
        });
        return doneButton;
    }

    /**
     * Called from a chip's remove callback after the chip view is already detached, so the child
     * count passed to updateDoneButton already reflects the removal. It flips the matching row's
     * isCandidate back and redraws the list. If the account was not a chosen contact, it is looked
     * up in selectedLeads instead.
     */
    private void removeSelectedAccount(String account, int position) {
        boolean isRemoved = false;
        if (selectedItems != null && selectedItems.size() > 0) {
            if (selectedItems.containsKey(account)) {
                selectedItems.remove(account);
                isRemoved = true;
                ChatContactItem contactItem = (ChatContactItem) contactAdapter.findItemById(account);
                if (contactItem != null) {
                    contactItem.isCandidate = !contactItem.isCandidate;
                }
                contactAdapter.notifyDataSetChanged();
                updateDoneButton(selectedContactLayout.getChildCount());
            }
        }
        if (!isRemoved) {
            if (selectedLeads != null && selectedLeads.size() > 0) {
                for (LeadListInfo info : selectedLeads) {
                    if (account.equals(info.account)) {
                        selectedLeads.remove(info);
                        updateDoneButton(selectedContactLayout.getChildCount());
                        break;
                    }
                }

            }
        }
    }

    /**
     * Maps isPinned to isSelected and isHidden to isCandidate, and flags a row isExcluded when it
     * has no virtual number. Example: A (no number), B (number), C (no number) becomes [B, A, C],
     * with order kept inside each group.
     */
    private ArrayList<Item> convertToItems(List<ContactItem> contactItems) {
        ArrayList<Item> items = new ArrayList<>();
        ArrayList<Item> virtualNumberItems = new ArrayList<>();
        for (ContactItem contactItem : contactItems) {
            ChatContactItem item = new ChatContactItem(contactItem.getFullName(), contactItem.accid, contactItem.chatHeadUrl);
            item.isSelected = contactItem.isPinned;
            item.isCandidate = contactItem.isHidden;
            item.isExcluded = TextUtils.isEmpty(contactItem.virtualNumber);
            if (item.isExcluded) {
                items.add(item);
            } else {
                virtualNumberItems.add(item);
            }
        }
        // contacts that have a virtual number come first
        items.addAll(0, virtualNumberItems);
        return items;
    }

    /**
     * The keyword is captured for comparison with the field when the response arrives. Example:
     * typing "jo" then "joh" makes the "jo" response arrive after searchKeyword is "joh", so it is
     * ignored. hideLoadingView runs before that check, so any response hides the loading view.
     */
    private void requestSearch(final String keyword) {
        if(!isLoadingVisible() && needsLoading){
            showLoadingView();
        }
        ServiceProvider.searchTeamMembers(new INetResponseWrapper(){
            @Override
            public void onError(INetRequest request, JsonValue response) {
                hideLoadingView();
                if (!keyword.equals(searchKeyword)) {
                    return;//旧数据return掉
                }
                runOnUiThreadIfAttached(new Runnable() {
                    @Override
                    public void run() {
                        // Posted via runOnUiThreadIfAttached. A failed search clears the screen
                        // only when nothing is listed, so an earlier list stays visible.
                        if (contactItems == null || contactItems.size() == 0) {
                            showEmptyState();
                        }
                    }
                });
            }

            @Override
            public void onSuccess(INetRequest request, JsonObject result) {
                hideLoadingView();
                if (!keyword.equals(searchKeyword)) {
                    return;//旧数据return掉
                }
                handleSearchResult(result, false);
                // Only successful unfiltered results are cached, keyed by user id; onViewCreated
                // reads this entry on the next open.
                if (TextUtils.isEmpty(keyword)) {
                    //cache for next open
                    JsonCache.saveJsonById("chatSearchTeamMember", String.valueOf(ModuleProvider.getInstance().getUserRepo().getSessionStore().getUserId()), result);
                }
            }
        },keyword);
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
                // Compares the raw text with the trimmed keyword, so a trailing space still passes
                // and re-sends the same trimmed query.
                if (searchKeyword.equals(s.toString())) {
                    return;
                }
                searchKeyword = s.toString().trim();
                requestSearch(searchKeyword);
            }
        });
        // Swaps the placeholder for the editable field, focuses it and opens the keyboard.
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

        // Any touch on the list closes the keyboard; returning false leaves scrolling and clicks
        // to the list.
        contactRecyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View v, final MotionEvent event) {
                Methods.hideSoftInput(searchEdit);
                return false;
            }
        });
    }

    /**
     * Parses the "data" array with TeamParser and skips entries that are not objects. A row is
     * pinned if its accid is among selectedAccounts. It is hidden-flagged if already in
     * selectedItems, so tap selection survives a new search. The member whose memberId equals the
     * logged-in user id is left out. isDefaultData is true only for the cached path.
     */
    private void handleSearchResult(final JsonObject result, boolean isDefaultData) {
        contactItems = new ArrayList<>();
        if (result != null) {
            JsonArray teamMemberArray = result.getJsonArray("data");
            if(teamMemberArray != null && teamMemberArray.size() > 0) {
                for (int i = 0; i < teamMemberArray.size(); i++) {
                    JsonValue teamValue = teamMemberArray.get(i);
                    if (teamValue != null && teamValue instanceof JsonObject) {
                        ContactItem item = TeamParser.parse((JsonObject) teamValue);
                        if (selectedAccounts != null && selectedAccounts.size() > 0) {
                            for (String account : selectedAccounts) {
                                if (!TextUtils.isEmpty(account) && account.equals(item.accid)) {
                                    item.isPinned = true;
                                    break;
                                }
                            }
                        }
                        if (selectedItems != null && selectedItems.size() > 0) {
                            if (selectedItems.containsKey(item.accid)) {
                                item.isHidden = true;
                            }
                        }
                        if (item != null && item.memberId != ModuleProvider.getInstance().getUserRepo().getSessionStore().getUserId()) {
                            contactItems.add(item);
                        }
                    }
                }
            }
        }
        // A network result always clears this, so later searches no longer show the loading view;
        // an empty cached result keeps it set.
        needsLoading = contactItems.size() == 0 && isDefaultData;
        showContacts(contactItems);
    }

    /**
     * The count is the number of chips. At zero, done is disabled with its plain label, the leads
     * header is full-color and clickable, and the chip strip is hidden. Otherwise the label shows
     * the count, and the header is dimmed and made unclickable.
     */
    private void updateDoneButton(int selectedContactCount) {
        if (selectedContactCount == 0) {
            doneButton.setEnabled(false);
            doneButton.setText(R.string.done);
            leadsHeadImage.setImageResource(R.drawable.select_contact_head_img_vector_selector);
            leadHeadText.setTextColor(getHostResources().getColor(R.color.common_color_515666));
            leadHeader.setClickable(true);
            toLeadsArrow.setImageResource(R.drawable.ic_more_list_arrow_right);
            selectedContactContainer.setVisibility(View.GONE);
        } else {
            doneButton.setEnabled(true);
            doneButton.setText(getHostResources().getString(R.string.done_num, selectedContactCount));
            leadsHeadImage.setImageResource(R.drawable.select_contact_head_img_30alpha_vector_selector);
            leadHeadText.setTextColor(getHostResources().getColor(R.color.common_color_515666_trans_30));
            leadHeader.setClickable(false);
            toLeadsArrow.setImageResource(R.drawable.chat_select_right_arrow_30alpha_vector_selector);
            selectedContactContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * With isDeleteMember true it removes the chip whose account matches and stops at the first
     * match. Otherwise it appends a new chip wired to undo the selection when removed.
     */
    private void updateSelectedView(String account, String photoUrl, String name, boolean isDeleteMember, int position) {
        if (isDeleteMember) {
            for (int i = 0; i < selectedContactLayout.getChildCount(); i++) {
                SelectDeleteMemberView subView = (SelectDeleteMemberView) selectedContactLayout.getChildAt(i);
                if (subView.getAccount().equals(account)) {
                    selectedContactLayout.removeViewAt(i);
                    updateDoneButton(selectedContactLayout.getChildCount());
                    break;
                }
            }
        } else {
            final SelectDeleteMemberView memberView = new SelectDeleteMemberView(getHostActivity());
            memberView.setData(account, photoUrl, name, position);
            memberView.setDeleteSelectMemberListener(new SelectDeleteMemberView.DeleteSelectMemberListener() {
                @Override
                public void onRemove(String account) {
                    // The chip is removed before removeSelectedAccount so the count it passes is
                    // already reduced.
                    selectedContactLayout.removeView(memberView);
                    removeSelectedAccount(account, memberView.getPosition());
                    // If the list is showing an empty state, it is redrawn once nothing is
                    // selected, so the search-empty icon returns; showEmptyState drops that icon
                    // while chips exist.
                    if ((selectedItems == null || selectedItems.size() == 0) && emptyView.isShown()) {
                        showEmptyState();
                    }
                }
            });
            selectedContactLayout.addView(memberView);
            updateDoneButton(selectedContactLayout.getChildCount());
        }
    }

    /**
     * Runs on the UI thread if still attached. Both headers are hidden first and brought back only
     * for the unfiltered list, with code 12 keeping the leads header off. Keyword results go to
     * setItemsWithKeyword instead. updateDoneButton then re-applies header dimming to match the
     * chips.
     */
    private void showContacts(final List<ContactItem> contacts) {
        runOnUiThreadIfAttached(new Runnable() {
            @Override
            public void run() {
                if (contacts == null || contacts.size() == 0) {
                    showEmptyState();
                } else {
                    emptyView.hide();
                    leadHeader.setVisibility(View.GONE);
                    teamMemberHeader.setVisibility(View.GONE);
                    if (TextUtils.isEmpty(searchKeyword)) {
                        if (argRequestCode != 12){
                            leadHeader.setVisibility(View.VISIBLE);
                        }
                        teamMemberHeader.setVisibility(View.VISIBLE);
                        contactAdapter.setItems(convertToItems(contacts));
                    } else {
                        leadHeader.setVisibility(View.GONE);
                        teamMemberHeader.setVisibility(View.GONE);
                        contactAdapter.setItemsWithKeyword(convertToItems(contacts), searchKeyword);
                    }
                    updateDoneButton(selectedContactLayout.getChildCount());
                }
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The last unfiltered result for this user is shown at once as default data. Without it,
        // needsLoading makes the following requestSearch show the loading view.
        JsonValue cache = JsonCache.getCachedJsonById("chatSearchTeamMember",String.valueOf(ModuleProvider.getInstance().getUserRepo().getSessionStore().getUserId()));
        if (cache != null && cache instanceof JsonObject) {
            handleSearchResult((JsonObject) cache,true);
        } else {
            needsLoading = true;
        }
    }

    /**
     * Clears the list and both headers. With a keyword it shows a tip containing that keyword in a
     * highlight color, with the icon only when nothing is selected; without one it shows the
     * generic no-contacts message.
     */
    private void showEmptyState() {
        contactAdapter.clearItems();
        teamMemberHeader.setVisibility(View.GONE);
        leadHeader.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(searchKeyword)) {
            String tipStr = getHostActivity().getString(R.string.chat_search_empty_text, searchKeyword);
            SpannableString upStr = new SpannableString(tipStr);
            int color = getHostActivity().getResources().getColor(R.color.common_color_0080ff);
            // highlight the keyword, which starts at offset 16 of the tip
            upStr.setSpan(new ForegroundColorSpan(color), 16, 16 + searchKeyword.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            if (selectedItems == null || selectedItems.size() == 0) {
                emptyView.showEmptyText(R.drawable.chat_search_empty_vector, upStr);
            } else {
                emptyView.showEmptyText(0, upStr);
            }
        } else {
            emptyView.showEmpty(R.drawable.ic_blank_no_content, R.string.chat_select_contact_empty_text);
        }
    }
}
