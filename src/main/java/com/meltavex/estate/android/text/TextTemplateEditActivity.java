/*
 * A form to create, edit or delete one SMS template made of a name and content. An optional
 * "text_template" extra puts the screen in edit mode, with filled fields and a visible delete
 * button; without it the form creates a new template. Saving and deleting call ServiceProvider
 * with callbacks, and every exit goes through finishWithOption and returnResult. These send
 * RESULT_OK with "option_type" ("text_add", "text_update" or "text_delete") and the template under
 * "text_data", or RESULT_CANCELED when the type is null. The save button is enabled only while
 * both fields hold text that is not just whitespace.
 */
package com.meltavex.estate.android.text;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.base.BaseActivityV2;
import com.meltavex.estate.android.service.ServiceProvider;
import com.meltavex.estate.android.setting.CommonCenterDialog;
import com.meltavex.estate.android.text.model.TextTemplateInfo;
import com.meltavex.estate.android.ui.newui.TitleBarUtils;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.deprecate.net.INetRequest;
import com.meltavex.estate.deprecate.net.INetResponseWrapper;
import com.meltavex.estate.utils.json.JsonObject;
import com.meltavex.estate.utils.json.JsonValue;

public class TextTemplateEditActivity extends BaseActivityV2 implements View.OnClickListener {
    private TextView saveView;
    private TextView deleteView;
    private TextView countView;
    private EditText titleEdit;
    private EditText contentEdit;
    /**
     * A null value means create mode. A successful add replaces it with a new object that carries
     * the id from the server.
     */
    private TextTemplateInfo template;
    /**
     * Both flags start true to match the save button, which is created disabled. The text watchers
     * update them.
     */
    private boolean titleEmpty = true;
    private boolean contentEmpty = true;

    private void finishWithOption(final String type) {
        // runOnUiThread makes setResult and finish run on the main thread, whatever thread the
        // network callback uses.
        runOnUiThread(() -> returnResult(type));
    }

    private void deleteTemplate() {
        showProgressOnMain();
        // 删除模板
        ServiceProvider.deleteSmsTemplate(template.id, new INetResponseWrapper() {
            @Override
            public void onError(INetRequest netRequest, JsonValue jsonValue) {
                super.onError(netRequest, jsonValue);
                dismissProgressOnMain();
            }

            @Override
            public void onSuccess(INetRequest netRequest, JsonObject jsonObject) {
                dismissProgressOnMain();
                finishWithOption("text_delete");
            }
        });
    }

    private void fillForm() {
        titleEdit.setText(template.smsName);
        contentEdit.setText(template.smsContent);
    }

