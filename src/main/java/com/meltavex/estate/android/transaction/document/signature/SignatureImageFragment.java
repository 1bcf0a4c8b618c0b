/*
 * Shows a document page image on which the user places a signature mark and then assigns it to
 * transaction members. Arguments are read when the fragment enters, and the view is inflated and
 * wired in onCreateView. The enter animation starts loading members and sets the title to the
 * document name. A tap on the image or on the assign button calls onClickSign, which places a
 * movable SingleTouchView. When the user confirms it, the mark is stored on the image view and the
 * SignatureHelper's dialog opens for this document. The helper is created only after members
 * arrive from the server, so it can still be null at that point.
 */
package com.meltavex.estate.android.transaction.document.signature;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.TextView;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.service.ServiceProvider;
import com.meltavex.estate.android.transaction.member.MemberFragmentItem;
import com.meltavex.estate.android.ui.base.fragment.BaseFragment;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.android.utils.Variables;
import com.meltavex.estate.android.widget.img.recycling.LoadOptions;
import com.meltavex.estate.deprecate.net.INetRequest;
import com.meltavex.estate.deprecate.net.INetResponse;
import com.meltavex.estate.utils.json.JsonObject;
import com.meltavex.estate.utils.json.JsonValue;

import java.util.ArrayList;

public class SignatureImageFragment extends BaseFragment implements OnClickSignListener {

    private long transactionId;
    private long docId;
    private String docName;
    private String imageUrl;
    private ArrayList<MemberFragmentItem> members;
    private SignatureImageView imageView;
    private TextView assignButton;
    private SignatureHelper signatureHelper;
    private SignatureScrollView scrollView;

    private void readArguments() {
        // Without arguments the ids stay zero and the strings stay null.
        if (null != arguments) {
            transactionId = arguments.getLong("transactionId");
            docId = arguments.getLong("docId");
            docName = arguments.getString("docName");
            imageUrl = arguments.getString("imageUrl");
        }
    }

    @Override
    public View createLeftTitleView(Context context, ViewGroup parent) {
        return super.createLeftTitleView(context, parent);
    }

    @Override
    public void onEnterCreated(Bundle savedInstanceState) {
        super.onEnterCreated(savedInstanceState);
        readArguments();
    }

    /**
     * The request runs off the UI thread. On a reply without error, members are parsed from its
     * "data" object and the helper is created on the UI thread. A null or error reply leaves
     * signatureHelper as it was.
     */
    private void loadMembers() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                ServiceProvider.listTransactionMembers(transactionId, new INetResponse() {

                    @Override
                    public void handleResult(INetRequest request, JsonValue jsonValue) {
                        if (null == jsonValue)
                            return;
                        JsonObject result = (JsonObject) jsonValue;
                        if (Methods.noError(result)) {
                            JsonObject data = result.getJsonObject("data");

                            // load member list from the data returned from server
                            members = (ArrayList) MemberFragmentItem.getInstance().parseMemberList(data);
                            runOnUiThreadIfAttached(new Runnable() {

                                @Override
                                public void run() {
                                    signatureHelper =
                                            SignatureHelper.create(getHostActivity(),
                                                    transactionId, members);

                                }
                            });

                        }
                    }
                });

            }
        }).start();
    }

    private void setupViews(View v) {
        imageView = (SignatureImageView) v.findViewById(R.id.image_view);
        LoadOptions opts = new LoadOptions();
        opts.stubImage = R.drawable.image_default;
        opts.imageOnFail = R.drawable.image_default;
        opts.highQuality();
        // The minimum size fills the screen. The stored dimensions are portrait ones, so in
        // landscape a 1080 x 1920 screen gives a minimum of 1920 wide by 1080 high.
        if (getHostResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            imageView.setMinimumWidth(Variables.screenWidthForPortrait);
            imageView.setMinimumHeight(Variables.screenHeightForPortrait);
        } else {
            // if orientation is landscape, the width and height need to exchange
            imageView.setMinimumWidth(Variables.screenHeightForPortrait);
            imageView.setMinimumHeight(Variables.screenWidthForPortrait);
        }
        imageView.loadImage(imageUrl,opts,null);
        // Taps on the image reach onClickSign through this listener.
        imageView.setOnClickSignListerner(this);

        scrollView = (SignatureScrollView) v.findViewById(R.id.scroll_view);
        assignButton = (TextView) v.findViewById(R.id.assign_btn);
        assignButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                boolean portrait = getHostResources().getConfiguration().orientation
                        == Configuration.ORIENTATION_PORTRAIT;
                // Places the mark at the centre of the visible area. In portrait on a 1080 x 1920
                // screen scrolled 500 down, x is 540 and y is 960 + 500 = 1460, in image
                // coordinates.
                onClickSign((portrait ? Variables.screenWidthForPortrait : Variables.screenHeightForPortrait) / 2,
                (portrait ? Variables.screenHeightForPortrait : Variables.screenWidthForPortrait) / 2
                        + scrollView.getScrollY());
            }
        });
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.image_sign_layout, container);
        setupViews(v);
        return v;
    }

    @Override
    public void onEnterAnimation(Animation t) {
        super.onEnterAnimation(t);
        // Members are fetched each time the enter animation runs, and the helper is replaced when
        // they arrive.
        loadMembers();
        setTitle(docName);
    }
    @Override
    public void onClickSign(float x, float y) {
        Bitmap bmp = BitmapFactory.decodeResource(getHostResources(), R.drawable.sign_img);
        ViewGroup hostView = (ViewGroup) imageView.getParent();
        // The parent's left and top padding are taken off the point before the touch view is
        // placed in that parent.
        int borWidth = hostView.getPaddingLeft();
        int borLength = hostView.getPaddingTop();
        final SingleTouchView sv =
                SingleTouchView.create((ViewGroup) imageView.getParent(),
                        bmp,(int) x - borWidth,(int) y - borLength);
        // Runs when the user confirms the placement. Until then clickHandled in the image view
        // stays true, so further taps on the image are not reported.
        sv.setOnClickUpListener(new SingleTouchView.OnAssignListener() {

            @Override
            public void onAssign(float x, float y) {

                // the signatureImageView can respond the click now
                imageView.resetClickState();

                // set signature holder and a new signature
                SignDataHolder holder = new SignDataHolder();
                holder.bitmap = BitmapFactory.decodeResource(getHostResources(), R.drawable.sign_img);
                // The mark is stored at the point the touch view reports on confirmation, which
                // may differ from the tapped point after a drag.
                holder.top = y;
                holder.left = x;
                imageView.setSignature(holder);
                // Redraws so onDraw paints every stored mark, including this one.
                imageView.invalidate();

                // dismiss all the single touch view
                sv.dismiss();

                // show dialog to select one
                if (null != signatureHelper)
                    signatureHelper.showForDocument(docId);
            }
        });
    }

}
