/*
 * Extends an editable text field so that colored spans (ForegroundColorSpan) behave as single
 * blocks, and reports typed "@" characters and context-menu copy, cut and paste actions to
 * optional listeners. Each selection change is checked against every colored span: a caret cannot
 * rest inside one, and a range selection grows to cover it. Deleting one character inside a span
 * removes what is left of that span. onTextContextMenuItem wraps the platform menu handling with
 * before and after callbacks. setClipListener fills all three clipboard listener fields at once.
 */
package com.meltavex.estate.android.view;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

public class AtEditText extends AppCompatEditText {

    // 监听输入了艾特@
    public interface InputAtListener {
        void onInputAt();
    }

    // 监听拷贝事件
    public interface CopyListener {
        void beforeCopy();

        void afterCopy();
    }

    // 监听剪切事件
    public interface CutListener {
        void beforeCut();

        void afterCut();
    }

    // 监听粘贴事件
    public interface PasteListener {
        void beforePaste();

        void afterPaste();
    }

    // 同时监听拷贝 剪切 粘贴事件
    public interface ClipListener extends CopyListener, CutListener, PasteListener {
    }

    /**
     * Caret end from the last completed selection change; the caret goes back here when a tap
     * lands inside a span. Starts at 0.
     */
    private int previousSelectionEnd = 0;
    private int selectionEnd = 0;
    /**
     * Working view of the current text for span lookups. When getText() is not a
     * SpannableStringBuilder, this is a copy made from toString(), which carries no spans, so the
     * span rules then do nothing.
     */
    private SpannableStringBuilder spannableText;
    private InputAtListener inputAtListener;
    private CopyListener copyListener;
    private CutListener cutListener;
    private PasteListener pasteListener;

    public AtEditText(Context context) {
        super(context);
    }

    public AtEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AtEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void notifyAfterMenuAction(int id) {
        switch (id) {
            case android.R.id.copy:
                if (copyListener != null) {
                    copyListener.afterCopy();
                }
                break;
            case android.R.id.cut:
                if (cutListener != null) {
                    cutListener.afterCut();
                }
                break;
            case android.R.id.paste:
                if (pasteListener != null) {
                    pasteListener.afterPaste();
                }
                break;
        }
    }

    private void notifyBeforeMenuAction(int id) {
        switch (id) {
            case android.R.id.copy:
                if (copyListener != null) {
                    copyListener.beforeCopy();
                }
                break;
            case android.R.id.cut:
                if (cutListener != null) {
                    cutListener.beforeCut();
                }
                break;
            case android.R.id.paste:
                if (pasteListener != null) {
                    pasteListener.beforePaste();
                }
                break;
        }
    }

    /**
     * A collapsed caret strictly inside a span goes back to previousSelectionEnd, and a range
     * whose start or end falls strictly inside a span is widened to that span's edge. Positions
     * exactly on a span boundary are allowed. Example: with a span at 3..8, tapping at 5 puts the
     * caret back where it was, and selecting 5..10 becomes 3..10.
     */
    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);

        selectionEnd = selEnd;

        if (getText() != null) {
            if (getText() instanceof SpannableStringBuilder) {
                spannableText = (SpannableStringBuilder) getText();
            } else {
                spannableText = new SpannableStringBuilder(getText().toString());
            }

            ForegroundColorSpan[] foregroundColorSpans = spannableText.getSpans(0,
                    getText().length(), ForegroundColorSpan.class);
            if (foregroundColorSpans != null && foregroundColorSpans.length > 0) {
                ForegroundColorSpan fs = null;
                for (int i = 0; i < foregroundColorSpans.length; i++) {
                    fs = foregroundColorSpans[i];
                    int spanStart = spannableText.getSpanStart(fs);
                    int spanEnd = spannableText.getSpanEnd(fs);

                    if (selStart == selEnd) {
                        if (selEnd > spanStart && selEnd < spanEnd) {
                            // 光标落在span内部时，恢复到上次的位置
                            setSelection(previousSelectionEnd);
                        }
                    } else {
                        if (selStart > spanStart && selStart < spanEnd) {
                            // 起点落在span内部，扩展到span开头
                            setSelection(spanStart, selEnd);
                        }
                        if (selEnd > spanStart && selEnd < spanEnd) {
                            // 终点落在span内部，扩展到span结尾
                            setSelection(selStart, spanEnd);
                        }
                    }
                }
            }
        }

        // Reads the field rather than selEnd because setSelection above calls back into this
        // method before returning and updates selectionEnd, so the position remembered is the one
        // finally applied.
        previousSelectionEnd = selectionEnd;
    }

    /**
     * A pure insertion of exactly "@" notifies inputAtListener, so pasting "a@" does not. A
     * deletion of exactly one character can remove a whole colored span.
     */
    @Override
    protected void onTextChanged(CharSequence text, int start,
                                 int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        if (lengthBefore == 0 && text != null
                && "@".equals(text.subSequence(start, start + lengthAfter).toString())
                && inputAtListener != null) {
            // 输入了@时通知监听者
            inputAtListener.onInputAt();
        }

        if (lengthBefore == 1 && lengthAfter == 0) {
            if (getText() != null) {
                if (getText() instanceof SpannableStringBuilder) {
                    spannableText = (SpannableStringBuilder) getText();
                } else {
                    spannableText = new SpannableStringBuilder(getText().toString());
                }

                ForegroundColorSpan[] foregroundColorSpans = spannableText.getSpans(0, getText().length(), ForegroundColorSpan.class);
                if (foregroundColorSpans != null && foregroundColorSpans.length > 0) {
                    ForegroundColorSpan fs = null;
                    for (int i = 0; i < foregroundColorSpans.length; i++) {
                        fs = foregroundColorSpans[i];
                        int spanStart = spannableText.getSpanStart(fs);
                        int spanEnd = spannableText.getSpanEnd(fs);

                        // Span bounds are read after the deletion. Example: span 0..5 over "@Tom "
                        // shrinks to 0..4 when index 4 is deleted; start 4 passes 4 > 0 and 4 <=
                        // 4, so 0..4 is removed too. Deleting index 0 leaves start equal to
                        // spanStart and does nothing. Deleting the character just after a span
                        // (start equal to spanEnd) also qualifies.
                        if (start > spanStart && start + lengthAfter <= spanEnd) {
                            // 删除了span内的字符时，整个span一起删除
                            getText().delete(spanStart, spanEnd);
                        }
                    }
                }
            }
        }
    }

    /**
     * The after callback fires whatever super returns, and super's result is passed back
     * unchanged. Ids other than copy, cut and paste notify nobody.
     */
    @Override
    public boolean onTextContextMenuItem(int id) {
        notifyBeforeMenuAction(id);
        boolean consume = super.onTextContextMenuItem(id);
        notifyAfterMenuAction(id);
        return consume;
    }

    /**
     * One object serves all three actions; a later setCopyListener, setCutListener or
     * setPasteListener replaces only that one.
     */
    public void setClipListener(ClipListener listener) {
        copyListener = listener;
        cutListener = listener;
        pasteListener = listener;
    }

    public void setCopyListener(CopyListener listener) {
        copyListener = listener;
    }

    public void setCutListener(CutListener listener) {
        cutListener = listener;
    }

    public void setInputAtListener(InputAtListener listener) {
        inputAtListener = listener;
    }

    public void setPasteListener(PasteListener listener) {
        pasteListener = listener;
    }

}
