package com.meltavex.estate.uikit.session.viewholder;

import com.meltavex.estate.android.R;
import com.meltavex.estate.uikit.session.activity.WatchVideoActivity;

/**
 * Video message holder built on the URL-based thumbnail base. It uses its own layout and opens the
 * video player on tap.
 */
public class MsgViewHolderVideo2 extends MsgViewHolderThumbBase2 {

    @Override
    protected void onItemClick() {
        WatchVideoActivity.start(context, message);
    }


    @Override
    protected int getContentLayoutId() {
        return R.layout.nim_message_item_video2;
    }
}
