/*
 * Binds team members into RecyclerView rows showing avatar, trimmed name, formatted phone and
 * email, with N/A shown when phone or email is empty. setMembers replaces the list and redraws
 * every row. Each row's more-action icon opens a centered dialog with Email, Call and SMS items
 * that act on that row's member. Call and SMS show a no-phone toast when there is no number.
 */
package com.meltavex.estate.android.more.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.email.EmailUtil;
import com.meltavex.estate.android.team.model.TeamMemberInfo;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.android.utils.PhoneUtils;
import com.meltavex.estate.android.view.EstateDialog;
import com.meltavex.estate.android.widget.img.recycling.LoadOptions;
import com.meltavex.estate.android.widget.img.recycling.view.RoundedImageView;

import java.util.ArrayList;

public class AgentPartnerTeamMemberAdapter extends RecyclerView.Adapter<AgentPartnerTeamMemberAdapter.ViewHolder> {

    /**
     * A private copy; setMembers copies into it, so later changes to the caller's list do not
     * reach the adapter.
     */
    private ArrayList<TeamMemberInfo> teamMembers = new ArrayList<>();
    /**
     * Used for the dialog, toasts, dialing, SMS and the email entry.
     */
    private Context context = null;

    public AgentPartnerTeamMemberAdapter(Context context) {
        this.context = context;
    }

    private void showContactDialog(TeamMemberInfo teamMemberInfo) {
        EstateDialog.Builder builder = new EstateDialog.Builder(context);
        // Item positions follow this array: 0 Email, 1 Call, 2 SMS. Reordering it means reordering
        // the switch cases too.
        String[] eles = new String[]{"Email","Call","SMS"};
        builder.setItemGravity(EstateDialog.ListItemGravity.LIST_CENTER);
        builder.setItems(eles, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0 :
                        // A missing member or empty email does nothing, with no toast, unlike Call
                        // and SMS.
                        if (null != teamMemberInfo && !TextUtils.isEmpty(teamMemberInfo.email)) {
                            EmailUtil.openEmailEntry(context,-1,new String[]{teamMemberInfo.email},-1);
                        }
                        break;
                    case 1:
                        // A null member and an empty phone number both show the same no-phone
                        // toast.
                        if (null != teamMemberInfo) {
                            if (!TextUtils.isEmpty(teamMemberInfo.phoneNumber)) {
                                Methods.dialPhone(context,teamMemberInfo.phoneNumber);
                            } else {
                                Methods.showToast(context.getString(R.string.team_no_phone_num),true);
                            }
                        } else {
                            Methods.showToast(context.getString(R.string.team_no_phone_num),true);
                        }
                        break;
                     case 2:
                         if (null != teamMemberInfo) {
                             if (!TextUtils.isEmpty(teamMemberInfo.phoneNumber)) {
                                 // Opens SMS to the member's number with an empty body.
                                 Methods.sendSms(context,teamMemberInfo.phoneNumber,"");
                             } else {
                                 Methods.showToast(context.getString(R.string.team_no_phone_num),true);
                             }
                         } else {
                             Methods.showToast(context.getString(R.string.team_no_phone_num),true);
                         }
                        break;
                }
            }
        }).create().show();
    }

    @Override
    public int getItemCount() {
        return teamMembers.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final TeamMemberInfo teamMemberInfo = teamMembers.get(position);
        // The divider is hidden only on the first row. Both branches set visibility because
        // holders are recycled and may carry the other state.
        if (position == 0) {
            holder.dividerLine.setVisibility(View.GONE);
        } else {
            holder.dividerLine.setVisibility(View.VISIBLE);
        }
        // Head images are requested at 50dp square, with the default head drawable as placeholder
        // and failure image.
        int widthAndHeight = Methods.dpToPx(50);
        LoadOptions loadOptions = new LoadOptions();
        loadOptions.setSize(widthAndHeight,widthAndHeight);
        loadOptions.imageOnFail = R.drawable.ic_more_user_default_head_img;
        loadOptions.stubImage = R.drawable.ic_more_user_default_head_img;

        holder.headImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        holder.headImage.loadImage(teamMemberInfo.headUrl,loadOptions,null);

        // Text is set even when the name is empty so a recycled row does not keep the previous
        // member's name.
        if (TextUtils.isEmpty(teamMemberInfo.userName)) {
            holder.nameText.setText("");
        } else {
            holder.nameText.setText(teamMemberInfo.userName.trim());
        }

        if (TextUtils.isEmpty(teamMemberInfo.phoneNumber)) {
            holder.phoneText.setText("Phone: "+"N/A");
        } else {
            holder.phoneText.setText("Phone: " + PhoneUtils.formatPhoneNumber(teamMemberInfo.phoneNumber));
        }

        if (TextUtils.isEmpty(teamMemberInfo.email)) {
            holder.emailText.setText("Email: "+"N/A");
        } else {
            holder.emailText.setText("Email: "+teamMemberInfo.email);
        }

        // The listener is replaced on every bind to capture this position's member, so a recycled
        // row never opens a stale member.
        holder.moreActionIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showContactDialog(teamMemberInfo);
            }
        });

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row view itself.
        View today = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.agent_partner_team_member_item_layout,parent,false);
        return new ViewHolder(today);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public RoundedImageView headImage;
        public TextView nameText;
        public TextView phoneText;
        public TextView emailText;
        public View dividerLine;
        public ImageView moreActionIcon;

        public ViewHolder(View itemView) {
            super(itemView);
            headImage = itemView.findViewById(R.id.iv_member_head);
            nameText = itemView.findViewById(R.id.tv_member_name);
            phoneText = itemView.findViewById(R.id.tv_member_phone);
            emailText = itemView.findViewById(R.id.tv_member_email);
            dividerLine = itemView.findViewById(R.id.top_divide_line);
            moreActionIcon = itemView.findViewById(R.id.iv_more_action);
        }
    }

    /**
     * A null argument simply clears the list. notifyDataSetChanged then redraws all rows.
     */
    public void setMembers (ArrayList<TeamMemberInfo> memberInfos) {
        teamMembers.clear();
        if (null != memberInfos) {
            teamMembers.addAll(memberInfos);
        }
        this.notifyDataSetChanged();
    }
}
