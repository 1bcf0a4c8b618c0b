/*
 * Lets the user pick team members to remove, then returns their accounts to the caller.
 * loadMembers fetches the team list, leaves out the signed-in account and fills allMembers.
 * showMembers puts a list into a new adapter and turns each check change into adding or removing a
 * SelectDeleteMemberView chip in a horizontal strip. Search text narrows allMembers by team
 * display name into filteredMembers. The selection is kept twice, in the shared checked flags and
 * in the chip strip, and Done reads the chips. Done sets RESULT_OK with the accounts under
 * "delete_member". The back arrow and the back key set RESULT_CANCELED.
 */
package com.meltavex.estate.uikit.team.activity;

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
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.netease.nimlib.sdk.team.model.TeamMember;
import com.meltavex.estate.android.R;
import com.meltavex.estate.android.setting.CommonCenterDialog;
import com.meltavex.estate.android.ui.base.fragment.BaseFragment;
import com.meltavex.estate.android.ui.newui.TerminalIAcitvity;
import com.meltavex.estate.android.ui.newui.TitleBarUtils;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.android.view.EditTextWithClearButton;
import com.meltavex.estate.android.view.RvEmptyView;
import com.meltavex.estate.android.view.recyclerView.pullToRefresh.XRecyclerView;
import com.meltavex.estate.uikit.NimUIKit;
import com.meltavex.estate.uikit.cache.SimpleCallback;
import com.meltavex.estate.uikit.cache.TeamDataCache;

import java.util.ArrayList;
import java.util.List;

public class DeleteGroupMemberFragment extends BaseFragment{
    private RelativeLayout searchLayout;
    public DeleteGroupMemberAdapter adapter;
    private EditTextWithClearButton searchEdit;
    private RvEmptyView emptyView;
    private XRecyclerView recyclerView;
    private ImageView searchIcon;
    private LinearLayout selectedContainer;
    private HorizontalScrollView selectedScrollView;
    private View rootView;
    private TextView searchIndicator;
    private TextView doneButton;
    private String groupId;
    /**
     * When true and every listed member is selected, Done asks for confirmation before returning.
     */
    private boolean groupType;
    /**
     * Holds every member except the current user. filteredMembers holds the same objects, so a
     * check made in a filtered view is still set when the full list comes back.
     */
    private List<DeleteMemberInfo> allMembers = new ArrayList<>();
    private List<DeleteMemberInfo> filteredMembers = new ArrayList<>();
    /**
     * The last search text applied. Text changes that leave it the same do not refilter.
     */
    private String keyword = "";

