/*
 * A dialog that confirms starting calls and can let the user pick the outbound number, virtual or
 * company, read from SettingManager. The constructor inflates and binds the views at once, so the
 * setters work before show. The first selection comes from the caller's preset type or, without
 * one, from the default phone setting. Tapping a row moves the selection. OK dismisses the dialog
 * and passes the chosen number and type to the listener, while close dismisses it and notifies the
 * close listener.
 */
package com.meltavex.estate.android.dialer.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.meltavex.estate.android.R;
import com.meltavex.estate.android.core.SettingManager;
import com.meltavex.estate.android.more.model.DefaultPhoneEnum;
import com.meltavex.estate.android.people.lead.detail.model.OutboundCallNumMode;
import com.meltavex.estate.android.people.lead.detail.viewutil.OutboundCallAdapter;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.android.widget.MaxHeightRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class CallListStartCallDialog extends Dialog {
    @BindView(R.id.iv_close_dialog)
    ImageView ivCloseDialog;
    @BindView(R.id.num_container)
    LinearLayout numContainer;
    @BindView(R.id.recycler_num)
    MaxHeightRecyclerView recyclerNum;
    @BindView(R.id.tv_ok)
    TextView tvOk;
    @BindView(R.id.tv_content)
    TextView tvContent;

    private Context context;
    private View dialogView;
    private IOnOKCLickListener okClickListener;
    private IOnCloseCLickListener closeClickListener;
    /**
     * showNumbers controls whether the number picker appears; presetSelected makes selectedType,
     * not the default phone setting, pick the first checked number.
     */
    private boolean showNumbers, presetSelected;
    private int selectedType;
    /**
     * Stays null until a listed number is selected, for example when showNumbers is false.
     */
    private String selectedNumber;


    /**
     * Gets selectedNumber, which may be null, together with selectedType, which keeps the
     * constructor value when no listed number was ever selected.
     */
    public interface IOnOKCLickListener {
        void onOk(String number, int type);
    }

    public interface IOnCloseCLickListener {
        void onClose();
    }

    public CallListStartCallDialog(Context context, boolean presetSelected, int selectedType, boolean showNumbers) {
        this(context, presetSelected, selectedType, showNumbers, R.style.EstateDialog);
    }


    public CallListStartCallDialog(Context context, boolean presetSelected, int selectedType, boolean showNumbers, int theme) {
        super(context, theme);
        this.context = context;
        this.showNumbers = showNumbers;
        this.presetSelected = presetSelected;
        this.selectedType = selectedType;
        setupViews();
    }

    /**
     * The layout is inflated without a parent here; onCreate attaches it later as the content
     * view.
     */
    private void setupViews() {
        dialogView = LayoutInflater.from(context).inflate(R.layout.call_list_start_call_dialog_layout, null);
        ButterKnife.bind(this, dialogView);

        if (showNumbers) {
            numContainer.setVisibility(View.VISIBLE);
            String virtualNumber = SettingManager.getInstance().getVirtualNumberString();
            String companyNumber = SettingManager.getInstance().getCompanyNumber();
            int defaultNumber = SettingManager.getInstance().getDefaultPhoneFlag();

            // the company number stays selected unless a rule below picks otherwise
            boolean vbo = false, cbo = true;

            // With a preset, the flags follow the given type, for example the virtual id gives vbo
            // true and cbo false; a type that matches neither leaves both false.
            if (presetSelected) {
                vbo = selectedType == DefaultPhoneEnum.VIRTUAL_NUMBER.getId();
                cbo = selectedType == DefaultPhoneEnum.COMPANY_NUMBER.getId();

            } else {
                // A real-number default cannot be dialled from this list, so a non-empty virtual
                // number is chosen instead; with no virtual number the company number stays
                // checked.
                if (defaultNumber == DefaultPhoneEnum.REAL_NUMBER.getId()) {
                    if (!TextUtils.isEmpty(virtualNumber)) {
                        vbo = true;
                        cbo = false;
                    }
                } else {
                    // Any other default maps directly, and a value that matches neither id leaves
                    // both unchecked.
                    vbo = defaultNumber == DefaultPhoneEnum.VIRTUAL_NUMBER.getId();
                    cbo = defaultNumber == DefaultPhoneEnum.COMPANY_NUMBER.getId();
                }
            }

            List<OutboundCallNumMode> list = new ArrayList<>();

            // A number is listed only when it is non-empty, so a flag set for a missing number
            // selects nothing.
            if (!TextUtils.isEmpty(virtualNumber)) {
                list.add(new OutboundCallNumMode(virtualNumber, DefaultPhoneEnum.VIRTUAL_NUMBER.getId(), vbo));
                if(vbo) {
                    this.selectedNumber = virtualNumber;
                    this.selectedType = DefaultPhoneEnum.VIRTUAL_NUMBER.getId();
                }
            }
            if (!TextUtils.isEmpty(companyNumber)) {
                list.add(new OutboundCallNumMode(companyNumber, DefaultPhoneEnum.COMPANY_NUMBER.getId(), cbo));
                if(cbo) {
                    this.selectedNumber = companyNumber;
                    this.selectedType = DefaultPhoneEnum.COMPANY_NUMBER.getId();
                }
            }
            if(list.size() > 3) {
                recyclerNum.setMaxHeight(Methods.dpToPx(context, 150));
            }

            recyclerNum.setLayoutManager(new LinearLayoutManager(context));
            final OutboundCallAdapter outboundAdapter = new OutboundCallAdapter(list);
            recyclerNum.setAdapter(outboundAdapter);
            // Keeps a single choice: the tapped row becomes checked and records its number and
            // type, and every other row is unchecked before the list is redrawn.
            outboundAdapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(@NonNull BaseQuickAdapter<?, ?> baseQuickAdapter, @NonNull View view, int i) {
                    List<OutboundCallNumMode> data = outboundAdapter.getData();
                    for (int j = 0; j < data.size(); j++) {
                        OutboundCallNumMode outboundCallNumMode = data.get(j);
                        if (i == j) {
                            // Tapping the row that is already checked changes nothing.
                            if (!outboundCallNumMode.isChecked()) {
                                outboundCallNumMode.setChecked(true);
                                selectedNumber = outboundCallNumMode.getNum();
                                selectedType = outboundCallNumMode.getType();
                            }
                        } else {
                            outboundCallNumMode.setChecked(false);
                        }
                    }
                    outboundAdapter.setNewInstance(data);
                }
            });
        } else {
            numContainer.setVisibility(View.GONE);
        }

        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismiss comes before the callback, and the override may skip it when the
                // Activity is destroyed.
                CallListStartCallDialog.this.dismiss();

                if (okClickListener != null)
                    okClickListener.onOk(selectedNumber, selectedType);
            }
        });

        ivCloseDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CallListStartCallDialog.this.dismiss();

                if (CallListStartCallDialog.this.closeClickListener != null)
                    CallListStartCallDialog.this.closeClickListener.onClose();
            }
        });
    }

    /**
     * With a non-Activity context, or with an Activity that is destroyed, dismiss does nothing;
     * show below does nothing for one that is finishing.
     */
    @Override
    public void dismiss() {
        if (this.context instanceof Activity) {
            if (!((Activity) this.context).isDestroyed()) {
                super.dismiss();
            }
        }
    }

    /**
     * An empty string is ignored, so the text from the layout stays.
     */
    public void setContentText(@NonNull String content) {
        if (!TextUtils.isEmpty(content) && tvContent != null) {
            tvContent.setText(content);
        }
    }

    public void setOkEnabled(boolean isEnabled) {
        if (tvOk != null) {
            tvOk.setEnabled(isEnabled);
        }
    }

    public void setOkText(@NonNull String okText) {
        if (!TextUtils.isEmpty(okText) && tvOk != null) {
            tvOk.setText(okText);
        }
    }

    public void setOnCloseClickListener(IOnCloseCLickListener closeClickListener) {
        this.closeClickListener = closeClickListener;
    }

    public void setOnOkClickListener(IOnOKCLickListener okClickListener) {
        this.okClickListener = okClickListener;
    }

    /**
     * The content uses WRAP_CONTENT here; show later stretches the window to the size of the
     * display.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        setContentView(dialogView, lp);
    }

    @Override
    public void show() {
        if (this.context instanceof Activity) {
            if (!((Activity) this.context).isFinishing()) {
                // On the first show, super.show runs onCreate, so the size set below overrides the
                // WRAP_CONTENT parameters.
                super.show();
                Window window = getWindow();
                window.setGravity(Gravity.CENTER);
                Display d = window.getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高度
                WindowManager.LayoutParams p = window.getAttributes(); // 获取对话框当前的参值
                p.width = d.getWidth();
                p.height = d.getHeight();
                window.setAttributes(p); // 设置生效
            }
        }
    }
}
