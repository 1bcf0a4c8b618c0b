/*
 * Shows the second sign-up step, a five-question questionnaire, and submits the answers in the
 * BasicCollectBean passed in through the fragment arguments. Four answers are picked from
 * single-choice dialogs that are built on first use, and one answer is typed. Each answer is
 * written both into its input field and into bean.questionnaire, so the bean is the state that
 * every handler shares. On creation the view is inflated, wired and then refilled from the bean.
 * On submit every field is checked and the bean is sent through ServiceProvider; a successful
 * response opens the completion page, logs analytics events and closes the host activity.
 */
package com.meltavex.estate.android.login;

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
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.meltavex.estate.android.EstateApplication;
import com.meltavex.estate.android.R;
import com.meltavex.estate.android.service.ServiceProvider;
import com.meltavex.estate.android.ui.base.fragment.BaseFragment;
import com.meltavex.estate.android.ui.newui.TerminalIAcitvity;
import com.meltavex.estate.android.utils.ClickUtil;
import com.meltavex.estate.android.utils.GaProvider;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.android.utils.SharedPrefHelper;
import com.meltavex.estate.android.view.EstateDialog;
import com.meltavex.estate.deprecate.net.INetRequest;
import com.meltavex.estate.deprecate.net.INetResponse;
import com.meltavex.estate.utils.json.JsonValue;

public class RegisterSubmitFragment extends BaseFragment implements View.OnClickListener {

  private ImageView leftView;
  private TextView rightView;
  private TextInputEditText crmInput;
  private TextInputEditText chimeInput;
  private TextInputLayout crmLayout;
  private TextInputLayout chimeLayout;
  private TextInputEditText brokerageInput;
  private TextInputLayout brokerageLayout;
  private TextInputEditText businessYearInput;
  private TextInputEditText volumeInput;
  private TextInputLayout businessYearLayout;
  private TextInputLayout volumeLayout;
  private TextView submitButton;


  /**
   * Holds the answers carried in from the launching page and sent on submit. Each dialog pick and
   * every brokerage keystroke writes into its questionnaire, so that object must exist before any
   * input listener fires.
   */
  private BasicCollectBean bean;

  /**
   * Each dialog is built on first use and then kept, together with its builder, for the life of
   * the fragment.
   */
  private EstateDialog crmDialog;
  private EstateDialog chimeDialog;
  private EstateDialog businessYearDialog;
  private EstateDialog volumeDialog;
  private EstateDialog.Builder crmDialogBuilder;
  private EstateDialog.Builder chimeDialogBuilder;
  private EstateDialog.Builder businessYearDialogBuilder;
  private EstateDialog.Builder volumeDialogBuilder;

  /**
   * These labels are resolved from the application context when the fragment is constructed, as
   * are chimeOptions and businessYearOptions. The chosen label string itself, not its index, is
   * what goes into the questionnaire.
   */
  private String[] crmOptions = new String[]{
    EstateApplication.getContext().getString(R.string.free_trail_current_use_a_crm_yes),
    EstateApplication.getContext().getString(R.string.free_trail_current_use_a_crm_no),
    EstateApplication.getContext().getString(R.string.free_trail_current_use_a_crm_not_sure)
  };

  private String[] chimeOptions = new String[]{
    EstateApplication.getContext().getString(R.string.sign_up_access_to_crm_1),
    EstateApplication.getContext().getString(R.string.sign_up_access_to_crm_25),
    EstateApplication.getContext().getString(R.string.sign_up_access_to_crm_610),
    EstateApplication.getContext().getString(R.string.sign_up_access_to_crm_1120),
    EstateApplication.getContext().getString(R.string.sign_up_access_to_crm_20up)
  };

  private String[] businessYearOptions = new String[]{
    EstateApplication.getContext().getString(R.string.sign_up_year_in_business_1),
    EstateApplication.getContext().getString(R.string.sign_up_year_in_business_25),
    EstateApplication.getContext().getString(R.string.sign_up_year_in_business_610),
    EstateApplication.getContext().getString(R.string.sign_up_year_in_business_1120),
    EstateApplication.getContext().getString(R.string.sign_up_year_in_business_20up)
  };

