package com.meltavex.estate.uikit.session.actions;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** An action that takes a photo or picks an image, and hands the file to onPicked. */
public abstract class PickImageAction extends BaseAction {
    private static final int REQUEST_CAMERA = 1;
    private static final int REQUEST_PICK = 2;
    private final boolean multiSelect;

    protected PickImageAction(int iconResId, int titleId, boolean multiSelect) {
        super(iconResId, titleId);
        this.multiSelect = multiSelect;
    }

    protected abstract void onPicked(File file);

    protected void getImageByCamera(int titleId, boolean multi) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        getActivity().startActivityForResult(intent, makeRequestCode(REQUEST_CAMERA));
    }

    protected void getImageByPicker(int titleId, boolean multi) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, multi && multiSelect);
        getActivity().startActivityForResult(Intent.createChooser(intent, getActivity().getString(titleId)),
                makeRequestCode(REQUEST_PICK));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        if (requestCode == REQUEST_CAMERA) {
            Object photo = data.getExtras() == null ? null : data.getExtras().get("data");
            if (photo instanceof Bitmap) {
                File file = newFile();
                try (OutputStream os = new FileOutputStream(file)) {
                    ((Bitmap) photo).compress(Bitmap.CompressFormat.JPEG, 90, os);
                    onPicked(file);
                } catch (IOException ignored) {
                    // nothing was taken
                }
            }
        } else if (requestCode == REQUEST_PICK) {
            if (data.getClipData() != null) {
                for (int i = 0; i < data.getClipData().getItemCount(); i++) {
                    copyAndPick(data.getClipData().getItemAt(i).getUri());
                }
            } else if (data.getData() != null) {
                copyAndPick(data.getData());
            }
        }
    }

    private File newFile() {
        File dir = new File(getActivity().getCacheDir(), "picked");
        dir.mkdirs();
        return new File(dir, System.currentTimeMillis() + ".jpg");
    }

    private void copyAndPick(Uri uri) {
        File file = newFile();
        try (InputStream in = getActivity().getContentResolver().openInputStream(uri);
             OutputStream os = new FileOutputStream(file)) {
            if (in == null) {
                return;
            }
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                os.write(buf, 0, n);
            }
        } catch (IOException e) {
            return;
        }
        onPicked(file);
    }
}
