/*
 * Form for adding a team member: first name, last name, email, phone and a set of permissions
 * shown as tags. The permission set starts from three defaults. It is replaced by the last set
 * saved after a successful add, and again by the result of ChoosePermissionFragment, which is
 * opened from the role row with request code 190. Done stays disabled until the three watched text
 * fields are non-empty; pressing it disables it, sends the request and re-enables it when the
 * request ends. On success the fragment stores the permissions, broadcasts team_add_member_action
 * and finishes the host with RESULT_OK.
 */
package com.meltavex.estate.android.team.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.core.permission.Permission;
import com.meltavex.estate.android.di.ModuleProvider;
import com.meltavex.estate.android.network.APIErrorConsumer;
import com.meltavex.estate.android.network.APIException;
import com.meltavex.estate.android.network.SafeAPIResultTransformer;
import com.meltavex.estate.android.ui.base.fragment.BaseFragment;
import com.meltavex.estate.android.ui.newui.TerminalIAcitvity;
import com.meltavex.estate.android.ui.newui.TitleBarUtils;
import com.meltavex.estate.android.utils.GaProvider;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.android.utils.PhoneUtils;
import com.meltavex.estate.android.utils.SharedPrefHelper;
import com.meltavex.estate.android.utils.StringUtils;
import com.meltavex.estate.android.view.UpgradeEmptyDialog;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class TeamAddMemberFragment extends BaseFragment implements TextWatcher {
    private View rootView;
    private EditText firstNameEditText;
    private EditText lastNameEditText;
    private EditText emailEditText;
    private EditText phoneEditText;
    private TextView doneButton;
    private LinearLayout roleLayout;
    private LinearLayout permissionsLayout;
    private UpgradeEmptyDialog.Builder upgradeDialog;
    private Disposable requestDisposable;
    /**
     * Current selection. It is sent with the request, shown as tags and passed to the chooser;
     * findViews and onActivityResult replace it.
     */
    private Permission[] permissions = new Permission[]{
            Permission.ADD_PRIVATE_LEAD,
            Permission.DELETE_LEAD,
            Permission.EXPORT_LEAD
    };

    /**
     * Sends the member to the team API using the current user's team id. Names and email are
     * trimmed, the permissions are mapped to their values and joined with commas, and the phone is
     * sent with dashes removed. Only completion matters, so the response body is ignored. Loading
     * shows on subscribe, and doFinally hides it and re-enables Done after both success and error.
     */
    private void submitMember() {
        requestDisposable = ModuleProvider.getInstance().getTeamApi().addTeamMember(
                ModuleProvider.getInstance().getUserRepo().getCurrentUser().getTeamId(),
                firstNameEditText.getText().toString().trim(),
                lastNameEditText.getText().toString().trim(),
                emailEditText.getText().toString().trim(),
                StringUtils.join(Observable.fromArray(permissions).map(Permission::getValue).toList().blockingGet().toArray(new String[0]), ","),

                PhoneUtils.removeDashes(phoneEditText.getText().toString())).compose(new SafeAPIResultTransformer<>())
                .ignoreElement().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> onRequestSubscribe(disposable))
                .doFinally(() -> hideLoading())
                .subscribe(() -> onAddSuccess(), new APIErrorConsumer() {
                    @Override
                    protected void handleError(APIException e) {
                        // 2300003: the account has to be upgraded before adding team members
                        if (e.getCode() == 2300003) {
                            upgradeDialog = new UpgradeEmptyDialog.Builder(getHostActivity(), getHostActivity());
                            upgradeDialog.setContent(R.drawable.upgrade_dialog_background_red, R.string.upgrade_team_lender_dialog_body,
                                    ModuleProvider.getInstance().getUserRepo().getCurrentUser().getPlanType() == 0, 10).build().show();
                        } else {
                            Methods.showToast(e.getMsg(), true);
                        }
                    }
                });
    }

    @NonNull
    private TextView createPermissionTag(int padding, int margin, String text) {
        TextView tag = new TextView(getHostActivity());
        tag.setText(text);
        tag.setLines(1);
        tag.setTextColor(Color.WHITE);
        tag.setTextSize(12);
        tag.setBackgroundResource(R.drawable.people_detail_tags_bg);
        tag.setPadding(padding, 0, padding, 0);
        ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        params.leftMargin = margin;
        tag.setLayoutParams(params);
        return tag;
    }

    /**
     * Only the three text fields get the watcher, so the phone field plays no part in whether Done
     * is enabled.
     */
    private void bindListeners() {
        roleLayout.setOnClickListener(this::onSelectPermissionsClicked);

        firstNameEditText.addTextChangedListener(this);
        lastNameEditText.addTextChangedListener(this);
        emailEditText.addTextChangedListener(this);
    }

    private void findViews() {
        firstNameEditText = (EditText) rootView.findViewById(R.id.first_name_et);
        lastNameEditText = (EditText) rootView.findViewById(R.id.last_name_et);
        emailEditText = (EditText) rootView.findViewById(R.id.email_et);
        phoneEditText = (EditText) rootView.findViewById(R.id.phone_et);
        roleLayout = (LinearLayout) rootView.findViewById(R.id.role_ll);
        permissionsLayout = rootView.findViewById(R.id.ll_permissions);
        // A set saved by onAddSuccess overrides the three defaults; an empty or missing value
        // keeps them.
        String str_permissions = SharedPrefHelper.getString("last_selected_permission");
        if (!TextUtils.isEmpty(str_permissions)) {
            permissions = Permission.decode(str_permissions);
        }
        // Posted rather than called directly, so the tags are built after the row has been laid
        // out and getMeasuredWidth returns its real width.
        permissionsLayout.post(this::refreshPermissionTags);
    }

    private void onRequestSubscribe(Disposable disposable) throws Exception {
        showLoadingView();
    }

    private void hideLoading() throws Exception {
        doneButton.setEnabled(true);
        hideLoadingView();
    }


    /**
     * The encoded permissions are saved here, and only on success; this is what lets findViews
     * preselect them next time. TeamFragment receives the broadcast and reloads its list.
     */
    private void onAddSuccess() throws Exception {
        SharedPrefHelper.setString("last_selected_permission", Permission.encode(permissions));
        getHostActivity().sendBroadcast(new Intent("team_add_member_action"));
        getHostActivity().setResult(Activity.RESULT_OK);
        getHostActivity().finish();
    }

    private void onCancelClicked(View view) {
        Methods.hideSoftInput(rootView);
        getHostActivity().finish();
    }

    /**
     * Done is disabled before submitting so it cannot be pressed again while the request runs;
     * hideLoading turns it back on.
     */
    private void onDoneClicked(View view) {
        doneButton.setEnabled(false);
        Methods.hideSoftInput(rootView);
        submitMember();
        GaProvider.trackEventWithLabel("More_Team", "Add Member", "Click Done");
        GaProvider.logFirebaseEvent("More_list", "More_team_agent_done");
    }

    private void onSelectPermissionsClicked(View view) {
        // 190 must match the request code checked in onActivityResult.
        ChoosePermissionFragment.launch(getHostActivity(), permissions, 190);
    }

    public static void launch(Context context) {
        TerminalIAcitvity.launchPage(context, TeamAddMemberFragment.class, null);
    }

    /**
     * Drops one tag from the end per call until the remaining tags, plus one margin each, fit
     * maxWidth. It never drops the first tag, even if that tag alone is too wide. The list is
     * changed in place.
     */
    private void trimPermissionTags(List<TextView> tags, int maxWidth, int margin) {
        if (tags.size() == 1) return;
        tags.remove(tags.size() - 1);
        int totalWidth = Observable.fromIterable(tags).map(View::getMeasuredWidth).reduce((a, b) -> a + b).blockingGet() + margin * tags.size();
        if (totalWidth > maxWidth) trimPermissionTags(tags, maxWidth, margin);
    }

    /**
     * Rebuilds the tag row from permissions, measuring each tag with an unspecified size to get
     * its natural width. If the sum of widths plus margins is too wide, it keeps room for a
     * trailing "..." tag and its margin, then trims tags to fit. Example: a 300 row with three
     * tags of 100 and margin 20 sums to 360. With "..." at 30 the limit is 250, removing one tag
     * leaves 240, so two tags and "..." are shown.
     */
    private void refreshPermissionTags() {
        int padding = Methods.dpToPx(6);
        int margin = Methods.dpToPx(10);
        int maxWidth = permissionsLayout.getMeasuredWidth();
        List<TextView> tags = new ArrayList<>();
        int totalWidth = 0;
        for (Permission permission : permissions) {
            TextView tag = createPermissionTag(padding, margin, permission.getLabel());
            tag.measure(0, 0);
            tags.add(tag);
            totalWidth = totalWidth + tag.getMeasuredWidth() + margin;
        }
        if (totalWidth > maxWidth) {
            TextView more = createPermissionTag(padding, margin, "...");
            more.measure(0, 0);
            trimPermissionTags(tags, maxWidth - more.getMeasuredWidth() - margin, margin);
            tags.add(more);
        }
        // Old tags are removed first because this runs again after each chooser result.
        permissionsLayout.removeAllViews();
        for (TextView tag : tags) {
            permissionsLayout.addView(tag);
        }
    }

    @Override
    public View createLeftTitleView(Context context, ViewGroup boundary) {

        ImageView view = null;
        // The blue title bar gets a white back arrow and any other bar gets the normal one; either
        // way it hides the keyboard and finishes the host.
        if (blueTitleBar) {
            view = TitleBarUtils.createWhiteBackButton(context);
        } else {
            view = TitleBarUtils.createBackButton(context);
        }
        view.setOnClickListener(this::onCancelClicked);
        return view;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Done is enabled only when first name, last name and email are all non-empty. Which field
        // changed does not matter, because all three are checked each time.
        if (firstNameEditText.getText() == null || TextUtils.isEmpty(firstNameEditText.getText().toString())
                || lastNameEditText.getText() == null || TextUtils.isEmpty(lastNameEditText.getText().toString())
                || emailEditText.getText() == null || TextUtils.isEmpty(emailEditText.getText().toString())) {
            doneButton.setEnabled(false);
        } else {
            doneButton.setEnabled(true);
        }
    }

    @Override
    public View createTitleView(Context context, ViewGroup boundary) {
        // The same button is reused if the title is built again. It always starts disabled, so the
        // user must fill the fields before submitting.
        if (doneButton == null) {
            doneButton = TitleBarUtils.createLeftTextButton(context, "Done");
        }
        doneButton.setEnabled(false);
        doneButton.setOnClickListener(this::onDoneClicked);
        return doneButton;
    }

    @Override
    public String getPageName() {
        return "More_team_addmember";
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // The chooser returns its selection in the "permissions" extra. Any other result, such as
        // a cancelled chooser, leaves the current set and tags unchanged.
        if (resultCode == Activity.RESULT_OK && requestCode == 190) {
            String str_permissions = intent.getStringExtra("permissions");
            this.permissions = Permission.decode(str_permissions);
            refreshPermissionTags();
        }
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.team_add_member_layout, container);
        setTitle(getHostActivity().getResources().getString(R.string.team_add_title));
        // findViews must run before bindListeners, which attaches listeners to the views it looks
        // up.
        findViews();
        showLoading((ViewGroup) rootView);
        bindListeners();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Disposing the pending request stops its callbacks from touching the destroyed views or
        // finishing the host.
        if (requestDisposable != null) requestDisposable.dispose();
    }
}
