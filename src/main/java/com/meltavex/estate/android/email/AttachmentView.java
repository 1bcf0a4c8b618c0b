/*
 * Custom row that shows an email attachment's name, a readable size and a type icon or image
 * thumbnail. onFinishInflate looks up the child views, so bindAttachment can only run after
 * inflation. Binding looks for a local copy, first in AttachmentController's cache and then at the
 * computed save path on disk. A click starts a download when there is no local copy, showing a
 * looping animation, or opens the file through ViewAttachmentAsyncTask when there is one. The
 * download callbacks post their view changes through the application handler instead of touching
 * views directly.
 */
package com.meltavex.estate.android.email;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meltavex.estate.android.EstateApplication;
import com.meltavex.estate.android.R;
import com.meltavex.estate.android.chat.DownloadBackgroundBaseInfo;
import com.meltavex.estate.android.chat.OnBackgroundDownloadListener;
import com.meltavex.estate.android.people.model.Email;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.android.widget.img.ImageUtil;
import com.meltavex.estate.android.widget.img.recycling.view.AutoAttachRecyclingImageView;

import java.io.File;
import java.util.Locale;

public class AttachmentView extends RelativeLayout {
    private TextView nameView;
    private TextView sizeView;

    /**
     * Package-visible so the anonymous listeners and the inner task can reach it. It is null until
     * onFinishInflate.
     */
    AutoAttachRecyclingImageView typeImageView;

    public AttachmentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * A nonzero resID always wins. A resID of 0 means an image, so the file is decoded to a
     * 27dp-square thumbnail, and a failed decode falls back to the unknown icon. With resID 0 and
     * an empty path nothing changes, and the view keeps its previous image.
     */
    final void setTypeIcon(int resID, String fileUri) {
        if (resID != 0) {
            typeImageView.setImageResource(resID);
        } else if (!TextUtils.isEmpty(fileUri)) {
            Bitmap bitmap = ImageUtil.decodeFileBitmap(fileUri,
                    Methods.dpToPx(27), Methods.dpToPx(27));
            if(bitmap != null) {
                typeImageView.setImageBitmap(bitmap);
            } else {
                typeImageView.setImageResource(R.drawable.icon_attachment_unknown);
            }
        }
    }

    /**
     * Builds a looping animation from drawables looked up by name, icon_attachment_download_0
     * through icon_attachment_download_19. Each frame lasts 50 ms, so one cycle takes 20 × 50 =
     * 1000 ms.
     */
    final AnimationDrawable getLoadingAnim() {
        AnimationDrawable anim = new AnimationDrawable();
        for(int i = 0; i < 20; ++i) {
            int resID =
                    getResources().getIdentifier("icon_attachment_download_" + i,
                            "drawable", this.getContext().getPackageName());
            anim.addFrame(getResources().getDrawable(resID), 50);
            anim.setOneShot(false);
        }

        return anim;
    }

    /**
     * Returns the drawable for the attachment's type, or 0 for image types so the caller decodes a
     * thumbnail instead. When the content type is generic, the suffix comes from the file name,
     * lowercased. For example, "Q3.XLSX" gives "xlsx" and the xls icon. Otherwise the suffix comes
     * from the content type.
     */
    public int getIconResource(Email.EmailAttachment attachment) {
        if(attachment == null ||
                (TextUtils.isEmpty(attachment.contentType) && TextUtils.isEmpty(attachment.name))) {
            return R.drawable.icon_attachment_unknown;
        }

        String suffix = null;
        if(MimeUtility.isGenericMimeType(attachment.contentType)) {
            if(!TextUtils.isEmpty(attachment.name)) {
                int index = attachment.name.lastIndexOf('.');
                // The second bound rejects a trailing dot. A name like "draft." yields no suffix,
                // so it gets the unknown icon.
                if(index > -1 && index < attachment.name.length() - 1) {
                    suffix = attachment.name.substring(index+1).toLowerCase(Locale.US);
                }
            }

            if(TextUtils.isEmpty(suffix)) {
                suffix = "";
            }
        } else {
            suffix = MimeUtility.getExtensionForMimeType(attachment.contentType);
        }

        if(TextUtils.isEmpty(suffix)) {
            return R.drawable.icon_attachment_unknown;
        }

        if(suffix.equalsIgnoreCase("pdf")) {
            return R.drawable.icon_attachment_pdf;
        } else if(suffix.equalsIgnoreCase("doc") || suffix.equalsIgnoreCase("docx")) {
            return R.drawable.icon_attachment_doc;
        } else if(suffix.equalsIgnoreCase("xls") || suffix.equalsIgnoreCase("xlsx")) {
            return R.drawable.icon_attachment_xls;
        } else if(!TextUtils.isEmpty(attachment.contentType)
                && attachment.contentType.contains("vnd.ms-excel")) {
            return R.drawable.icon_attachment_xls;
        } else if(suffix.equalsIgnoreCase("html") || suffix.equalsIgnoreCase("htm")) {
            return R.drawable.icon_attachment_html;
        } else if(suffix.equalsIgnoreCase("ppt") || suffix.equalsIgnoreCase("pptx")) {
            return R.drawable.icon_attachment_ppt;
        } else if(!TextUtils.isEmpty(attachment.contentType)
                && attachment.contentType.contains("vnd.ms-powerpoint")) {
            return R.drawable.icon_attachment_ppt;
        } else if(suffix.equalsIgnoreCase("txt")) {
            return R.drawable.icon_attachment_txt;
        } else if (suffix.equalsIgnoreCase("png") || suffix.equalsIgnoreCase("jpg")
                || suffix.equalsIgnoreCase("jpeg") || suffix.equalsIgnoreCase("jpe")
                || suffix.equalsIgnoreCase("gif") || suffix.equalsIgnoreCase("bmp")) {

            // Images show a thumbnail of the file instead of an icon
            return 0;
        }

        return R.drawable.icon_attachment_unknown;
    }