    private void returnResult(String result) {
        // A null result means the user cancelled, so nothing is attached.
        if (result == null) {
            setResult(RESULT_CANCELED, null);
            finish();
        } else {
            Intent intent = new Intent();
            intent.putExtra("option_type", result);
            // For a delete this is the template passed in. For an add it is the object built in
            // onSuccess.
            intent.putExtra("text_data", template);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    private void saveTemplate() {
        INetResponseWrapper responseWrapper = new INetResponseWrapper() {
            @Override
            public void onError(INetRequest netRequest, JsonValue jsonValue) {
                super.onError(netRequest, jsonValue);
                dismissProgressOnMain();
            }

            @Override
            public void onSuccess(INetRequest netRequest, JsonObject jsonObject) {
                dismissProgressOnMain();
                // The type depends only on whether template was null. For example, a template
                // passed in with id 0 is sent through createSmsTemplate but reported as
                // "text_update".
                String type = "text_update";
                if (template == null) {
                    type = "text_add";
                    template = new TextTemplateInfo();
                    JsonObject data = jsonObject.getJsonObject("data");
                    if (data != null) {
                        // The new id comes from data.smsId, or 0 when that key is missing. If
                        // "data" itself is absent, the id keeps its default.
                        template.id = data.containsKey("smsId") ? data.getNum("smsId") : 0L;
                    }
                }
                // Name and content are copied from the fields as they are when the server replies.
                template.smsName = titleEdit.getText().toString();
                template.smsContent = contentEdit.getText().toString();
                finishWithOption(type);
            }
        };
        // An id of zero or below counts as a new template, even when a template object was passed
        // in.
        if (template == null || template.id <= 0) {
            // 新建
            showProgressOnMain();
            ServiceProvider.createSmsTemplate(titleEdit.getText().toString(), contentEdit.getText().toString(), responseWrapper);
        } else {
            // 修改
            showProgressOnMain();
            ServiceProvider.editSmsTemplate(template.id, titleEdit.getText().toString(), contentEdit.getText().toString(), responseWrapper);
        }
    }

    private void bindListeners() {
        deleteView.setOnClickListener(this);
        titleEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Whitespace-only text counts as empty; "   " sets the flag to true.
                titleEmpty = s.length() <= 0 || TextUtils.isEmpty(s.toString().trim());
                updateSaveButton();
            }
        });

        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                contentEmpty = s.length() <= 0 || TextUtils.isEmpty(s.toString().trim());
                // The counter appears only past 160 characters. 161 characters show "161/160", and
                // 160 hide it. The input itself is not shortened here.
                if (s.length() > 160) {
                    countView.setText(s.length() + "/160");
                    countView.setVisibility(View.VISIBLE);
                } else {
                    countView.setVisibility(View.GONE);
                }
                updateSaveButton();
            }
        });
    }

    private void updateSaveButton() {
        if (titleEmpty || contentEmpty) {
            saveView.setEnabled(false);
        } else {
            saveView.setEnabled(true);
        }
    }

    @Override
    public View createLeftTitleView(Context context, ViewGroup root) {
        View view = super.createLeftTitleView(context, root);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithOption(null);
            }
        });
        return view;
    }

    @Override
    public View createTitleView(Context context, ViewGroup root) {
        // The save button starts disabled until both watchers report non-empty text.
        saveView = TitleBarUtils.createLeftTextButton(this, getResources().getString(R.string.text_save_btn));
        saveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveTemplate();
            }
        });
        saveView.setEnabled(false);
        return saveView;
    }

    @Override
    public void onClick(View v) {
        // Deleting needs confirmation in a dialog first, and deleteTemplate runs only from its OK
        // button.
        if (v.getId() == R.id.delete_tv) {
            final CommonCenterDialog dialog = new CommonCenterDialog(this);
            dialog.setBody(getResources().getString(R.string.text_delete_tip));
            dialog.setTitleVisible(false);
            dialog.setOkText(getResources().getString(R.string.contact_yes));
            dialog.setCancelText(getResources().getString(R.string.dialog_cancel));
            dialog.setOnOkClickListener(new CommonCenterDialog.IOnOKCLickListener() {
                @Override
                public void onOk() {
                    deleteTemplate();
                }
            });
            dialog.show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The template is read before super.onCreate runs.
        template = (TextTemplateInfo) getIntent().getSerializableExtra("text_template");
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key's down event returns RESULT_CANCELED through finishWithOption, and the
        // event is consumed.
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            finishWithOption(null);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Hides the soft keyboard whenever the screen stops, including when it finishes.
        Methods.hideSoftInput(contentEdit);
    }

    @Override
    public String getTitleText() {
        return getResources().getString(R.string.text_add_template_title);
    }

    @Override
    protected void initContent() {
        countView = (TextView) findViewById(R.id.count_tv);
        deleteView = (TextView) findViewById(R.id.delete_tv);
        titleEdit = (EditText) findViewById(R.id.title_et);
        contentEdit = (EditText) findViewById(R.id.content_et);
        // The delete button is shown only in edit mode.
        deleteView.setVisibility(template == null ? View.GONE : View.VISIBLE);
        if (template != null) {
            setTitleText(getResources().getString(R.string.text_edit_template_title));
        } else {
            setTitleText(getResources().getString(R.string.text_add_template_title));
        }
        bindListeners();
        // fillForm runs after bindListeners, so setText fires the watchers. A prefilled template
        // with both fields set enables save right away.
        if (template != null) fillForm();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.text_template_edit_layout;
    }
}
