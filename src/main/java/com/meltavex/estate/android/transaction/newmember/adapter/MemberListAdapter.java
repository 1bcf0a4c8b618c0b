/*
 * Binds a mixed member list into three row kinds chosen by MemberInfo.id: member rows and two
 * kinds of header row, whose title comes from firstName and whose count comes from role. A member
 * row shows its name, role, owner or admin tag, read flags and actions. What it shows depends on
 * whether the row is the signed-in user, a non-member with id 0, or a member with a positive id.
 * Taps lead to the detail, share and chat screens.
 */
package com.meltavex.estate.android.transaction.newmember.adapter;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.di.ModuleProvider;
import com.meltavex.estate.android.service.VarComponent;
import com.meltavex.estate.android.transaction.newmember.model.MemberInfo;
import com.meltavex.estate.android.transaction.newmember.ui.MemberDetailFragment;
import com.meltavex.estate.android.transaction.newmember.ui.MemberShareMemberFragment;
import com.meltavex.estate.android.ui.newui.TerminalIAcitvity;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.im.session.SessionHelper;
import com.meltavex.estate.uikit.session.enums.ChatSessionEnum;

import java.util.ArrayList;
import java.util.List;

public class MemberListAdapter extends BaseAdapter {

	/**
	 * The constructor stores the caller's list itself, not a copy, so changes the owner makes to
	 * that list appear on the next rebind.
	 */
	private List<MemberInfo> members = new ArrayList<MemberInfo>();
	private Context context;
	private long transactionId;
	private String transactionName;;

	public MemberListAdapter(Context context, List<MemberInfo> members, long transactionId, String transactionName) {
		this.context = context;
		this.members = members;
		this.transactionId = transactionId;
		this.transactionName= transactionName;
	}

	@Override
	public int getCount() {
		return members.size();
	}

	@Override
	public Object getItem(int position) {
		return members.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Must equal the number of distinct values getItemViewType returns (0, 1 and 2), so the list
	 * keeps a separate recycle pool for each layout.
	 */
	@Override
	public int getViewTypeCount() {
		return 3;
	}

	@Override
	public int getItemViewType(int position) {
		// Ids of 0 and above are member rows, and -436 and -872 are the two header kinds. Any
		// other negative id falls to BaseAdapter's default of 0 and is drawn with the member
		// layout.
		long id = members.get(position).id;
		if (id >= 0) {
			return 0;
		} else if (id == -436) {
			return 1;
		} else if (id == -872) {
			return 2;
		}
		return super.getItemViewType(position);
	}

	@Override
	public View getView(final int i, View view, ViewGroup viewGroup) {
		ViewHolder holder;
		int type = getItemViewType(i);
		// Each type inflates its own layout and fills only the holder fields that layout has; the
		// rest stay null. Recycling is kept per type, so a reused view always carries a holder of
		// the matching kind.
		if (view == null) {
			holder = null;
			switch (type) {
			case 0:
				view = LayoutInflater.from(context).inflate(R.layout.member_list_nomal_item_layout, null);
				holder = new ViewHolder();
				holder.nameText = (TextView) view.findViewById(R.id.member_list_item_member_name);
				holder.typeText = (TextView) view.findViewById(R.id.member_list_item_member_type_tv);
				holder.readDocText = (TextView) view.findViewById(R.id.member_list_item_read_doc_tv);
				holder.readTaskText = (TextView) view.findViewById(R.id.member_list_item_read_task_tv);
				holder.chatIcon = (ImageView) view.findViewById(R.id.member_list_item_member_chat_iv);
				holder.shareIcon = (ImageView) view.findViewById(R.id.member_list_item_member_share_iv);
				holder.markerText = (TextView) view.findViewById(R.id.member_list_item_marker_tv);
				holder.identifyText = (TextView) view.findViewById(R.id.member_list_item_member_identify);
				break;
			case 1:
				view = LayoutInflater.from(context).inflate(R.layout.member_list_visible_item_layout, null);
				holder = new ViewHolder();
				holder.titleText = (TextView) view.findViewById(R.id.visible_member_title);
				holder.countText = (TextView) view.findViewById(R.id.visible_member_count);
				break;
			case 2:
				view = LayoutInflater.from(context).inflate(R.layout.member_list_invisible_item_layout, null);
				holder = new ViewHolder();
				holder.titleText = (TextView) view.findViewById(R.id.invisible_member_title);
				holder.countText = (TextView) view.findViewById(R.id.invisible_member_count);
				break;
			}

			view.setTag(holder);
		} else {

			holder = (ViewHolder) view.getTag();
		}
		final MemberInfo member = members.get(i);

		switch (type) {
		case 0:

			// The name is hidden only when both parts are empty. Otherwise nulls become empty
			// strings, so first "Ann" with a null last shows "Ann ".
			if(TextUtils.isEmpty(member.firstName) && TextUtils.isEmpty(member.lastName)) {
				holder.nameText.setVisibility(View.GONE);
			}else {
				holder.nameText.setVisibility(View.VISIBLE);
				holder.nameText.setText((member.firstName == null ? "" : member.firstName) + " " + (member.lastName == null ? "" : member.lastName));
			}
			
			
			if(TextUtils.isEmpty(member.roleName)) {
				holder.typeText.setVisibility(View.GONE);
			}else {
				holder.typeText.setVisibility(View.VISIBLE);
				holder.typeText.setText(member.roleName);
			}

			// Only the exact strings "owner" and "admin" produce a tag; any other value hides it.
			if (member.identify != null) {
				holder.identifyText.setVisibility(View.VISIBLE);
				if ("owner".equals(member.identify)) {
					holder.identifyText.setText("(Owner)");
				} else if ("admin".equals(member.identify)) {
					holder.identifyText.setText("(Admin)");
				} else {
					holder.identifyText.setVisibility(View.GONE);
				}
			} else {
				holder.identifyText.setVisibility(View.GONE);
			}

			// The signed-in user's row hides the read flags and actions and shows the "Myself"
			// marker. This check runs before the id checks, so it wins even when the id is 0.
			if (member.memberUserId == ModuleProvider.getInstance().getUserRepo().getCurrentUser().getUserId()) {
				holder.readDocText.setVisibility(View.GONE);
				holder.readTaskText.setVisibility(View.GONE);
				holder.shareIcon.setVisibility(View.GONE);
				holder.chatIcon.setVisibility(View.GONE);
				holder.markerText.setVisibility(View.VISIBLE);
				holder.markerText.setText("Myself");
			} else {

				// On these rows the name line shows roleName instead of the person's name, and the
				// role line is hidden.
				if (member.id == 0) {// 非成员
					holder.readDocText.setVisibility(View.GONE);
					holder.readTaskText.setVisibility(View.GONE);
					holder.shareIcon.setVisibility(View.GONE);
					holder.chatIcon.setVisibility(View.GONE);
					holder.markerText.setVisibility(View.VISIBLE);
					holder.markerText.setText("invisible member");
					
					holder.typeText.setVisibility(View.GONE);
					holder.nameText.setVisibility(View.VISIBLE);
					holder.nameText.setText(member.roleName);

				} else if (member.id > 0) {
					if (member.docSwitch) {
						holder.readDocText.setVisibility(View.VISIBLE);
					} else {
						holder.readDocText.setVisibility(View.GONE);
					}
					if (member.taskSwitch) {
						holder.readTaskText.setVisibility(View.VISIBLE);
					} else {
						holder.readTaskText.setVisibility(View.GONE);
					}
					holder.shareIcon.setVisibility(View.VISIBLE);
					holder.chatIcon.setVisibility(View.VISIBLE);
					holder.markerText.setVisibility(View.GONE);

				}
			}
			// Listeners are set again on each bind so that a recycled view acts for the member it
			// now shows. They capture the final member and the position i.
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (member.memberUserId == ModuleProvider.getInstance().getUserRepo().getCurrentUser().getUserId()) {// 是自己，查看名片
						// The signed-in user's own card passes 16 and another member's card passes
						// 32; the two calls differ only in this last argument.
						MemberDetailFragment.openMemberDetail(context, member.id, transactionId,transactionName, 16);
					} else {
						if (member.id == 0) {
							Methods.showToast(R.string.member_no_access_member_info_toast,true);
						}else {
							MemberDetailFragment.openMemberDetail(context, member.id, transactionId,transactionName,32);
						}
					}
				}
			});

