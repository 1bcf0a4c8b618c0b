/*
 * Shows a local, case-insensitive search over a list of chat groups (Team objects) inside a
 * TerminalIAcitvity page. The static start methods pack the team list, initial key, group type and
 * caller tag into a Bundle. onEnterCreated reads them back into fields, and onCreateView builds
 * the views, wires the listeners and runs the first filter. Every edit of the search box calls
 * filterTeams, which rebuilds matchedTeams from allTeams and switches between the adapter list, a
 * no-results message and a no-key background. The from field decides whether the back arrow shows,
 * whether the keyboard opens on entry and which close animation is used.
 */
package com.meltavex.estate.uikit.contact.fragment;

import android.content.Context;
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
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;

import com.netease.nimlib.sdk.team.model.Team;
import com.meltavex.estate.android.R;
import com.meltavex.estate.android.ui.base.BaseActivity;
import com.meltavex.estate.android.ui.base.fragment.BaseFragment;
import com.meltavex.estate.android.ui.newui.TerminalIAcitvity;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.android.view.EditTextWithClearButton;
import com.meltavex.estate.android.view.RvEmptyView;
import com.meltavex.estate.android.view.recyclerView.pullToRefresh.XRecyclerView;
import com.meltavex.estate.uikit.recent.util.GroupChatUtil;
import com.meltavex.estate.uikit.team.adapter.SearchGroupListAdapter;

import java.util.ArrayList;

public class SearchChatGroupFragment extends BaseFragment {

    private View contentView;
    private XRecyclerView resultList;
    private View noKeyEmptyBg;
    private TextView cancelButton;
    private EditTextWithClearButton searchInput;
    private SearchGroupListAdapter adapter;
    private RvEmptyView emptyView;
    /**
     * groupType and from are compared with fixed strings such as "Team Group Chat" and "Contact
     * Search". Any other value leaves the related views as the layout defines them.
     */
    private String groupType = "";
    private String from = "";

    /**
     * searchKey holds the trimmed query last applied. It is seeded from the arguments and put into
     * the box before listeners are attached.
     */
    private String searchKey = "";
    /**
     * allTeams is the source list and filtering never changes it. matchedTeams is cleared and
     * refilled on every pass, and the adapter is handed that same list instance each time.
     */
    private ArrayList<Team> allTeams = new ArrayList<>();
    private ArrayList<Team> matchedTeams = new ArrayList<>();
    private ImageView backButton;

