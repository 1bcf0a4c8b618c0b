/*
 * Shows the accounts chosen in ContactSelectFragment as a member grid with a group name field, and
 * creates the group on demand. start packs the accounts into the arguments, and onEnterCreated
 * reads them back. onCreateView then works in a fixed order: look up the views, bind the create
 * button, wrap an empty item list in the grid adapter, and fill that list from the accounts. The
 * create button sends that same list and the trimmed name to TeamCreateHelper, and hides the
 * loading view on every callback.
 */
package com.meltavex.estate.uikit.contact.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.uinfo.model.UserInfo;
import com.meltavex.estate.android.R;
import com.meltavex.estate.android.ui.base.fragment.BaseFragment;
import com.meltavex.estate.android.ui.newui.TerminalIAcitvity;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.im.team.TeamCreateHelper;
import com.meltavex.estate.uikit.cache.NimUserInfoCache;
import com.meltavex.estate.uikit.common.adapter.TAdapterDelegate;
import com.meltavex.estate.uikit.common.adapter.TViewHolder;
import com.meltavex.estate.uikit.team.adapter.TeamMemberAdapter;
import com.meltavex.estate.uikit.team.ui.TeamInfoGridView;
import com.meltavex.estate.uikit.team.viewholder.TeamMemberHolder;

import java.util.ArrayList;
import java.util.List;

public class NewChatGroupFragment extends BaseFragment implements TAdapterDelegate,TeamMemberAdapter
        .RemoveMemberCallback, TeamMemberAdapter.AddMemberCallback,
        TeamMemberHolder.TeamMemberHolderEventListener {


    private View rootView;
    private EditText groupNameEdit;
    private TextView memberCountText;
    private TeamInfoGridView membersGrid;
    private TextView createButton;
    /**
     * Starts as an empty list, so a missing argument gives a grid with no members rather than a
     * null list.
     */
    private ArrayList<String> memberAccounts = new ArrayList<String>();

    private TeamMemberAdapter memberAdapter;
    /**
     * Shared with memberAdapter, and buildMemberItems fills this same instance, so it must not be
     * reassigned after setupMemberGrid.
     */
    private List<TeamMemberAdapter.TeamMemberItem> memberItems;


    /**
     * A null account list leaves the key out, and the fragment then keeps its empty default.
     */
    public static void start(Context context, ArrayList<String> memberAccounts) {
        Bundle bundle = new Bundle();
        if (memberAccounts != null) {
            bundle.putStringArrayList("selected_contact", memberAccounts);
        }
        TerminalIAcitvity.launchPage(context, NewChatGroupFragment.class, bundle);
    }

    @Override
    public void onEnterCreated(Bundle bundle) {
        super.onEnterCreated(bundle);
        if (arguments != null && arguments.containsKey("selected_contact")) {
            memberAccounts = arguments.getStringArrayList("selected_contact");
        }
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.new_chat_group_layout, container);
        setTitle(getHostResources().getString(R.string.new_chat_group));
        showLoading((ViewGroup) rootView);
        findViews();
        bindCreateClick();
        // setupMemberGrid has to run before buildMemberItems, which clears and fills the list that
        // setupMemberGrid creates.
        setupMemberGrid();
        buildMemberItems();
        return rootView;
    }

    private void bindCreateClick() {
        createButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every outcome of team creation hides the loading view; a failure's message comes
                // from TeamCreateHelper, an exception's from here.
                showLoadingView();
                // memberItems, not memberAccounts, is what gets sent, so the group members are
                // exactly the grid entries.
                TeamCreateHelper.createTeamWithMembers(getHostActivity(), memberItems,
                        groupNameEdit.getText().toString().trim(), true, new RequestCallback<Void>() {
                            @Override
                            public void onSuccess(Void aVoid) {
                                hideLoadingView();
                            }

                            @Override
                            public void onFailed(int i) {
                                hideLoadingView();
                            }

                            @Override
                            public void onException(Throwable throwable) {
                                hideLoadingView();
                                Methods.showToast("Failed, please try again", false);
                            }
                        });
            }
        });
    }

    private void findViews() {
        groupNameEdit = (EditText) rootView.findViewById(R.id.new_group_name);
        memberCountText = (TextView) rootView.findViewById(R.id.new_group_number);
        membersGrid = (TeamInfoGridView) rootView.findViewById(R.id.new_group__members_grid_view);
        createButton = (TextView) rootView.findViewById(R.id.new_group_create);
    }

    private void buildMemberItems() {
        memberItems.clear();
        for (String memberAccount : memberAccounts) {
            UserInfo userInfo;
            String photoUrl = "";
            // The account is checked for emptiness before the cache lookup; if it is empty or not
            // cached, the photo stays an empty string.
            if (!TextUtils.isEmpty(memberAccount) && ((userInfo = NimUserInfoCache.getInstance().getUserInfo(memberAccount)) != null)) {
                photoUrl = userInfo.getAvatar();
            }
            memberItems.add(new TeamMemberAdapter.TeamMemberItem(TeamMemberAdapter
                    .TeamMemberItemTag.NORMAL, null, memberAccount, null, photoUrl, NimUserInfoCache.getInstance().getUserDisplayName(memberAccount)));
        }
    }

    private void setupMemberGrid() {
        // The count comes from the account list, which includes the owner placed at index 0 by
        // ContactSelectFragment.
        memberCountText.setText(getHostActivity().getString(R.string.group_member, memberAccounts.size()));
        memberItems = new ArrayList<TeamMemberAdapter.TeamMemberItem>();
        memberAdapter = new TeamMemberAdapter(getHostActivity(), memberItems, this, this,this);
        memberAdapter.setMode(TeamMemberAdapter.Mode.NORMAL);
        memberAdapter.setEventListener(this);
        membersGrid.setAdapter(memberAdapter);
    }

    /**
     * The add, remove and member-removed callbacks all do nothing, so the grid offers no way to
     * change the member list.
     */
    @Override
    public void onAddMemberClick() {

    }

    @Override
    public void onMemberRemoved(String account) {

    }

    /**
     * Every cell uses TeamMemberHolder, there is a single view type, and isEnabled returns false
     * for every position.
     */
    @Override
    public Class<? extends TViewHolder> getViewHolderClass(int dataPosition) {
        return TeamMemberHolder.class;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    @Override
    public void onRemoveClick() {

    }

    @Override
    public void onEnterVisible() {
        super.onEnterVisible();
        // Keeps the keyboard closed on entry even though the name field exists, and resizes the
        // window when the keyboard does open.
        getHostActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN |
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        if (groupNameEdit != null) {
            Methods.hideSoftInput(groupNameEdit);
        }
    }
}
