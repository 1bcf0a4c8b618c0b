/*
 * Shows a team's lenders in a RecyclerView, using one row layout for every item. setData replaces
 * the list and the active and inactive counts, and onBindViewHolder then fills each row.
 * activeCount places the section titles and hides dividers, and lead counts show only for active
 * lenders. Title and divider placement assume the active lenders fill the first activeCount
 * positions, since the counts are not checked against the list. Clicking a row opens that lender's
 * detail screen, or the profile screen when the row is the signed-in user.
 */
package com.meltavex.estate.android.lender.adapter;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.di.ModuleProvider;
import com.meltavex.estate.android.lender.fragment.LenderDetailFragment;
import com.meltavex.estate.android.lender.model.LenderInfo;
import com.meltavex.estate.android.me.ProfileMainFragment;
import com.meltavex.estate.android.ui.base.BaseActivity;
import com.meltavex.estate.android.utils.GaProvider;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.android.widget.img.recycling.LoadOptions;
import com.meltavex.estate.android.widget.img.recycling.view.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

public class LenderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<LenderInfo> items;
    private BaseActivity activity;
    private LayoutInflater inflater;
    /**
     * Number of active lenders as passed to setData; positions 0 to activeCount-1 are treated as
     * the active section.
     */
    private int activeCount;
    /**
     * Passed to setData; inside this class it only picks singular or plural inactive title text.
     */
    private int inactiveCount;

    public LenderAdapter(BaseActivity activity) {
        this.activity = activity;
        inflater = activity.getLayoutInflater();
    }

    /**
     * Called on every bind, so the listener is rebuilt each time and captures the item at that
     * position at bind time.
     */
    private void bindClickListener(RecyclerView.ViewHolder holder, int position) {
        final LenderInfo info = items.get(position);

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (info == null) {
                    return;
                }

                int id = view.getId();

                if (id == R.id.member_rl) {
                    GaProvider.logFirebaseEvent("More_list", "More_team_lender_select");
                    // Compares against the signed-in user's id from the session store, so the
                    // user's own row opens the profile instead of a lender detail.
                    if (info.id != ModuleProvider.getInstance().getUserRepo().getSessionStore().getUserId()) {
                        LenderDetailFragment.startDetail(activity, info);
                        GaProvider.trackEventWithLabel("More_Team", "Lender List", "Click Lender");
                    } else {
                        ProfileMainFragment.start(activity);
                    }
                }
            }
        };

        // Only this adapter's ViewHolder gets the listener.
        if (holder instanceof ViewHolder) {
            ((ViewHolder) holder).memberLayout.setOnClickListener(listener);
        }
    }

    // A title heads the list and the first item after the active lenders.
    private boolean shouldShowTitle(int position) {
        if (position == 0) {
            return true;
        }

        // With at most one item, only position 0 can carry a title.
        if (items == null || items.size() <= 1) {
            return false;
        }

        // Example: with 5 items and activeCount 3, titles appear at positions 0 and 3. With
        // activeCount 5 the bound check fails, so only position 0 gets a title.
        if (position == activeCount && position < items.size()) {
            LenderInfo info = items.get(position);
            // A non-positive id suppresses the second title.
            if (info.id > 0) {
                return true;
            }
        }

        return false;
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an item's id changes when items before it are added or removed.
        return position;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public int getActiveCount() {
        return activeCount;
    }

    public int getInactiveCount() {
        return inactiveCount;
    }

    /**
     * Copies infos into the adapter's own list, so later changes to the caller's list do not show
     * until setData runs again. A null infos leaves the adapter empty.
     */
    public void setData(List<LenderInfo> infos, int activeCount, int inactiveCount) {
        if (items == null) {
            items = new ArrayList<LenderInfo>();
        }
        if (items.size() > 0) {
            items.clear();
        }
        if (infos != null) {
            items.addAll(infos);
        }
        this.activeCount = activeCount;
        this.inactiveCount = inactiveCount;
        // Rebinds every row, because new counts can move titles and dividers anywhere in the list.
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        LenderInfo info = items.get(position);
        if (holder instanceof ViewHolder) {
            ViewHolder hold = (ViewHolder) holder;
            // A null entry skips all view setup; the click listener is still bound, but its
            // handler ignores a null item.
            if (info != null) {
                hold.titleLayout.setVisibility(shouldShowTitle(position) ? View.VISIBLE : View.GONE);
                if (hold.titleLayout.getVisibility() == View.VISIBLE) {
                    Resources res = activity.getResources();
                    // Wording depends only on the section counts, e.g. activeCount 1 gives the
                    // singular active label and 2 the plural. The item's active flag then picks
                    // the label, so a title at position 0 with activeCount 0 shows the inactive
                    // label.
                    String active = activeCount > 1 ? res.getString(R.string.lender_active_members)
                            : res.getString(R.string.lender_active_member);
                    String inactive = inactiveCount > 1 ? res.getString(R.string.lender_inactive_members)
                            : res.getString(R.string.lender_inactive_member);
                    hold.titleText.setText(info.active ? active : inactive);
                }

                // The image is requested as a 35 dp square converted to pixels, and the same
                // default head drawable serves as placeholder and failure image.
                int size = Methods.dpToPx(35);
                LoadOptions options = new LoadOptions();
                options.setSize(size, size);
                options.imageOnFail = R.drawable.ic_more_team_default_head_img;
                options.stubImage = R.drawable.ic_more_team_default_head_img;
                hold.headImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                hold.headImage.loadImage(info.headUrl, options, null);
                hold.nameText.setText(info.fullName);

                if (info.active) {
                    hold.leadNumLayout.setVisibility(View.VISIBLE);
                    hold.inviteText.setVisibility(View.GONE);

                    // Counts of 0 and 1 use the singular string and anything above 1 uses the
                    // plural, e.g. 2 new leads uses team_new_leads.
                    if (info.assignedNewLeadCount > 1) {
                        hold.newLeadText.setText(activity.getResources().getString(R.string.team_new_leads, info.assignedNewLeadCount));
                    } else {
                        hold.newLeadText.setText(activity.getResources().getString(R.string.team_new_lead, info.assignedNewLeadCount));
                    }

                    if (info.assignedTotalLeadCount > 1) {
                        hold.leadNumText.setText(activity.getResources().getString(R.string.team_total_leads, info.assignedTotalLeadCount));
                    } else {
                        hold.leadNumText.setText(activity.getResources().getString(R.string.team_total_lead, info.assignedTotalLeadCount));
                    }
                } else {
                    hold.leadNumLayout.setVisibility(View.GONE);
                    // inviteText is hidden for active and inactive rows alike.
                    hold.inviteText.setVisibility(View.GONE);
                }

                // The divider is hidden on the last active row and on the final row; for 5 items
                // with activeCount 3 that is positions 2 and 4.
                if ((position >= 0 && position == activeCount - 1)
                        || (position == (items.size() - 1))) {
                    hold.divider.setVisibility(View.GONE);
                } else {
                    hold.divider.setVisibility(View.VISIBLE);
                }
            }
        }

        bindClickListener(holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        return new ViewHolder(inflater.inflate(R.layout.lender_item_layout, parent, false));
    }

    @Override
    public int getItemViewType(int position) {
        // Every row uses the same view type, so onCreateViewHolder ignores its type argument.
        return 0;
    }

    /**
     * Finds each row view once when the layout is inflated, so later binds reuse the references.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {

        LinearLayout titleLayout;
        TextView titleText;
        RelativeLayout memberLayout;
        RoundedImageView headImage;
        TextView nameText;
        LinearLayout leadNumLayout;
        TextView newLeadText;
        TextView leadNumText;
        TextView inviteText;
        View divider;

        public ViewHolder(View itemView) {
            super(itemView);

            titleLayout = (LinearLayout) itemView.findViewById(R.id.title_ll);
            titleText = (TextView) itemView.findViewById(R.id.title_tv);
            memberLayout = (RelativeLayout) itemView.findViewById(R.id.member_rl);
            headImage = (RoundedImageView) itemView.findViewById(R.id.head_iv);
            nameText = (TextView) itemView.findViewById(R.id.name_tv);
            leadNumLayout = (LinearLayout) itemView.findViewById(R.id.lead_num_ll);
            newLeadText = (TextView) itemView.findViewById(R.id.new_lead_tv);
            leadNumText = (TextView) itemView.findViewById(R.id.lead_num_tv);
            inviteText = (TextView) itemView.findViewById(R.id.invite_tv);
            divider = itemView.findViewById(R.id.item_divider);
        }
    }
}
