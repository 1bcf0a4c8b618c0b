/*
 * Runs a four-page wizard that adds a member to a transaction: email, first name, last name, then
 * role. Swiping is disabled, so one Next button moves the pager by hand, and currentPos and
 * currentFragment follow the visible page. The email step asks the server whether the address is
 * already in the transaction, then looks up its account. A registered user can be added straight
 * from a confirm dialog; otherwise the user steps through the name and role pages. Values
 * collected along the way are kept in fields, and every completed path ends in addMember, which
 * finishes the host activity on success.
 */
package com.meltavex.estate.android.transaction.newmember.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.service.ServiceProvider;
import com.meltavex.estate.android.setting.CommonCenterDialog;
import com.meltavex.estate.android.ui.base.fragment.BaseFragment;
import com.meltavex.estate.android.ui.base.fragment.RRFragmentAdapter;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.android.view.CustomViewPager;
import com.meltavex.estate.deprecate.net.INetRequest;
import com.meltavex.estate.deprecate.net.INetResponse;
import com.meltavex.estate.utils.json.JsonObject;
import com.meltavex.estate.utils.json.JsonValue;

import java.util.ArrayList;
import java.util.List;

public class MemberAddMemberMainFragment extends BaseFragment {
    private TextView transactionNameTv;
    private ImageView backIcon;
    private ProgressBar progressBar;
    private TextView progressTv;
    private View rootView;
    private RelativeLayout rootLayout;
    private CustomViewPager viewPager;
    private RRFragmentAdapter pagerAdapter;
    private List<BaseFragment> fragments = null;
    private BaseFragment currentFragment;
    /**
     * Advanced by hand next to each setCurrentItem call; it must stay equal to the pager's
     * position, because the Next handler branches on it.
     */
    private int currentPos = 0;
    private TextView titleTv;
    private TextView nextTv;
    public String roleLabel;
    private String email;
    private String transactionName;
    /**
     * Stays -1 unless onCreateView finds arguments to read "transactionId" from.
     */
    private long transactionId = -1;
    /**
     * addSource and addType are passed unchanged to addMember; the code here never changes them
     * from 0 and 1.
     */
    private int addSource = 0;

    public boolean isUser = false;
    public String headUrl;
    public String firstName;
    public String lastName;
    public int role;
    public boolean isPhonePrivate = false;
    public String phoneNumber;
    public long userId;
    public String roleName;
    /**
     * Stays 0 until fetchMemberInfo copies the server's contactId; addMember sends whatever value
     * it holds.
     */
    public long contactId = 0;
    public int addType = 1;
    public boolean hasMember = false;

    /**
     * Maps each wizard step to its pager index. The indices must match the order in which
     * initPager adds the fragments.
     */
    enum CurrentPosType {
        EMAIL_POS(0),
        FIRST_NAME_POS(1),
        LAST_NAME_POS(2),
        SELECT_ROLE_POS(3);
        int pos;

        CurrentPosType(int pos) {
            this.pos = pos;
        }
    }

    /**
     * Sends the collected values to the server. A status code of 0 shows a toast, broadcasts
     * "update_member_list_action" and closes the host; any other code shows the server's msg and
     * stays on the page.
     */
    private void addMember(long id, long contactId, String firstName, String lastName, String email, int addType, int addSource, int role) {
        ServiceProvider.addTransactionMember(id, contactId, firstName, lastName, email, addType, addSource, role, new INetResponse() {
            @Override
            public void handleResult(INetRequest req, JsonValue jsonData) {
                hideLoadingView();
                JsonObject obj = (JsonObject) jsonData;
                if (Methods.noError(obj, true)) {
                    JsonObject statusObj = obj.getJsonObject("status");
                    int code = (int) statusObj.getNum("code");
                    String msg = statusObj.getString("msg");
                    if (code == 0) {
                        //成功回调
                        Methods.showToast(R.string.member_add_success, false);
                        getHostActivity().sendBroadcast(new Intent("update_member_list_action"));
                        getHostActivity().setResult(Activity.RESULT_OK, new Intent());
                        getHostActivity().finish();
                    } else {
                        Methods.showToast(msg, false);
                    }
                }

            }
        });
    }

    /**
     * Shows the loading view, then asks the server whether email is already in transactionId. With
     * code 0, hasMember true keeps the user on the email page with a toast, and false continues to
     * fetchMemberInfo. A non-zero code only hides the loading view.
     */
    private void checkMemberExists() {
        showLoadingView();
        ServiceProvider.checkTransactionMember(email, transactionId, new INetResponse() {
            @Override
            public void handleResult(INetRequest req, JsonValue jsonData) {
                hideLoadingView();
                if (Methods.noError(jsonData)) {
                    JsonObject obj = (JsonObject) jsonData;
                    JsonObject statusObj = obj.getJsonObject("status");
                    JsonObject data = obj.getJsonObject("data");
                    int code = (int) statusObj.getNum("code");
                    if (code == 0) {
                        hasMember = data.getBool("hasMember");
                        if (hasMember) {
                            Methods.showToast(R.string.member_has_already_in_tr, false);
                        } else {
                            fetchMemberInfo();
                        }
                    }
                }
            }
        });
    }

