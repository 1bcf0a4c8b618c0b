/*
 * Shows a full-width bottom dialog where the user picks the outgoing number, then picks an entry
 * from an expandable list. The choices are the virtual number, the company number or their own
 * cell phone, read from SettingManager. The constructor inflates the layout and wires every view,
 * so it is ready before onCreate sets it as content. The chosen number lives in selectedType and
 * selectedPhone. These are set first from the stored default, then by taps in the number list. A
 * child tap in the expandable list hands that choice to the adapter and dismisses the dialog.
 * Builder creates the dialog and attaches the caller's adapter and listener. show acts only for an
 * Activity that is not finishing, and dismiss only for one not destroyed.
 */
package com.meltavex.estate.android.people.lead.detail.viewutil;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.meltavex.estate.android.EstateApplication;
import com.meltavex.estate.android.R;
import com.meltavex.estate.android.core.SettingManager;
import com.meltavex.estate.android.more.model.DefaultPhoneEnum;
import com.meltavex.estate.android.people.lead.detail.model.OutboundCallNumMode;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.android.utils.PhoneUtils;
import com.meltavex.estate.android.widget.MaxHeightRecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择外呼号码并拨打电话或发短信的对话框
 */
public class LeadPhoneDialog extends Dialog {

    /**
     * Used for resources and for the Activity state checks in show and dismiss.
     */
    private Context context;

    private View contentView;
    private ExpandableListView listView;

    private ImageView arrowView;
    private CardView cardView;
    private LinearLayout defaultContainer;
    private TextView cancelButton;
    private TextView numberText;
    private TextView typeText;
    private TextView describeText;
    private MaxHeightRecyclerView numberRecycler;
    private boolean texting;  //判断是拨打电话还是发短信
    /**
     * Type id and number of the chosen outgoing line. They are read when a list child is tapped
     * and stay at 0 and null if there is no non-empty default and nothing is picked.
     */
    private int selectedType;
    private String selectedPhone;

    public LeadPhoneDialog(Context context, boolean texting) {
        this(context, texting, R.style.EstateDialog);
    }

    /**
     * Inflating here rather than in onCreate lets initViews find every view as soon as the dialog
     * is built, so bindAdapter can run before show.
     */
    public LeadPhoneDialog(Context context, boolean texting, int themeResId) {
        super(context, themeResId);
        this.context = context;
        this.contentView = View.inflate(context, R.layout.lead_phone_dialog_layout, null);
        this.texting = texting;
        initViews();
    }

