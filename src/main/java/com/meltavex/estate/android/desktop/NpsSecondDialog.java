/*
 * Shows a feedback dialog that the back key cannot cancel, where the user picks one of six reason
 * tags, types an optional explanation, and then submits or closes. The constructor inflates the
 * layout and binds every view, so setListener and the click handling work before show(); onCreate
 * only attaches that ready view. Tag taps write the shared reason and category fields and restyle
 * the tags. A submit tap hands those fields, with the typed text, to NpsOnClickListener. The
 * dialog never dismisses itself, so the listener decides what happens after either button.
 */
package com.meltavex.estate.android.desktop;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.meltavex.estate.android.R;

public class NpsSecondDialog extends Dialog implements View.OnClickListener {
    /**
     * Receives the submit and close taps; while it is null, both buttons do nothing.
     */
    private NpsOnClickListener listener;

    private View rootView;
    private TextView titleView;
    private TextView bodyView;
    private ImageView closeButton;
    private EditText explainEdit;
    private TextView submitButton;
    private TextView poorCustomerServiceView;
    private TextView poorLeadQualityView;
    private TextView poorTrainingView;
    private TextView bugsView;
    private TextView notUserFriendlyView;
    private TextView missingFeaturesView;

    /**
     * Both stay empty until a tag is tapped, so a submit with no tag selected passes reason "" and
     * category "". Each tag tap overwrites both, so at most one selection is ever held.
     */
    private String reason = "";
    private String category = "";

    /**
     * Kept because show() checks whether this is an Activity that is still running.
     */
    private Context context;

    public NpsSecondDialog(Context context) {
        this(context, R.style.NpsDialog);
    }