  /**
   * Unlike the other option lists, these labels are literals rather than string resources. The
   * chosen one is stored verbatim as productionVolume.
   */
  private String[] volumeOptions = new String[]{
    "<$ 1M",
    "$ 1-6M",
    "$ 7-10M",
    "$ 11-30M",
    "$ 31-100M",
    "$ 100M+",
  };

  /**
   * Runs every check instead of stopping at the first failure, so all empty fields show an error
   * at once. Example: with only the brokerage field filled, the other four layouts get the message
   * and the method returns false.
   */
  private boolean validateAnswers() {

    // 是否有错误
    boolean hasError = false;

    if (TextUtils.isEmpty(crmInput.getText().toString())) {//判断是否为空
      crmLayout.setError(getHostActivity().getString(R.string.sign_up_answer_the_question));
      hasError = true;
    }

    if (TextUtils.isEmpty(chimeInput.getText().toString())) {
      chimeLayout.setError(getHostActivity().getString(R.string.sign_up_answer_the_question));
      hasError = true;
    }

    if (TextUtils.isEmpty(brokerageInput.getText().toString())) {
      brokerageLayout.setError(getHostActivity().getString(R.string.sign_up_answer_the_question));
      hasError = true;
    }
    // The typed brokerage text is copied into the bean even when validation fails, so the bean
    // matches the field before any submit.
    bean.questionnaire.affiliateBrokerage = brokerageInput.getText().toString();

    if (TextUtils.isEmpty(businessYearInput.getText().toString())) {
      businessYearLayout
        .setError(getHostActivity().getString(R.string.sign_up_answer_the_question));
      hasError = true;
    }

    if (TextUtils.isEmpty(volumeInput.getText().toString())) {
      volumeLayout.setError(getHostActivity().getString(R.string.sign_up_answer_the_question));
      hasError = true;
    }

    return !hasError;
  }

