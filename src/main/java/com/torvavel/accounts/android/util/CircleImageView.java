/*
 * Draws the image through a BitmapShader on a circle instead of using ImageView's normal drawing.
 * onDraw turns the current drawable into a bitmap and caches it together with the drawable it came
 * from, rebuilding it only when getDrawable() returns a different object. The centre-crop matrix
 * is recomputed from the padded content size on every draw, so a change of size needs no extra
 * state. If no bitmap can be made, the plain ImageView drawing is used instead.
 */
package com.torvavel.accounts.android.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * An ImageView that draws its image as a circle: the image is centre-cropped into the largest
 * circle that fits inside the padding.
 */
public class CircleImageView extends AppCompatImageView {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix shaderMatrix = new Matrix();
    /**
     * The drawable that bitmap was made from, compared by reference in onDraw to decide whether
     * the cache is still current.
     */
    private Drawable shaderDrawable;
    private Bitmap bitmap;

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (drawable == null || width <= 0 || height <= 0) {
            return;
        }
        if (drawable != shaderDrawable || bitmap == null) {
            bitmap = toBitmap(drawable, width, height);
            shaderDrawable = drawable;
        }
        // toBitmap returns null when building the bitmap threw. Falling back here keeps the image
        // visible, only without the circle.
        if (bitmap == null) {
            super.onDraw(canvas);
            return;
        }

        // Centre-crop the bitmap into the view's content area
        float scale = Math.max((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        // The larger of the two ratios makes the bitmap cover the whole content area. The
        // translation then centres it, offset by the left and top padding. For example, with a
        // 200x100 content area and a 100x100 bitmap: scale = max(2, 1) = 2, the bitmap becomes
        // 200x200, and y shifts by (100 - 200) / 2 = -50, so 50 pixels are cut from the top and 50
        // from the bottom.
        shaderMatrix.setScale(scale, scale);
        shaderMatrix.postTranslate(getPaddingLeft() + (width - bitmap.getWidth() * scale) / 2f,
                getPaddingTop() + (height - bitmap.getHeight() * scale) / 2f);
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        shader.setLocalMatrix(shaderMatrix);
        paint.setShader(shader);

        // The radius is half the shorter side, so a non-square view shows a centred circle with
        // the rest of the longer side left empty.
        canvas.drawCircle(getPaddingLeft() + width / 2f, getPaddingTop() + height / 2f, Math.min(width, height) / 2f, paint);
    }

    // Drawables that hold no bitmap (colours, vectors...) are drawn into one of the view's size
    private static Bitmap toBitmap(Drawable drawable, int width, int height) {
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        try {
            // A drawable with no intrinsic size, such as a plain colour, reports a non-positive
            // value and is rendered at the content size instead.
            int bitmapWidth = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : width;
            int bitmapHeight = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : height;
            Bitmap bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            Rect bounds = new Rect(drawable.getBounds());
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            // The original bounds are put back because ImageView draws this same drawable with its
            // own bounds.
            drawable.setBounds(bounds);
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
