/*
 * Composes bitmaps into a grid over a background colour from resources: one to four images use two
 * columns, and five or more use three. composeBitmap wraps each bitmap in a TinyPic, resizePics
 * scales every tile and stores the tile width in columnWidth or rowWidth, and layoutPics reads
 * that field to set each tile's top-left corner. Each tile is then rounded and drawn. Both width
 * fields live on the single shared instance and are overwritten by each call.
 */
package com.meltavex.estate.android.widget.img.recycling.multiimage;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.meltavex.estate.android.EstateApplication;
import com.meltavex.estate.android.R;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.android.widget.img.recycling.drawable.RoundedDrawable;

import java.util.ArrayList;
import java.util.List;

public class NineRectangleGridStrategy implements ICombineStrategy{

    /**
     * Gap in pixels between tiles and around the outer edge.
     */
    private int spacing = Methods.dpToPx(2);
    private int rowWidth;
    private int columnWidth;

    private NineRectangleGridStrategy(){}

    private class TinyPic{
        public float x ;
        public float y ;
        public Bitmap bitmap;

        public TinyPic(Bitmap bitmap) {
            this.bitmap = bitmap;
        }
    }

    //调整图片位置
    private void layoutPics(List<TinyPic> pics){
        int length = pics.size();
        switch (length){
            case 1:
            case 2:
            case 3:
            case 4:
                int w = columnWidth;
                for(int i=0; i<length; i++){
                    TinyPic pic = pics.get(i);
                    // For four images with width 100 and spacing 2, w is 47 and index 3 lands at
                    // left = 2 + 47 + 2 = 51, with the same top; the vertical step also uses w,
                    // not the tile height.
                    float left = spacing + (i % 2) * w + (i % 2) * spacing;
                    float top = spacing + (i / 2) * w + (i / 2) * spacing;
                    pic.x = left;
                    pic.y = top;
                }
                break;
            default:
                w = rowWidth;
                for(int i=0; i<length; i++){
                    TinyPic pic = pics.get(i);
                    float left = spacing + (i % 3) * w + (i % 3) * spacing;
                    float top = spacing + (i / 3) * w + (i / 3) * spacing;
                    pic.x = left;
                    pic.y = top;
                }
        }
    }
    //调整图片尺寸
    private void resizePics(float width, float height, List<TinyPic> pics){
        int length = pics.size();
        int w;
        int h;
        switch (length){
            case 1:
            case 2:
            case 3:
            case 4:
                // Two columns leave three gaps and three columns leave four, so with width 100 and
                // spacing 2 a tile is (100 - 6) / 2 = 47 wide, or (100 - 8) / 3 = 30 for five or
                // more images.
                w = (int)(width - 3 * spacing) / 2;
                h = (int)(height - 3 * spacing) / 2;
                columnWidth = w;
                break;
            default:
                w = (int)(width - 4 * spacing) / 3;
                h = (int)(height - 4 * spacing) / 3;
                rowWidth = w;
                break;
        }
        for(int i=0; i<pics.size(); i++){
            TinyPic p = pics.get(i);
            // Each tile is stretched to w by h regardless of aspect ratio, replacing the TinyPic's
            // bitmap.
            Bitmap bitmap = Bitmap.createScaledBitmap(p.bitmap, w, h, true);
            p.bitmap = bitmap;
        }
    }

    public static NineRectangleGridStrategy getInstance(){
        return SingletonHolder.instance;
    }

    @Override
    public Bitmap composeBitmap(int width, int height, Bitmap[] bitmaps) {
        if(bitmaps==null || bitmaps.length==0)
            return null;
        List<TinyPic> list = new ArrayList<>();
        Bitmap target = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(target);
        {
            // 底色
            int bgColor = EstateApplication.getContext().getResources().getColor(R.color.chat_head_img_bg);
            canvas.drawColor(bgColor);
        }
        for(Bitmap b : bitmaps){
            list.add(new TinyPic(b));
        }
        // resizePics must run before layoutPics, which reads the tile width that resizePics
        // stores.
        resizePics(width, height, list);
        layoutPics(list);
        //加圆角
        for (TinyPic tinyPic : list) {
            Bitmap tmp = BitmapUtils.drawableToBitmap(
                    new RoundedDrawable(tinyPic.bitmap, Methods.dpToPx(2), 0, 0));
            canvas.drawBitmap(tmp, tinyPic.x, tinyPic.y, null);
        }
        return target;
    }

    @Override
    public int getImageCount() {
        // composeBitmap itself does not cap the array at nine; a tenth bitmap would be laid out on
        // a fourth row.
        return 9;
    }

    private static class SingletonHolder {
        private static final NineRectangleGridStrategy instance = new NineRectangleGridStrategy();
    }
}
