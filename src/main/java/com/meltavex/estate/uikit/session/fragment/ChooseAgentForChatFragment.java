/*
 * Shows the user's team members in a list for picking a chat partner, with a per-user JSON cache
 * so the list can appear before the network answers. onCreateView builds the list and loading
 * view, onViewCreated paints any cached response, and onEnterAnimation starts the listTeamMembers
 * request, whose success repaints the list and overwrites the cache. Both the cache and the
 * network response go through showAgents, which parses data.members into ContactItems and updates
 * the list and empty view on the UI thread. The back key and the title back button both finish the
 * host activity with RESULT_CANCELED.
 */
package com.meltavex.estate.uikit.session.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.di.ModuleProvider;
import com.meltavex.estate.android.service.ServiceProvider;
import com.meltavex.estate.android.ui.base.fragment.BaseFragment;
import com.meltavex.estate.android.utils.JsonCache;
import com.meltavex.estate.android.view.ListEmptyView;
import com.meltavex.estate.android.view.recyclerView.pullToRefresh.XRecyclerView;
import com.meltavex.estate.deprecate.net.INetRequest;
import com.meltavex.estate.deprecate.net.INetResponseWrapper;
import com.meltavex.estate.uikit.contact.core.item.ContactItem;
import com.meltavex.estate.uikit.contact.core.modelParser.TeamParser;
import com.meltavex.estate.uikit.session.adapter.AgentAdapter;
import com.meltavex.estate.utils.json.JsonArray;
import com.meltavex.estate.utils.json.JsonObject;
import com.meltavex.estate.utils.json.JsonValue;

import java.util.ArrayList;
import java.util.List;

public class ChooseAgentForChatFragment extends BaseFragment {
	private XRecyclerView agentList;
	private AgentAdapter agentAdapter;
	private ListEmptyView emptyView;

	@Override
	public String getPageTitle() {
		return getHostResources().getString(R.string.choose_agent);
	}

	/**
	 * Finishes the host with RESULT_CANCELED and no intent, so the caller sees the pick as
	 * cancelled.
	 */
	private void exitWithoutResult() {
		getHostActivity().setResult(Activity.RESULT_CANCELED, null);
		getHostActivity().finish();
	}

	@Override
	protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View contentView = inflater.inflate(R.layout.choose_agent_for_chat_fragment, container);
		agentList = contentView.findViewById(R.id.agent_rv);
		LinearLayoutManager layoutManager = new LinearLayoutManager(getHostActivity());
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		agentList.setLayoutManager(layoutManager);
		agentList.setPullRefreshEnabled(false);
		agentAdapter = new AgentAdapter();
		agentList.setAdapter(agentAdapter);
		emptyView = new ListEmptyView((ViewGroup) contentView, null);
		showLoading((ViewGroup) contentView);
		return contentView;
	}

	@Override
	public void onEnterAnimation(Animation enterAnim) {
		super.onEnterAnimation(enterAnim);
        // Loading is tied to the enter animation rather than to view creation, so the request
        // starts only once the page animates in.
        loadAgents();
	}

	private void loadAgents() {
		// The loading view is shown only if it is not already up and the list is empty, so rows
		// painted from cache are not covered by a spinner.
		if (isLoadingVisible() == false && agentAdapter.getItemCount() == 0) {
			showLoadingView();
		}
        ServiceProvider.listTeamMembers(new INetResponseWrapper() {
            @Override
            public void onError(INetRequest req, JsonValue resObj) {
                hideLoadingView();
                runOnUiThreadIfAttached(new Runnable() {
                    @Override
                    public void run() {
                        // Rows already shown, for example from cache, are kept on error; the empty
                        // state appears only when the list has nothing.
                        if (agentAdapter.getItemCount() == 0) {
                            emptyView.showEmpty(R.drawable.people_lead_list_empty_bg,
								R.string.chat_custom_msg_select_agent_empty_text);
                        }
                    }
                });
            }

            @Override
            public void onSuccess(INetRequest req, JsonObject jsonObj) {
                hideLoadingView();
                showAgents(jsonObj);
				//缓存此页面，以便下次进入时优先加载缓存而不是优先转圈圈
				JsonCache.saveJsonById("ActiveTeamMemberList", String.valueOf(ModuleProvider.getInstance().getUserRepo().getSessionStore().getUserId()), jsonObj);
            }

        }, 0L);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		//获取上次的缓存（若有），优先加载
		String uid = String.valueOf(ModuleProvider.getInstance().getUserRepo().getSessionStore().getUserId());
		// Reads the entry saved by onSuccess under the same "ActiveTeamMemberList" key and current
		// user id, so each user sees only their own cached list; anything but a JsonObject is
		// ignored.
		JsonValue res = JsonCache.getCachedJsonById("ActiveTeamMemberList", uid);
		if (res != null && res instanceof JsonObject) {
			showAgents((JsonObject)res);
		}
	}

	@Override
	public boolean onKeyEvent(int keyCode, KeyEvent event) {
		// Consumes the back key so default handling does not run as well; other keys return false
		// and pass on.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitWithoutResult();
			return true;
		}
		return false;
	}

	@Override
	public View createLeftTitleView(Context context, ViewGroup container) {
		View backButton = super.createLeftTitleView(context, container);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				exitWithoutResult();
			}
		});
		return backButton;
	}

	/**
	 * Builds the list on the calling thread, skipping null entries, non-object entries and members
	 * TeamParser returns null for; a missing data object or members array yields an empty list.
	 * For example, three members of which one parses to null give two rows.
	 */
	private void showAgents(JsonObject res) {
		final List<ContactItem> contacts = new ArrayList<>();
		if (res != null) {
			JsonObject data = res.getJsonObject("data");
			if (data != null) {
				JsonArray members = data.getJsonArray("members");
				if (members != null && members.size() > 0) {
					for (int i = 0; i < members.size(); i++) {
						JsonValue value = members.get(i);
						if (value != null && value instanceof JsonObject) {
							JsonObject memberObj = (JsonObject)value;
							ContactItem item = TeamParser.parse(memberObj);
							if (item != null) {
								contacts.add(item);
							}
						}
					}
				}
			}
		}
		// UI changes are posted through runOnUiThreadIfAttached because this method runs both from
		// onViewCreated and from the network callback.
		runOnUiThreadIfAttached(new Runnable() {
			@Override
			public void run() {
				if (contacts.size() == 0) {
					emptyView.showEmpty(R.drawable.people_lead_list_empty_bg,
						R.string.chat_custom_msg_select_agent_empty_text);
				} else {
					emptyView.hide();
				}
				// setContacts replaces the whole list, so a network result fully supersedes the
				// cached rows.
				agentAdapter.setContacts(contacts);
			}
		});
	}
}