    /**
     * A null attachment leaves the row as it was. Otherwise the method fills the name and size,
     * resolves the local copy, sets the icon and installs a click listener that replaces any
     * listener from an earlier bind.
     */
    public void bindAttachment(final Email.EmailAttachment attachment) {
        if(attachment == null) {
            return;
        }

        nameView.setText(attachment.name);
        // Picks the unit by size. For example, 2,621,440 bytes gives 2.5 and uses doc_size_m;
        // 51,200 bytes is under 1 MB, so it recomputes 50.0 for doc_size_k; 900 bytes is under 1
        // KB, so the raw byte count goes to doc_size_b.
        float size = attachment.size * 1.0f / 1024 / 1024;
        if(size < 1.0f) {
            size = attachment.size * 1.0f / 1024;
            if(size < 1.0f) {
                sizeView.setText(getResources()
                        .getString(R.string.doc_size_b, attachment.size));
            } else {
                sizeView.setText(getResources()
                        .getString(R.string.doc_size_k, size));
            }
        } else {
            sizeView.setText(getResources()
                    .getString(R.string.doc_size_m, size));

        }

        //Determine if files exist locally
        attachment.localUrl = AttachmentController.localUrlCache.get(attachment.url);

        // Falls back to the computed save path, but only keeps it when the file really exists.
        // Otherwise localUrl becomes null, so a click downloads the file instead of opening a
        // missing one.
        if(TextUtils.isEmpty(attachment.localUrl)) {
            attachment.localUrl =
                    AttachmentController.getAttachmentSavePath(attachment.url);
            if(TextUtils.isEmpty(attachment.localUrl) 
                    || !new File(attachment.localUrl).exists()) {
                attachment.localUrl = null;
            }
        }

        // With no local copy the icon is left untouched, so the view keeps the image it held
        // before this bind.
        if(!TextUtils.isEmpty(attachment.localUrl)) {
            setTypeIcon(getIconResource(attachment), attachment.localUrl);
        }

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // localUrl is read at click time, so a download that has succeeded since binding
                // makes the next click open the file. A click while the download is still running
                // goes through downloadAttachment's toggle and cancels it.
                if(TextUtils.isEmpty(attachment.localUrl)) {
                    AttachmentController.downloadAttachment(attachment, new OnBackgroundDownloadListener() {
                        // Created once per click, so each download attempt drives its own
                        // animation.
                        final AnimationDrawable loadingAnim = getLoadingAnim();

                        @Override
                        public void onDownloadStart(DownloadBackgroundBaseInfo info) {
                            EstateApplication.getApplicationHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    typeImageView.setImageDrawable(null);
                                    typeImageView.setImageDrawable(loadingAnim);
                                    loadingAnim.start();
                                }
                            });
                        }

                        // Progress is not shown; the animation just keeps looping until pause,
                        // success or failure.
                        @Override
                        public void onDownloadProgress(DownloadBackgroundBaseInfo info, int progress, long totalSize) {
                        }

                        @Override
                        public void onDownloadPause(DownloadBackgroundBaseInfo info) {
                            EstateApplication.getApplicationHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    loadingAnim.stop();
                                    // Pause and failure both show the download icon. The empty
                                    // path is never read because the resource ID is nonzero.
                                    setTypeIcon(R.drawable.icon_attachment_download, "");
                                }
                            });
                        }

                        @Override
                        public void onDownloadSuccess(DownloadBackgroundBaseInfo info) {
                            // localUrl and the cache are updated before the post, so a click that
                            // lands before the UI update already opens the file. Other rows bound
                            // to the same URL also find it without checking the disk.
                            attachment.localUrl = info.savePath;

                            AttachmentController.localUrlCache
                                    .put(attachment.url, info.savePath);

                            EstateApplication.getApplicationHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    loadingAnim.stop();
                                    setTypeIcon(getIconResource(attachment), attachment.localUrl);
                                }
                            });
                        }

                        @Override
                        public void onDownloadFailed(DownloadBackgroundBaseInfo info) {
                            EstateApplication.getApplicationHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    loadingAnim.stop();
                                    setTypeIcon(R.drawable.icon_attachment_download, "");
                                }
                            });
                        }
                    });
                } else {
                    // The open intent is built in the background and started in onPostExecute.
                    new ViewAttachmentAsyncTask().execute(attachment);
                }
            }
        });
    }

    /**
     * Non-static inner class, so it uses the row's context to start the viewer.
     */
    class ViewAttachmentAsyncTask extends AsyncTask<Email.EmailAttachment, Void, Intent> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Intent doInBackground(Email.EmailAttachment... params) {
            return AttachmentController.createOpenIntent(params[0]);
        }

        @Override
        protected void onPostExecute(Intent result) {
            startViewer(result);
        }

        /**
         * If no installed app handles the intent's data and type, the user sees a toast instead of
         * a crash.
         */
        private void startViewer(Intent result) {
            try {
                getContext().startActivity(result);
            } catch (ActivityNotFoundException e) {
                Methods.showToast(R.string.no_activity_found, false);
            }
        }

    }

    /**
     * Must run before bindAttachment or setTypeIcon, which use these fields without null checks.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        nameView = (TextView)findViewById(R.id.attachment_name_tv);
        sizeView = (TextView)findViewById(R.id.attachment_size_tv);
        typeImageView = (AutoAttachRecyclingImageView)findViewById(R.id.attachment_type_img);
    }
}