    /**
     * Matches by substring after lowercasing both sides, so keyword "ab" selects a team named "Lab
     * Group". An empty keyword gives an empty list and shows the no-key background instead of a
     * no-results message.
     */
    private void filterTeams(String keyword) {
        matchedTeams.clear();
        if (!TextUtils.isEmpty(keyword)) {
            for (Team t : allTeams) {
                if (t.getName().toLowerCase().contains(keyword.toLowerCase())) {
                    matchedTeams.add(t);
                }
            }
            adapter.setTeamsWithKeyword(matchedTeams, keyword);
            if (matchedTeams == null || matchedTeams.size() <= 0) {
                final String strText1 = getHostActivity().getString(
                        R.string.chat_search_empty_text, keyword);
                final SpannableString ssText1 = new SpannableString(strText1);
                // The highlight starts at character 16 of the formatted string and covers
                // keyword.length() characters, so for keyword "abc" characters 16 to 18 are
                // colored. The formatted text must be at least that long, or setSpan throws.
                ssText1.setSpan(new ForegroundColorSpan(getHostActivity().getResources().getColor(R.color.common_color_0080ff)),
                        16, 16 + keyword.length(),
                        Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
               /* 控制搜索结果 emptyView 显示 背景*/
                emptyView.showEmptyText(R.drawable.chat_search_empty_vector, ssText1);
                noKeyEmptyBg.setVisibility(View.GONE);
            } else {
                emptyView.hide();
                noKeyEmptyBg.setVisibility(View.GONE);
            }
        } else {
            // Passing the just-cleared matchedTeams empties the list rather than showing all
            // teams.
            adapter.setTeamsWithKeyword(matchedTeams, keyword);
            emptyView.hide();
            noKeyEmptyBg.setVisibility(View.VISIBLE);
        }
    }

    private void bindListeners() {
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // The raw text is compared with the stored trimmed key, and only the trimmed text
                // is filtered.
                if (!searchKey.equals(s.toString())) {//如果文本内容有变化
                    searchKey = s.toString().trim();
                    filterTeams(searchKey);
                }
            }
        });

        // Returning false lets the list still scroll and take taps after the keyboard is hidden.
        resultList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (searchInput != null) {
                    Methods.hideSoftInput(searchInput);//收起软键盘
                }
                return false;
            }
        });

        // Cancel closes with the search enter/exit animation pair, while the back arrow below
        // closes without overriding the transition.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (searchInput != null) {
                    Methods.hideSoftInput(searchInput);//收起软键盘
                }
                getHostActivity().finish();
                getHostActivity().overridePendingTransition(R.anim.search_lead_list_enter, R.anim.search_lead_list_exit);
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (searchInput != null) {
                    Methods.hideSoftInput(searchInput);//收起软键盘
                }
                getHostActivity().finish();
            }
        });

    }

    private void initViews() {
        searchInput = (EditTextWithClearButton) contentView.findViewById(R.id.edt_search_chat_group);
        // setText runs before bindListeners attaches the watcher, so it does not filter by itself;
        // onCreateView calls filterTeams explicitly afterwards.
        searchInput.setText(searchKey);
        cancelButton = (TextView) contentView.findViewById(R.id.tv_cancel_search);
        resultList = (XRecyclerView) contentView.findViewById(R.id.rv_group_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getHostActivity());
        layoutManager.setOrientation(OrientationHelper.VERTICAL);
        resultList.setLayoutManager(layoutManager);
        resultList.setPullRefreshEnabled(false);
        resultList.setLoadingMoreEnabled(false);
        // The empty-state view is attached to the fragment's rootView around resultList, and
        // filterTeams shows or hides it.
        emptyView = new RvEmptyView((ViewGroup) rootView, resultList);

        adapter = new SearchGroupListAdapter(getHostActivity(), groupType);
        resultList.setAdapter(adapter);

        cancelButton = (TextView) contentView.findViewById(R.id.tv_cancel_search);
        backButton = (ImageView) contentView.findViewById(R.id.iv_chat_search_back);
        noKeyEmptyBg = contentView.findViewById(R.id.no_key_empty_bg);

//        全部群聊和Team群聊 暂空页
        if ("Team Group Chat".equals(groupType)) {
            // Only the section matching the current groupType is made visible inside noKeyEmptyBg;
            // groupType must already be set from the arguments when this runs.
            LinearLayout llNoKeyTeamGroup = noKeyEmptyBg.findViewById(R.id.ll_no_key_team_group);
            llNoKeyTeamGroup.setVisibility(View.VISIBLE);
        } else if ("Lead Mass Text".equals(groupType)) {
            LinearLayout llNokeyLeadGroup = noKeyEmptyBg.findViewById(R.id.ll_no_key_lead_group);
            llNokeyLeadGroup.setVisibility(View.VISIBLE);
        }

        // The back arrow shows only when opened from contact search and is hidden for group
        // search.
        if ("Contact Search".equals(from)) {
            backButton.setVisibility(View.VISIBLE);
        } else if ("Group Search".equals(from)) {
            backButton.setVisibility(View.GONE);
        }

    }

    /**
     * These bundle keys must match the ones read in onEnterCreated. The team list travels as a
     * Serializable.
     */
    public static void start(Context context, ArrayList<Team> allTeams, String searchKey, String gType, String from) {
        Bundle args = new Bundle();
        args.putString("searchKey", searchKey);
        args.putString("groupType", gType);
        args.putString("from", from);
        args.putSerializable("groupList", allTeams);
        TerminalIAcitvity.launchPage(context, SearchChatGroupFragment.class, args);
    }


    /**
     * Takes the same arguments as start, then applies the search enter animation to the launching
     * activity right after the launch call.
     */
    public static void startFromActivity(BaseActivity activity, ArrayList<Team> allTeams, String searchKey, String gType, String from) {
        Bundle args = new Bundle();
        args.putString("searchKey", searchKey);
        args.putString("groupType", gType);
        args.putString("from", from);
        args.putSerializable("groupList", allTeams);
        TerminalIAcitvity.launchPage(activity, SearchChatGroupFragment.class, args);
        activity.overridePendingTransition(R.anim.search_lead_list_enter, R.anim.search_lead_list_exit);
    }

    @Override
    public void onEnterCreated(Bundle savedInstanceState) {
        super.onEnterCreated(savedInstanceState);
        // With a groupList argument, the passed teams are appended to the empty allTeams. Without
        // it, the list is replaced by GroupChatUtil.getSortedTeamList(true). If arguments is null,
        // allTeams stays empty and every search shows no results.
        if (arguments != null) {
            if (arguments.containsKey("groupList")) {
                ArrayList<Team> extList = (ArrayList<Team>) arguments.getSerializable("groupList");
                if (extList != null) {
                    allTeams.addAll(extList);
                }
            } else {
                //获取群列表
                allTeams = GroupChatUtil.getSortedTeamList(true);
            }
            if (arguments.containsKey("searchKey"))
                searchKey = arguments.getString("searchKey");
            if (arguments.containsKey("groupType"))
                groupType = arguments.getString("groupType");
            if (arguments.containsKey("from"))
                from = arguments.getString("from");
        }
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initViews must run before bindListeners and filterTeams because both use the views it
        // looks up. The last filterTeams call applies the initial key and shows the no-key
        // background when that key is empty.
        contentView = inflater.inflate(R.layout.search_chat_group_layout, container);
        initViews();
        showTitleBar = false;
        showLoading((ViewGroup) contentView);
        bindListeners();
        filterTeams(searchKey);
        return contentView;
    }

    @Override
    public void onEnterAnimation(Animation animation) {
        super.onEnterAnimation(animation);

        // The keyboard opens on entry only for the group search caller.
        if (searchInput != null && "Group Search".equals(from)) {
            Methods.showSoftInput(searchInput);//弹出软键盘
        }
    }

    @Override
    public boolean onKeyEvent(int keyCode, KeyEvent event) {
        // A back key-down is always consumed. Contact Search closes plainly, Group Search closes
        // with the search animation, and any other from value consumes the press without closing.
        if (event.getAction() == KeyEvent.ACTION_DOWN
                && keyCode == KeyEvent.KEYCODE_BACK) {
            if ("Contact Search".equals(from)) {
                getHostActivity().finish();
            } else if ("Group Search".equals(from)) {
                getHostActivity().finish();
                getHostActivity().overridePendingTransition(R.anim.search_lead_list_enter, R.anim.search_lead_list_exit);
            }
            return true;
        } else {
            // 其他事件由系统处理
            return super.onKeyEvent(keyCode, event);
        }
    }

    @Override
    public void onEnterVisible() {
        super.onEnterVisible();
        // Hides the keyboard each time the page becomes visible.
        if (searchInput != null) {
            Methods.hideSoftInput(searchInput);//收起软键盘
        }
    }
}
