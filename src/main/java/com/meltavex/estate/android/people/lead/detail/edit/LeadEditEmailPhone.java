/*
 * Shared base for one editable email or phone row, made up of a content box, a description box, a
 * delete icon, a primary radio button and, for phones, a type/state label. The constructor
 * inflates the row and wires its listeners. Delete taps and primary toggles are forwarded to
 * optional listeners set later. Touching the content box restores its gray color after
 * setErrorView turned it red. Tapping the state label opens PhoneStateDialog, and the pick is
 * stored in typeName and stateValue and shown as "type|state". Subclasses supply setHintDesc.
 */
package com.meltavex.estate.android.people.lead.detail.edit;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.people.lead.detail.model.LeadPhoneState;
import com.meltavex.estate.android.people.lead.detail.model.LeadPhoneType;
import com.meltavex.estate.android.people.lead.detail.viewutil.PhoneStateDialog;
import com.meltavex.estate.android.service.VarComponent;
import com.meltavex.estate.android.utils.Methods;

public abstract class LeadEditEmailPhone extends LinearLayout {
    /**
     * Optional callbacks. While they are null, the matching events are dropped.
     */
    OnDeleteListener deleteListener;
    OnPrimaryChangedListener primaryChangedListener;
    EditText contentInput;
    EditText descInput;
    ImageView deleteButton;
    RadioButton primaryButton;

    TextView stateView;
    View stateDivider;

    /**
     * These hold the type and state last picked in the dialog. When typeName matches no type name,
     * the dialog preselects the first type.
     */
    String typeName = "";
    int stateValue;

