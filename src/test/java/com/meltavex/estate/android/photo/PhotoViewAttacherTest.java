package com.meltavex.estate.android.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PhotoViewAttacherTest {

    private static PhotoViewAttacher attach200x200With100x50Photo() {
        ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        view.layout(0, 0, 200, 200);
        view.setImageBitmap(Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888));
        PhotoViewAttacher attacher = new PhotoViewAttacher(view);
        attacher.update();
        return attacher;
    }

    @Test
    public void photoFitsTheViewCentredAndCannotPan() {
        PhotoViewAttacher attacher = attach200x200With100x50Photo();

        assertEquals(new RectF(0, 50, 200, 150), attacher.getDisplayRect());
        assertFalse(attacher.canScrollHorizontally(-1));
        assertFalse(attacher.canScrollHorizontally(1));
    }

    @Test
    public void zoomedPhotoPansOnlyAsFarAsItsEdges() {
        PhotoViewAttacher attacher = attach200x200With100x50Photo();

        attacher.onScale(5f, 100, 100);
        assertEquals(3f, attacher.getScale(), 0.001f);
        assertTrue(attacher.canScrollHorizontally(-1));
        assertTrue(attacher.canScrollHorizontally(1));

        attacher.onDrag(-10000, 0);
        RectF rect = attacher.getDisplayRect();
        assertEquals(200f, rect.right, 0.5f);
        assertTrue(attacher.canScrollHorizontally(-1));
        assertFalse(attacher.canScrollHorizontally(1));

        attacher.update();
        assertEquals(new RectF(0, 50, 200, 150), attacher.getDisplayRect());
    }
}
