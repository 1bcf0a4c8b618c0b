/*
 * Turns each row of a message cursor into a VirtualMsgChatInfo and binds it to a send or a receive
 * bubble. The layout is chosen by comparing the row's lead_user_id with its from_user_id.
 * getItemViewType moves the adapter's cursor to the requested position before reading it, while
 * newView and bindView rely on the cursor already sitting on the row they are given. Sent bubbles
 * show their send status and let a failed message be resent through VirtualMsgUtils. Both kinds of
 * bubble open links in an in-app web view and offer a long-press menu whose first option copies
 * the message text to the clipboard.
 */
package com.meltavex.estate.android.people.lead.detail.adapter;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.text.ClipboardManager;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.chat.utils.PopupList;
import com.meltavex.estate.android.people.lead.detail.model.VirtualMsgChatInfo;
import com.meltavex.estate.android.people.lead.detail.virtualsms.VirtualMsgUtils;
import com.meltavex.estate.android.utils.RichTextParser;
import com.meltavex.estate.android.view.ScrollOverListView;
import com.meltavex.estate.android.webview.BaseWebViewFragment;
import com.meltavex.estate.utils.DateFormat;

import java.util.Arrays;
import java.util.List;

/**
 * Chat list over a message cursor with two row layouts: type 0 for messages sent to the lead, type
 * 1 for messages from the lead. activity, the context rows are bound with, and popupList are
 * used unchecked when rows are bound or long-pressed.
 */
public class VirtualMsgChatCursorAdapter extends CursorAdapter {
    Activity activity;

    /**
     * One popup helper is shared by all rows; each long press shows a fresh menu through it.
     */
    PopupList popupList = new PopupList();
    /**
     * Passed to the popup as its list; this class does not assign it.
     */
    ScrollOverListView listView;
    /**
     * Holds the message of the row whose popup entry was picked last; copySelectedMessage reads
     * it.
     */
    VirtualMsgChatInfo selectedInfo;

    private VirtualMsgUtils virtualMsgUtils;
    private VirtualMsgUtils.CallBack callBack;
    private TextView inputView;


    /**
     * Starts with no cursor and no auto-requery; rows appear only once a cursor is supplied. The
     * failed-send icon resends through virtualMsgUtils and callBack with inputView's text.
     */
    protected VirtualMsgChatCursorAdapter(Activity activity, VirtualMsgUtils virtualMsgUtils, VirtualMsgUtils.CallBack callBack, TextView inputView) {
        super(activity, null, false);
        this.activity = activity;
        this.virtualMsgUtils = virtualMsgUtils;
        this.callBack = callBack;
        this.inputView = inputView;
    }

