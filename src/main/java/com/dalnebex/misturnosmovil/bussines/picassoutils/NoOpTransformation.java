/*
 * Lets PicassoHandler always pass a non-null Transformation; the fixed key "noop" is what Picasso
 * adds to its cache key.
 */
package com.dalnebex.misturnosmovil.bussines.picassoutils;

import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

//Transformacion que devuelve la imagen sin cambios
public class NoOpTransformation implements Transformation {

    @Override
    public Bitmap transform(Bitmap source) {
        return source;
    }

    @Override
    public String key() {
        return "noop";
    }
}
