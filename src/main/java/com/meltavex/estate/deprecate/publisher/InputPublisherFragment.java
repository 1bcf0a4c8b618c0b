/*
 * Runs a text-and-photo publishing screen: it reads its settings from fragment arguments or saved
 * state, shows an editor above a photo grid, and hands the selected photos to an upload task on a
 * background thread. Photos come back from a gallery screen (request 100, merged into the list)
 * and a preview screen (request 101, replacing the list), and each result refreshes the grid and
 * the editor hint. The editor draft is kept in SharedPreferences under a key built from the user
 * id and the theme class, and it is cleared once the screen publishes or is cancelled. Cancelling
 * goes through a Handler message that waits on the static finishRequested flag. onCreateView's
 * setUp needs the activity field assigned in onEnterCreated, and onViewCreated restores the draft
 * only after setUp has opened the preferences.
 */
package com.meltavex.estate.deprecate.publisher;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.meltavex.estate.android.EstateApplication;
import com.meltavex.estate.android.R;
import com.meltavex.estate.android.di.ModuleProvider;
import com.meltavex.estate.android.photo.model.PhotoInfoModel;
import com.meltavex.estate.android.transaction.document.DocumentModel;
import com.meltavex.estate.android.ui.base.AnimationManager;
import com.meltavex.estate.android.ui.base.BaseActivity;
import com.meltavex.estate.android.ui.base.fragment.BaseFragment;
import com.meltavex.estate.android.utils.DisplayUtil;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.android.utils.Variables;
import com.meltavex.estate.android.widget.gallery.GalleryActivity;
import com.meltavex.estate.android.widget.gallery.MultiImageManager;
import com.meltavex.estate.android.widget.img.recycling.LoadOptions;
import com.meltavex.estate.android.widget.img.recycling.RecyclingImageLoader;
import com.meltavex.estate.android.widget.img.recycling.RecyclingUtils;
import com.meltavex.estate.android.widget.img.recycling.drawable.IRecyclingDrawable;
import com.meltavex.estate.android.widget.img.recycling.view.AutoAttachRecyclingImageView;
import com.meltavex.estate.deprecate.statisticsLog.StatisticsLog;
import com.meltavex.estate.deprecate.statisticsLog.StatisticsManager;
import com.meltavex.estate.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.concurrent.atomic.AtomicBoolean;