    public LeadEditEmailPhone(final Context context) {
        super(context);

        final LinearLayout emailPhone = (LinearLayout) inflate(context, R.layout.lead_edit_email_phone, this);
        deleteButton = emailPhone.findViewById(R.id.iv_lead_edit_delete);
        deleteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != deleteListener) {
                    deleteListener.onDelete();
                }
            }
        });

        contentInput = emailPhone.findViewById(R.id.edtTxt_lead_edit_content);
        descInput = emailPhone.findViewById(R.id.edtTxt_lead_edit_desc);
        stateView = emailPhone.findViewById(R.id.tv_state);
        stateDivider = emailPhone.findViewById(R.id.state_top_divide);
        primaryButton = emailPhone.findViewById(R.id.rdoBtn_lead_edit_primary);
        // Every real change of the check state reaches the primary listener, including changes
        // made through setPrimaryStatus.
        primaryButton.setOnCheckedChangeListener((buttonView, isChecked) -> onPrimaryCheckedChanged (buttonView, isChecked));
        contentInput.setOnClickListener(view -> onContentClick(context, view));
        contentInput.setOnFocusChangeListener((view, hasFocus) -> onContentFocusChange(context, view, hasFocus));
        stateView.setOnClickListener(view -> showStateDialog(context, view));
    }

    private void onPrimaryCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (null != primaryChangedListener) {
            primaryChangedListener.onPrimaryChanged(isChecked);
        }
    }

    /**
     * A click and gaining focus both restore the normal gray text, undoing the red set by
     * setErrorView once the user returns to the field.
     */
    private void onContentClick(Context context, View view) {
        contentInput.setTextColor(context.getResources().getColor(R.color.gray_40));
    }
    private void onContentFocusChange(Context context, View view, boolean hasFocus) {
        if (hasFocus) {
            contentInput.setTextColor(context.getResources().getColor(R.color.gray_40));
        }
    }

    private void showStateDialog(Context context, final View v) {
        PhoneStateDialog.Builder confirmBuilder = new PhoneStateDialog.Builder(context);

        // Names are compared ignoring case. stateIndex stays -1 when the current state's name
        // matches no entry, while typeIndex falls back to 0.
        int stateIndex = -1;
        for (int i = 0; i < LeadPhoneState.getNameStringArray().length; i++) {
            if (LeadPhoneState.getNameByValue(stateValue).equalsIgnoreCase(LeadPhoneState
                    .getNameStringArray()[i])) {
                stateIndex = i;
                break;
            }
        }

        int typeIndex = 0;
        for (int i = 0; i < LeadPhoneType.getNameStringArray().length; i++) {
            if (null != typeName && typeName.equalsIgnoreCase(LeadPhoneType.getNameStringArray()[i])) {
                typeIndex = i;
                break;
            }
        }
        confirmBuilder.setSelection(typeIndex, stateIndex);
        confirmBuilder.setPhoneNumbers(LeadPhoneState.getNameStringArray());
        confirmBuilder.setPhoneTypes(LeadPhoneState.getNameResArray());
        // The dialog reports indices, and onStateSelected turns them back into a type name and a
        // state value.
        confirmBuilder.setActionListener((selectedType, selectedState) -> onStateSelected(selectedType, selectedState));
        confirmBuilder.build().show();
    }

    private void onStateSelected(int typeIndex, int stateIndex) {
        // 更新左右的文本值与phone state 的值
        typeName = LeadPhoneType.getNameByIndex(typeIndex);
        // The state value is found by mapping the chosen name back through getValueByName. Both
        // indices must lie within their name arrays.
        stateValue = LeadPhoneState.getValueByName(LeadPhoneState.getNameStringArray()[stateIndex]);
        stateView.setText(typeName + "|" + LeadPhoneState
                .getNameStringArray()[stateIndex]);
    }

    public abstract void setHintDesc();

    /**
     * Both getters return the text trimmed of surrounding whitespace.
     */
    public String getContent() {
        return contentInput.getText().toString().trim();
    }

    public String getDesc() {
        return descInput.getText().toString().trim();
    }

    public boolean getPrimaryStatus() {
        return primaryButton.isChecked();
    }

    /**
     * Focus is requested first because the soft keyboard is shown only for a focused view.
     */
    public void showKeyboard() {
        contentInput.requestFocus();
        InputMethodManager inputManager = (InputMethodManager) contentInput.getContext().getSystemService(Context
                .INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(contentInput, 0);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    public void setDeleteListener(final OnDeleteListener onDeletedListener) {
        deleteListener = onDeletedListener;
    }

    public void setErrorView() {
        contentInput.setTextColor(Color.RED);
    }

    /**
     * A primary row gets a wrap-content button with the "Primary" text, the selector drawable and
     * 7 dp padding on both sides. A non-primary row gets a fixed 25 dp width, no text, the other
     * icon and left padding only. The cast requires the button's parent to be a RelativeLayout.
     */
    public void setPrimary(Context context, boolean isPrimary) {
        if (isPrimary) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) primaryButton.getLayoutParams();
            params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            primaryButton.setLayoutParams(params);
            primaryButton.setText("Primary");
            Drawable drawable = context.getResources().getDrawable(R.drawable
                    .lead_edit_primary_phone_email_selector);
            primaryButton.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            primaryButton.setCompoundDrawablePadding(Methods.dpToPx(context, 4));
            primaryButton.setPadding(Methods.dpToPx(context, 7), 0, Methods.dpToPx(context, 7), 0);
        } else {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) primaryButton.getLayoutParams();
            params.width = Methods.dpToPx(context, 25);
            primaryButton.setLayoutParams(params);
            primaryButton.setText("");
            Drawable drawable = context.getResources().getDrawable(R.drawable
                    .lead_not_primary_email_phone_icon);
            primaryButton.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            primaryButton.setCompoundDrawablePadding(Methods.dpToPx(context, 0));
            primaryButton.setPadding(Methods.dpToPx(context, 7), 0, 0, 0);
        }
    }

    public void setPrimaryChangedListener(OnPrimaryChangedListener primaryChangedListener) {
        this.primaryChangedListener = primaryChangedListener;
    }

    public void setPrimaryStatus(boolean primaryStatus) {
        primaryButton.setChecked(primaryStatus);
        // The current activity from VarComponent supplies the resources and dp conversion, not
        // this view's own context.
        setPrimary(VarComponent.getCurrentActivity(), primaryStatus);
    }

    public interface OnDeleteListener {
        void onDelete();
    }

    public interface OnPrimaryChangedListener {
        void onPrimaryChanged(boolean isPrimary);
    }
}
