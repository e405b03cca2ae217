// Stand-in for the app-wall ad SDK's lost animation helpers (page flips and the wall's entrance).
package com.android.imageloader;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

public class AnimationFactory
{
    private static Animation slide(float fromX, float toX)
    {
        Animation a = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, fromX, Animation.RELATIVE_TO_PARENT, toX,
                Animation.RELATIVE_TO_PARENT, 0F, Animation.RELATIVE_TO_PARENT, 0F);
        a.setDuration(500);
        return a;
    }

    private static Animation alpha(float from, float to)
    {
        Animation a = new AlphaAnimation(from, to);
        a.setDuration(500);
        return a;
    }

    public static Animation slideIn() { return slide(1F, 0F); }
    public static Animation slideOut() { return slide(0F, -1F); }
    public static Animation slideInFromRight() { return slide(1F, 0F); }
    public static Animation slideInFromLeft() { return slide(-1F, 0F); }
    public static Animation slideOutToLeft() { return slide(0F, -1F); }
    public static Animation slideOutToRight() { return slide(0F, 1F); }
    public static Animation alphaIn() { return alpha(0F, 1F); }
    public static Animation alphaOut() { return alpha(1F, 0F); }
    public static Animation fadeIn() { return alpha(0F, 1F); }
    public static Animation fadeInPartial() { return alpha(0.3F, 1F); }
    public static Animation fadeOutPartial() { return alpha(1F, 0.3F); }

    public static Animation scaleIn()
    {
        Animation a = new ScaleAnimation(0.5F, 1F, 0.5F, 1F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
        a.setDuration(500);
        return a;
    }
}