    /**
     * Copies the account details into fields for users and non-users alike. firstName, lastName
     * and role can later be overwritten by the name and role pages, while contactId is kept for
     * addMember.
     */
    private void fetchMemberInfo() {
        ServiceProvider.hasUserAccount(email, new INetResponse() {
            @Override
            public void handleResult(INetRequest req, JsonValue jsonData) {
                hideLoadingView();
                JsonObject obj = (JsonObject) jsonData;
                if (Methods.noError(obj, true)) {
                    JsonObject statusObj = obj.getJsonObject("status");
                    int code = (int) statusObj.getNum("code");
                    String msg = statusObj.getString("msg");
                    if (code == 0) {
                        JsonObject data = obj.getJsonObject("data");
                        isUser = data.getBool("isUser");
                        headUrl = data.getString("headUrl");
                        firstName = data.getString("firstName");
                        lastName = data.getString("lastName");
                        role = (int) data.getNum("role");
                        contactId = data.getNum("contactId");
                        isPhonePrivate = data.getBool("isPhonePrivate");
                        phoneNumber = data.getString("phoneNumber");
                        userId = data.getNum("userId");
                        roleName = data.getString("roleName");
                        // A registered user gets a choice: OK adds them at once with the server's
                        // names and role, skipping the remaining pages, and cancel goes on to the
                        // name pages.
                        if (isUser) {
                            runOnUiThreadIfAttached(new Runnable() {
                                @Override
                                public void run() {
                                    //如果该用户已经使用过estate账号 弹窗提示
                                    CommonCenterDialog dialog = new CommonCenterDialog(getHostActivity());
                                    dialog.setTitleVisible(false);
                                    dialog.setBody(getHostActivity().getResources().getString(R.string.member_dialog_has_regist));
                                    dialog.setOnOkClickListener(new CommonCenterDialog.IOnOKCLickListener() {
                                        @Override
                                        public void onOk() {
                                            // addMember gives the host RESULT_OK and finishes it
                                            // once the add succeeds, so the opening screen sees the add.
                                            addMember(transactionId, contactId, firstName, lastName, email, addType, addSource, role);
                                        }
                                    });
                                    dialog.setOnCancelClickListener(new CommonCenterDialog.IOnCancelCLickListener() {
                                        @Override
                                        public void onCancel() {
                                            // Moves to the first-name page so the names can be
                                            // typed in by hand; currentPos follows so the next tap
                                            // is handled as the first-name step.
                                            viewPager.setCurrentItem(currentPos + 1);
                                            currentPos++;
                                        }
                                    });
                                    dialog.show();
                                }
                            });

                        } else {
                            runOnUiThreadIfAttached(new Runnable() {
                                @Override
                                public void run() {
                                    // A non-user always continues to the first-name page, keeping
                                    // currentPos in step with the pager.
                                    viewPager.setCurrentItem(currentPos + 1);
                                    currentPos++;
                                }
                            });
                        }

                    } else {
                        Methods.showToast(msg, false);
                    }

                }
            }
        });
    }

