/*
 * Shows a screen where a transaction member picks other group members to share with, then sends
 * the new picks to the server. onEnterCreated copies the transaction id, member id, names and head
 * image url from the arguments; onCreateView builds the views, and bindData reads those fields, so
 * they must be set before the view is built. onViewCreated then loads the members, placing
 * already-shared ones first and keeping them checked. The OK button joins the ids of newly checked
 * members with commas and posts them. The host activity is finished after success, after failure,
 * or at once when nothing new was picked.
 */
package com.meltavex.estate.android.transaction.newmember.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.service.ServiceProvider;
import com.meltavex.estate.android.transaction.newmember.adapter.MemberShareSelectMemberAdapter;
import com.meltavex.estate.android.transaction.newmember.model.MemberInfo;
import com.meltavex.estate.android.ui.base.fragment.BaseFragment;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.android.widget.img.recycling.LoadOptions;
import com.meltavex.estate.android.widget.img.recycling.view.RoundedImageView;
import com.meltavex.estate.deprecate.net.INetRequest;
import com.meltavex.estate.deprecate.net.INetResponseWrapper;
import com.meltavex.estate.utils.json.JsonArray;
import com.meltavex.estate.utils.json.JsonObject;
import com.meltavex.estate.utils.json.JsonValue;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 群成员
 * 
 */
public class MemberShareMemberFragment extends BaseFragment {