			holder.shareIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					// The id is read from the list by position at click time, while the name and
					// head URL come from the member captured at bind time.
					bundle.putLong("member_id", members.get(i).id);
					bundle.putLong("transaction_id", transactionId);
					bundle.putString("member_name", (member.firstName == null ? "" : member.firstName) + " " + (member.lastName == null ? "" : member.lastName));
					bundle.putString("member_head_url", member.headUrl);
					bundle.putString("transaction_name", transactionName);
					TerminalIAcitvity.launchPage(context, MemberShareMemberFragment.class, bundle);
				}
			});

			holder.chatIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Chat starts only for someone other than the signed-in user. The display name
					// is built from trimmed parts, so " Ann " with a null last name gives "Ann ".
					if (member.memberUserId != ModuleProvider.getInstance().getUserRepo().getCurrentUser().getUserId()) {
				        StringBuffer sb = new StringBuffer();
				        sb.append(member.firstName == null ? "" : member.firstName.trim())
				          .append(" ")
				          .append(member.lastName == null ? "" : member.lastName.trim());
				        SessionHelper.startP2PChat(VarComponent.getAppActivity(), member.nimAccid, sb.toString(), ChatSessionEnum.AGENT_TO_AGENT.ordinal());
					}
				}
			});

			break;
		case 1:
			holder.titleText.setText(members.get(i).firstName);
			// Header rows use role as a count, padded with a leading zero below 10: 7 shows "07"
			// and 12 shows "12".
			if (members.get(i).role < 10) {
				holder.countText.setText("0" + members.get(i).role);
			} else {
				holder.countText.setText("" + members.get(i).role);
			}
			break;
		// Binds the same way as the first header kind; only the inflated layout differs.
		case 2:
			holder.titleText.setText(members.get(i).firstName);
			if (members.get(i).role < 10) {
				holder.countText.setText("0" + members.get(i).role);
			} else {
				holder.countText.setText("" + members.get(i).role);
			}
			break;

		}
		return view;
	}

	/**
	 * Shared by all three row types. Member rows use the first eight fields, and header rows use
	 * only countText and titleText.
	 */
	class ViewHolder {
		TextView nameText;
		TextView typeText;

		TextView readDocText;
		TextView readTaskText;

		TextView markerText;
		TextView identifyText;

		ImageView chatIcon;
		ImageView shareIcon;

		TextView countText;
		TextView titleText;
	}
}
