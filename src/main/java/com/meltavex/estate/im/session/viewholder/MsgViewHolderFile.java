/*
 * Binds a file-message bubble: the icon and name come from the attachment, and the status area
 * shows the size alone, a progress bar while transferring, or the size followed by a downloaded or
 * not-downloaded label. findViews must run before bindContent, because bindContent writes into the
 * views it caches. A non-empty local path takes precedence over the attachment status.
 */
package com.meltavex.estate.im.session.viewholder;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.meltavex.estate.android.R;
import com.meltavex.estate.im.file.FileIcons;
import com.meltavex.estate.uikit.common.util.file.AttachmentStore;
import com.meltavex.estate.uikit.common.util.file.FileUtil;
import com.meltavex.estate.uikit.session.viewholder.MsgViewHolderBase;

/**
 * 文件消息
 */

public class MsgViewHolderFile extends MsgViewHolderBase {

    private FileAttachment fileAttachment;

    private ImageView iconView;
    private TextView nameView;
    private TextView statusView;
    private ProgressBar transferProgressBar;

    @Override
    protected void findViews() {
        iconView = (ImageView) view.findViewById(R.id.message_item_file_icon_image);
        nameView = (TextView) view.findViewById(R.id.message_item_file_name_label);
        statusView = (TextView) view.findViewById(R.id.message_item_file_status_label);
        transferProgressBar = (ProgressBar) view.findViewById(R.id.message_item_file_transfer_progress_bar);
    }

    @Override
    protected void bindContent() {
        // Cached in a field because the helper methods below read it instead of taking a
        // parameter.
        fileAttachment = (FileAttachment) message.getAttachment();
        String path = fileAttachment.getPath();
        bindFileInfo();

        // A non-empty path skips the status switch, so the progress bar is hidden even if a
        // transfer is still reported.
        if (!TextUtils.isEmpty(path)) {
            showFileSize();
            return;
        }

        AttachStatusEnum status = message.getAttachStatus();
        switch (status) {
            case def:
                showDownloadState();
                break;
            case transferring:
                statusView.setVisibility(View.GONE);
                transferProgressBar.setVisibility(View.VISIBLE);
                // The adapter reports progress as a fraction; 0.42 becomes 42 on the bar.
                int p = (int) (getAdapter().getProgress(message) * 100.0F);
                transferProgressBar.setProgress(p);
                break;
            case fail:
            case transferred:
                showDownloadState();
                break;
            // Any other status leaves the status view and progress bar as they were.
            default:
                break;
        }
    }

    private void bindFileInfo() {
        // The icon is chosen from the display name, not from the stored path.
        int iconResId = FileIcons.getFileIcon(fileAttachment.getDisplayName());
        iconView.setImageResource(iconResId);
        nameView.setText(fileAttachment.getDisplayName());
    }

    // 文件状态已经变为已下载后，显示文件大小
    private void showFileSize() {
        statusView.setVisibility(View.VISIBLE);
        String size = FileUtil.formatFileSize(fileAttachment.getSize());
        statusView.setText("" + size);
        transferProgressBar.setVisibility(View.GONE);
    }

    private void showDownloadState() {
        statusView.setVisibility(View.VISIBLE);
        transferProgressBar.setVisibility(View.GONE);
        StringBuilder sb = new StringBuilder();
        sb.append(FileUtil.formatFileSize(fileAttachment.getSize())).append("  ");
        // The label depends on whether a file exists at the save path, not on the attach status,
        // so fail, transferred and def render alike. The text reads as the formatted size, two
        // spaces, then the downloaded or undownload string.
        if (AttachmentStore.isFileExist(fileAttachment.getPathForSave())) {
            sb.append(context.getString(R.string.file_transfer_state_downloaded));
        } else {
            sb.append(context.getString(R.string.file_transfer_state_undownload));
        }
        statusView.setText(sb.toString());
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.nim_message_item_file;
    }

    @Override
    protected int getIncomingBackgroundRes() {
        return R.drawable.vc_0_0_1_chat_item_from_normal;
    }

    @Override
    protected int getOutgoingBackgroundRes() {
        return R.drawable.vc_0_0_1_chat_item_to_normal;
    }
}
