/*
 * Fetches an image over the network with RxJava and shows it. The download and decode run on an io
 * thread, and setImageBitmap runs on the main thread.
 */
package com.syridex.core.util;

import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

import io.reactivex.Maybe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class ImageUtils {
    /**
     * Loads the image at the URL into the view, off the main thread. On failure the view keeps
     * what it shows.
     */
    public static void load(final String url, final ImageView view) {
        Maybe.fromCallable(() -> {
            try (InputStream in = new URL(url).openStream()) {
                // If decodeStream returns null for undecodable data, the Maybe completes empty and
                // the view keeps its current image.
                return BitmapFactory.decodeStream(in);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(view::setImageBitmap, e -> Log.w("ImageUtils", "cannot load " + url, e));
    }
}
