/*
 * Extends the AppCompat edit text so callers hear about the text context-menu actions copy, cut
 * and paste, once before the framework handles each action and once after it. Three separate
 * listener slots hold these callbacks, and setClipListener fills all three with one object. It
 * also reports each selection change to an optional listener, together with the selection end from
 * the previous report.
 */
package com.meltavex.estate.android.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

public class ClipListenableEditText extends AppCompatEditText {

    /**
     * Each slot may be null; a null slot just skips that action's callbacks.
     */
    private CopyListener copyListener;
    private CutListener cutListener;
    private PasteListener pasteListener;

    public ClipListenableEditText(Context context) {
        super(context);
    }

    public ClipListenableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ClipListenableEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public interface CopyListener {
        void onBeforeCopy();

        void onAfterCopy();
    }

    public interface CutListener {
        void onBeforeCut();

        void onAfterCut();
    }

    public interface PasteListener {
        void onBeforePaste();

        void onAfterPaste();
    }

    /**
     * Stores the same object in all three slots, so a later setCopyListener, setCutListener or
     * setPasteListener replaces only that one slot.
     */
    public void setClipListener(ClipListener clipListener) {
        copyListener = clipListener;
        cutListener = clipListener;
        pasteListener = clipListener;
    }

    public void setCopyListener(CopyListener copyListener) {
        this.copyListener = copyListener;
    }

    public void setCutListener(CutListener cutListener) {
        this.cutListener = cutListener;
    }

    public void setPasteListener(PasteListener pasteListener) {
        this.pasteListener = pasteListener;
    }

    public interface ClipListener extends CopyListener, CutListener, PasteListener {}

    /**
     * Menu ids other than copy, cut and paste fall through the switch without any callback.
     */
    private void notifyBeforeContextMenuItem(int itemId) {
        switch (itemId) {
            case android.R.id.copy:
                if (copyListener != null) {
                    copyListener.onBeforeCopy();
                }
                break;
            case android.R.id.cut:
                if (cutListener != null) {
                    cutListener.onBeforeCut();
                }
                break;
            case android.R.id.paste:
                if (pasteListener != null) {
                    pasteListener.onBeforePaste();
                }
                break;
        }
    }

    private void notifyAfterContextMenuItem(int itemId) {
        switch (itemId) {
            case android.R.id.copy:
                if (copyListener != null) {
                    copyListener.onAfterCopy();
                }
                break;
            case android.R.id.cut:
                if (cutListener != null) {
                    cutListener.onAfterCut();
                }
                break;
            case android.R.id.paste:
                if (pasteListener != null) {
                    pasteListener.onAfterPaste();
                }
                break;
        }
    }

    /**
     * Order matters: the before callback runs, then the framework performs the action, then the
     * after callback runs, so an after handler sees the clipboard or text already changed. The
     * after callback fires whatever super returns.
     */
    @Override
    public boolean onTextContextMenuItem(int id) {
        notifyBeforeContextMenuItem(id);
        boolean isConsumed = super.onTextContextMenuItem(id);
        notifyAfterContextMenuItem(id);
        return isConsumed;
    }

    /**
     * 监听输入框上次光标的位置
     */
    public interface EditTextSelectChange {
        void onSelectionChange(int previousSelectionEnd, int selStart, int selEnd);
    }

    /**
     * Holds the selection end from the last report; it starts at 0 and only advances while a
     * listener is registered, so moves made before registration are not tracked.
     */
    private int previousSelectionEnd = 0;
    private int selectionEnd = 0;

    private EditTextSelectChange selectChangeListener;

    public void setEditTextSelectChange(EditTextSelectChange selectChange) {
        selectChangeListener = selectChange;
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        if (selectChangeListener != null) {
            // Example: a caret at 5 moving to 8 calls the listener with (5, 8, 8), and
            // previousSelectionEnd then becomes 8.
            selectionEnd = selEnd;
            selectChangeListener.onSelectionChange(previousSelectionEnd, selStart, selEnd);
            previousSelectionEnd = selectionEnd;
        }
    }
}