    /**
     * Column indexes are looked up before the try, so a missing column throws
     * IllegalArgumentException to the caller. A failure while reading the values is printed
     * instead, and the method returns null.
     */
    private VirtualMsgChatInfo buildChatInfo(Cursor cur) {
        int columnId = cur.getColumnIndexOrThrow("id");
        int columnRoomId = cur.getColumnIndexOrThrow("room_id");
        int columnToUserId = cur.getColumnIndexOrThrow("to_user_id");
        int columnToUserName = cur.getColumnIndexOrThrow("to_user_name");
        int columnFromUserId = cur.getColumnIndexOrThrow("from_user_id");
        int columnFromUserName = cur.getColumnIndexOrThrow("from_user_name");
        int columnSmsContent = cur.getColumnIndexOrThrow("sms_content");
        int columnCreateTime = cur.getColumnIndexOrThrow("create_time");
        int columnSendStatus = cur.getColumnIndexOrThrow("send_status");
        int columnLocalId = cur.getColumnIndexOrThrow("local_id");
        int columnLeadUserId = cur.getColumnIndexOrThrow("lead_user_id");
        try {
            long id = cur.getLong(columnId);
            long roomId = cur.getLong(columnRoomId);
            long toUserId = cur.getLong(columnToUserId);
            String toUserName = cur.getString(columnToUserName);
            long fromUserId = cur.getLong(columnFromUserId);
            String fromUserName = cur.getString(columnFromUserName);
            String smsContent = cur.getString(columnSmsContent);
            long createTime = cur.getLong(columnCreateTime);
            int sendStatus = cur.getInt(columnSendStatus);
            String localId = cur.getString(columnLocalId);
            int leadUserId = cur.getInt(columnLeadUserId);
            VirtualMsgChatInfo chatInfo = new VirtualMsgChatInfo();
            chatInfo.id = id;
            chatInfo.roomId = roomId;
            chatInfo.toUserId = toUserId;
            chatInfo.toUserName = toUserName;
            chatInfo.fromUserId = fromUserId;
            chatInfo.fromUserName = fromUserName;
            chatInfo.smsContent = smsContent;
            chatInfo.createTime = createTime;
            chatInfo.sendStatus = sendStatus;
            chatInfo.localId = localId;
            chatInfo.leadUserId = leadUserId;
            return chatInfo;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void bindView(View view, final Context context, Cursor cursor) {
        // The cursor already sits on this row, so getItemViewType does not move it here.
        int itemviewtype = getItemViewType(cursor.getPosition());
        final VirtualMsgChatInfo info = buildChatInfo(cursor);
        if(itemviewtype == 0) {
            final ViewHolderSend holder = (ViewHolderSend) view.getTag();
            holder.contentView.setMovementMethod(LinkMovementMethod.getInstance());
            // Links in the text are coloured and open in an in-app web view titled with the
            // loading string.
            holder.contentView.setText(RichTextParser.getInstance().parseColoredText(activity, info.smsContent, true, context.getResources().getColor(R.color.common_color_0082d6), new RichTextParser.OnClickSpanListener() {
                @Override
                public void onUrlClick(String str) {
                    BaseWebViewFragment.openTitledUrl(context, context.getResources().getString(R.string.innerweb_loading_title), str);
                }
            }));
            holder.dateView.setText(DateFormat.formatDisplayDate(info.createTime));
            // Only the last row shows its bottom divider. With 5 rows, position 4 shows it and
            // positions 0 to 3 hide it.
            if (cursor.getPosition() == (cursor.getCount() - 1)) {
                holder.dividerView.setVisibility(View.VISIBLE);
            } else {
                holder.dividerView.setVisibility(View.GONE);
            }
            // Statuses 0 and 1 hide both indicators, 2 shows the spinner and 3 shows the failed
            // icon. INVISIBLE keeps their space so the bubble does not shift. Any other value
            // leaves them as the recycled view last had them.
            switch (info.sendStatus) {
                case 0:
                case 1: {
                    holder.progressBar.setVisibility(View.INVISIBLE);
                    holder.statusView.setVisibility(View.INVISIBLE);
                    break;
                }
                case 2: {
                    holder.progressBar.setVisibility(View.VISIBLE);
                    holder.statusView.setVisibility(View.INVISIBLE);
                    break;
                }
                case 3: {
                    holder.progressBar.setVisibility(View.INVISIBLE);
                    holder.statusView.setVisibility(View.VISIBLE);
                    break;
                }
            }



            // Listeners are set anew on each bind because they capture this row's info; without
            // that, a recycled view would act on the message it showed before.
            holder.contentView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    List<String> menus = Arrays.asList(activity.getResources().getStringArray(R.array.virtual_message_chat_item_long_click_options));
                    popupList.showPopupListWindow(activity, listView, v, menus, new PopupList.OnPopupListClickListener() {
                        @Override
                        public void onPopupListClick(View popView, int popIndex, int listIndex) {
                            // The picked row is stored first because copySelectedMessage reads
                            // selectedInfo, not info.
                            selectedInfo = info;
                            copySelectedMessage(listIndex);
                        }
                    });
                    return true;
                }
            });

            holder.statusView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Resending passes this row's info together with whatever inputView holds now.
                    // It does nothing unless both helpers were given.
                    if(virtualMsgUtils != null && callBack != null){
                        virtualMsgUtils.sendVirtualMessage(info, inputView.getText().toString(), callBack);
                    }
                }
            });
        }else if(itemviewtype == 1){
            // Received bubbles have no status or progress views, so only the text, date, divider
            // and long press are bound.
            final ViewHolderReceive holder = (ViewHolderReceive) view.getTag();
            holder.contentView.setMovementMethod(LinkMovementMethod.getInstance());
            holder.contentView.setText(RichTextParser.getInstance().parseColoredText(activity, info.smsContent, true, context.getResources().getColor(R.color.common_color_59baf8), new RichTextParser.OnClickSpanListener() {
                @Override
                public void onUrlClick(String str) {
                    BaseWebViewFragment.openTitledUrl(context, context.getResources().getString(R.string.innerweb_loading_title), str);
                }
            }));
            holder.dateView.setText(DateFormat.formatDisplayDate(info.createTime));
            if (cursor.getPosition() == (cursor.getCount() - 1)) {
                holder.dividerView.setVisibility(View.VISIBLE);
            } else {
                holder.dividerView.setVisibility(View.GONE);
            }

            holder.contentView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    List<String> menus = Arrays.asList(activity.getResources().getStringArray(R.array.virtual_message_chat_item_long_click_options));
                    popupList.showPopupListWindow(activity, listView, v, menus, new PopupList.OnPopupListClickListener() {
                        @Override
                        public void onPopupListClick(View popView, int popIndex, int listIndex) {
                            selectedInfo = info;
                            copySelectedMessage(listIndex);
                        }
                    });
                    return true;
                }
            });
        }
    }

    @Override
    public Object getItem(int position) {
        // CursorAdapter.getItem moves the cursor to position and returns it, or returns null when
        // there is no valid cursor. The position check makes a failed move return null instead of
        // another row's message.
        Cursor c = (Cursor) super.getItem(position);
        if (c != null && position == c.getPosition()) {
            return buildChatInfo(c);
        }
        return null;
    }

    @Override
    public int getItemViewType(int position) {
        int type = 0;
        // Moving the shared cursor is a side effect: any caller walking the cursor itself sees its
        // position changed.
        if (mCursor.getPosition() != position) {
            mCursor.moveToPosition(position);
        }
        type = getMessageType(mCursor);
        return type;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        int itemviewtype = getItemViewType(cursor.getPosition());
        View view = null;
        if(itemviewtype == 0) {
            // Inflating with a null parent drops the layout_ attributes on the row's root, leaving
            // the list to supply its layout params.
            view = LayoutInflater.from(activity).inflate(R.layout.adapter_virtual_msg_chat_send, null);
            ViewHolderSend holder = new ViewHolderSend(view);
            view.setTag(holder);
        }else if(itemviewtype == 1){
            view = LayoutInflater.from(activity).inflate(R.layout.adapter_virtual_msg_chat_receive, null);
            ViewHolderReceive holder = new ViewHolderReceive(view);
            view.setTag(holder);
        }
        // getMessageType only returns 0 or 1, so one branch always runs and the view is never
        // null.
        return view;
    }

    /**
     * Caches the send layout's views once per inflated row; bindView reads it back from the tag.
     */
    private class ViewHolderSend {
        public View itemView;
        public TextView contentView;
        public TextView dateView;
        public ProgressBar progressBar;
        public ImageView statusView;
        public View dividerView;

        public ViewHolderSend(View view) {
            itemView = view;
            contentView = (TextView) view.findViewById(R.id.chat_send_content_tv);
            dateView = (TextView) view.findViewById(R.id.chat_send_date_tv);
            progressBar = (ProgressBar) view.findViewById(R.id.send_progress_bar);
            statusView = (ImageView) view.findViewById(R.id.send_status_iv);
            dividerView = view.findViewById(R.id.bottom_divider_view);
        }
    }

    private class ViewHolderReceive {
        public View itemView;
        public TextView contentView;
        public TextView dateView;
        public View dividerView;

        public ViewHolderReceive(View view) {
            itemView = view;
            contentView = (TextView) view.findViewById(R.id.chat_receive_content_tv);
            dateView = (TextView) view.findViewById(R.id.chat_receive__date_tv);
            dividerView = view.findViewById(R.id.bottom_divider_view);
        }
    }

    /* 1 for messages sent by the lead (received), 0 for messages sent to the lead */
    public int getMessageType(Cursor cursor) {
        int columnLeadUserId = cursor.getColumnIndexOrThrow("lead_user_id");
        int columnFromUserId = cursor.getColumnIndexOrThrow("from_user_id");
        long leadUserId = cursor.getLong(columnLeadUserId);
        long fromUserId = cursor.getLong(columnFromUserId);
        // For example, lead_user_id 42 with from_user_id 42 gives 1 and the receive layout, while
        // from_user_id 7 gives 0 and the send layout.
        if (leadUserId == fromUserId) {
            return 1;
        } else {
            return 0;
        }
    }

    public void copySelectedMessage(int index) {
        // Only index 0, the first entry of the long-press options array, does anything; other
        // picks are ignored.
        if (index == 0) {
            if (selectedInfo != null && selectedInfo.smsContent != null) {
                ClipboardManager manager = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                // The clipboard gets the message passed through RichTextParser.parseText rather
                // than the stored content as is.
                manager.setText(RichTextParser.getInstance().parseText(activity, selectedInfo.smsContent));
            }
        }
    }

    @Override
    public int getViewTypeCount() {
        // Two types match the 0 and 1 from getMessageType, so the list recycles send and receive
        // rows separately and bindView's casts of the tag hold.
        return 2;
    }
}
