// Stand-in for the app-wall ad SDK's lost image callback (AsyncImageLoader hands loaded images to it).
package com.android.imageloader;

import android.graphics.Bitmap;

interface ImageCallback
{
    void onImageLoaded(Bitmap bitmap, String url);
}
