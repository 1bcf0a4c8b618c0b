/*
 * A chip for one selected member, showing an avatar, a name and a delete icon. Tapping the icon
 * passes the chip's account to DeleteSelectMemberListener. One setData form gets the name and
 * avatar from NimUserInfoCache by account, and the other takes a URL and nickname directly. The
 * listener is read when the icon is tapped, so it can be set before or after setData.
 */
package com.meltavex.estate.uikit.team.activity;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.widget.img.recycling.LoadOptions;
import com.meltavex.estate.android.widget.img.recycling.view.RoundedImageView;
import com.meltavex.estate.uikit.cache.NimUserInfoCache;

public class SelectDeleteMemberView extends RelativeLayout {

    public interface DeleteSelectMemberListener{
        void onRemove(String account);
    }
    private TextView nameView;
    private RoundedImageView headView;
    private LoadOptions loadOptions;
    /**
     * Stays -1 until a setData call stores the row position.
     */
    private int position = -1;
    private ImageView deleteIcon;
    private String account;
    private DeleteSelectMemberListener listener;

    public SelectDeleteMemberView(Context context) {
        super(context);

        // Inflating with this view as the root attaches the layout's children to it, so the child
        // lookups search this chip.
        final RelativeLayout relativeLayout = (RelativeLayout)RelativeLayout.inflate(context,R.layout.group_delete_member_head_item, this);
        this.nameView = (TextView)relativeLayout.findViewById(R.id.delete_member_name);
        this.deleteIcon = (ImageView)relativeLayout.findViewById(R.id.iv_delete_member);
        this.headView = (RoundedImageView)relativeLayout.findViewById(R.id.delete_member_head);
        
        loadOptions = new LoadOptions();
        loadOptions.imageOnFail = R.drawable.default_head_image;
        loadOptions.stubImage = R.drawable.default_head_image;
    }

    public String getAccount() {
        return this.account;
    }

    public int getPosition() {
        return this.position;
    }

    /**
     * Name and avatar both come from NimUserInfoCache for the given account.
     */
    public void setData(final String account, final int position) {
        this.nameView.setText(NimUserInfoCache.getInstance().getUserDisplayName(account));
        this.headView.loadImage(NimUserInfoCache.getInstance().getUserInfo(account).getAvatar(), loadOptions, null);
        this.position = position;
        this.account = account;
        deleteIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v){
                // With no listener set, tapping the icon does nothing.
                if (listener != null){
                    listener.onRemove(account);
                }
            }
        });
    }

    public void setData(final String account,final String url,final String nickName, final int position) {
        this.nameView.setText(nickName);
        // A null URL skips loading, so the avatar view keeps whatever image it already had.
        if (url != null) {
            this.headView.loadImage(url, loadOptions, null);
        }

        this.account = account;
        this.position = position;
        deleteIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v){
                if (listener != null){
                    listener.onRemove(account);
                }
            }
        });
    }

    public void setDeleteSelectMemberListener(DeleteSelectMemberListener l){
        this.listener = l;
    }
}
