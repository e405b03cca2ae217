// Stand-in for the app-wall ad SDK's lost image view; a GIF shows its first frame (no GIF player is rebuilt).
package com.android.mis.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

public class AdImageView extends ImageView {
    private InputStream gifStream;

    public AdImageView(Context context) {
        super(context);
    }

    public void setGifStream(InputStream stream) {
        if (stream == null) return;
        release();
        gifStream = stream;
        Bitmap frame = BitmapFactory.decodeStream(stream);
        if (frame != null) setImageBitmap(frame);
    }

    public boolean isGif() {
        return gifStream != null;
    }

    public void release() {
        if (gifStream == null) return;
        try {
            gifStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        gifStream = null;
    }
}
