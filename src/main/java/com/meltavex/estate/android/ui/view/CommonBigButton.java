/*
 * Builds a reusable button: a centred label with optional images on its left and right, over one
 * of several preset background drawables. The three-argument constructor reads the XML attributes
 * into fields and then calls initView. initView inflates the layout into this view, finds the
 * child views and applies those fields. The public setters change the background, images or label
 * afterwards. They touch the child views, so they only work once initView has run, which
 * construction ensures.
 */
package com.meltavex.estate.android.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meltavex.estate.android.R;

/**
 * 通用大按钮
 */
public class CommonBigButton extends RelativeLayout {

    private ImageView leftImageView;
    private ImageView rightImageView;
    private TextView textView;
    private int textSize = 15;
    private int textColor;
    private int leftImageRes;
    private int rightImageRes;
    private float imagePadding;
    private String text = "";
    private int colorStyle;
    private Context context;

    public CommonBigButton(Context context) {
        this(context, null);
        this.context = context;
    }

    public CommonBigButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        this.context = context;
    }

    public CommonBigButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        // Attributes are read by their position in the CommonBigButton styleable array, not by
        // named constants, so the case numbers below must follow that styleable's declaration
        // order. Any attribute left out of the XML keeps the field's initial value.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CommonBigButton);
        final int N = typedArray.length();
        for (int i = 0; i < N; i++) {
            int index = typedArray.getIndex(i);
            switch (index) {
                case 0:
                    colorStyle = typedArray.getInteger(0, context.getResources().getColor(R.color.common_yellow_btn_normal));
                    break;
                case 2:
                    imagePadding = typedArray.getDimension(2, 0);
                    break;
                case 3:
                    leftImageRes = typedArray.getResourceId(3, 0);
                    break;
                case 4:
                    rightImageRes = typedArray.getResourceId(4, 0);
                    break;
                case 5:
                    text = typedArray.getString(5);
                    break;
                case 6:
                    textColor = typedArray.getColor(6, 0);
                    break;
                case 1:
                    // getDimension returns pixels, and setTextSize(int) expects sp, so the value
                    // is divided by scaledDensity and rounded. For example, 45px at a
                    // scaledDensity of 3.0 gives 15.
                    textSize = Math.round(typedArray.getDimension(1, 15) / context.getResources().getDisplayMetrics().scaledDensity);
                    break;
            }
        }
        typedArray.recycle();
        // initView reads every field set above, so it must stay after the attribute loop.
        initView(context);
    }

    public void initView(Context context) {
        //使用xml资源文件来填充布局
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_common_big_btn, this);
        textView = (TextView) findViewById(R.id.big_text_view);
        leftImageView = (ImageView) findViewById(R.id.left_big_image);
        rightImageView = (ImageView) findViewById(R.id.right_big_image);
        // Values 0 to 13 each choose a background drawable; any other value leaves the inflated
        // layout's background as it is.
        switch (colorStyle) {
            case 0://红色
                setBackgroundResource(R.drawable.big_button_red_bg);
                break;
            case 1://黄色
                setBackgroundResource(R.drawable.big_button_yellow_bg);
                break;
            case 2://蓝色
                setBackgroundResource(R.drawable.big_button_blue_bg);
                break;
            case 3://绿色
                setBackgroundResource(R.drawable.big_button_green_bg);
                break;
            case 4://微绿
                setBackgroundResource(R.drawable.big_button_77cbe6_green);
                break;
            case 5://淡蓝色
                setBackgroundResource(R.drawable.big_button_light_blue);
                break;
            case 6://深蓝色
                setBackgroundResource(R.drawable.big_button_color_157ad4);
                break;
            case 7://深蓝色
                setBackgroundResource(R.drawable.big_button_color_3b5997);
                break;
            case 8://白色
                setBackgroundResource(R.drawable.big_button_color_white);
                break;
            case 9://浅白色
                setBackgroundResource(R.drawable.big_button_color_trans_white);
                break;
            case 10://蓝色
                setBackgroundResource(R.drawable.big_button_color_59baf8);
                break;
            case 11://黄色
                setBackgroundResource(R.drawable.big_button_color_fec820);
                break;
            case 12://绿色
                setBackgroundResource(R.drawable.big_button_color_66c331);
                break;
            case 13://蓝色
                setBackgroundResource(R.drawable.big_button_color_54b9fb);
                break;
        }
        textView.setText(text);
        textView.setTextSize(textSize);
        // A textColor of 0 is treated as no colour attribute, so white is used; a colour whose int
        // value is 0 therefore cannot be chosen from XML.
        if (textColor == 0) {
            textView.setTextColor(getResources().getColor(R.color.white));
        } else {
            textView.setTextColor(textColor);
        }
        Log.d("zyr", "textSize:" + textSize);

        // A resource id of 0 means no image and hides the view. The padding sits between each
        // image and the label: on the right of the left image and on the left of the right image.
        if (leftImageRes != 0) {
            leftImageView.setVisibility(View.VISIBLE);
            leftImageView.setImageResource(leftImageRes);
            leftImageView.setPadding(0, 0, (int) imagePadding, 0);
        } else {
            leftImageView.setVisibility(GONE);
        }

        if (rightImageRes != 0) {
            rightImageView.setVisibility(View.VISIBLE);
            rightImageView.setImageResource(rightImageRes);
            rightImageView.setPadding((int) imagePadding, 0, 0, 0);
        } else {
            rightImageView.setVisibility(GONE);
        }
    }

    /**
     * Changes the background after construction. The thirteen constants map to the same drawables
     * as colorStyle values 0 to 12 in initView, and style 13 has no constant here.
     */
    public void setColor(MyColor color) {
        switch (color) {
            case  RED:
                setBackgroundResource(R.drawable.big_button_red_bg);
                break;
            case YELLOW:
                setBackgroundResource(R.drawable.big_button_yellow_bg);
                break;
            case BLUE:
                setBackgroundResource(R.drawable.big_button_blue_bg);
                break;
            case GREEN:
                setBackgroundResource(R.drawable.big_button_green_bg);
                break;
            case DARKGREEN:
                setBackgroundResource(R.drawable.big_button_77cbe6_green);
                break;
            case LIGHTBLUE:
                setBackgroundResource(R.drawable.big_button_light_blue);
                break;
            case GOOGLRBLUE:
                setBackgroundResource(R.drawable.big_button_color_157ad4);
                break;
            case FACEBOOKBLUE:
                setBackgroundResource(R.drawable.big_button_color_3b5997);
                break;
            case WHITE:
                setBackgroundResource(R.drawable.big_button_color_white);
                break;
            case TRANSWHITE:
                setBackgroundResource(R.drawable.big_button_color_trans_white);
                break;
            case _59BAF8:
                setBackgroundResource(R.drawable.big_button_color_59baf8);
                break;
            case _FEC820:
                setBackgroundResource(R.drawable.big_button_color_fec820);
                break;
            case _66C331:
                setBackgroundResource(R.drawable.big_button_color_66c331);
                break;
        }
    }
    /**
     * Replaces the left image at runtime, and passing 0 hides it. The padding also overwrites the
     * imagePadding field, which setRightImageView writes too.
     */
    public void setLeftImageView(int resIcon, int padding) {
        leftImageRes = resIcon;
        imagePadding = padding;
        if (leftImageRes != 0) {
            leftImageView.setVisibility(View.VISIBLE);
            leftImageView.setImageResource(leftImageRes);
            leftImageView.setPadding(0, 0, padding, 0);
        } else {
            leftImageView.setVisibility(GONE);
        }
    }

    /**
     * Mirror of setLeftImageView for the right image, with the padding on the image's left side,
     * next to the label.
     */
    public void setRightImageView(int resIcon, int padding) {
        rightImageRes = resIcon;
        imagePadding = padding;
        if (rightImageRes != 0) {
            rightImageView.setVisibility(View.VISIBLE);
            rightImageView.setImageResource(rightImageRes);
            rightImageView.setPadding(padding, 0, 0, 0);
        } else {
            rightImageView.setVisibility(GONE);
        }
    }

    /**
     * 设置中间文字
     */
    public void setText(String text) {
        // Only the child TextView changes; the text field that initView read keeps its XML value.
        textView.setText(text);
        textView.invalidate();
    }

    /**
     * 设置中间文字颜色
     */
    public void setTextColor(int color) {
        textView.setTextColor(color);
    }


    /**
     * The declaration order differs from the colorStyle numbers used in initView, so ordinal()
     * cannot stand in for a colorStyle value.
     */
    public enum MyColor {
        RED,GREEN,YELLOW,BLUE,DARKGREEN,LIGHTBLUE,FACEBOOKBLUE, GOOGLRBLUE, WHITE,
    TRANSWHITE,_59BAF8,_FEC820,_66C331
    }
}
