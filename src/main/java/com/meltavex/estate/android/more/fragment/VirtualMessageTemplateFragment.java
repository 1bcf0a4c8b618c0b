/*
 * Lets the user edit a text template and save it through ServiceProvider.modifyWelcomeSms.
 * onEnterCreated reads any starting text from the "virtual_message" argument, and onCreateView
 * inflates the layout and finds the length-limited editor. onViewCreated then fills the editor and
 * ties the title-bar Save button's enabled state and text colour to whether the text is empty.
 * Save runs saveTemplate, which rejects over-limit text, any non-ASCII character and square
 * brackets before sending. On a successful reply the host activity finishes with the text under
 * "newLeadSmsContent".
 */
package com.meltavex.estate.android.more.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.service.ServiceProvider;
import com.meltavex.estate.android.ui.base.fragment.BaseFragment;
import com.meltavex.estate.android.ui.newui.TitleBarUtils;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.android.view.LimitLengthEditText;
import com.meltavex.estate.deprecate.net.INetRequest;
import com.meltavex.estate.deprecate.net.INetResponse;
import com.meltavex.estate.utils.json.JsonObject;
import com.meltavex.estate.utils.json.JsonValue;

import java.io.UnsupportedEncodingException;

public class VirtualMessageTemplateFragment extends BaseFragment {

    private LimitLengthEditText limitEditText;
    private EditText messageEditText;
    private TextView saveButton;
    /**
     * Empty string rather than null once onEnterCreated has run, whether or not the argument was
     * given.
     */
    private String initialContent;

    private View rootView;

    private void initViews(View rootView) {
        setTitle(getHostResources().getString(R.string.virtual_message_template));
        limitEditText = (LimitLengthEditText) rootView.findViewById(R.id.virtual_message_template_edit_text);
        // Both fields hold the same view: limitEditText for the limit check, messageEditText for
        // plain text access.
        messageEditText = limitEditText;
    }

    /**
     * 判断是否有无效字符
     */
    private boolean containsMultiByteChars(String str) {
        // Any char outside ASCII takes two or more UTF-8 bytes, so the counts differ. For example
        // "café" is 4 chars but 5 bytes and returns true, while "hello" gives 5 and 5 and returns
        // false.
        try {
            // 根据编码方式，将字符串转化为字节数组
            byte[] utf8Bytes = str.getBytes("UTF-8");
            // 比较原始字符串长度与字节数组长度，如果字节数组长度大于原字符串长度，则说明包含多字节字符
            return utf8Bytes.length != str.length();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            // Every Java platform must support UTF-8, so this branch is not expected; if it is
            // reached, the text counts as having no such characters.
            return false;
        }
    }

    private void saveTemplate() {
        // 判断是否超长
        if (limitEditText.isOverLimit()) {
            Methods.showToast(getHostResources().getString(R.string.virtual_message_over_length_toast), false);
            return;
        }
        // 判断是否有无效字符
        String content = messageEditText.getText().toString();
        // Square brackets are refused as well, so plain ASCII such as "[name]" still fails here.
        if (containsMultiByteChars(content) || content.contains("[") || content.contains("]")) {
            Methods.showToast(getHostResources().getString(R.string.virtual_message_illegal_characters_toast), false);
            return;
        }

        // Stays disabled until a reply arrives, so a second tap cannot start another request while
        // this one is pending.
        saveButton.setEnabled(false);
        showLoadingView();
        ServiceProvider.modifyWelcomeSms(messageEditText.getText().toString(), new INetResponse() {
            @Override
            public void handleResult(INetRequest iNetRequest, JsonValue jsonValue) {
                // Save is enabled again for every reply, failures included, and the change is
                // posted through runOnUiThreadIfAttached.
                runOnUiThreadIfAttached(new Runnable() {
                    @Override
                    public void run() {
                        saveButton.setEnabled(true);
                    }
                });
                hideLoadingView();
                // Success needs a JSON object that Methods.noError accepts. A null reply, a
                // non-object reply or an error reply leaves the screen open for another try.
                if (jsonValue != null && jsonValue instanceof JsonObject
                    && Methods.noError((JsonObject)jsonValue)) {
                    runOnUiThreadIfAttached(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent=new Intent();
                            // Reads the editor again rather than the validated content, so the
                            // caller gets what the field holds when the activity finishes.
                            intent.putExtra("newLeadSmsContent",messageEditText.getText().toString());
                            getHostActivity().setResult(Activity.RESULT_OK, intent);
                            getHostActivity().finish();
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registered before the starting text is set below.
        limitEditText.addWatcher(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // An empty editor disables Save and switches its text colour, and any character
                // enables it again with the other colour resource.
                if (TextUtils.isEmpty(editable)) {
                    saveButton.setEnabled(false);
                    saveButton.setTextColor(getHostResources().getColor(R.color.common_color_c8c8c8));
                } else {
                    saveButton.setEnabled(true);
                    saveButton.setTextColor(getHostResources().getColor(R.color.common_color_59baf8));
                }
            }
        });

        if (!TextUtils.isEmpty(initialContent)) {
            messageEditText.setText(initialContent);
            // Places the caret after the prefilled text.
            messageEditText.setSelection(messageEditText.getText().length());
        } else {
            messageEditText.setText("");
        }
    }

    @Override
    public View createTitleView(Context context, ViewGroup bodyContainer) {
        saveButton = TitleBarUtils.createLeftTextButton(context,"Save");
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveTemplate();
            }
        });
        return saveButton;
    }

    @Override
    public void onEnterCreated(Bundle savedInstanceState) {
        super.onEnterCreated(savedInstanceState);
        // Keeps the keyboard shown and lets the window resize around it while editing.
        getHostActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        if (arguments != null) {
            // A missing key and missing arguments both fall back to the empty string, which
            // onViewCreated treats as nothing to fill.
            initialContent = arguments.containsKey("virtual_message") ? arguments.getString("virtual_message") : "";
        } else {
            initialContent = "";
        }
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_virtual_number_template, null);
        showLoading((ViewGroup) rootView);
        initViews(rootView);
        return rootView;
    }

    @Override
    public void onEnterVisible() {
        super.onEnterVisible();
        // Skipped while onCreateView has not yet set the editor.
        if(messageEditText!=null){
            Methods.hideSoftInput(messageEditText);
        }
    }
}
