/*
 * Builds a focusable popup that shows a document's name, size, upload date and uploader below an
 * anchor view. The constructor inflates the layout and creates the PopupWindow once. bindDocument
 * fills the text views, setOffset stores dp offsets, and show measures the content to right-align
 * it with the anchor. When the popup closes, the dismiss is passed on to dismissListener if one is
 * set.
 */
package com.meltavex.estate.android.people.lead.detail;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.transaction.document.DocumentModel;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.utils.DateFormat;

public class DocInfoWindowView {

    private Context context;

    private View contentView;

    private PopupWindow popupWindow;

    private TextView docNameView;
    private TextView fileSizeView;
    private TextView dateView;
    private TextView fromView;

    /**
     * Offsets in dp, converted to pixels in show; both start at 0.
     */
    private int offsetY;
    private int offsetX;

    private View anchorView;

    public interface OnDocInfoPopWindowDismissListener {
        void onDismiss();
    }

    private OnDocInfoPopWindowDismissListener dismissListener;

    public DocInfoWindowView(Context context) {
        this.context = context;
        initPopupWindow();
    }

    private void initPopupWindow() {
        contentView = LayoutInflater.from(context).inflate(R.layout.lead_detail_doc_info, null);

        docNameView = contentView.findViewById(R.id.lead_detail_doc_name);
        fileSizeView = contentView.findViewById(R.id.lead_detail_doc_fileSize);
        dateView = contentView.findViewById(R.id.lead_detail_doc_date);
        fromView = contentView.findViewById(R.id.lead_detail_doc_from);

        popupWindow = new PopupWindow(context);
        popupWindow.setContentView(contentView);
        // A background drawable is set along with focusability so that touches outside the popup
        // can dismiss it.
        popupWindow.setFocusable(true);
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (dismissListener != null) {
                    dismissListener.onDismiss();
                }
            }
        });
    }

    public boolean isShowing() {
        return popupWindow != null && popupWindow.isShowing();
    }

    public void bindDocument(DocumentModel document) {
        // A null document leaves whatever text was shown before.
        if (document == null) {
            return;
        }
        docNameView.setText(document.docName);
        fileSizeView.setText(context.getResources().getString(R.string.lead_detail_doc_size,
                document.fileSize));
        // The upload time is formatted as yyyy-MM-dd before it goes into the date string.
        dateView.setText(context.getResources().getString(R.string.lead_detail_doc_date,
                DateFormat.formatWithPattern("yyyy-MM-dd", document.uploadTime)));
        // The uploader name joins first and last name when present, so "Ann" and "Lee" give "Ann
        // Lee". With only a first name a trailing space remains, and with neither the from line
        // gets an empty name.
        String uploadName = "";
        if (!TextUtils.isEmpty(document.uploadUserFirstName)) {
            uploadName += document.uploadUserFirstName + " ";
        }
        if (!TextUtils.isEmpty(document.uploadUserLastName)) {
            uploadName += document.uploadUserLastName;
        }
        fromView.setText(context.getResources().getString(R.string.lead_detail_doc_from, uploadName));
    }

    public void setOffset(int offsetX, int offsetY) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    public void show(View anchorView) {
        this.anchorView = anchorView;
        // If any of the three is null nothing is shown, but the anchor is still stored.
        if (popupWindow != null && context != null && anchorView != null) {
            // Measuring with UNSPECIFIED gives the content's natural size before the popup is
            // shown.
            popupWindow.getContentView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            // Align the popup's right edge with the anchor's right edge, shifted by the dp offset
            int offsetX = anchorView.getMeasuredWidth() - popupWindow.getContentView().getMeasuredWidth() + Methods.dpToPx(this.offsetX);
            // Example: an anchor 300px wide, content 200px wide and offsetX 0 give x = 100, so the
            // right edges line up. The popup sits offsetY dp below the anchor's bottom.
            popupWindow.showAsDropDown(anchorView, offsetX, Methods.dpToPx(offsetY));
        }
    }

}
