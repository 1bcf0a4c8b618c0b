/*
 * Hosts the tag picker page. It opens either for one lead or with a preset string of tag ids, lets
 * the user search, create and select tags, and returns the chosen ids and names to the caller. The
 * fragment owns a TagViewModel and a TagsAdapter; the view model does the loading, filtering and
 * network work and calls back into showTags, resetSearch, showSaveFailure and finishWithResult.
 * Typing in the search box drives onSearchKeywordChanged, the title save button calls saveTags,
 * and back or the left title button cancels with RESULT_CANCELED.
 */
package com.meltavex.estate.android.people.lead.tag;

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
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.core.permission.Permission;
import com.meltavex.estate.android.databinding.TagsFragmentBinding;
import com.meltavex.estate.android.di.ModuleProvider;
import com.meltavex.estate.android.people.lead.detail.LeadDetailInfoUpdateBroadcast;
import com.meltavex.estate.android.people.model.LeadTagInfo;
import com.meltavex.estate.android.ui.base.fragment.BaseFragment;
import com.meltavex.estate.android.ui.newui.TerminalIAcitvity;
import com.meltavex.estate.android.ui.newui.TitleBarUtils;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.android.view.EstateDialog;

import java.util.List;

/**
 * @description: 线索标签选择
 */
public class TagsFragment extends BaseFragment {

	private static final String TAG = TagsFragment.class.getName();

	/**
	 * loadTags later uses this id; -1 selects the user's own tag list instead of a lead's.
	 */
	public static void startForLead(@NonNull Context context, long leadId, int requestCode) {
		Bundle bundle = new Bundle();
		bundle.putLong("lead_id", leadId);
		TerminalIAcitvity.launchPageForResult(context, TagsFragment.class, bundle, requestCode);
	}

	/**
	 * Preselected ids are passed as a comma-separated string. No lead id goes into the bundle, so
	 * leadId reads as 0 here.
	 */
	public static void startForTagIds(@NonNull Context context, String tagIds, int requestCode) {
		Bundle bundle = new Bundle();
		bundle.putString("tagIdStr", tagIds);
		TerminalIAcitvity.launchPageForResult(context, TagsFragment.class, bundle, requestCode);
	}

	private TagsFragmentBinding binding;
	private TagViewModel viewModel = new TagViewModel();
	private TagsAdapter adapter;
	private long leadId; // 线索id

	private EstateDialog.Builder dialogBuilder;