    /**
     * Builds the whole view tree here rather than in onCreate, so the listener and the tag state
     * can be used as soon as the object exists.
     */
    public NpsSecondDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
        initViews();
    }


    /**
     * Puts all six tags back into the unselected look, with the bg_nps_submit background and
     * common_color_797e8b text. onClick calls this before highlighting the tapped tag, which is
     * how only one tag looks selected at a time.
     */
    private void resetTagStyles() {
        poorCustomerServiceView.setBackgroundResource(R.drawable.bg_nps_submit);
        poorCustomerServiceView.setTextColor(getContext().getResources().getColor(R.color.common_color_797e8b));

        poorLeadQualityView.setBackgroundResource(R.drawable.bg_nps_submit);
        poorLeadQualityView.setTextColor(getContext().getResources().getColor(R.color.common_color_797e8b));

        poorTrainingView.setBackgroundResource(R.drawable.bg_nps_submit);
        poorTrainingView.setTextColor(getContext().getResources().getColor(R.color.common_color_797e8b));

        bugsView.setBackgroundResource(R.drawable.bg_nps_submit);
        bugsView.setTextColor(getContext().getResources().getColor(R.color.common_color_797e8b));

        notUserFriendlyView.setBackgroundResource(R.drawable.bg_nps_submit);
        notUserFriendlyView.setTextColor(getContext().getResources().getColor(R.color.common_color_797e8b));

        missingFeaturesView.setBackgroundResource(R.drawable.bg_nps_submit);
        missingFeaturesView.setTextColor(getContext().getResources().getColor(R.color.common_color_797e8b));
    }

    private void initViews() {
        // Inflated with no parent, so the root's XML layout_width and layout_height are not
        // applied; onCreate supplies WRAP_CONTENT params instead.
        rootView = LayoutInflater.from(context).inflate(R.layout.dialog_nps_second_layout, null);
        titleView = rootView.findViewById(R.id.title);
        bodyView = rootView.findViewById(R.id.body);

        closeButton = (ImageView) rootView.findViewById(R.id.ic_close_btn);
        closeButton.setOnClickListener(this);

        explainEdit = (EditText) rootView.findViewById(R.id.et_nps_explain);

        submitButton = (TextView) rootView.findViewById(R.id.btn_nps_submit);
        // The method reference sends submit taps to the same onClick as the other views, where the
        // button's id selects the submit case.
        submitButton.setOnClickListener(this::onClick);

        poorCustomerServiceView = (TextView) rootView.findViewById(R.id.tv_poor_customer_service);
        poorLeadQualityView = (TextView) rootView.findViewById(R.id.tv_poor_lead_quality);
        poorTrainingView = (TextView) rootView.findViewById(R.id.tv_poor_training);
        bugsView = (TextView) rootView.findViewById(R.id.tv_bugs);
        notUserFriendlyView = (TextView) rootView.findViewById(R.id.tv_not_user_friendly);
        missingFeaturesView = (TextView) rootView.findViewById(R.id.tv_missing_features);

        // Each tag shares this dialog as its click listener, and onClick tells them apart by view
        // id.
        poorTrainingView.setOnClickListener(this);
        poorLeadQualityView.setOnClickListener(this);
        poorCustomerServiceView.setOnClickListener(this);
        bugsView.setOnClickListener(this);
        notUserFriendlyView.setOnClickListener(this);
        missingFeaturesView.setOnClickListener(this);

        // The back key never closes it, so the listener has to dismiss it.
        setCancelable(false);
    }

    public void setListener(NpsOnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Dispatches on view id. For example, tapping Bugs and then Poor Training leaves reason
        // "Poor Training" and category "Service", with only Poor Training highlighted. Tapping an
        // already selected tag keeps it selected, since there is no toggle off.
        switch (v.getId()) {
            case R.id.btn_nps_submit:
                // The text is read at tap time, and an untouched box gives an empty string. The
                // dialog itself is passed so the listener can dismiss it.
                if (null != this.listener) {
                    this.listener.onSubmitClicked(this, explainEdit.getText().toString(), reason, category);
                }
                break;
            case R.id.ic_close_btn:
                if (null != this.listener) {
                    // Unlike submit, this passes no dialog, so a listener that wants to close it
                    // must keep its own reference.
                    this.listener.onCloseClicked();
                }
                break;
            case R.id.tv_poor_customer_service:
                // Poor Customer Service and Poor Training map to category Service; the other four
                // tags map to Product.
                category = "Service";
                reason = "Poor Customer Service";
                // The reset runs before the highlight; in the other order, the tapped tag would be
                // cleared again.
                resetTagStyles();
                poorCustomerServiceView.setBackgroundResource(R.drawable.bg_nps_submit_press);
                poorCustomerServiceView.setTextColor(getContext().getResources().getColor(R.color.white));
                break;
            case R.id.tv_poor_lead_quality:
                category = "Product";
                reason = "Poor Lead Quality";
                resetTagStyles();
                poorLeadQualityView.setBackgroundResource(R.drawable.bg_nps_submit_press);
                poorLeadQualityView.setTextColor(getContext().getResources().getColor(R.color.white));
                break;
            case R.id.tv_poor_training:
                category = "Service";
                reason = "Poor Training";
                resetTagStyles();
                poorTrainingView.setBackgroundResource(R.drawable.bg_nps_submit_press);
                poorTrainingView.setTextColor(getContext().getResources().getColor(R.color.white));
                break;
            case R.id.tv_bugs:
                category = "Product";
                reason = "Bugs";
                resetTagStyles();
                bugsView.setBackgroundResource(R.drawable.bg_nps_submit_press);
                bugsView.setTextColor(getContext().getResources().getColor(R.color.white));
                break;
            case R.id.tv_not_user_friendly:
                category = "Product";
                reason = "Not User Friendly";
                resetTagStyles();
                notUserFriendlyView.setBackgroundResource(R.drawable.bg_nps_submit_press);
                notUserFriendlyView.setTextColor(getContext().getResources().getColor(R.color.white));
                break;
            case R.id.tv_missing_features:
                category = "Product";
                reason = "Missing Features";
                resetTagStyles();
                missingFeaturesView.setBackgroundResource(R.drawable.bg_nps_submit_press);
                missingFeaturesView.setTextColor(getContext().getResources().getColor(R.color.white));
                break;
            default:
                break;
        }
    }

    /**
     * Attaches the view built in the constructor and sizes the window to its content.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        setContentView(rootView, layoutParams);
    }

    /**
     * When the context is not an Activity, such as an application context, show() silently does
     * nothing.
     */
    @Override
    public void show() {
        // Only shown when hosted by an activity that is still alive
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (!activity.isFinishing()) {
                super.show();
            }
        }
    }

    /**
     * Callback for the two buttons. On submit, reason and category are those of the last tag
     * chosen, or empty strings if none was.
     */
    public interface NpsOnClickListener {
        void onSubmitClicked(NpsSecondDialog dialog, String explain, String reason, String category);

        void onCloseClicked();
    }
}
