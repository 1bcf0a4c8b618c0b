/*
 * Collects an email address and asks the server to share one document with it. onEnterCreated
 * reads docId, action and email from the arguments. initView then either fills the field with the
 * given email and locks it (action 1) or leaves it editable. The Next button hides the keyboard
 * and calls sendEmail, which posts shareDoc. When the reply's status code is 0 it shows a success
 * toast, sets RESULT_OK and finishes; any other code shows the server's message and keeps the page
 * open.
 */
package com.meltavex.estate.android.transaction.document;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.service.ServiceProvider;
import com.meltavex.estate.android.ui.base.fragment.BaseFragment;
import com.meltavex.estate.android.ui.newui.TitleBarUtils;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.android.view.EditTextWithClearButton;
import com.meltavex.estate.deprecate.net.INetRequest;
import com.meltavex.estate.deprecate.net.INetResponse;
import com.meltavex.estate.utils.json.JsonObject;
import com.meltavex.estate.utils.json.JsonValue;

public class ShareByEmailFragment extends BaseFragment {

    private EditTextWithClearButton emailEditText;
    private long docId;
    /**
     * Only 1 changes behaviour, locking the field to the email argument.
     */
    private int action = 0;
    private String email = "";
    public void initView(View rootView){
        setTitle("Share By Email");
        emailEditText = (EditTextWithClearButton) rootView.findViewById(R.id.share_by_email_address);
        if (action == 1){
            emailEditText.setText(email);
            emailEditText.setEnabled(false);
        }else{
            emailEditText.setEnabled(true);
        }
    }

    /**
     * Reads the address from the field, not from the email argument, which the local name shadows.
     * Blank or whitespace-only input shows a prompt toast and sends nothing.
     */
    public void sendEmail(){
        String email = emailEditText.getText().toString().trim();
        if (email.length() >0 ){
            showLoadingView();
            ServiceProvider.shareDoc(docId, email,new INetResponse() {
                @Override
                public void handleResult(INetRequest iNetRequest, JsonValue jsonValue) {
                    // The loading view is hidden before the reply is inspected, so it also goes
                    // away when the check fails.
                    hideLoadingView();
                    JsonObject jsonObject = (JsonObject) jsonValue;
                    if (Methods.noError(jsonObject,true)){
                        JsonObject statusObject = jsonObject.getJsonObject("status");
                        int code = (int) statusObject.getNum("code");
                        String msg = statusObject.getString("msg");
                        // Success is judged by the status code, not only by the reply passing
                        // Methods.noError.
                        if (code == 0) {
                            Methods.showToast(getHostResources().getString(R.string.share_successfully_toast), true);
                            getHostActivity().setResult(Activity.RESULT_OK);
                            getHostActivity().finish();
                        } else {
                            Methods.showToast(msg, true);
                        }
                    }
                }
            });
        }else{
            Methods.showToast(getHostResources().getString(R.string.please_input_email_address_toast),true);
        }
    }
    @Override
    public View createTitleView(Context context, ViewGroup root) {
        final TextView nextView = TitleBarUtils.createLeftTextButton(context,null);
        nextView.setText("Next");
        nextView.setTextColor(getHostResources().getColor(R.color.white));
        nextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Methods.hideSoftInput(nextView);
                sendEmail();
            }
        });
        return nextView;
    }

    /**
     * Leaves without setResult, so the caller gets the activity's default result.
     */
    @Override
    public View createLeftTitleView(Context context, ViewGroup root) {
        final ImageView returnView = TitleBarUtils.createBackButton(context);
        returnView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Methods.hideSoftInput(returnView);
                getHostActivity().finish();
            }
        });
        return returnView;
    }

    /**
     * Absent keys keep the defaults: docId 0, action 0 and email "". initView reads action and
     * email, so they must be set before the view is created.
     */
    @Override
    public void onEnterCreated(Bundle savedInstanceState) {
        super.onEnterCreated(savedInstanceState);
        if (arguments.containsKey("docId")){
            docId = arguments.getLong("docId");
        }
        if (arguments.containsKey("action")){
            action = arguments.getInt("action");
        }
        if (arguments.containsKey("email")){
            email = arguments.getString("email");
        }
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_share_by_email_layout,null);
        initView(rootView);
        return rootView;
    }

}
