package com.google.android.gms.common.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;

/**
 * Stand-in for Google Play services' image loader: reads the image at the Uri through the content
 * resolver and calls back on the main thread, with null and false when it can't be read.
 */
public final class ImageManager
{
    public interface OnImageLoadedListener
    {
        void onImageLoaded(Uri uri, Drawable drawable, boolean isRequestedDrawable);
    }

    private final Context mContext;

    private ImageManager(Context context)
    {
        mContext = context;
    }

    public static ImageManager create(Context context)
    {
        return new ImageManager(context);
    }

    public void loadImage(final OnImageLoadedListener listener, final Uri uri)
    {
        Bitmap bitmap = null;
        try(InputStream stream = mContext.getContentResolver().openInputStream(uri))
        {
            bitmap = BitmapFactory.decodeStream(stream);
        }
        catch(Exception e)
        {
            // Unreadable: answered with null below.
        }
        final Drawable drawable = bitmap == null ? null : new BitmapDrawable(mContext.getResources(), bitmap);
        new Handler(Looper.getMainLooper()).post(new Runnable() {

            @Override
            public void run()
            {
                listener.onImageLoaded(uri, drawable, drawable != null);
            }
        });
    }
}
