package com.meltavex.estate.uikit.session.emoji;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/** The emoji panel: the app's emoji are Unicode text, so it lists them as keys to insert. */
public class EmoticonPickerView extends GridView {
    private static final String[] EMOJI = {
            "\uD83D\uDE00", "\uD83D\uDE02", "\uD83D\uDE0A", "\uD83D\uDE0D", "\uD83D\uDE0E", "\uD83D\uDE22",
            "\uD83D\uDE21", "\uD83D\uDC4D", "\uD83D\uDC4E", "\uD83D\uDC4F", "\uD83C\uDFE0", "\uD83D\uDD11"};
    private boolean withSticker;
    private IEmoticonSelectedListener listener;

    public EmoticonPickerView(Context context) {
        super(context);
        init();
    }

    public EmoticonPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setNumColumns(6);
        setAdapter(new android.widget.ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, EMOJI));
        setOnItemClickListener((parent, view, position, id) -> {
            if (listener != null) {
                listener.onEmojiSelected(EMOJI[position]);
            }
        });
    }

    public void setWithSticker(boolean withSticker) {
        this.withSticker = withSticker;
    }

    public void show(IEmoticonSelectedListener listener) {
        this.listener = listener;
    }
}