    @Override
    public void onEnterCreated(Bundle savedInstanceState){
        super.onEnterCreated(savedInstanceState);
        // Keys match the ones start() writes. A missing key leaves groupId null or groupType
        // false.
        if (this.arguments != null){
            if (this.arguments.containsKey("group_id")){
                groupId = this.arguments.getString("group_id");
            }
            if (this.arguments.containsKey("group_type")){
                groupType = this.arguments.getBoolean("group_type");
            }
        }
    }


    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        rootView = inflater.inflate(R.layout.delete_group_member, container);
        setTitle(getHostResources().getString(R.string.group_delete_member));
        // initViews must run before bindListeners, which attaches to the views it finds.
        // loadMembers runs last because its callback calls showMembers, which needs recyclerView.
        showLoading((ViewGroup)rootView);
        initViews();
        bindListeners();
        loadMembers();
        return this.rootView;
    }

    private void loadMembers(){
        TeamDataCache.getInstance().fetchTeamMemberList(groupId, new SimpleCallback<List<TeamMember>>(){
            @Override
            public void onResult(boolean success, List<TeamMember> data){
                // A failed, null or empty fetch leaves allMembers as it was and nothing is shown.
                if (success && data != null && !data.isEmpty()) {
                    allMembers.clear();
                    for (TeamMember teamMember : data) {
                        // Leaves out the signed-in user, so the list never offers to remove
                        // yourself.
                        if (!teamMember.getAccount().equals(NimUIKit.getAccount())){
                            DeleteMemberInfo info = new DeleteMemberInfo();
                            info.member = teamMember;
                            allMembers.add(info);
                        }
                    }

                    showMembers(allMembers);

                }
            }
        });
    }

    private void initViews(){
        recyclerView = rootView.findViewById(R.id.rVi_group_delete_member);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getHostActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // The whole member list arrives in one fetch, so pull-to-refresh and load-more stay off.
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.setLoadingMoreEnabled(false);
        selectedContainer = (LinearLayout)rootView.findViewById(R.id.ll_select_member);
        selectedScrollView = (HorizontalScrollView)rootView.findViewById(R.id.scrollview_select_member);
        searchEdit = (EditTextWithClearButton)rootView.findViewById(R.id.edt_search_chat_delete_member);
        searchLayout = (RelativeLayout)rootView.findViewById(R.id.rl_search_chat_delete_member);
        searchIndicator = (TextView)rootView.findViewById(R.id.tv_search_indicator);
        searchIcon = (ImageView)rootView.findViewById(R.id.iv_search_icon);
        // The empty view is built over the root and the list so filterMembers can show or hide its
        // message.
        emptyView = new RvEmptyView((ViewGroup)this.rootView, this.recyclerView);
    }

    private void bindListeners(){
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Refilters only when the text really differs from the keyword last applied.
                if (!keyword.equals(s.toString())) {
                    keyword = s.toString();
                    filterMembers(keyword);
                }
            }
        });

        searchEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Keyboard visibility follows the field's focus, so code that moves focus also
                // shows or hides the keyboard.
                if (!hasFocus) {
                    Methods.hideSoftInput(searchEdit);
                } else {
                    Methods.showSoftInput(searchEdit);
                }
            }
        });

        // Swaps the placeholder indicator for the edit field and icon, then makes the field
        // focusable and focuses it so the keyboard appears.
        searchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchIndicator.setVisibility(View.GONE);
                searchEdit.setVisibility(View.VISIBLE);
                searchIcon.setVisibility(View.VISIBLE);
                searchEdit.setFocusable(true);
                searchEdit.setFocusableInTouchMode(true);
                searchEdit.requestFocus();
                searchEdit.findFocus();
            }
        });

        // Same swap as tapping the search area, for taps that land on the field itself.
        searchEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchIndicator.setVisibility(View.GONE);
                searchEdit.setVisibility(View.VISIBLE);
                searchIcon.setVisibility(View.VISIBLE);
                searchEdit.setFocusable(true);
                searchEdit.setFocusableInTouchMode(true);
                searchEdit.requestFocus();
                searchEdit.findFocus();
            }
        });

        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touching the list makes the field unfocusable. With no search text, the
                // placeholder comes back in place of the field and icon.
                searchEdit.setFocusable(false);
                if (TextUtils.isEmpty(keyword)) {
                    searchEdit.setVisibility(View.GONE);
                    searchIcon.setVisibility(View.GONE);
                    searchIndicator.setVisibility(View.VISIBLE);
                }
                // Returning false leaves the touch to the list, so scrolling and row taps still
                // work.
                return false;
            }
        });
    }

    /**
     * Starts this screen for a result. The group id and flag go in under the keys that
     * onEnterCreated reads, and requestCode comes back with the result.
     */
    public static void start(Context context, String groupId, boolean isGroup, int requestCode){
        Bundle extras = new Bundle();
        extras.putString("group_id", groupId);
        extras.putBoolean("group_type", isGroup);
        TerminalIAcitvity.launchPageForResult(context, DeleteGroupMemberFragment.class,
                extras, requestCode);
    }

    @Override
    public View createTitleView(Context context, ViewGroup container) {
        doneButton = TitleBarUtils.createLeftTextButton(context,"Done");
        // Starts disabled; updateDoneButton enables it once at least one chip exists.
        doneButton.setEnabled(false);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDonePressed();
            }
        });
        return doneButton;
    }

    @Override
    public View createLeftTitleView(Context context, ViewGroup container)
    {
        ImageView addMember = TitleBarUtils.createEmptyImageView(context);
        addMember.setImageResource(R.drawable.chat_back_vector_selector);
        addMember.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow finishes with RESULT_CANCELED and no data, so the caller removes
                // nobody.
                getHostActivity().setResult(Activity.RESULT_CANCELED, null);
                getHostActivity().finish();
            }
        });
        return addMember;
    }

    @Override
    public boolean onKeyEvent(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK){
            getHostActivity().setResult(Activity.RESULT_CANCELED, null);
            getHostActivity().finish();
            // Consumes the back key after cancelling, so the default back handling does not also
            // run.
            return true;
        }
        return super.onKeyEvent(keyCode, event);
    }

    public void filterMembers(String filter){
        filteredMembers.clear();
        // Clearing the search shows the full list again and hides any empty-result message.
        if (TextUtils.isEmpty(filter)) {
            emptyView.hide();
            showMembers(allMembers);
            return;
        } else {
            for (DeleteMemberInfo m : allMembers){
                // Case-insensitive substring match on the team display name. With the name "Lee"
                // and the filter "E", both become lowercase and "lee" contains "e", so the member
                // is kept.
                if (TeamDataCache.getInstance().getTeamMemberDisplayName(groupId, m.member.getAccount()).toLowerCase().contains(filter.toLowerCase())){
                    filteredMembers.add(m);
                }
            }
            if (filteredMembers == null || filteredMembers.size() == 0){
                String text = getHostActivity().getString(R.string.chat_search_empty_text, filter);
                SpannableString spannable = new SpannableString(text);
                // The colour span covers filter.length() characters starting at a fixed offset in
                // the formatted empty-result text.
                spannable.setSpan(new ForegroundColorSpan(getHostActivity().getResources().getColor(R.color.common_color_0080ff)), 16, filter.length() + 16, Spannable.SPAN_MARK_MARK);
                emptyView.showEmptyText(R.drawable.chat_search_empty_bg, spannable);
                showMembers(filteredMembers);
            } else {
                showMembers(filteredMembers);
                emptyView.hide();
            }
        }
    }

    private void showMembers(List<DeleteMemberInfo> members){
        // A new adapter is built on every call with the current keyword. Checks survive because
        // the shared DeleteMemberInfo objects carry them.
        adapter = new DeleteGroupMemberAdapter(getHostActivity());
        adapter.setData(members, groupId, keyword);
        recyclerView.setAdapter(adapter);
        adapter.setCheckChangeListener(new DeleteGroupMemberAdapter.DeleteCheckChangeListener(){
            @Override
            public void onCheckChanged(boolean select, DeleteMemberInfo info, int position){
                // Writes the state onto the matching entry of allMembers by account, stopping at
                // the first match.
                for (int i = 0; i < allMembers.size(); i++){
                    if (allMembers.get(i).member.getAccount().equals(info.member.getAccount())){
                        allMembers.get(i).checked = select;
                        break;
                    }
                }
                if (!select){
                    // remove
                    for (int i = 0; i < selectedContainer.getChildCount(); i++) {
                        SelectDeleteMemberView selectDeleteMemberView = (SelectDeleteMemberView)selectedContainer.getChildAt(i);
                        if (selectDeleteMemberView.getAccount().equals(info.member.getAccount())){
                            selectedContainer.removeView(selectDeleteMemberView);
                            break;
                        }
                    }
                    updateDoneButton(selectedContainer.getChildCount());
                } else {
                    // add
                    SelectDeleteMemberView memberView = new SelectDeleteMemberView(getHostActivity());
                    memberView.setData(info.member.getAccount(), position);
                    memberView.setDeleteSelectMemberListener(new SelectDeleteMemberView.DeleteSelectMemberListener() {
                        @Override
                        public void onRemove(String account) {
                            // The adapter field is read at tap time, so the uncheck goes to
                            // whichever adapter is showing then, filtered or full.
                            selectedContainer.removeView(memberView);
                            adapter.uncheckAccount(account);
                            for (int i = 0; i < allMembers.size(); i++) {
                                if (allMembers.get(i).member.getAccount().equals(account)) {
                                    allMembers.get(i).checked = false;
                                    break;
                                }
                            }
                            updateDoneButton(selectedContainer.getChildCount());
                        }
                    });
                    selectedContainer.addView(memberView);
                    updateDoneButton(selectedContainer.getChildCount());
                }
            }
        });
    }

    /**
     * Zero selected disables Done, shows the plain label and hides the strip. Otherwise Done is
     * enabled and labelled with the count, so three chips give done_num formatted with 3.
     */
    private void updateDoneButton(int selectedNum){
        if (selectedNum == 0){
            doneButton.setEnabled(false);
            doneButton.setText(R.string.done);
            selectedScrollView.setVisibility(View.GONE);
        } else {
            doneButton.setEnabled(true);
            doneButton.setText(getHostResources().getString(R.string.done_num, selectedNum));
            selectedScrollView.setVisibility(View.VISIBLE);
        }

    }

    private void onDonePressed(){
        ArrayList<String> accounts = new ArrayList<>();
        if (selectedContainer != null){
            // Accounts are collected in chip order, which is the order they were selected.
            for (int i = 0; i < selectedContainer.getChildCount(); i++){
                accounts.add(((SelectDeleteMemberView)selectedContainer.getChildAt(i)).getAccount());
            }
        }
        if (groupType){
            // 全选的时候弹出二次确认提示框
            if (allMembers.size() > 0 && accounts.size() == allMembers.size()){
                showConfirmDialog(accounts);
                return;
            }
        }
        Intent intent = new Intent();
        intent.putStringArrayListExtra("delete_member", accounts);
        getHostActivity().setResult(Activity.RESULT_OK, intent);
        getHostActivity().finish();
    }

    /**
     * Confirming returns the same RESULT_OK and account list that Done returns when no
     * confirmation is needed.
     */
    private void showConfirmDialog(final ArrayList<String> accounts){
        CommonCenterDialog dlg = new CommonCenterDialog(getHostActivity());
        dlg.setTitle(getHostActivity().getString(R.string.lead_mass_delete_all_lead_dialog_title));
        dlg.setBody(getHostActivity().getString(R.string.lead_mass_delete_all_lead_dialog_body));
        dlg.setOkText(getHostActivity().getString(R.string.leave_group_dialog_ok));
        dlg.setOnOkClickListener(new CommonCenterDialog.IOnOKCLickListener() {
            @Override
            public void onOk() {
                Intent intent = new Intent();
                intent.putStringArrayListExtra("delete_member", accounts);
                getHostActivity().setResult(Activity.RESULT_OK, intent);
                getHostActivity().finish();
            }
        });
        dlg.show();
    }
}