public class InputPublisherFragment extends BaseFragment implements
        View.OnClickListener {

    /**
     * Static, so every instance shares it. cancelPublish sets it, message 0 acts on it, and setUp
     * resets it to false for each new screen.
     */
    public static boolean finishRequested = false;
    /**
     * Static. While it is true, message 2 re-posts itself every 500 ms. setUp resets it to false.
     */
    public static boolean keepPolling = false;
    /**
     * Static and overwritten by each readArguments. When false, validateText skips its empty-text
     * check; that check also needs checkHint to be true.
     */
    public static boolean checkBlank = true;

    /**
     * Built in onCreateView. Most methods dereference it, so they must not run before then;
     * onActivityResult retries until it exists.
     */
    public InputPublisherViews views;
    public TextView cancelButton;
    public TextView doneButton;
    private InputMethodManager inputMethodManager;

    private PublisherTheme theme;
    private InputPublisherActivity activity;
    private SDBroadcastReceiver sdReceiver;
    public String tag;
    int contentType;
    private long contentId;
    private long userId;
    String title;
    String hint;
    /**
     * Appended to the validated text in submitPublish. readArguments can replace this default with
     * null, and the append is then skipped.
     */
    String hideText = "";
    int initLength;
    /**
     * Upper bound compared with PublisherEditText.countMentionChars in validateText.
     */
    int maxLength;
    String text;
    public String reason;
    private long transactionId;
    private long docId;

    private int focusPosition;
    private int feedType;
    /**
     * Read only in photo mode. 6 replaces document docId and uses the document name as the hint, 7
     * uploads a new document, and any other value uploads nothing.
     */
    public int uploadFrom;

    private String documentName;

    private DocumentModel documentModel;

    private PublishPhotoShowAdapter photoAdapter;

    private final int columnCount = 4;

    /**
     * Set once uploadPhotos has started its thread. uploadPhotos and submitPublish return early
     * while it is set.
     */
    public AtomicBoolean messageSent = new AtomicBoolean(false);

    /**
     * Set by submitPublish before uploading. While it is true, the done button only shows the wait
     * tip.
     */
    private boolean uploadStarted = false;

    private boolean lengthExceeded = false;

    private Resources resources;
    /**
     * Can become null when a preview result carries no list; refreshPhotoGrid and addPhotos check
     * for that. The path of each entry is a file that gets deleted on cancel.
     */
    private ArrayList<PhotoInfoModel> photos = new ArrayList<>();
    /**
     * Assigned in setUp. Until then saveEditorText, clearSavedText and loadSavedBundle do nothing.
     */
    private SharedPreferences draftPreferences;
    /**
     * Set to 30 by readArguments. openGallery refuses to open once the list reaches this size.
     */
    private int maxPhotos;
    /**
     * When true, the next focus gain moves the cursor to focusPosition and clears the flag, so it
     * applies only once.
     */
    private boolean selectionPending;

    private Toast toast = null;
    /**
     * Message codes: 0 waits for finishRequested, 1 clears the editor error, 2 keeps polling while
     * keepPolling is true, 4 runs exitPublisher. The no-argument Handler constructor binds it to
     * the looper of the thread that creates the fragment.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 4:
                    exitPublisher();
                    break;
                case 2:
                    if (keepPolling) {
                        // Each pass queues the next, so a single chain repeats every 500 ms until
                        // keepPolling turns false.
                        messageHandler.sendEmptyMessageDelayed(2, 500);
                    }
                    break;
                case 0:
                    // 等待退出请求，收到后清理临时图片并结束页面
                    if (finishRequested) {
                        StatisticsManager.logPhotoPublish("5");
                        // Drops any other queued polls so the teardown below runs only once.
                        messageHandler.removeMessages(0);
                        hideKeyboard();
                        // Deletes the file of each selected photo, so cancelling leaves none of
                        // them on disk.
                        if (photos != null && photos.size() > 0) {
                            for (int i = 0; i < photos.size(); i++) {
                                String path = photos.get(i).path;
                                FileUtils.deletefile(path);
                            }
                        }
                        // Clears the draft before finishing, so the text is not restored next
                        // time.
                        clearSavedText();
                        if (theme != null) {
                            theme.setup();
                        }
                        activity.finish();
                    } else {
                        // Not requested yet, so it checks again in 500 ms.
                        messageHandler.sendEmptyMessageDelayed(0, 500);
                    }
                    break;

                case 1: //显示时间结束自动清掉提示
                    try {
                        // Removes the error popup left by a failed validation. Failures are caught
                        // and only printed.
                        views.inputEditor.setError(null);
                    } catch (NoSuchMethodError e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    private boolean moodStoryOpen = false;

    private void setUp() {
        // These statics can keep values from an earlier screen, so they are reset before this one
        // starts.
        finishRequested = false;
        keepPolling = false;

        // Drafts live in this preference file. The key inside it also needs the user id and the
        // theme class (see saveEditorText).
        draftPreferences = activity.getSharedPreferences(
                "default_position", Context.MODE_PRIVATE);

        inputMethodManager = (InputMethodManager) activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);

        // Applies hint and focusPosition, so readArguments must have run first.
        setupEditText();
        // Tapping outside the editor closes the keyboard.
        views.otherLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
            }
        });

        setupPhotoGrid();
        setupKeyboardListener();
    }

    private void restoreEditorText(Bundle bundle) {
        // loadSavedBundle returns null when there is no theme or no preferences, and nothing is
        // restored in that case.
        if (bundle == null) {
            return;
        }
        String text = bundle.getString("input_editor_text");

        // Writes a non-empty saved draft into the editor and moves the cursor to its end.
        if (!TextUtils.isEmpty(text)) {
            views.inputEditor.setText(text);
            views.inputEditor.setSelection(text.length());
        }
    }

    private boolean isPhotoMode() {
        return InputPublisherActivity.publishTag.equals(tag);
    }

    private void refreshPhotoGrid() {
        // A preview result can leave the list null. An empty list keeps the adapter and the size
        // checks working.
        if (photos == null) {
            photos = new ArrayList<>();
        }

        if (views.photoContainer.getVisibility() == View.GONE) {

            views.photoContainer.setVisibility(View.VISIBLE);
        }

        if (InputPublisherActivity.publishTag.equals(tag)) {
            photos.size();
        }

        // photoAdapter is null after onEnterDestroyed, so a refresh then only updates the hint.
        if (photoAdapter != null) {
            photoAdapter.setPhotos(photos);
            photoAdapter.notifyDataSetChanged();
        }

        updateHint();
    }

    /**
     * Evicts the cached thumbnail of one photo. The cache key is rebuilt from the file URI and
     * square LoadOptions. An index outside the list is ignored.
     */
    private void loadThumbnail(int index) {
        if (photos != null && index < photos.size()) {
            File imageFile = new File(photos.get(index).path);
            Uri uri = Uri.fromFile(imageFile);
            // computeColumnWidth normally sets thumbnailSize; 60 dp is the fallback when that has
            // not run.
            if (thumbnailSize <= 0) {
                thumbnailSize = DisplayUtil.dipToPx(60.0f);
            }

            LoadOptions loadOptions = new LoadOptions();
            loadOptions.setSize(thumbnailSize, thumbnailSize);
            loadOptions.stubImage = R.drawable.group_bg_album_image;
            loadOptions.isProcessTransfer = true;

            // Only the entry whose key matches this URI and these exact options is removed.
            RecyclingImageLoader.removeFromCache(RecyclingUtils.generateCacheKey(uri.toString(), loadOptions));
        }
    }

    private int thumbnailSize = 0;

    /**
     * Saves only while saveTextEnabled is true. clearSavedText turns it off, so a later
     * onDestroyView or onSaveExtraState does not write back a draft that was just cleared.
     */
    private void saveEditorText() {
        if (theme != null && draftPreferences != null && saveTextEnabled) {
            SharedPreferences.Editor editor = draftPreferences.edit();

            String className = theme.getClass().getName();

            // The key is user id + theme class name + "input_editor_text", which keeps drafts
            // apart per user and per theme. loadSavedBundle and clearSavedText build the same key.
            editor.putString(ModuleProvider.getInstance().getUserRepo().getSessionStore().getUserId()
                    + className + "input_editor_text", views.inputEditor.getText().toString());

            // commit writes synchronously before returning.
            editor.commit();

        }
    }

    /**
     * Changes the hint only when at least one photo is present. With no photos, the hint from the
     * arguments stays.
     */
    private void updateHint() {
        if (photos != null && photos.size() > 0) {
            if (uploadFrom == 6) {
                hint = documentName;
                views.inputEditor.setHint(hint);
            } else {
                hint = activity.getResources().getString(R.string.publisher_add_hint);
                views.inputEditor.setHint(hint);
            }
        }
    }

    private boolean saveTextEnabled;

    /**
     * Runs the upload on a new thread. The file name passed in is the validated editor text from
     * submitPublish. The calling thread sets messageSent after start(), not the worker.
     */
    private void uploadPhotos(final String fileName) {
        Log.e("changxin", "enter uploadPhoto");
        if (messageSent.get()) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // An empty list uploads nothing and leaves the screen open.
                    if (photos.size() > 0) {
                        switch (uploadFrom) {
                            // Case 6 replaces document docId within transaction transactionId.
                            case 6:
                                Log.d("zyr", "input publish replace doc");
                                Log.d("zyr", "transactionId:" + transactionId + "\tdocId:" + docId + "\t\tfileName:" + fileName);
                                UploadPhotoTask uploadReplaceDoc = new UploadPhotoTask(photos,transactionId,-1L,docId,fileName);
                                uploadReplaceDoc.setUploadingListener(new UploadPhotoTask.OnUploadingListener() {
                                    @Override
                                    public void onUploadStart() {
                                        showLoadingView();
                                    }

                                    @Override
                                    public void onUploadSuccess() {
                                        hideLoadingView();
                                        clearSavedText();
                                        finishWithResult(activity);
                                    }

                                    @Override
                                    public void onUploadFailed() {
                                        hideLoadingView();
                                        clearSavedText();
                                        finishWithResult(activity);
                                    }
                                }).startSimpleUpload();
                                clearSavedText();
                                finishWithResult(activity);
                                break;
                            // Case 7 uploads a new document into the transaction. The screen
                            // closes only from the success or failure callback.
                            case 7:
                                Log.d("zyr", "input publish upload doc");
                                Log.d("zyr", "transactionId:" + transactionId + "\t\tfileName:" + fileName);
                                UploadPhotoTask uploadDoc = new UploadPhotoTask(photos,transactionId,-1L,fileName);
                                uploadDoc.setUploadingListener(new UploadPhotoTask.OnUploadingListener() {
                                    @Override
                                    public void onUploadStart() {
                                        showLoadingView();
                                    }

                                    @Override
                                    public void onUploadSuccess() {
                                        hideLoadingView();
                                        clearSavedText();
                                        finishWithResult(activity);
                                    }

                                    @Override
                                    public void onUploadFailed() {
                                        hideLoadingView();
                                        clearSavedText();
                                        finishWithResult(activity);
                                    }
                                }).startSequentialUpload();
                                break;
                            default:
                                break;
                        }

                    }
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                    Log.v("lu", "outmemory");
                    clearSavedText();
                    if (theme != null) {
                        theme.setup();
                    }
                    activity.finish();
                } catch (Exception e) {
                    e.printStackTrace();
                    clearSavedText();
                    if (theme != null) {
                        theme.setup();
                    }
                    activity.finish();
                }
            }
        }).start();
        messageSent.set(true);
    }

    /**
     * Merges the new photos after the existing ones through a LinkedHashSet. This keeps first-seen
     * order and drops entries equal to earlier ones: [a, b] plus [b, c] gives [a, b, c] when both
     * b are equal. A null input leaves the list unchanged. The field gets a new list, so the
     * adapter must be handed it again, which refreshPhotoGrid does.
     */
    private void addPhotos(ArrayList<PhotoInfoModel> newPhotos) {
        if (newPhotos == null || photos == null) {
            return;
        }
        LinkedHashSet<PhotoInfoModel> sets = new LinkedHashSet<PhotoInfoModel>();
        sets.addAll(photos);
        sets.addAll(newPhotos);

        photos = new ArrayList<PhotoInfoModel>(sets);
    }

    private void deleteOriginalPhotos() {
        // Removes every file ending in "_org.jpg" from the gallery image cache directory.
        // listFiles returns null when the directory is missing or unreadable, and that case is
        // skipped.
        File d = new File(MultiImageManager.getImageCacheDir());
        File[] list;
        try {
            list = d.listFiles();
            if (list != null && list.length > 0) {
                for (int i = 0; i < list.length; ++i) {
                    if (list[i] == null || !list[i].exists()) {
                        continue;
                    }
                    String path = list[i].getPath();
                    if (path.endsWith("_org.jpg")) {
                        list[i].delete();
                    }
                }
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
    }

    /**
     * 清空mood story editText的内容
     */
    private void clearMoodStoryText() {
        // Removes this user's mood-story draft from the separate "moodstory_state" preference
        // file.
        SharedPreferences sPreferences = activity.getSharedPreferences(
                "moodstory_state", Context.MODE_PRIVATE);
        sPreferences.edit()
                .remove(ModuleProvider.getInstance().getUserRepo().getSessionStore().getUserId()
                        + "moodstory_input_editor_text").commit();

    }

    /**
     * Turns off further draft saving, then removes this theme's draft (putString with null removes
     * the key) and the mood-story draft. Without a theme or preferences it does nothing, and
     * saveTextEnabled keeps its value.
     */
    private void clearSavedText() {
        if (theme != null && draftPreferences != null) {
            saveTextEnabled = false;

            String className = theme.getClass().getName();
            SharedPreferences.Editor editor = draftPreferences.edit();
            editor.putString(ModuleProvider.getInstance().getUserRepo().getSessionStore().getUserId()
                    + className + "input_editor_text", null);
            editor.commit();

            clearMoodStoryText();
        }
    }

    /**
     * When a publish flow is marked active, this ends it and finishes every activity on
     * Variables.activityStack. Otherwise it finishes only this host, with RESULT_OK.
     */
    private void exitPublisher() {
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
        if (InputPublisherActivity.isPublishing) {
            InputPublisherActivity.isPublishing = false;
            InputPublisherActivity.hintText = "";
            // The size is read once before popping, so the loop pops exactly the entries present
            // at the start.
            int size = Variables.activityStack.size();
            for (int i = 0; i < size; i++) {
                BaseActivity tmp = Variables.activityStack.pop();
                if (theme != null) {
                    theme.setup();
                }
                tmp.finish();
            }
        } else {
            finishWithResult(activity);
        }
    }

    // 获取每一列的宽度
    private int computeColumnWidth() {
        // Needs the grid's layout params to be MarginLayoutParams, or the cast throws.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) views.photoGridView.getLayoutParams();
        int hPadding = params.leftMargin + params.rightMargin + views.photoGridView.getPaddingLeft()
                + views.photoGridView.getPaddingRight();

        int hSpacing = (int) EstateApplication.getContext().getResources().getDimension(R.dimen.publish_photos_girdview_horizontalSpacing);

        // Three columns with two gaps between them. For example, a 1080 px screen, 40 px of
        // margins and padding and 20 px spacing give (1080 - 40 - 40) / 3 = 333 px. The result
        // also becomes thumbnailSize for loadThumbnail.
        int width = (Variables.screenWidthForPortrait - hPadding - 2 * hSpacing) / 3;
        thumbnailSize = width;
        return width;
    }

    /**
     * The preview opens at index with the full list. For request 101, onActivityResult replaces
     * this list with the one the preview returns under "photo_info_list".
     */
    private Intent createPreviewIntent(int index) {
        Intent i = new Intent(activity, InputPublisherImageViewActivity.class);
        i.putExtra("upload_photo_preview_from_key", "InputPublisherFragment"); //标示
        i.putExtra("index", index);
        i.putExtra("photo_info_list", photos);
        i.putExtra("upload_from", 16);
        i.putExtra("request_code", 101);
        return i;
    }

    private void setupPhotoGrid() {
        photoAdapter = new PublishPhotoShowAdapter(getHostActivity());
        // The adapter gets no add tile, yet the click handler still treats the position just past
        // the last photo as "open gallery".
        photoAdapter.setAddEnabled(false);
        photoAdapter.setItemSize(computeColumnWidth());
        photoAdapter.setPhotos(photos);
        views.photoGridView.setAdapter(photoAdapter);
        views.photoGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A position equal to the list size opens the gallery, a larger one is ignored,
                // and a smaller one is a photo. With 3 photos, position 3 opens the gallery and
                // positions 0 to 2 open the preview.
                if (position == photos.size()) {
                    openGallery();
                } else if (position > photos.size()) {
                    return;
                } else {
                    PhotoInfoModel m = photos.get(
                            position);
                    if (m != null) {
                        openPhotoPreview(position);
                    }
                    // 提早进行释放
                    if (view != null) {
                        AutoAttachRecyclingImageView imageView = (AutoAttachRecyclingImageView) view
                                .findViewById(R.id.publish_photos_show_girdview_item);
                        try {
                            Drawable drawable = imageView.getDrawable();
                            if (drawable != null
                                    && (drawable instanceof IRecyclingDrawable)) {
                                ((IRecyclingDrawable) drawable).setUri("");
                            }
                        } catch (ClassCastException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

            }
        });
    }

    private void setupEditText() {
        views.inputEditor.setHint(hint);
        views.inputEditor.setSelection(focusPosition);

        views.inputEditor.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                try {
                    // On finger release this hides the transparent overlay and re-enables
                    // scrolling, the same as when the keyboard opens.
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        views.transparentBg.setVisibility(View.INVISIBLE);
                        views.scrollView.setScrollable(true);
                    }

                    views.inputEditor.setError(null);
                } catch (NoSuchMethodError e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Returning false lets the editor still handle the touch itself, for the cursor
                // and the keyboard.
                return false;
            }
        });

        views.inputEditor.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (v.getId() == views.inputEditor.getId()) {
                    if (hasFocus) {
                        if (selectionPending) {
                            selectionPending = false;
                            views.inputEditor.setSelection(focusPosition);
                        }
                    }
                }
            }
        });
    }

    /**
     * Reads the same keys that onSaveExtraState writes, so it serves both first launch and
     * restore. A null bundle leaves every field unchanged, including theme.
     */
    private void readArguments(Bundle args) {
        if (args != null) {
            tag = args.getString("tag");
            contentType = args.getInt("contentType", 0);
            contentId = args.getLong("contentId", 0);
            userId = args.getLong("userId", 0);
            title = args.getString("title");
            hint = args.getString("hint");
            initLength = args.getInt("initlength");
            maxLength = args.getInt("maxlength");
            checkBlank = args.getBoolean("check_blank", true);
            moodStoryOpen = args.getBoolean("mood_story_open", false);
            text = args.getString("text");
            reason = args.getString("reason");
            hideText = args.getString("hide_text");
            focusPosition = args.getInt("focusPosition");
            feedType = args.getInt("feedType");

            // The document's transaction id, id and name feed uploadPhotos and updateHint. Without
            // a model the ids stay 0 and the name stays null.
            DocumentModel model = (DocumentModel) args.getSerializable("docModel");
            documentModel = model;
            if (model != null) {
                transactionId = model.transactionId;
                docId = model.docId;
                documentName = model.docName;
                Log.d("zyr", "docName:" + documentName);
            }

            // Photo fields are read only in photo mode.
            if (InputPublisherActivity.publishTag.equals(tag)) {
                Log.v("lu", "mUploadFrom" + uploadFrom);
                // When "upload_from" is missing it reads 0, and uploadPhotos then uploads nothing.
                uploadFrom = args.getInt("upload_from");
                photos = args.getParcelableArrayList("photo_info_list");
                if (photos == null) {
                    photos = new ArrayList<PhotoInfoModel>();
                }
                // A screen that starts with no photos is marked with moodStoryOpen.
                if (photos == null || photos.size() == 0) {
                    moodStoryOpen = true;

                }
            }
            maxPhotos = 30;
            // The theme depends only on tag.
            theme = createTheme(tag);
        }
    }

    /**
     * Only the publish tag gets a theme. Any other tag gets null, which turns off draft saving,
     * draft loading and every theme.setup call.
     */
    private PublisherTheme createTheme(String tag) {
        if (InputPublisherActivity.publishTag.equals(tag)) {
            return new PhotoPublisherTheme();
        } else {
            return null;
        }
    }

    /**
     * Returns a bundle whose "input_editor_text" holds the saved draft or null, for
     * restoreEditorText. It returns null when there is no theme or no preferences.
     */
    private Bundle loadSavedBundle() {
        if (theme != null && draftPreferences != null) {
            Bundle bundle = new Bundle();
            String className = theme.getClass().getName();
            bundle.putString("input_editor_text", draftPreferences.getString(
                    ModuleProvider.getInstance().getUserRepo().getSessionStore().getUserId() + className
                            + "input_editor_text", null));

            return bundle;
        } else {
            return null;
        }
    }

    /**
     * As the logs show, KEYBOARD_STATE_SHOW is handled as the keyboard opening and
     * KEYBOARD_STATE_HIDE as closing. The work is posted so it runs after the current layout pass.
     */
    private void setupKeyboardListener() {
        views.inputEditor.setDisallowInterceptTouchEvent(false);
        views.rootLayout
                .setOnKeyboardChangeListener(new InputPublisherLayout.KeyboardChangeListener() {
                    @Override
                    public void onKeyboardChanged(int type) {
                        switch (type) {
                            case KEYBOARD_STATE_SHOW:
                                views.rootLayout.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Once the keyboard shows, the overlay is hidden,
                                        // scrolling is enabled and focus moves to the editor.
                                        views.transparentBg.setVisibility(View.INVISIBLE);
                                        views.scrollView.setScrollable(true);
                                        views.rootLayout.requestLayout();
                                        views.inputEditor.requestFocus();
                                        Log.d("gaozhen", " keyboard height " + views.rootLayout.keyboardHeight);
                                    }
                                });
                                break;
                            case KEYBOARD_STATE_HIDE:
                                views.rootLayout.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        views.rootLayout.requestLayout();
                                        Log.d("gaozhen", "  keyboard close ");
                                    }
                                });
                                break;
                        }
                    }
                });
    }


    @Override
    public void onEnterStarted() {
        // Hides the base title bar; this screen has its own cancel and done buttons.
        setTitleBarVisible(false);
        super.onEnterStarted();
    }

    @Override
    public void onSaveExtraState(Bundle outState) {
        super.onSaveExtraState(outState);
        // These keys match readArguments, so onCreateView can rebuild the fields from
        // savedInstanceState.
        outState.putString("tag", tag);
        outState.putInt("contentType", contentType);
        outState.putLong("contentId", contentId);
        outState.putLong("userId", userId);
        outState.putString("title", title);
        outState.putString("hint", hint);
        outState.putInt("initlength", initLength);
        outState.putInt("maxlength", maxLength);
        outState.putBoolean("check_blank", checkBlank);
        outState.putString("text", text);
        outState.putString("reason", reason);
        outState.putString("hide_text", hideText);
        outState.putSerializable("docModel", documentModel);
        outState.putInt("focusPosition", focusPosition);
        outState.putInt("feedType", feedType);
        outState.putBoolean("mood_story_open", moodStoryOpen);

        // Photo-mode fields are written only in photo mode, matching readArguments.
        if (InputPublisherActivity.publishTag.equals(tag)) {
            Log.v("lu", "mUploadFrom" + uploadFrom);
            outState.putInt("upload_from", uploadFrom);
            outState.putParcelableArrayList("photo_info_list", photos);
        }

        // Also persists the draft, unless clearSavedText has turned saving off.
        saveEditorText();
    }

    @Override
    public void onEnterActivityCreated() {
        super.onEnterActivityCreated();
        if (theme != null) {
            theme.reset();
        }
    }

    /**
     * Evicts the photo's cached thumbnail, then has the host activity open the preview with
     * request 101. With an empty list nothing opens.
     */
    public void openPhotoPreview(int i) {
        StatisticsManager.logPhotoPublish("4");
        int index = i;
        PublisherOpLog.logClick("Fe");

        loadThumbnail(i);
        if (photos != null && photos.size() > 0) {
            Intent intent = createPreviewIntent(index);
            activity.startActivityForResult(intent, 101);
        }
    }

    @Override
    public void onEnterResumed() {
        super.onEnterResumed();
    }

    public void openGallery() {
        // At the cap, a toast names the limit and nothing opens.
        if (photos != null && photos.size() >= maxPhotos) {
            Methods.showToast(activity.getString(R.string.gallery_toast_reach_max_num, maxPhotos), false);
            return;
        }
        StatisticsManager.logPhotoPublish("4");
        StatisticsLog.PUBLISH_STATUS.log().setValue(1).commit();
        PublisherOpLog.logClick("Ff");
        hideKeyboard();
        // The gallery opens only while external storage is mounted; otherwise a toast is shown.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Methods.showToastWithResStr(R.string.gallery_no_sd);
        } else {
            StatisticsLog.PUBLISHER_BUTTON_CLICK.log().setValue(2).commit();

            Intent i = new Intent();
            // Only the remaining slots can be picked: 12 selected out of 30 leaves 18.
            int sizeLeft = (photos == null ? maxPhotos : (maxPhotos - photos.size()));
            i.putExtra("max_count", sizeLeft);
            i.putExtra("upload_from", 16);
            i.putExtra("show_camera", true);
            // The current selection and editor text go with the request. Results for request 100
            // are merged by addPhotos.
            i.putExtra("selected_photo_info_list", photos);
            i.putExtra("text", views.inputEditor.getText().toString());
            i.putExtra("request_code", 100);
            i.putExtra("gallery_filter_mode", 2);
            i.setClass(activity, GalleryActivity.class);
            startActivityForResult(i, 100);
            AnimationManager.applyTransition(activity, true,
                    AnimationManager.ActivityAnimationType.PUBLISHER_SHOW);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (theme != null) {
            theme.attach(this);
        }

        // Runs after onCreateView, whose setUp opened draftPreferences, so the saved draft can be
        // read here.
        Bundle savedBundle = loadSavedBundle();

        restoreEditorText(savedBundle);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.input_publish_cancel:
                cancelPublish();
                break;

            case R.id.input_publish_done:
                // While an upload is running, done only shows the wait tip and does not publish
                // again.
                if (showTip()) {
                    break;
                } else {
                    StatisticsLog.PUBLISH_PHOTO.log().setValue(4).commit();
                }
                submitPublish();
                break;
        }
    }


    /**
     * Sets result 822 with "isBack", raises finishRequested and posts message 0 at once, so the
     * teardown (deleting photo files, clearing the draft, finishing) runs on the next looper pass.
     * Always returns false.
     */
    public boolean cancelPublish() {
        if (isPhotoMode()) {
            PublisherOpLog.logClick("Fh");
        }

        Intent intent = new Intent();
        intent.putExtra("isBack", true);
        activity.setResult(822, intent);
        finishRequested = true;
        // Removing any pending message 0 first keeps only one poll queued.
        messageHandler.removeMessages(0);
        messageHandler.sendEmptyMessage(0);
        return false;
    }

    /**
     * Turns line breaks into spaces and trims, so " hi\nthere " becomes "hi there". It returns
     * null after a toast when the text is empty (checkHint and checkBlank both true) or too long
     * (showToast true). In those cases it also schedules message 1 to clear the editor error 3 s
     * later.
     */
    public String validateText(boolean checkHint, boolean showErrorMessage,
                               boolean showToast) {
        String text = views.inputEditor.getText().toString().replace('\r', ' ')
                .replace('\n', ' ').trim();
        if (checkHint && checkBlank
                && (TextUtils.isEmpty(text) || text.length() == 0)) {
            String message = resources.getString(R.string.publisher_input_empty);
            Methods.showToast(message,true);
            messageHandler.sendEmptyMessageDelayed(1, 3000);
            return null;
        }

        // Length is measured with countMentionChars, not String.length.
        if (showToast
                && (PublisherEditText.countMentionChars(text) > maxLength || lengthExceeded)) {
            Methods.showToast(
                    R.string.publisher_message_text_length_over_max, true);
            messageHandler.sendEmptyMessageDelayed(1, 3000);
            return null;
        }

        // On success the result is never null.
        return text == null ? "" : text;
    }

    /** While an upload is under way, shows the wait tip (cancelled on exit) and returns true. */
    private boolean showTip() {
        if (!uploadStarted) {
            return false;
        }
        toast = Toast.makeText(getHostActivity(), R.string.publisher_wait_image_loading, Toast.LENGTH_SHORT);
        toast.show();
        return true;
    }

    /**
     * Returns at once once messageSent is set. It validates with the empty check off (checkHint
     * false) and the length check on, then appends hideText. With photos, it starts the upload
     * once and closes the keyboard. Without photos, it only shows the wait toast.
     */
    public void submitPublish() {
        if (messageSent.get()) {
            Log.i("changxin", "isMessageSent.get() == true, return sendTextWithPhoto");
            return;
        }
        String text = this.validateText(false, true, true);
        if (text == null) {
            return;
        }
        if (hideText != null) {
            text = text + hideText;
        }

        if (photos != null && photos.size() >= 1) {
            if (!uploadStarted) {
                uploadStarted = true;
                uploadPhotos(text);
            }

            hideKeyboard();

        } else {
            Methods.showToast(resources.getString(R.string.publisher_wait_image_loading),
                                     true);
        }
    }

    /**
     * If the views are not built yet, it retries itself every 500 ms on the application handler
     * until they exist. For requests 100 and 101 it accepts RESULT_OK and result code 33.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        if (views == null) {
            EstateApplication.getApplicationHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    onActivityResult(requestCode,resultCode,data);
                }
            },500);
            return;
        }
        if ((requestCode == 100 || requestCode == 101)
                && (resultCode == Activity.RESULT_OK || resultCode == 33)) {
            Log.v("lu", "OK");
            if (data != null) {
                // This local shadows the photos field; the switch below decides how it reaches the
                // field.
                ArrayList<PhotoInfoModel> photos = data.getParcelableArrayListExtra("photo_info_list");
                switch (requestCode) {
                    case 100:
                        // Gallery result: merged into the current list.
                        addPhotos(photos);
                        break;
                    case 101:
                        // Preview result: replaces the list. It can be null, and refreshPhotoGrid
                        // then makes it an empty list.
                        this.photos = photos;
                        break;
                }
                refreshPhotoGrid();
                // Updates the text field from the result; the editor content itself is not changed
                // here.
                text = data.getStringExtra("text");
            }
        }
    }

    /**
     * Shows a toast when media is ejected and storage is no longer mounted. It is registered in
     * onEnterCreated and unregistered in onEnterDestroyed.
     */
    private class SDBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_MEDIA_EJECT)) {
                if (!Environment.getExternalStorageState()
                        .equals(Environment.MEDIA_MOUNTED)) {
                    Methods.showToast(R.string.gallery_sd_moved, true);
                }
            }
        }
    }

    @Override
    public void onBeforeDestroy() {
    }

    @Override
    public void onEnterCreated(Bundle savedInstanceState) {
        super.onEnterCreated(savedInstanceState);
        // Removes leftover "_org.jpg" cache files before anything else is set up.
        deleteOriginalPhotos();

        activity = (InputPublisherActivity) getHostActivity();

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_MEDIA_EJECT);
        // Media broadcasts carry a file: data URI, so without this scheme the filter would not
        // match them.
        filter.addDataScheme("file");

        sdReceiver = new SDBroadcastReceiver();
        activity.registerReceiver(sdReceiver, filter);
        resources = getHostResources();
        // Enables draft saving for this screen until clearSavedText turns it off.
        saveTextEnabled = true;
    }

    /**
     * 统一finish的地方，设置RESULT_OK后结束activity
     */
    void finishWithResult(Activity activity) {
        // The result is set before finish so the caller receives RESULT_OK.
        activity.setResult(Activity.RESULT_OK);
        clearSavedText();
        if (theme != null) {
            theme.setup();
        }
        activity.finish();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        views = new InputPublisherViews(inflater, container);
        views.scrollView.smoothScrollTo(0, 0);
        cancelButton = views.cancelButton;
        cancelButton.setOnClickListener(this);
        doneButton = views.doneButton;
        doneButton.setOnClickListener(this);

        Bundle args = arguments;
        // Without arguments the host is finished at once, and the returned root is never set up.
        if (args == null) {
            if (theme != null) {
                theme.setup();
            }
            getHostActivity().finish();
            return views.rootLayout;
        }

        // Saved state takes priority over the arguments because it holds later values, such as an
        // edited photo list.
        if (savedInstanceState != null) {
            readArguments(savedInstanceState);
        } else {
            readArguments(args);
        }

        // setUp relies on the activity assigned in onEnterCreated and on the fields readArguments
        // just set.
        setUp();
        showLoading(views.rootLayout);
        return views.rootLayout;
    }

    @Override
    public void onEnterDestroyed() {

        // Hides the keyboard 100 ms later instead of right away.
        views.rootLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                hideKeyboard();
            }
        },100);

    	// Unregistering can throw; the error is caught and only printed.
    	try{
	        if(sdReceiver != null){
	            activity.unregisterReceiver(sdReceiver);
	        }
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    	if(photoAdapter != null){
    		photoAdapter = null;
    	}

    	// Clears the image loader's memory cache when the screen is torn down.
    	RecyclingImageLoader.clearMemoryCache();
    	System.gc();
        super.onEnterDestroyed();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Saves the draft when the view goes away, unless it was already cleared.
        saveEditorText();
    }

    @Override
    public void onEnterAnimation(Animation enter) {
        // Each enter animation refreshes the grid, so gallery and preview results are shown.
        refreshPhotoGrid();
        super.onEnterAnimation(enter);
    }


    @Override
    public boolean onKeyEvent(int keyCode, KeyEvent event) {

        try {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                // Back cancels the publish, and the key event is still passed on to super.
                cancelPublish();
            }

            return super.onKeyEvent(keyCode, event);

        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public InputPublisherViews getViews() {
        return views;
    }

    @Override
    public void onEnterVisible() {
        super.onEnterVisible();
        // Hides the keyboard 100 ms after the screen becomes visible.
        views.rootLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                hideKeyboard();
            }
        }, 100);
    }

    /**
     * Needs setUp to have run, since inputMethodManager is assigned there and views must exist.
     */
    public void hideKeyboard() {
        inputMethodManager
                .hideSoftInputFromWindow(views.inputEditor.getWindowToken(), 0);
    }

    @Override
    protected void onRestoreExtraState(Bundle outState) {
        super.onRestoreExtraState(outState);
    }
}