	/**
	 * Every edit of the search box goes through onSearchKeywordChanged, which keeps the filtered
	 * list in step with the typed text.
	 */
	private void bindListeners() {
		binding.setListener(this::onClick);
		// 创建标签搜索框
		binding.searchEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				viewModel.onSearchKeywordChanged(s.toString());
			}
		});
	}

	private void onClick(View view) {
		// 创建标签
		if (view == binding.searchEmptyText) {
			// Individual agents may only create private tags, and only when no private tag with
			// this exact name exists; otherwise the click does nothing.
			if (ModuleProvider.getInstance().getUserRepo().getCurrentUser().isIndividualAgent()) {
				if (viewModel.privateTagsAllowed) {
					// 私有标签
					viewModel.createTag(0);
				}
				return;
			}
			// Users with the team permission choose the type in a dialog; everyone else gets a
			// private tag straight away.
			if (ModuleProvider.getInstance().getUserPermissionRepo().hasPermissions(Permission.TEAM_FILTERS)) {
				showTagTypeDialog();
			} else {
				// 私有标签
				viewModel.createTag(0);
			}
		}
		// 关闭当前创建标签搜索框
		if (view == binding.searchIcon) {
			viewModel.onSearchKeywordChanged("");
		}
	}

	/**
	 * The entries are built from the two flags, and the click handler maps the index back using
	 * the same flags. With both allowed, index 0 is private and 1 is shared; with one allowed,
	 * index 0 is that one.
	 */
	private void showTagTypeDialog() {
		String privateTagString = getHostActivity().getResources().getString(R.string.tag_private);
		String teamTagString = getHostActivity().getResources().getString(R.string.tag_shared);
		String[] tagTypes = null;

		if (viewModel.sharedTagsAllowed && viewModel.privateTagsAllowed) {
			tagTypes = new String[] {privateTagString, teamTagString};
		} else if (viewModel.privateTagsAllowed) {
			tagTypes = new String[] {privateTagString};
		} else if (viewModel.sharedTagsAllowed) {
			tagTypes = new String[] {teamTagString};
		}

		dialogBuilder.setItems(tagTypes, new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int index, long l) {
				if (viewModel.sharedTagsAllowed && viewModel.privateTagsAllowed) {
					if (index == 0) {
						// 私有标签
						viewModel.createTag(0);
					} else if (index == 1) {
						// 团队标签
						viewModel.createTag(1);
					}
				} else if (viewModel.privateTagsAllowed && index == 0) {
					// 私有标签
					viewModel.createTag(0);
				} else if (viewModel.sharedTagsAllowed && index == 0) {
					// 团队标签
					viewModel.createTag(1);
				}
			}
		});

		dialogBuilder.create().show();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Loads without a loading view; the tags come back through showTags.
		viewModel.loadTags(leadId, false);
	}

	@Override
	public View createLeftTitleView(Context context, ViewGroup parent) {
		View view = super.createLeftTitleView(context, parent);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 点击左边的退出按扭
				getHostActivity().setResult(Activity.RESULT_CANCELED, null);
				getHostActivity().finish();// 结束一个页面
			}
		});
		return view;
	}

	@Override
	public View createTitleView(Context context, ViewGroup parent) {
		TextView rightButton = TitleBarUtils.createRightTextButton(getHostActivity(),
				getHostResources().getString(R.string.save));
		rightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				viewModel.saveTags(leadId);
			}
		});
		return rightButton;
	}

	public void resetSearch() {
		// Called after a tag is created: clearing the keyword redisplays the full list with the
		// new tag, and the keyboard is hidden.
		runOnUiThreadIfAttached(new Runnable() {
			@Override
			public void run() {
				viewModel.onSearchKeywordChanged(null);
				Methods.hideSoftInput(binding.searchEdit);
			}
		});
	}

	public void showTags(List<LeadTagInfo> items) {
		// The update runs on the UI thread and only while attached. The empty layout shows only
		// while a keyword is set and nothing matches; with no keyword it stays hidden even for an
		// empty list.
		runOnUiThreadIfAttached(new Runnable() {
			@Override
			public void run() {
				if (adapter != null) {
					adapter.setTags(items, viewModel.getSearchKeyword());
				}
				if (!TextUtils.isEmpty(viewModel.getSearchKeyword())) {
					if (items == null || items.size() == 0) {
						binding.emptyLayout.setVisibility(View.VISIBLE);
					} else {
						binding.emptyLayout.setVisibility(View.GONE);
					}
				} else {
					binding.emptyLayout.setVisibility(View.GONE);
				}
			}
		});

	}

	/**
	 * Unlike the other callbacks, this one is not posted through runOnUiThreadIfAttached.
	 */
	public void showSaveFailure() {
		Methods.showToast(getHostActivity().getResources().getString(R.string.tag_save_fail), false);
	}


	/**
	 * Broadcasts a lead detail update before leaving, then returns the comma-separated ids and
	 * names under "tagId" and "tagName" with RESULT_OK.
	 */
	public void finishWithResult(String ids, String names) {
		LeadDetailInfoUpdateBroadcast.sendDefaultUpdate();
		Intent intent = new Intent();
		intent.putExtra("tagId", ids);
		intent.putExtra("tagName", names);
		runOnUiThreadIfAttached(new Runnable() {
			@Override
			public void run() {
				Methods.hideSoftInput(binding.searchEdit);
				getHostActivity().setResult(Activity.RESULT_OK, intent);
				getHostActivity().finish();// 结束一个页面
			}
		});
	}

	@Override
	public void onEnterCreated(Bundle savedInstanceState) {
		super.onEnterCreated(savedInstanceState);
		if (arguments != null) {
			leadId = arguments.getLong("lead_id");
			String tagIdStr = arguments.getString("tagIdStr");
			// Preset ids go to the view model here so applyTags can mark them once tags load.
			viewModel.setSelectedTagIds(tagIdStr);
		}
		dialogBuilder = new EstateDialog.Builder(getHostActivity());
	}

	@Override
	protected View onCreateView(LayoutInflater inflater, ViewGroup parentView, Bundle savedInstanceState) {
		binding = DataBindingUtil.inflate(inflater, R.layout.fragment_tags, null, false);
		View view = binding.getRoot();
		binding.tagXrv.setPullRefreshEnabled(false);
		binding.tagXrv.setLoadingMoreEnabled(false);
		adapter = new TagsAdapter(getHostActivity());
		binding.tagXrv.setLayoutManager(new LinearLayoutManager(getHostActivity()));
		binding.tagXrv.setAdapter(adapter);
		showLoading((ViewGroup) view);
		bindListeners();
		// Until this runs, the view model's callbacks skip the fragment, so any tags loaded
		// earlier would not be shown.
		viewModel.setFragment(TagsFragment.this);
		binding.setModel(viewModel);
		// 设置标题
		setTitle(getHostActivity().getResources().getString(R.string.contact_tag_edit_title));
		return view;
	}

	@Override
	public boolean onKeyEvent(int keyCode, KeyEvent event) {

		//如果搜索框内容长度大于0
		if (binding.searchEdit.getText().length() > 0) {
			viewModel.onSearchKeywordChanged(null);
			return true;
		}

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			getHostActivity().setResult(Activity.RESULT_CANCELED, null);
			getHostActivity().finish();// 结束一个页面
			return true;
		}

		return super.onKeyEvent(keyCode, event);
	}
}
