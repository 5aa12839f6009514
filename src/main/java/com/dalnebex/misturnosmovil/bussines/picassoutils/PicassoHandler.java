/*
 * Loads remote images into ImageViews through one shared Picasso instance, built lazily with a
 * single-thread executor so downloads run one at a time. The short cargarImagen delegates with a
 * circle transform and the default user image. The full one shows the default resource when the
 * URL is null or empty or the download fails.
 */
package com.dalnebex.misturnosmovil.bussines.picassoutils;

import android.content.Context;
import android.widget.ImageView;

import com.dalnebex.misturnosmovil.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.concurrent.Executors;

public class PicassoHandler {
    /**
     * Created on the first call and reused afterwards; the context of that first call is the one
     * given to the builder.
     */
    private static Picasso instance;

    public static Picasso picassoBuilder(Context context) {
        if (instance == null) {
            instance = new Picasso.Builder(context)
                    .executor(Executors.newSingleThreadExecutor())
                    .build();
        }
        return instance;
    }

    public static void cargarImagen(Context context, ImageView image, String imageUrl) {
        cargarImagen(context, image, imageUrl, R.mipmap.sin_imagen_usuario, new CircleTransform());

    }

    public static void cargarImagen(final Context context,final ImageView image, final String imageUrl, final int defaultImageResource, Transformation transformation) {
        final Picasso picasso = picassoBuilder(context);
        // A null transformation becomes NoOpTransformation, so transform() always receives an
        // object.
        if (transformation == null) {
            transformation = new NoOpTransformation();
        }
        final Transformation picassoTransformation = transformation;
        if (imageUrl != null && !imageUrl.isEmpty() && picasso != null) {
            picasso.load(imageUrl)
                    .transform(transformation)
                    .into(image, new Callback() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onError() {
                            // After a failed load, the default resource is loaded with the same
                            // transformation; errors here are printed, not thrown.
                            try {
                                picasso.load(defaultImageResource)
                                        .transform(picassoTransformation)
                                        .into(image);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
        } else {
            picasso.load(defaultImageResource)
                    .transform(transformation)
                    .into(image);
        }

    }

}
