/*
 * Shows the user info from the user repository in editable fields and saves the edits back.
 * onCreateView inflates the layout and binds views with the three fields locked unfocusable, then
 * loads user info off the main thread and fills the views. Tapping a field unlocks it and shows
 * the keyboard, and onFocusChange records the focused field so hideKeyboard can dismiss the
 * keyboard later. Picking a photo goes through UploadHeadUtil, whose success callback replaces
 * userKey, the head value sent on save. Saving validates the fields, fetches user info again to
 * carry over the account and phone-privacy values, submits the edit and finishes the host
 * activity.
 */
package com.meltavex.estate.android.me;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.di.ModuleProvider;
import com.meltavex.estate.android.network.APIErrorConsumer;
import com.meltavex.estate.android.network.APIException;
import com.meltavex.estate.android.network.entity.UserInfo;
import com.meltavex.estate.android.people.lead.util.FileUploadBusiness;
import com.meltavex.estate.android.people.lead.util.IUploadHead;
import com.meltavex.estate.android.people.lead.util.UploadHeadUtil;
import com.meltavex.estate.android.ui.base.fragment.BaseFragment;
import com.meltavex.estate.android.ui.newui.TerminalIAcitvity;
import com.meltavex.estate.android.ui.newui.TitleBarUtils;
import com.meltavex.estate.android.utils.ClearCacheUtil;
import com.meltavex.estate.android.utils.GaProvider;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.android.utils.PhoneUtils;
import com.meltavex.estate.android.widget.img.recycling.LoadOptions;
import com.meltavex.estate.android.widget.img.recycling.view.RoundedImageView;
import com.meltavex.estate.utils.CameraCaptureUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class ProfileMainFragment extends BaseFragment
    implements View.OnClickListener, View.OnFocusChangeListener {

  private EditText firstNameEdit = null;
  private EditText lastNameEdit = null;
  private EditText phoneEdit = null;
  /**
   * Set only by onFocusChange when a field gains focus. It stays null until some field has had
   * focus, and it keeps pointing at a field after that field loses focus.
   */
  private EditText focusedEditText = null;

  private TextView emailText = null;
  private LinearLayout emailLayout = null;
  private RoundedImageView headImage = null;
  private RelativeLayout photoLayout = null;

  /**
   * Head value sent by saveUserInfo. showUserInfo seeds it with the loaded head URL, and a
   * successful upload replaces it with the returned key. It is still null if the user saves before
   * the load completes.
   */
  private String userKey = null;
  /**
   * Both subscriptions are kept so onDestroyView can cancel any request still pending.
   */
  private Disposable userInfoDisposable = null;
  private Disposable saveDisposable = null;

  /**
   * Does nothing when no field has gained focus yet.
   */
  private void hideKeyboard() {
    if (focusedEditText != null) {
      Methods.hideSoftInput(focusedEditText);
    }
  }

  private void onBackClick(View view) {
    hideKeyboard();
    getHostActivity().finish();
  }

  /**
   * A tap on the title bar container hides the keyboard and locks all three fields again.
   */
  private void onContainerClick(View view) {
    hideKeyboard();
    setFieldsFocusable(false);
  }

  private void onSaveClick(View view) {
    GaProvider.trackEvent("More_Profile", "Click Save");
    GaProvider.logFirebaseEvent("More_profile", "More_profile_save");
    hideKeyboard();
    saveUserInfo();
  }

  /**
   * Declared to throw Exception so it fits the subscribe lambda. An empty first name, last name or
   * account leaves that view's current text in place. The phone field is always overwritten: with
   * the formatted number, or with an empty string when there is none.
   */
  private void showUserInfo(UserInfo userInfo) throws Exception {

    userKey = userInfo.getHeadUrl();
    loadHeadImage(userInfo.getHeadUrl());

    if (!TextUtils.isEmpty(userInfo.getFirstName())) {
      firstNameEdit.setText(userInfo.getFirstName());
    }
    if (!TextUtils.isEmpty(userInfo.getLastName())) {
      lastNameEdit.setText(userInfo.getLastName());
    }

    if (!TextUtils.isEmpty(userInfo.getAccount())) {
      emailText.setText(userInfo.getAccount());
    }

    phoneEdit.setText(
        !TextUtils.isEmpty(userInfo.getPhoneNumber())
            ? PhoneUtils.formatPhoneNumber(userInfo.getPhoneNumber())
            : "");
  }

  /**
   * 保存个人信息成功
   */
  private void onSaveSuccess() throws Exception {
    // Finishes the host activity first, then relocks the fields.
    getHostActivity().finish();
    setFieldsFocusable(false);
  }

  /**
   * 显示图片
   */
  private void loadHeadImage(String headUrl) {
    // The same default head drawable serves as both placeholder and failure image, and the image
    // is requested at 45dp square.
    LoadOptions options = new LoadOptions();
    options.stubImage = R.drawable.ic_more_user_default_head_img;
    options.imageOnFail = R.drawable.ic_more_user_default_head_img;
    options.setSize(Methods.dpToPx(45), Methods.dpToPx(45));
    headImage.loadImage(headUrl, options, null);
  }

  /** 加载个人信息 */
  private void loadUserInfo() {
    // The loading view shown here is hidden by doFinally, which runs on success, on error and on
    // dispose.
    showLoadingView();
    userInfoDisposable =
        ModuleProvider.getInstance()
            .getUserRepo()
            .getUserInfo()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doFinally(this::hideLoadingView)
            .subscribe(
                userInfo -> showUserInfo(userInfo),
                new APIErrorConsumer() {
                  @Override
                  protected void handleError(APIException apiEx) {
                    Methods.showToast(apiEx.getMsg(), true);
                  }
                });
  }

  /** 保存个人信息(先获取当前用户信息) ，然后上报 */
  private void saveUserInfo() {

    // Field values are read on the main thread before subscribing and captured as finals for the
    // lambda. The phone is read as displayed, so any dashes count toward the length limit and are
    // stripped only when sent.
    final String firstName = firstNameEdit.getText().toString();
    final String lastName = lastNameEdit.getText().toString();
    final String headUrl = userKey;
    String phoneNumber = phoneEdit.getText().toString();

    // Checks run in order: first name, last name, phone, then phone length. The first failure
    // shows its toast and returns before the loading view appears, so no request is made.
    if (TextUtils.isEmpty(firstName)) {
      Methods.showToast(R.string.user_firstName_empty_toast, false);
      return;
    }
    if (TextUtils.isEmpty(lastName)) {
      Methods.showToast(R.string.user_lastName_empty_toast, false);
      return;
    }

    if (TextUtils.isEmpty(phoneNumber)) {
      Methods.showToast(R.string.user_phone_empty_toast, false);
      return;
    }
    // Rejects more than 20 characters; exactly 20 passes.
    if (phoneNumber.length() > 20) {
      Methods.showToast(R.string.user_phone_over_20_toast, false);
      return;
    }

    showLoadingView();

    // User info is fetched again so the account and phone-privacy flag, which this screen does not
    // edit, are sent back unchanged. editUserInfo runs only after that fetch succeeds, and a
    // failure in either step reaches the error consumer.
    saveDisposable =
        ModuleProvider.getInstance()
            .getUserRepo()
            .getUserInfo()
            .flatMapCompletable(
                (UserInfo userInfo) ->
                    ModuleProvider.getInstance()
                        .getUserRepo()
                        .editUserInfo(
                            firstName,
                            lastName,
                            headUrl,
                            PhoneUtils.removeDashes(phoneNumber),
                            userInfo.getAccount(),
                            userInfo.isPhonePrivate()))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doFinally(this::hideLoadingView)
            .subscribe(
                () -> onSaveSuccess(),
                new APIErrorConsumer() {
                  @Override
                  protected void handleError(APIException e) {
                    Methods.showToast(e.getMsg(), true);
                  }
                });
  }

  /**
   * 使EditText可编辑
   */
  private void enableEditText(EditText editText) {
    // A null field is ignored. Making the field focusable in touch mode and then calling
    // requestFocus triggers onFocusChange, which updates focusedEditText before onClick shows the
    // keyboard.
    if (editText != null) {
      editText.setEnabled(true);
      editText.clearFocus();
      editText.findFocus();
      // 在Android中要使所有控件获取焦点需要添加如下属性
      editText.setFocusable(true);
      editText.setFocusableInTouchMode(true);
      editText.requestFocus();
    }
  }

  /**
   * 启动Fragment
   */
  public static void start(Context context) {
    // Opens this fragment as a page hosted by TerminalIAcitvity with no arguments.
    TerminalIAcitvity.launchPage(context, ProfileMainFragment.class, null);
  }

  /**
   * 设置edittext 是否可编辑
   */
  private void setFieldsFocusable(boolean focuable) {
    // The null checks allow this to be called before initViews has assigned the fields.
    if (firstNameEdit != null) {
      firstNameEdit.setFocusable(focuable);
    }
    if (lastNameEdit != null) {
      lastNameEdit.setFocusable(focuable);
    }

    if (phoneEdit != null) {
      phoneEdit.setFocusable(focuable);
    }
  }

  @Override
  public void onEnterStarted() {
    super.onEnterStarted();
    hideKeyboard();
  }

  @Override
  public View createLeftTitleView(Context context, ViewGroup parent) {
    ImageView ib = TitleBarUtils.createBackButton(context);
    ib.setVisibility(View.VISIBLE);
    ib.setOnClickListener(v -> onBackClick(v));
    return ib;
  }

  @Override
  public View createRightTitleView(Context context, ViewGroup parent) {
    // Clicks on the container relock the fields. A long press starts ClearCacheUtil and returns
    // false, so the long click is not reported as consumed.
    parent.setOnClickListener(v -> onContainerClick(v));
    parent.setOnLongClickListener(
        v -> {
          ClearCacheUtil.INSTANCE.start();
          return false;
        });
    return super.createRightTitleView(context, parent);
  }

  @Override
  public View createTitleView(Context context, ViewGroup parent) {
    // The title slot holds the Save button; the screen title itself is set by setTitle in
    // initViews.
    TextView tvSave = TitleBarUtils.createLeftTextButton(context, "Save");
    tvSave.setOnClickListener(v -> onSaveClick(v));
    return tvSave;
  }

  /**
   * The fragment is the click and focus listener for every view here, so this must run after
   * initViews has looked the views up.
   */
  public void bindListeners() {
    firstNameEdit.setOnClickListener(this);
    lastNameEdit.setOnClickListener(this);
    phoneEdit.setOnClickListener(this);

    firstNameEdit.setOnFocusChangeListener(this);
    lastNameEdit.setOnFocusChangeListener(this);
    phoneEdit.setOnFocusChangeListener(this);

    emailText.setOnClickListener(this);
    emailLayout.setOnClickListener(this);
    photoLayout.setOnClickListener(this);
  }

  public void initViews(View view) {

    setTitle("Me");

    firstNameEdit = (EditText) view.findViewById(R.id.ed_more_personal_info_first_name);
    lastNameEdit = (EditText) view.findViewById(R.id.ed_more_personal_info_last_name);
    phoneEdit = (EditText) view.findViewById(R.id.ed_more_personal_info_phone);
    // The fields start unfocusable, so they cannot be typed into until onClick unlocks them.
    setFieldsFocusable(false);

    emailText = (TextView) view.findViewById(R.id.email_textview);
    emailLayout = (LinearLayout) view.findViewById(R.id.layout_email);
    headImage = (RoundedImageView) view.findViewById(R.id.user_head_image);
    photoLayout = (RelativeLayout) view.findViewById(R.id.rl_more_personal_info_photo);
    bindListeners();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Only a RESULT_OK for request code 10015 goes on to CameraCaptureUtil with UploadHeadUtil's
    // crop listener. Any other result is ignored here.
    if (resultCode == Activity.RESULT_OK && requestCode == 10015) {
      CameraCaptureUtil.captureImage(
          getHostActivity(), requestCode, UploadHeadUtil.getInstance().getCropListener());
    }
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.ed_more_personal_info_first_name:
        enableEditText(firstNameEdit);
        // By now focusedEditText points at this field, set by the focus change that requestFocus
        // caused.
        Methods.showSoftInput(focusedEditText);
        break;

      case R.id.ed_more_personal_info_last_name:
        enableEditText(lastNameEdit);
        Methods.showSoftInput(focusedEditText);
        break;

      case R.id.ed_more_personal_info_phone:
        // When the shown number contains a dash, the text is first rewritten through
        // PhoneUtils.removeDashes before editing starts.
        if (phoneEdit.getText().toString().contains("-")) {
          phoneEdit.setText(PhoneUtils.removeDashes(phoneEdit.getText().toString()));
        }
        enableEditText(phoneEdit);
        Methods.showSoftInput(focusedEditText);

        break;

      // The email is display-only, so tapping it locks the fields and hides the keyboard.
      case R.id.email_textview:
        setFieldsFocusable(false);
        hideKeyboard();
        break;

      case R.id.rl_more_personal_info_photo:
        GaProvider.logFirebaseEvent("More_profile","More_profile_photo");
        hideKeyboard();
        setFieldsFocusable(false);
        // Upload callbacks run in order: path selected, then success or failure. Each of the last
        // two hides the loading view shown when the path is selected.
        UploadHeadUtil.getInstance()
            .start(
                getHostActivity(),
                FileUploadBusiness.USER_HEAD.getBusiness(),
                new IUploadHead() {
                  @Override
                  public void onPhotoPathSelected(String photoUrl) {
                    showLoadingView();
                    String photoPath = "file://" + photoUrl;
                    loadHeadImage(photoPath);
                  }

                  @Override
                  public void onUploadFailed(String error) {

                    // On failure userKey keeps its previous value, while the preview still shows
                    // the local image.
                    hideLoadingView();
                  }

                  @Override
                  public void onUploadSuccess(String user_key) {

                    hideLoadingView();
                    // A null or empty key leaves userKey unchanged, so the old head value would be
                    // saved.
                    if (user_key != null && user_key.length() > 0) {
                      userKey = user_key;
                    }
                  }
                });
        break;
      default:
        break;
    }
  }

  @Override
  protected View onCreateView(
      LayoutInflater layoutinflater, ViewGroup containerView, Bundle savedInstanceState) {
    View rootView = layoutinflater.inflate(R.layout.fragment_me_main_layout, containerView);
    // Order matters: views are looked up before loadUserInfo, because showUserInfo writes into
    // them.
    showLoading((ViewGroup) rootView);
    initViews(rootView);
    loadUserInfo();
    return rootView;
  }

  @Override
  public void onDestroyView() {
    // Disposing stops pending callbacks from touching views after they are destroyed.
    if (userInfoDisposable != null) {
      userInfoDisposable.dispose();
    }
    if (saveDisposable != null) {
      saveDisposable.dispose();
    }
    super.onDestroyView();
  }

  @Override
  public void onFocusChange(View v, boolean hasFocus) {
    switch (v.getId()) {
      case R.id.ed_more_personal_info_first_name:
        // Only gaining focus is recorded; losing it changes nothing.
        if (hasFocus) {
          focusedEditText = firstNameEdit;
        }
        break;
      case R.id.ed_more_personal_info_last_name:
        if (hasFocus) {
          focusedEditText = lastNameEdit;
        }
        break;
      case R.id.ed_more_personal_info_phone:
        if (hasFocus) {
          focusedEditText = phoneEdit;
        }
        break;

      default:
        break;
    }
  }

  @Override
  public String getPageName() {
    return "More_me";
  }
}
