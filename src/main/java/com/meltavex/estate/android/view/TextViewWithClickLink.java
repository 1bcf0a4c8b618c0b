/*
 * Lets clickable spans in the text act on a tap without also firing the view's own click, and
 * skips a link on the release that ends a long press. Each view installs one shared movement
 * method. On a release over a span, that method runs the span's onClick and sets clickConsumed,
 * and performClick then returns early. longPressed is cleared on each down and set when a long
 * click fires, so it blocks links only for that gesture.
 */
package com.meltavex.estate.android.view;

import android.content.Context;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

public class TextViewWithClickLink extends AppCompatTextView {

    private boolean clickConsumed;
    private boolean longPressed;

    public TextViewWithClickLink(Context context) {
        this(context, null);
    }

    public TextViewWithClickLink(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public TextViewWithClickLink(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.setMovementMethod(CustomLinkMovementMethod.sharedInstance());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Cleared on every touch event, so only a link hit by the current event can suppress the
        // click.
        clickConsumed = false;
        return super.onTouchEvent(event);
    }

    @Override
    public boolean performClick() {
        // When a link took the tap, this reports it as handled without running the click listener.
        return clickConsumed || super.performClick();
    }

    @Override
    public boolean performLongClick() {
        longPressed = true;
        return super.performLongClick();
    }

    public static class CustomLinkMovementMethod extends LinkMovementMethod {

        /**
         * Created on first use and shared by every view that installs it.
         */
        static CustomLinkMovementMethod instance;
        public static CustomLinkMovementMethod sharedInstance() {
            if (instance == null) {
                instance = new CustomLinkMovementMethod();
            }
            return instance;
        }

        @Override
        public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
            TextViewWithClickLink clickLink = null;
            if (widget instanceof TextViewWithClickLink) {
                clickLink = (TextViewWithClickLink) widget;
            }
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (clickLink != null) {
                        clickLink.longPressed = false;
                    }
                    break;
                case MotionEvent.ACTION_UP: {
                    // Converts the touch point into layout coordinates by removing the padding and
                    // then adding the scroll. For example, x 120 with 16 left padding and scroll 0
                    // gives 104.
                    int x = (int) event.getX();
                    int y = (int) event.getY();
                    x -= widget.getTotalPaddingLeft();
                    y -= widget.getTotalPaddingTop();

                    x += widget.getScrollX();
                    y += widget.getScrollY();

                    Layout layout = widget.getLayout();
                    int line = layout.getLineForVertical(y);
                    int off = layout.getOffsetForHorizontal(line, x);

                    // Finds the spans covering the character offset under the finger; only the
                    // first one is run.
                    ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);

                    if (link.length > 0) {
                        if (clickLink != null) {
                            // After a long press the link is skipped and the release is left
                            // unhandled.
                            if (!clickLink.longPressed){
                                clickLink.clickConsumed = true;
                                link[0].onClick(clickLink);
                                return true;
                            }
                            return false;
                        } else {
                            link[0].onClick(widget);
                            return true;
                        }
                    } else {
                        // A release away from any link removes the text selection.
                        Selection.removeSelection(buffer);
                        return false;
                    }
                }
            }
            // Down and every other action also reach LinkMovementMethod for its default handling.
            return super.onTouchEvent(widget, buffer, event);

        }
    }
}
