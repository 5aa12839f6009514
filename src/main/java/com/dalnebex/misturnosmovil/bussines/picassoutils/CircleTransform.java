/*
 * A Picasso transformation that keeps the centred square of the image and paints it through a
 * shader as a circle of the same side. It returns a new bitmap and recycles what it no longer
 * needs.
 */
package com.dalnebex.misturnosmovil.bussines.picassoutils;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.squareup.picasso.Transformation;

//Transformacion que recorta la imagen en un circulo
public class CircleTransform implements Transformation {

    @Override
    public Bitmap transform(Bitmap source) {
        int size = Math.min(source.getWidth(), source.getHeight());
        // For 400x300 the side is 300, x is 50 and y is 0, so the middle 300x300 is kept.
        int x = (source.getWidth() - size) / 2;
        int y = (source.getHeight() - size) / 2;

        Bitmap cuadrado = Bitmap.createBitmap(source, x, y, size, size);
        // Picasso requires the source to be recycled when a new bitmap is returned.
        if (cuadrado != source) {
            source.recycle();
        }

        // A bitmap can report a null config; ARGB_8888 is used then.
        Bitmap.Config config = cuadrado.getConfig() != null ? cuadrado.getConfig() : Bitmap.Config.ARGB_8888;
        Bitmap circulo = Bitmap.createBitmap(size, size, config);

        Paint paint = new Paint();
        paint.setShader(new BitmapShader(cuadrado, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
        paint.setAntiAlias(true);

        float radio = size / 2f;
        new Canvas(circulo).drawCircle(radio, radio, radio, paint);

        // Only circulo is returned. When the source was already square, cuadrado is the source,
        // and this recycles it.
        cuadrado.recycle();
        return circulo;
    }

    @Override
    public String key() {
        // Picasso uses this key in its cache key, so it must differ from the key of any other
        // transformation.
        return "circle";
    }
}