    private void bindListeners() {
        nextTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each branch checks the current step's input before advancing; the email step
                // advances only after its server checks succeed.
                if (currentPos == CurrentPosType.EMAIL_POS.pos) {
                    //emails
                    checkEmailAndNext();
                } else if (currentPos == CurrentPosType.FIRST_NAME_POS.pos) {
                    // If the visible fragment is not the expected type, the tap is ignored and
                    // nothing advances.
                    if (!(currentFragment instanceof MemberAddMemberTypeNameFragment)) {
                        return;
                    }
                    firstName = ((MemberAddMemberTypeNameFragment) currentFragment).getInputText();
                    // An empty or null name shows an error toast and keeps the user on this page.
                    if (firstName == null || firstName.equals("")) {
                        Methods.showToast(R.string.member_add_information_err, false);
                        return;
                    }
                    viewPager.setCurrentItem(currentPos + 1);
                    currentPos++;
                } else if (currentPos == CurrentPosType.LAST_NAME_POS.pos) {
                    if (!(currentFragment instanceof MemberAddMemberTypeNameFragment)) {
                        return;
                    }
                    lastName = ((MemberAddMemberTypeNameFragment) currentFragment).getInputText();
                    if (lastName == null || lastName.equals("")) {
                        Methods.showToast(R.string.member_add_information_err, false);
                        return;
                    }
                    viewPager.setCurrentItem(currentPos + 1);
                    currentPos++;
                } else if (currentPos == CurrentPosType.SELECT_ROLE_POS.pos) {
                    submitRole();
                }
            }
        });

        backIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Methods.hideSoftInput(rootView);
                getHostActivity().finish();
            }
        });

    }

    /**
     * 提交角色信息
     */
    private void submitRole() {
        // Does nothing unless the role fragment is the current page.
        if (!(currentFragment instanceof MemberAddMebnerTypeRolelFragment)) {
            return;
        }
        roleLabel = ((MemberAddMebnerTypeRolelFragment) currentFragment).getRoleText();
        role = ((MemberAddMebnerTypeRolelFragment) currentFragment).getSelectedRole();
        // Only the stored label is shortened to match TC's short form; addMember receives the
        // numeric role, not the label.
        if (roleLabel.equals("Transaction Coordinator")) {
            roleLabel = "TC";
        }
        // -100 is the role fragment's "nothing picked" value, so the member cannot be added until
        // a role is chosen.
        if (role == -100) {
            Methods.showToast(R.string.member_add_information_err, false);
        } else if (isUser) {
            //添加成员
            addMember(transactionId, contactId, firstName, lastName, email, addType, addSource, role);
        } else {
            //添加成员
            addMember(transactionId, contactId, firstName, lastName, email, addType, addSource, role);
        }
    }

    /**
     * 检查邮箱
     */
    private void checkEmailAndNext() {
        if (!(currentFragment instanceof MemberAddMemberTypeNameFragment)) {
            return;
        }
        email = ((MemberAddMemberTypeNameFragment) currentFragment).getInputText();
        // The only format check is non-empty text containing "@": "a@b" passes and "ab" shows the
        // invalid-format toast.
        if (!TextUtils.isEmpty(email) && email.contains("@")) {
            //邮箱格式正确
            checkMemberExists();
        } else {
            Methods.showToast(R.string.invalid_email_format, false);
        }
    }


    private void initViews() {
        rootLayout = (RelativeLayout) rootView.findViewById(R.id.add_member_rl);
        showLoading((ViewGroup) rootView);
        viewPager = (CustomViewPager) rootView.findViewById(R.id.add_member_view_pager);
        nextTv = (TextView) rootView.findViewById(R.id.add_member_next_tv);
        transactionNameTv = (TextView) rootView.findViewById(R.id.member_add_member_transaction_name_tv);
        transactionNameTv.setText(transactionName);
        backIcon = (ImageView) rootView.findViewById(R.id.add_member_back_icon);
        Drawable drawable = getHostResources().getDrawable(R.drawable.progress_bar_blue);
        progressBar = (ProgressBar) rootView.findViewById(R.id.add_member_prograss_bar);
        progressBar.setProgressDrawable(drawable);
        progressTv = (TextView) rootView.findViewById(R.id.add_member_current_progress_tv);
        // The first page starts at 25 and "1/4"; onPageSelected updates both for the later pages.
        progressBar.setProgress(25);
        progressTv.setText("1/4");
        viewPager.setSwipeEnable(false);
        titleTv = (TextView) rootView.findViewById(R.id.add_member_tv);
        initPager();
        bindListeners();
    }

    private void initPager() {
        fragments = new ArrayList<>();
        // Three instances of the same name-input type serve the email, first-name and last-name
        // pages, told apart by their constructor argument. The order of the adds below fixes the
        // page indices that CurrentPosType relies on.
        MemberAddMemberTypeNameFragment emailFragment = new MemberAddMemberTypeNameFragment(436);
        MemberAddMemberTypeNameFragment firstNamefragment = new MemberAddMemberTypeNameFragment(872);
        MemberAddMemberTypeNameFragment lastNamefragment = new MemberAddMemberTypeNameFragment(1744);
        MemberAddMebnerTypeRolelFragment roleFragment = new MemberAddMebnerTypeRolelFragment();
        fragments.add(emailFragment);
        fragments.add(firstNamefragment);
        fragments.add(lastNamefragment);
        fragments.add(roleFragment);
        pagerAdapter = new RRFragmentAdapter(getHostActivity()) {

            @Override
            public BaseFragment getItem(int pos) {
                return fragments.get(pos);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }
        };
        viewPager.setAdapter(pagerAdapter);
        // currentFragment is set here by hand because the page-change listener is only registered
        // further down and so does not fire for the first page.
        viewPager.setCurrentItem(0);
        currentFragment = fragments.get(0);
        // Keeps fragments within two pages of the current one alive in the pager.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setSwipeEnable(false);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                Log.d("renlei", "onPageSelected" + position);
                currentFragment = fragments.get(position);
                // Progress is a quarter per page: position 2 gives 75 and "3/4".
                progressBar.setProgress((position + 1) * 25);
                progressTv.setText((position + 1) + "/4");
                // The last page changes Next to "Done"; nothing here changes it back, since the
                // pager only ever moves forward.
                if (position == 3) {
                    nextTv.setText("Done");
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container,
                                Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.member_add_member_main_fragment_layout, null);
        // Without arguments, transactionId stays -1 and transactionName stays null.
        if (arguments != null) {
            transactionId = arguments.getLong("transactionId");
            transactionName = arguments.getString("transaction_name");
        }
        // Must run after rootView and transactionName are set, because initViews looks up views in
        // rootView and shows the name.
        initViews();
        showTitleBar = false;
        return rootView;
    }
}
