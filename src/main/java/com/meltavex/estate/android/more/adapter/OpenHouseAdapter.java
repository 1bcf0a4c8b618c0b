/*
 * Binds open house listings to RecyclerView rows showing a cover image, address, creator, lead
 * counts and edit and delete buttons. updateData either replaces the list or removes one row by
 * index. When it replaces the list, it first computes each item's editable flag from the
 * team-templates permission and the session user id. enterEditMode, exitEditMode and selectAll set
 * editMode and rewrite every item's editable flag before a redraw, and bindItemContent reads both
 * to choose the button icons and visibility. Edit opens AddOpenHouseFragment for a result, delete
 * confirms in a dialog before sending a broadcast, and tapping a row opens its link and reports
 * the position to the listener.
 */
package com.meltavex.estate.android.more.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.core.permission.Permission;
import com.meltavex.estate.android.di.ModuleProvider;
import com.meltavex.estate.android.more.fragment.AddOpenHouseFragment;
import com.meltavex.estate.android.more.fragment.OpenHouseFragment;
import com.meltavex.estate.android.more.model.OpenHouseInfo;
import com.meltavex.estate.android.setting.CommonCenterDialog;
import com.meltavex.estate.android.ui.newui.TerminalIAcitvity;
import com.meltavex.estate.android.utils.GaProvider;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.android.utils.Variables;
import com.meltavex.estate.android.webview.BaseWebViewFragment;
import com.meltavex.estate.android.widget.img.recycling.LoadOptions;
import com.meltavex.estate.android.widget.img.recycling.view.AutoAttachRecyclingImageView;

import java.util.ArrayList;
import java.util.List;

public class OpenHouseAdapter extends RecyclerView.Adapter<OpenHouseAdapter.ViewHolder> implements View.OnClickListener {
    /**
     * Looks up the row's eight views once, when the holder is created, so binding only has to set
     * values.
     */
    protected class ViewHolder extends RecyclerView.ViewHolder {

        private TextView addressView;
        private TextView leadNumView;
        private AutoAttachRecyclingImageView coverImage;
        private LinearLayout editContainer;
        private ImageView deleteButton;
        private ImageView editButton;
        private TextView creatorView;
        private TextView leadCountView;

        public ViewHolder(View itemView) {
            super(itemView);
            addressView = itemView.findViewById(R.id.open_house_item_whole_address_tx);
            leadNumView = itemView.findViewById(R.id.open_house_item_leadnum_tx);
            coverImage = itemView.findViewById(R.id.open_house_item_cover_image);
            editContainer = itemView.findViewById(R.id.open_house_show_edit_ll);
            editButton = itemView.findViewById(R.id.open_house_edit_iv);
            deleteButton = itemView.findViewById(R.id.open_house_delete_iv);
            creatorView = itemView.findViewById(R.id.tv_creator);
            leadCountView = itemView.findViewById(R.id.tv_lead_count);
        }

    }

    private Context context;
    /**
     * The cover image's height-to-width ratio, 180/294 ≈ 0.612, used only to size image loads.
     */
    private static final double aspectRatio = (double) 180 / 294;//横纵比率
    /**
     * The adapter's own list; updateData copies the caller's item references into it, so the
     * edit-mode methods change the editable flag on those same objects.
     */
    private List<OpenHouseInfo> houseList = new ArrayList<OpenHouseInfo>();
    private boolean editMode = false;
    private RelativeLayout.LayoutParams itemLayoutParams;
    private LoadOptions loadOptions;//存储img的规则，决定了img的size
    private ViewHolder currentHolder;
    private OpenHouseFragment.IClickedPositionSaveListener clickedPositionListener;

    /**
     * The cover width is computed once, from the portrait screen width. With a width of 1080,
     * paddingSize 30 and horizontalSpacing 0, imageWidth is (1080 − 60 − 0) / 1 = 1020. Images are
     * then requested at 1020 × 624 (1020 × 0.612, truncated), while the cover view itself is a
     * fixed 210 dp tall.
     */
    public OpenHouseAdapter(Context context, int paddingSize, int horizontalSpacing, OpenHouseFragment.IClickedPositionSaveListener listener) {
        this.context = context;
        int columnCount = 1;
        int imageWidth = (Variables.screenWidthForPortrait - paddingSize * 2
                - horizontalSpacing) / columnCount;//覆盖图的横向占比

        itemLayoutParams = new RelativeLayout.LayoutParams(imageWidth, Methods.dpToPx(210));


        loadOptions = new LoadOptions();//根据item计算size
        loadOptions.setSize(imageWidth, (int) (imageWidth * aspectRatio));//设置image的size
        loadOptions.imageOnFail = R.drawable.openhouse_item_coverimage_default_shape;
        loadOptions.stubImage = R.drawable.openhouse_item_coverimage_default_shape;
        loadOptions.animationForAsync = true;//image是否需要过渡动画

        clickedPositionListener = listener;
    }