  /**
   * Hides the left control and makes the right one close the host activity, so the top bar offers
   * only a close action.
   */
  private void initTopBar(View view) {
    leftView = view.findViewById(R.id.left_view);
    rightView = view.findViewById(R.id.right_view);
    rightView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        finishActivity();
      }
    });
    leftView.setVisibility(View.GONE);
    rightView.setVisibility(View.VISIBLE);

  }

  /**
   * Four answer fields open a dialog when clicked rather than taking typed text. The brokerage
   * field is the only free-text input, and its own watcher mirrors every change into the bean.
   */
  private void initViews(View view) {
    crmInput = view.findViewById(R.id.tv_current_crm);
    crmLayout = view.findViewById(R.id.ll_current_crm);
    bindErrorClearing(crmInput, crmLayout);

    crmInput.setOnClickListener(this);

    chimeInput = view.findViewById(R.id.tv_access_to_chime);
    chimeLayout = view.findViewById(R.id.ll_access_to_chime);
    bindErrorClearing(chimeInput, chimeLayout);

    chimeInput.setOnClickListener(this);

    brokerageInput = view.findViewById(R.id.et_affiliated_with_brokerage);
    brokerageInput.setOnClickListener(this);
    brokerageInput.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {

      }

      @Override
      public void afterTextChanged(Editable s) {
        // This also fires on the setText in restoreAnswers, which just writes the same value back
        // into the bean.
        bean.questionnaire.affiliateBrokerage = s.toString();
      }
    });
    brokerageLayout = view.<TextInputLayout>findViewById(R.id.ll_affiliated_with_brokerage);
    bindErrorClearing(brokerageInput, brokerageLayout);

    businessYearInput = view.findViewById(R.id.tv_year_in_business);
    businessYearLayout = view.<TextInputLayout>findViewById(R.id.ll_year_in_business);

    businessYearInput.setOnClickListener(this);
    bindErrorClearing(businessYearInput, businessYearLayout);

    volumeInput = view.findViewById(R.id.tv_annual_volume);
    volumeLayout = view.<TextInputLayout>findViewById(R.id.ll_annual_volume);
    bindErrorClearing(volumeInput, volumeLayout);
    volumeInput.setOnClickListener(this);

    submitButton = view.findViewById(R.id.tv_submit_btn);

    submitButton.setOnClickListener(this);
  }

  /**
   * The checked index is the position of the field's current text in volumeOptions, or -1 when the
   * text matches none, as with an empty field; for "$ 7-10M" it is 2. This lookup happens only
   * when the dialog is first built, so later calls show the cached dialog as it is. The click
   * handler ignores positions outside the array and otherwise updates both the field and the bean.
   * The other three dialog methods follow the same steps for their own list, field and
   * questionnaire member.
   */
  private void showVolumeDialog() {
    if (volumeDialog == null) {
      volumeDialogBuilder = new EstateDialog.Builder(getHostActivity());
      int index = -1;
      for (int i = 0; i < volumeOptions.length; i++) {
        String text = volumeInput.getText().toString();
        if (text.equals(volumeOptions[i])) {
          index = i;
          break;
        }
      }
      volumeDialogBuilder.setCheckedItems(1, new int[]{index});
      volumeDialog = volumeDialogBuilder.setItems(volumeOptions, new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
          if (position >= 0 && position < volumeOptions.length) {
            volumeInput.setText(volumeOptions[position]);
            bean.questionnaire.productionVolume = volumeOptions[position];
          }
        }
      }).create();
      volumeDialog.show();
    }
    else {
      volumeDialog.show();
    }
  }

  /**
   * Works the same way as showVolumeDialog, but over crmOptions; the pick is stored as hasCrm.
   */
  private void showCrmDialog() {
    if (crmDialog == null) {
      crmDialogBuilder = new EstateDialog.Builder(getHostActivity());
      int index = -1;
      for (int i = 0; i < crmOptions.length; i++) {
        String text = crmInput.getText().toString();
        if (text.equals(crmOptions[i])) {
          index = i;
          break;
        }
      }
      crmDialogBuilder.setCheckedItems(1, new int[]{index});
      crmDialog = crmDialogBuilder.setItems(crmOptions, new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
          if (position >= 0 && position < crmOptions.length) {
            crmInput.setText(crmOptions[position]);
            bean.questionnaire.hasCrm = crmOptions[position];
          }
        }
      }).create();
      crmDialog.show();
    }
    else {
      crmDialog.show();
    }
  }

  /**
   * Works the same way as showVolumeDialog, but over chimeOptions; the pick is stored as userNum.
   */
  private void showChimeDialog() {
    if (chimeDialog == null) {
      chimeDialogBuilder = new EstateDialog.Builder(getHostActivity());
      int index = -1;
      for (int i = 0; i < chimeOptions.length; i++) {
        String text = chimeInput.getText().toString();
        if (text.equals(chimeOptions[i])) {
          index = i;
          break;
        }
      }
      chimeDialogBuilder.setCheckedItems(1, new int[]{index});
      chimeDialog = chimeDialogBuilder.setItems(chimeOptions, new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
          if (position >= 0 && position < chimeOptions.length) {
            chimeInput.setText(chimeOptions[position]);
            bean.questionnaire.userNum = chimeOptions[position];
          }
        }
      }).create();
      chimeDialog.show();
    }
    else {
      chimeDialog.show();
    }
  }

  /**
   * Works the same way as showVolumeDialog, but over businessYearOptions; the pick is stored as
   * businessYear.
   */
  private void showBusinessYearDialog() {
    if (businessYearDialog == null) {
      businessYearDialogBuilder = new EstateDialog.Builder(getHostActivity());
      int index = -1;
      for (int i = 0; i < businessYearOptions.length; i++) {
        String text = businessYearInput.getText().toString();
        if (text.equals(businessYearOptions[i])) {
          index = i;
          break;
        }
      }
      businessYearDialogBuilder.setCheckedItems(1, new int[]{index});
      businessYearDialog =
        businessYearDialogBuilder.setItems(businessYearOptions, new AdapterView.OnItemClickListener() {
          @Override
          public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (position >= 0 && position < businessYearOptions.length) {
              businessYearInput.setText(businessYearOptions[position]);
              bean.questionnaire.businessYear = businessYearOptions[position];
            }
          }
        }).create();
      businessYearDialog.show();
    }
    else {
      businessYearDialog.show();
    }
  }

  /**
   * Sends one sign-up event to Firebase Analytics and one completed-registration event to the
   * Facebook app events logger, both tagged with the method "Qualified Lead". The null check
   * guards only the Firebase part; the Facebook logger is used without one.
   */
  private void logRegistrationEvents() {
    FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(getHostActivity());
    // 空指针解决
    if (firebaseAnalytics != null) {
      String METHOD = "Qualified Lead";
      Bundle bundle = new Bundle();
      bundle.putString(FirebaseAnalytics.Event.SIGN_UP, METHOD);
      // Invoke the logEvent() method.
      firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SIGN_UP, bundle);
    }

    AppEventsLogger logger = AppEventsLogger.newLogger(getHostActivity());
    Bundle params = new Bundle();
    params.putString(AppEventsConstants.EVENT_PARAM_REGISTRATION_METHOD, "Qualified Lead");

    logger.logEvent(AppEventsConstants.EVENT_NAME_COMPLETED_REGISTRATION, params);
  }

  /**
   * Any text change turns the layout's error off, including a change made by a dialog pick or by
   * restoreAnswers. So an error set by validateAnswers disappears as soon as the field gets a
   * value.
   */
  private void bindErrorClearing(final TextInputEditText input, final TextInputLayout layout) {
    input.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {

      }

      @Override
      public void afterTextChanged(Editable s) {
        layout.setErrorEnabled(false);
      }
    });
  }

  /**
   * Refills the fields from the bean handed over by the previous page. A missing bean or
   * questionnaire is replaced by an empty one, so the listeners and validateAnswers have something
   * to write into. Only non-empty answers are copied, which leaves the other fields blank. It
   * writes to the input views, so it must run after initViews.
   */
  private void restoreAnswers() {
    if (bean == null) {
      bean = new BasicCollectBean();
    }

    if (bean.questionnaire == null) {
      bean.questionnaire = new Questionnaire();
    }

    String crm = bean.questionnaire.hasCrm;
    if (!TextUtils.isEmpty(crm)) {
      crmInput.setText(crm);
    }

    String chime = bean.questionnaire.userNum;
    if (!TextUtils.isEmpty(chime)) {
      chimeInput.setText(chime);
    }

    String brokerage = bean.questionnaire.affiliateBrokerage;
    if (!TextUtils.isEmpty(brokerage)) {
      brokerageInput.setText(brokerage);
    }

    String businessYear = bean.questionnaire.businessYear;
    if (!TextUtils.isEmpty(businessYear)) {
      businessYearInput.setText(businessYear);
    }

    String volume = bean.questionnaire.productionVolume;
    if (!TextUtils.isEmpty(volume)) {
      volumeInput.setText(volume);
    }
  }

  /**
   * Stores the bean under the same key that onEnterCreated reads back, then opens this fragment
   * inside TerminalIAcitvity.
   */
  public static void startFragment(Context context, BasicCollectBean bean) {
    Bundle arguments = new Bundle();
    arguments.putSerializable("basicCollectBean", bean);
    TerminalIAcitvity
      .launchPage(context,RegisterSubmitFragment.class,arguments);
  }

  private void finishActivity() {
    getHostActivity().finish();
  }

  private View contentView;

  /**
   * Only when both the request code and the result code are 3 does this pass result 3 on to the
   * host's caller and close the host. Every call, matching or not, still reaches the base class.
   */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (resultCode == 3 && requestCode == 3) {
      getHostActivity().setResult(3);
      getHostActivity().finish();
    }
    super.onActivityResult(requestCode, resultCode, data);
  }

  /**
   * The fast-click guard runs before dispatch, so a rapid second tap on any control is dropped,
   * the brokerage field included.
   */
  @Override
  public void onClick(View v) {
    int id = v.getId();

    if (ClickUtil.isFastClick()) {
      return;
    }

    if (id == R.id.tv_submit_btn) {

      // Nothing is sent while any answer is missing. The errors set by validateAnswers stay until
      // their field changes.
      if (validateAnswers()) {

        // Skips showing the loading view when one is already visible, so a second one is not
        // stacked on top.
        if (!isLoadingVisible()) {
          showLoadingView();
        }

        ServiceProvider.submitBasicCollect(bean, new INetResponse() {

          // Opens the completion page and logs the analytics events before finishing the host
          // activity, while getHostActivity still returns that activity.
          private void onRegistered() {

            // 打开注册完成页
            RegisterCompleteFragment.start(getHostActivity());
            // 埋点补充
            logRegistrationEvents();
            // 关闭当前Activity
            getHostActivity().finish();
          }

          @Override
          protected void handleResult(INetRequest req, JsonValue jsonValue) {
            // The loading view is hidden for every response. Only a response that passes
            // Methods.noError moves on, and only if the fragment is still attached.
            hideLoadingView();
            if (Methods.noError(jsonValue)) {
              runOnUiThreadIfAttached(() -> onRegistered());
            }
          }
        });
      }

      // Tracked on every submit tap that gets past the fast-click guard, whether or not validation
      // passed, with the stored utm_source as the label.
      GaProvider.trackEventWithLabel("Signup page2", "click Submit", SharedPrefHelper.getString("utm_source"));
    }
    else if (id == R.id.tv_current_crm) {
      showCrmDialog();
      // Each dialog-backed field also takes focus away from the brokerage field, the only typed
      // input.
      brokerageInput.clearFocus();
    }
    else if (id == R.id.tv_access_to_chime) {
      showChimeDialog();
      brokerageInput.clearFocus();
    }

    else if (id == R.id.tv_year_in_business) {
      showBusinessYearDialog();
      brokerageInput.clearFocus();
    }

    else if (id == R.id.tv_annual_volume) {
      showVolumeDialog();
      brokerageInput.clearFocus();
    }
    else if (id == R.id.et_affiliated_with_brokerage) {
      brokerageInput.requestFocus();
    }

  }

  /**
   * ADJUST_PAN pans the window to keep the focused field visible instead of resizing the layout,
   * and STATE_HIDDEN keeps the keyboard closed on entry. The bean is read from the arguments under
   * the key written by startFragment. When arguments are absent the bean is not set here, and
   * restoreAnswers replaces a null bean with an empty one.
   */
  @Override
  public void onEnterCreated(Bundle savedInstanceState) {
    showTitleBar = false;
    super.onEnterCreated(savedInstanceState);
    getHostActivity().getWindow()
      .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN |
        WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

    Bundle bundle = this.arguments;
    if (bundle != null) {
      bean = (BasicCollectBean) bundle.getSerializable("basicCollectBean");
    }
  }

  /**
   * The views are inflated without a parent. They must be found and wired before restoreAnswers
   * writes the saved answers into them.
   */
  @Override
  protected View onCreateView(LayoutInflater inflater, ViewGroup container,
    Bundle savedInstanceState) {
    contentView =
      inflater.inflate(R.layout.fragment_register_submit_layout, null);
    showLoading((ViewGroup) contentView);
    initTopBar(contentView);
    initViews(contentView);
    restoreAnswers();

    return contentView;
  }

  /**
   * Back closes the host activity, and the key event is still passed on to the base class.
   */
  @Override
  public boolean onKeyEvent(int keyCode, KeyEvent event) {
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      finishActivity();
    }
    return super.onKeyEvent(keyCode, event);
  }

  @Override
  public String getPageName() {
    return "Sign Up";
  }

}