    private View rootView;
    private RoundedImageView headImage;
    private TextView transactionNameView;
    private TextView descriptionView;
    private ListView memberListView;
    private TextView okButton;
    private MemberShareSelectMemberAdapter adapter;
    /**
     * Starts empty and is replaced by the argument value, which may be null if that key is
     * missing.
     */
    private String headUrl = "";
    /**
     * Holds shared members first, then members who can still be shared with, so list positions
     * match indices here. It is replaced with a new list when loading succeeds.
     */
    private List<MemberInfo> memberList = new ArrayList<MemberInfo>();
    private long transactionId;
    private long memberId;
    private String transactionName;
    private ImageView backIcon;
    private String memberName;
    private View footerView;

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.member_share_member_fragment_layout, null);
        footerView = inflater.inflate(R.layout.common_list_view_footer_white_bg_view, null);
        // The layout has its own back icon, so the base title bar is turned off.
        this.showTitleBar = false;
        this.showLoading((ViewGroup) rootView);
        initViews();
        bindListeners();
        return rootView;
    }

    private void initViews() {
        transactionNameView = (TextView) rootView.findViewById(R.id.member_share_transaction_name);
        headImage = (RoundedImageView) rootView.findViewById(R.id.member_share_user_head_ic_ri);
        descriptionView = (TextView) rootView.findViewById(R.id.member_share_decription);
        memberListView = (ListView) rootView.findViewById(R.id.member_share_can_share_members_listview);
        // The footer is added with isSelectable false so it can never be checked, and it is added
        // before bindData calls setAdapter.
        memberListView.addFooterView(footerView, null, false);
        okButton = (TextView) rootView.findViewById(R.id.member_share_select_member_ok_button);
        backIcon = (ImageView) rootView.findViewById(R.id.member_share_back_icon);
        bindData();
    }

    private void bindData() {
        transactionNameView.setText(transactionName);
        descriptionView.setText(this.getHostActivity().getString(R.string.share_xxx_to, memberName));
        // Multiple choice makes the ListView keep the checked state that shareSelectedMembers
        // later reads back.
        memberListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        // The adapter starts with the empty list; loadMembers hands it the real members once they
        // arrive.
        this.adapter = new MemberShareSelectMemberAdapter(this.getHostActivity(), memberListView, memberList);
        memberListView.setAdapter(this.adapter);
        LoadOptions options = new LoadOptions();
        options.imageOnFail = R.drawable.default_head_image;
        options.stubImage = R.drawable.default_head_image;
        // The head image is requested at 60dp square, with the default head shown while loading
        // and on failure.
        options.setSize(Methods.dpToPx(60), Methods.dpToPx(60));
        headImage.loadImage(headUrl, options, null);
    }

    private void bindListeners() {
        memberListView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (memberListView.getChoiceMode() == ListView.CHOICE_MODE_MULTIPLE) {
                    // members already shared stay checked
                    if (memberList.get(position).fromShareList) {
                        // Forcing the item back to checked undoes the toggle the ListView has just
                        // made, so a shared member cannot be unchecked.
                        memberListView.setItemChecked(position, true);
                    } else {
                        memberListView.setItemChecked(position, memberListView.isItemChecked(position));
                    }
                }

            }
        });
        okButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                shareSelectedMembers();
            }
        });
        backIcon.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                MemberShareMemberFragment.this.getHostActivity().finish();
            }
        });
    }

    private void shareSelectedMembers() {
        final long[] checkedItemIds = memberListView.getCheckedItemIds();
        // With nothing checked, the screen closes without any request.
        if (checkedItemIds == null || checkedItemIds.length == 0) {
            MemberShareMemberFragment.this.getHostActivity().finish();
            return;
        }
        StringBuilder guidsBuilder = new StringBuilder();
        for (int i = 0; i < checkedItemIds.length; i++) {
            // Each checked id is used as an index into memberList, and already-shared members are
            // skipped. For example, with [A shared, B, C] all checked, i=0 is skipped, i=1 gives
            // "B," and i=2 gives "B,C".
            if (!memberList.get((int) checkedItemIds[i]).fromShareList) {
                guidsBuilder.append(memberList.get((int) checkedItemIds[i]).id);
                if (i != checkedItemIds.length - 1) {
                    guidsBuilder.append(",");
                }
            }
        }
        // The string is empty when every checked member was already shared, so there is nothing to
        // send.
        if (guidsBuilder.toString().equals("")) {
            MemberShareMemberFragment.this.getHostActivity().finish();
        } else {
            // The request carries the transaction, the acting member and the comma-joined ids.
            // Both callbacks show a toast and then close the screen.
            ServiceProvider.shareTransactionMember(transactionId, memberId, guidsBuilder.toString(),
                    new INetResponseWrapper() {
                        @Override
                        public void onError(INetRequest req, JsonValue response) {
                            Methods.showToast(R.string.member_share_fail, false);
                            MemberShareMemberFragment.this.getHostActivity().finish();
                        };

                        @Override
                        public void onSuccess(INetRequest req, JsonObject response) {
                            Methods.showToast(R.string.member_share_success, false);
                            MemberShareMemberFragment.this.getHostActivity().finish();
                        }
                    });
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadMembers();
    }

    @Override
    public void onEnterCreated(Bundle savedInstanceState) {
        super.onEnterCreated(savedInstanceState);
        // Both ids must be present; otherwise every field keeps its default, so the ids stay 0.
        if (arguments != null && arguments.containsKey("member_id") && arguments
                .containsKey("transaction_id")) {
            this.transactionId = arguments.getLong("transaction_id");
            this.memberId = arguments.getLong("member_id");
            this.memberName = arguments.getString("member_name");
            this.headUrl = arguments.getString("member_head_url");
            this.transactionName = arguments.getString("transaction_name");
        }
    }

    private void loadMembers() {
        showLoadingView();
        // Fetches both the already-shared and the can-share members for this transaction and
        // member.
        ServiceProvider.shareTransactionMembers(transactionId, memberId, new INetResponseWrapper() {
            @Override
            public void onError(INetRequest req, JsonValue response) {
                super.onError(req, response);
                hideLoadingView();
            }

            @Override
            public void onSuccess(INetRequest req, JsonObject response) {
                hideLoadingView();
                // A fresh list is built here, and the adapter only sees it through setMembers on
                // the UI thread.
                memberList = new ArrayList<MemberInfo>();
                JsonObject dataObject = response.getJsonObject("data");
                JsonArray canshareArray = dataObject.getJsonArray("canShare");
                JsonArray sharedArray = dataObject.getJsonArray("shared");
                List<MemberInfo> canshareList = new ArrayList<MemberInfo>();
                List<MemberInfo> sharedList = new ArrayList<MemberInfo>();
                // When both arrays are null or empty, nothing changes and the list view keeps what
                // it showed before.
                if ((canshareArray != null && canshareArray.size() > 0) || (sharedArray != null && sharedArray.size()
                        > 0)) {
                    // Shared members are parsed with the flag set to true and added ahead of the
                    // others, so indices 0 to sharedCount-1 hold them.
                    sharedList = MemberInfo.parseListWithFlag(sharedArray, true);
                    canshareList = MemberInfo.parseList(canshareArray);
                    memberList.addAll(sharedList);
                    memberList.addAll(canshareList);
                    // Copied into a final local so the Runnable can use it.
                    final int sharedCount = sharedList.size();
                    // The view updates run only while the fragment is still attached, because this
                    // callback may arrive after it has left.
                    runOnUiThreadIfAttached(new Runnable() {

                        @Override
                        public void run() {
                            adapter.setMembers(memberList);
                            // shared members come first in the list
                            for (int i = 0; i < sharedCount; i++) {
                                // Only the leading shared positions are touched; each is checked
                                // as its fromShareList value says, and can-share rows start
                                // unchecked.
                                memberListView.setItemChecked(i, memberList.get(i).fromShareList);
                            }
                        }
                    });
                }
            }
        });
    };
}