    /**
     * Sets every view of the row from one item. It also replaces the edit and delete listeners, so
     * a recycled holder never keeps the callbacks of the item it showed before.
     */
    private void bindItemContent(final ViewHolder viewHolder, final OpenHouseInfo entity, final int position) {

        viewHolder.coverImage.setLayoutParams(itemLayoutParams);
        viewHolder.coverImage.loadImage(entity.photo, loadOptions, null);//根据url和Options加载照片


        viewHolder.addressView.setText(getFullAddress(entity));
        viewHolder.leadNumView.setText(formatLeadDes(entity.leadCount));
        // In edit mode the container is always visible. The editable flag only switches between
        // active icons with enabled buttons and greyed icons with disabled buttons.
        if (editMode) {
            if (entity.editable) {//允许编辑
                viewHolder.editButton.setImageResource(R.drawable.open_house_edit_selector);
                viewHolder.deleteButton.setImageResource(R.drawable.open_house_delete_selector);
                viewHolder.editContainer.setVisibility(View.VISIBLE);
                viewHolder.editButton.setEnabled(true);
                viewHolder.deleteButton.setEnabled(true);
            } else {//不允许编辑
                viewHolder.editButton.setImageResource(R.drawable.open_house_cannot_edit);
                viewHolder.deleteButton.setImageResource(R.drawable.open_house_cannot_delete);
                viewHolder.editContainer.setVisibility(View.VISIBLE);
                viewHolder.editButton.setEnabled(false);
                viewHolder.deleteButton.setEnabled(false);
            }

        } else {
            // Outside edit mode, visibility follows only the editable flag. Editable items get the
            // normal icons with enabled buttons.
            if (entity.editable) {
                viewHolder.editButton.setImageResource(R.drawable.open_house_edit_selector);
                viewHolder.deleteButton.setImageResource(R.drawable.open_house_delete_selector);
                viewHolder.editContainer.setVisibility(View.VISIBLE);
                viewHolder.editButton.setEnabled(true);
                viewHolder.deleteButton.setEnabled(true);
            } else {
                // GONE rather than INVISIBLE, so non-editable rows outside edit mode leave no
                // space for the buttons.
                viewHolder.editContainer.setVisibility(View.GONE);
            }
        }

        viewHolder.editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GaProvider.trackEventWithLabel("More_Open House",
                        "Edit Open House", "Click Edit");
                GaProvider.logFirebaseEvent("More_list",
                        "More_openhouse_edit_edit");
                Bundle bundle = new Bundle();
                bundle.putBoolean("isEdit", true);
                bundle.putParcelable("open_house_info", entity);
                // Opens the editor with isEdit set and this item as a parcelable under
                // open_house_info, using request code 1.
                TerminalIAcitvity.launchPageForResult(context, AddOpenHouseFragment.class, bundle, 1);
            }
        });
        viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonCenterDialog dialog = new CommonCenterDialog(context);
                dialog.setTitleVisible(false);
                dialog.setBody(context.getResources().getString(R.string.open_house_delete_dialog));
                dialog.setOkText("Yes");
                dialog.setCancelText("No");
                dialog.setOnOkClickListener(new CommonCenterDialog.IOnOKCLickListener() {
                    @Override
                    public void onOk() {
                        GaProvider.logFirebaseEvent("More_list",
                                "More_openhouse_edit_delete");
                        // The index is looked up when the user confirms, not taken from bind time,
                        // because rows may have moved while the dialog was open. If the item is no
                        // longer in the list, nothing is sent.
                        int currentPosition = houseList.indexOf(entity);
                        if (currentPosition < 0) {
                            return;
                        }
                        // The row is not removed here. A broadcast with action
                        // delete_open_house_item carries the index at confirm time and the house
                        // id.
                        Intent intent = new Intent("delete_open_house_item");
                        intent.putExtra("position", currentPosition);
                        intent.putExtra("houseId", entity.id);
                        context.sendBroadcast(intent);

                    }

                });
                dialog.show();
            }
        });
        viewHolder.creatorView.setText("Created By " + entity.creatorName);
        // Unlike the description line, this count is not capped, so 1500 shows as 1500 rather than
        // 999+.
        viewHolder.leadCountView.setText(entity.leadCount + "");
    }

    /**
     * Counts above 1 use the plural string, capped through formatLeadCount, so 2000 gives the
     * plural text with 999+. Counts of 1, 0 or below use the singular string with the raw number.
     */
    private String formatLeadDes(int leadCount) {
        if (leadCount > 1) {
            return String.format(context.getString(R.string.open_house_item_leads_des), formatLeadCount(leadCount));
        } else {
            return String.format(context.getString(R.string.open_house_item_lead_des), String.valueOf(leadCount));
        }
    }

    private String formatLeadCount(int leadCount) {
        if (leadCount >= 1000) {
            return "999+";
        }
        return leadCount + "";
    }

    /**
     * Appends the zip code after a space when it is present. Street 12 Oak St, an empty city and
     * state CA give 12 Oak St, CA, and zip 94016 makes that 12 Oak St, CA 94016. If every part is
     * empty but the zip is set, the result starts with a space.
     */
    private String getFullAddress(OpenHouseInfo item) {
        if (item == null) return "";
        String addrPart = getAddressParts(item);
        String zipcode = item.zipcode;
        if (TextUtils.isEmpty(zipcode)) {
            return addrPart;
        } else {
            return addrPart + " " + zipcode;
        }
    }

    private String getAddressParts(OpenHouseInfo item) {
        if (item == null) return "";
        // Each non-empty part is prefixed with a comma and a space, and the one extra separator at
        // the front is cut off afterwards, so empty parts never leave doubled commas.
        StringBuilder builder = new StringBuilder();
        if (!TextUtils.isEmpty(item.streetAddress)) {
            builder.append(", ");
            builder.append(item.streetAddress);
        }
        if (!TextUtils.isEmpty(item.city)) {
            builder.append(", ");
            builder.append(item.city);
        }
        if (!TextUtils.isEmpty(item.state)) {
            builder.append(", ");
            builder.append(item.state);
        }
        if (builder.length() > 0) {
            builder.delete(0, ", ".length());
        }
        return builder.toString();
    }

    /**
     * A tap opens the item's linkUrl under the add-lead title. It then passes the position
     * captured when the row was bound to the listener, if one is set.
     */
    private void bindItemClick(final ViewHolder holder, final OpenHouseInfo item, final int position) {
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GaProvider.logFirebaseEvent("More_list",
                        "More_openhouse_houselink");
                String title = context.getString(R.string.open_house_add_lead_title);

                BaseWebViewFragment.openWebPageResetTitle(context, title, item.linkUrl, false, false, false);

                if (clickedPositionListener != null) {

                    clickedPositionListener.onPositionSaved(position);

                }
            }
        });
    }

    @Override
    public int getItemCount() {
        if (null == houseList) {
            return 0;
        }
        return houseList.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain row positions, so an item's id changes when rows before it are removed.
        return position;
    }

    /**
     * Clears every editable flag as well, so after the redraw no row shows the edit container.
     */
    public void exitEditMode() {
        editMode = false;
        for (int i = 0; i < houseList.size(); i++) {
            houseList.get(i).editable = false;
        }
        notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        OpenHouseInfo info = houseList.get(position);
        currentHolder = holder;
        bindItemContent(holder, info, position);
        bindItemClick(holder, info, position);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_open_house, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    /**
     * A negative position replaces the whole list after recomputing flags on the incoming items;
     * any other position removes only that row and ignores the other arguments. With canEdit true,
     * a user holding TEAM_TEMPLATES gets every item editable, while one without it gets only the
     * items whose creatorId matches the session user id. With canEdit false, the flags are kept as
     * they arrive.
     */
    public void updateData(List<OpenHouseInfo> houseList, boolean canEdit, int position) {
        if (position < 0) {
            if (ModuleProvider.getInstance().getUserPermissionRepo().hasPermissions(Permission.TEAM_TEMPLATES) && canEdit) {
                for (int i = 0; i < houseList.size(); i++) {
                    houseList.get(i).editable = true;
                }
            } else {
                if (canEdit) {
                    for (int i = 0; i < houseList.size(); i++) {
                        houseList.get(i).editable = ModuleProvider.getInstance().getUserRepo().getSessionStore().getUserId() == houseList.get(i).creatorId;
                    }
                }
            }
            this.houseList.clear();
            if (null != houseList) {
                this.houseList.addAll(houseList);
            }

        } else {
            this.houseList.remove(position);
        }
        // Neither branch changes editMode, so a refresh keeps the current mode.
        notifyDataSetChanged();
    }

    /**
     * Turns edit mode off while marking every item editable, so every row shows enabled edit and
     * delete buttons.
     */
    public void selectAll() {
        editMode = false;
        for (int i = 0; i < houseList.size(); i++) {
            houseList.get(i).editable = true;
        }
        notifyDataSetChanged();
    }

    /**
     * Recomputes the flags from ownership alone, overriding an all-editable state set from the
     * team permission. Own items get active buttons; the others show greyed, disabled ones.
     */
    public void enterEditMode() {

        editMode = true;

        for (int i = 0; i < houseList.size(); i++) {
            houseList.get(i).editable = ModuleProvider.getInstance().getUserRepo().getSessionStore().getUserId() == houseList.get(i).creatorId;
        }

        notifyDataSetChanged();
    }


}