    private void initViews() {
        defaultContainer = (LinearLayout) contentView.findViewById(R.id.container_outbound_call_default);
        describeText = (TextView) contentView.findViewById(R.id.tv_outbound_call_num_describe);
        numberText = (TextView) contentView.findViewById(R.id.tv_outbound_call_num_default);
        typeText = (TextView) contentView.findViewById(R.id.tv_outbound_call_type_default);
        arrowView = (ImageView) contentView.findViewById(R.id.iv_arrow);
        cardView = (CardView)contentView.
                findViewById(R.id.card_recycler_outbound_call_num);
        numberRecycler= (MaxHeightRecyclerView)contentView.
                findViewById(R.id.recycler_outbound_call_num);

        listView = (ExpandableListView) contentView.findViewById(R.id.dialog_list);
        cancelButton = (TextView) contentView.findViewById(R.id.tv_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // 列表过高时限制其高度
        listView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Caps the list at 300dp once it lays out taller. The new height is applied after
                // the current layout pass.
                if (bottom - top > Methods.dpToPx(300)) {
                    ViewGroup.LayoutParams params = listView.getLayoutParams();
                    if (params != null) {
                        params.height = Methods.dpToPx(300);
                        listView.post(() -> listView.setLayoutParams(params));
                    }
                }
            }
        });

        if(texting){
            describeText.setText(context.getResources().getString(R.string.texting_number));
        }else {
            describeText.setText(context.getResources().getString(R.string.calling_number));
        }

        // inFix holds the virtual number and outFix the company number; either may be empty, which
        // hides that choice below.
        String inFix = SettingManager.getInstance().getVirtualNumberString();
        String outFix = SettingManager.getInstance().getCompanyNumber();
        int type = SettingManager.getInstance().getDefaultPhoneFlag();

        // Picks the number matching the stored default flag; for the cell phone a label string
        // stands in for digits, and an unknown flag gives an empty string, so nothing is
        // preselected.
        final String selectString;
        if (type == DefaultPhoneEnum.VIRTUAL_NUMBER.getId()) {
            selectString = inFix;
        } else if (type == DefaultPhoneEnum.COMPANY_NUMBER.getId()) {
            selectString = outFix;
        } else if (type == DefaultPhoneEnum.REAL_NUMBER.getId()) {
            selectString = context.getResources().getString(R.string.cell_phone_num);
        } else {
            selectString = "";
        }
        if (!TextUtils.isEmpty(selectString)) {
            numberText.setText(PhoneUtils.formatPhoneNumber(selectString));
            styleTypeLabel(typeText, type);
            selectedType = type;
            selectedPhone = selectString;
        }

        List<OutboundCallNumMode> numberList = new ArrayList<>();
        if (!TextUtils.isEmpty(inFix)) {
            // Each entry is checked when the stored flag equals 1, 3 or 2 respectively; the cell
            // phone entry is always added, so the list has one to three entries.
            numberList.add(new OutboundCallNumMode(inFix, DefaultPhoneEnum.VIRTUAL_NUMBER.getId(), type == 1));
        }
        if (!TextUtils.isEmpty(outFix)) {
            numberList.add(new OutboundCallNumMode(outFix, DefaultPhoneEnum.COMPANY_NUMBER.getId(), type == 3));
        }
        numberList.add(new OutboundCallNumMode(context.getResources().getString(R.string.cell_phone_num),
                DefaultPhoneEnum.REAL_NUMBER.getId(), type == 2 ? true : false));



        // More than three entries caps the number list at 150dp.
        if(numberList.size()>3){
            numberRecycler.setMaxHeight(Methods.dpToPx(context,150));
        }
        numberRecycler.setLayoutManager(new LinearLayoutManager(context));
        OutboundCallAdapter outboundCallAdapter = new OutboundCallAdapter(numberList);
        numberRecycler.setAdapter(outboundCallAdapter);
        outboundCallAdapter.setOnItemClickListener(( adapter,  view,  position) -> {
            onNumberSelected(outboundCallAdapter,adapter,view,position);
        });

        // Tapping the header row opens or closes the number list.
        defaultContainer.setOnClickListener(this::toggleNumberList);
    }

    /**
     * Marks the tapped entry checked and all others unchecked, and records its type and number
     * even when it was already checked. The header text and label change only when the selection
     * changes. setList refreshes the list, and the card closes with the arrow pointing down.
     */
    private void onNumberSelected(OutboundCallAdapter adapter,BaseQuickAdapter clickedAdapter, View view, int position) {
        List<OutboundCallNumMode> list = adapter.getData();
        for (int i = 0; i < list.size(); i++) {
            OutboundCallNumMode numMode = list.get(i);
            if (position == i) {
                selectedType = numMode.getType();
                selectedPhone = numMode.getNum();
                if (!numMode.isChecked()) {
                    numMode.setChecked(true);
                    numberText.setText(PhoneUtils.formatPhoneNumber(numMode.getNum()));
                    styleTypeLabel(typeText, numMode.getType());
                }
            } else {
                numMode.setChecked(false);
            }
        }
        adapter.setList(list);
        cardView.setVisibility(View.GONE);
        arrowView.setImageDrawable(context.getResources().getDrawable(R.drawable.arrow_down_vector, null));
    }

    /**
     * The arrow points up while the list is open and down while closed.
     */
    private void toggleNumberList(View v) {
        if (cardView.getVisibility() == View.VISIBLE) {
            cardView.setVisibility(View.GONE);
            arrowView.setImageDrawable(context.getResources().getDrawable(R.drawable.arrow_down_vector, null));
        } else {
            cardView.setVisibility(View.VISIBLE);
            arrowView.setImageDrawable(context.getResources().getDrawable(R.drawable.arrow_up_vector, null));
        }
    }

    /**
     * Takes a colour resource id and resolves it before setting the cancel text colour.
     */
    private void setCancelColor(int color) {
        cancelButton.setTextColor(context.getResources().getColor(color));
    }

    /**
     * Attaches the caller's adapter, opens every group and keeps them open. A child tap passes the
     * current number to the adapter through setSelection before selectChild. It then closes the
     * dialog and forwards the tap to the caller's listener, which may be null.
     */
    private void bindAdapter(@NonNull final LeadPhoneDialogAdapter adapter, final ExpandableListView.OnChildClickListener listener) {
        listView.setAdapter(adapter);
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            listView.expandGroup(i);
        }
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Returning true consumes the click, so groups never collapse.
                return true;
            }
        });
        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

                adapter.setSelection(selectedPhone, selectedType);

                dismiss();
                adapter.selectChild(groupPosition, childPosition);
                if (listener != null) {
                    listener.onChildClick(parent, v, groupPosition, childPosition, id);
                }
                return true;
            }
        });
    }

    /**
     * Sets the label next to the number: personal in blue for the virtual number, company in
     * orange for the company number, hidden for the cell phone. An unknown type gets empty text,
     * no background and colour 0, which is transparent, and its visibility is left as it was.
     */
    private void styleTypeLabel(TextView typeText, int type) {
        String label;
        int bgRes = 0;
        int textColor = 0;
        if (type == DefaultPhoneEnum.VIRTUAL_NUMBER.getId()) {
            label = EstateApplication.getContext().getResources().getString(R.string.personal);
            textColor = context.getResources().getColor(R.color.common_color_2492fc);
            bgRes = R.drawable.lead_call_phone_dialog_num_personal_bg;
            typeText.setVisibility(View.VISIBLE);
        } else if (type == DefaultPhoneEnum.COMPANY_NUMBER.getId()) {
            label = EstateApplication.getContext().getResources().getString(R.string.company);
            textColor = context.getResources().getColor(R.color.common_color_FFA600);
            bgRes = R.drawable.lead_call_phone_dialog_num_company_bg;
            typeText.setVisibility(View.VISIBLE);
        } else if (type == DefaultPhoneEnum.REAL_NUMBER.getId()) {
            label = "";
            typeText.setVisibility(View.GONE);
        } else {
            label = "";
        }
        typeText.setText(label);
        typeText.setBackgroundResource(bgRes);
        typeText.setTextColor(textColor);
    }

    @Override
    public void dismiss() {
        // Dismissing against a destroyed Activity's window can throw. Any context that is not an
        // Activity never shows or dismisses this dialog.
        if (context instanceof Activity && !((Activity) context).isDestroyed()) {
            super.dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // MATCH_PARENT lets the content fill the window sized in show.
        setContentView(contentView, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void show() {
        // After showing, pins the window to the bottom at full display width, with the display
        // height minus the status bar; on a 1080x2340 display with a 72px bar that is 1080x2268.
        if (context instanceof Activity && !((Activity) context).isFinishing()) {
            super.show();

            Window window = getWindow();
            window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            Display d = window.getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
            WindowManager.LayoutParams lp = window.getAttributes();
            double scaleWidth = 1.0;
            lp.width = (int) (d.getWidth() * scaleWidth); // 宽度
            int statusBarHeight = Methods.getStatusBarHeight();
            lp.height = (int) (d.getHeight() - statusBarHeight); // 高度
            window.setAttributes(lp);
        }
    }

    /**
     * Collects the adapter, listener and flags, then creates the dialog in build.
     */
    public static class Builder {
        private Context context;
        private LeadPhoneDialogAdapter adapter;
        private ExpandableListView.OnChildClickListener childClickListener;
        private int colorRes;
        private boolean autoSelect;
        private boolean texting;

        public Builder(Context context) {
            this.context = context;
        }

        public LeadPhoneDialog build() {
            LeadPhoneDialog leadPhoneDialog = new LeadPhoneDialog(context, texting);
            // Without an adapter the expandable list stays empty; autoSelect goes to the adapter
            // before it is bound.
            if (adapter != null) {
                adapter.setShowCheck(autoSelect);
                leadPhoneDialog.bindAdapter(adapter, childClickListener);
            }
            // A zero colour resource keeps the layout's own cancel colour.
            if (colorRes > 0) {
                leadPhoneDialog.setCancelColor(colorRes);
            }
            return leadPhoneDialog;
        }

        /**
         * The listener may be null; bindAdapter then only updates the adapter and dismisses.
         */
        public Builder setAdapter(LeadPhoneDialogAdapter adapter, ExpandableListView.OnChildClickListener listener) {
            this.adapter = adapter;
            this.childClickListener = listener;
            return this;
        }

        /**
         * Selects the texting description instead of the calling one at the top of the dialog.
         */
        public Builder setTexting(boolean flag) {
            this.texting = flag;
            return this;
        }

        public Builder setAutoSelect(boolean autoSelect) {
            this.autoSelect = autoSelect;
            return this;
        }
    }
}
