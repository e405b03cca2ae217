/*
 * Turns horizontal flings into page changes on a ViewFlipper. Touch events go to this view's own
 * GestureDetector, which calls back into onFling. A fling of more than 20px sets the slide
 * animations, updates the indicator for the page about to show, reports that item, then flips.
 * setData must provide the items and the indicator before any fling with two or more children,
 * because onFling reads both. Item indices are used as child indices.
 */
package com.android.mis.view;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.animation.AnimationSet;
import android.widget.ViewFlipper;

import com.android.imageloader.AnimationFactory;

import java.util.ArrayList;
import java.util.List;

public final class AdListLayout extends ViewFlipper implements GestureDetector.OnGestureListener {

    private AdIndicator indicator;
    /**
     * Raw list; onFling casts each element to AdItem.
     */
    private List items = new ArrayList();
    /**
     * Time of the last accepted fling, used to throttle page changes.
     */
    private long lastFlingTime = 0L;
    private Context context;
    private GestureDetector gestureDetector;
    private int sourceId;

    public AdListLayout(Context context) {
        super(context);
        this.context = context;
        gestureDetector = new GestureDetector(this);
    }

    public final GestureDetector getGestureDetector() {
        return gestureDetector;
    }

    public final void setData(List items, int sourceId, AdIndicator indicator) {
        this.items = items;
        this.sourceId = sourceId;
        this.indicator = indicator;
    }

    @Override
    public final boolean onDown(MotionEvent motionevent) {
        return false;
    }

    @Override
    public final boolean onFling(MotionEvent e1, MotionEvent e2, float f, float f1) {
        boolean flung = false;
        // With fewer than two children there is nothing to flip, so the fling is not consumed.
        if (getChildCount() < 2) {
            flung = false;
        } else {
            long currentTime = System.currentTimeMillis();
            long timeSpan = currentTime - lastFlingTime;
            // A fling within 600ms of the last accepted one is consumed without any page change.
            // The timestamp moves only when a fling is accepted.
            if (timeSpan > 600L) {
                lastFlingTime = currentTime;
                // e1 is the down event and e2 the current one, so a positive difference means the
                // finger moved left. Only horizontal distance is checked; velocities are ignored.
                if (e1.getX() - e2.getX() > 20F) {
                    // swipe left: show the next page
                    AnimationSet slideInBuilder = new AnimationSet(true);
                    slideInBuilder.addAnimation(AnimationFactory.slideInFromRight());
                    slideInBuilder.addAnimation(AnimationFactory.fadeInPartial());

                    AnimationSet slideOutBuilder = new AnimationSet(true);
                    slideOutBuilder.addAnimation(AnimationFactory.slideOutToLeft());
                    slideOutBuilder.addAnimation(AnimationFactory.fadeOutPartial());

                    setInAnimation(slideInBuilder);
                    setOutAnimation(slideOutBuilder);
                    int viewIndex = getDisplayedChild();

                    // Wraps from the last item to index 0. With 3 items shown at index 2, dot 0 is
                    // selected and position 1 is reported.
                    if (viewIndex >= items.size() - 1) {
                        indicator.setSelectedColor(((com.android.mis.model.AdItem) items.get(0)).getUserFlag());
                        indicator.updateDots(0);
                        com.android.imageloader.AdUtils.report(context, (com.android.mis.model.AdItem) items.get(0), 1, sourceId);

                    } else {
                        indicator.setSelectedColor(((com.android.mis.model.AdItem) items.get(viewIndex + 1)).getUserFlag());
                        indicator.updateDots(viewIndex + 1);
                        // The report takes a 1-based position: the item at viewIndex+1 is position
                        // viewIndex+2.
                        com.android.imageloader.AdUtils.report(context, (com.android.mis.model.AdItem) items.get(viewIndex + 1), viewIndex + 2, sourceId);
                    }
                    // The indicator and report use the index read before showNext, so they
                    // describe the page being brought in.
                    showNext();
                    flung = true;
                } else if (e1.getX() - e2.getX() < -20F) {
                    // swipe right: show the previous page
                    int viewIndex = getDisplayedChild();
                    AnimationSet slideInBuilder = new AnimationSet(true);
                    slideInBuilder.addAnimation(AnimationFactory.slideInFromLeft());
                    slideInBuilder.addAnimation(AnimationFactory.fadeInPartial());

                    AnimationSet slideOutBuilder = new AnimationSet(true);
                    slideOutBuilder.addAnimation(AnimationFactory.slideOutToRight());
                    slideOutBuilder.addAnimation(AnimationFactory.fadeOutPartial());

                    setInAnimation(slideInBuilder);
                    setOutAnimation(slideOutBuilder);
                    // Wraps from index 0 to the last item; with 3 items, dot 2 is selected and
                    // position 3 is reported.
                    if (viewIndex <= 0) {
                        indicator.setSelectedColor(((com.android.mis.model.AdItem) items.get(items.size() - 1)).getUserFlag());
                        indicator.updateDots(items.size() - 1);
                        com.android.imageloader.AdUtils.report(context, (com.android.mis.model.AdItem) items.get(items.size() - 1), items.size(), sourceId);
                    } else {
                        indicator.setSelectedColor(((com.android.mis.model.AdItem) items.get(viewIndex - 1)).getUserFlag());
                        indicator.updateDots(viewIndex - 1);
                        // The 1-based position of item viewIndex-1 equals viewIndex.
                        com.android.imageloader.AdUtils.report(context, (com.android.mis.model.AdItem) items.get(viewIndex - 1), viewIndex, sourceId);
                    }
                    showPrevious();
                    flung = true;
                }

            } else {
                flung = true;
            }
        }
        // False when there are too few children or the movement is under 20px; true for a page
        // change or a throttled fling.
        return flung;
    }

    @Override
    public final void onLongPress(MotionEvent motionevent) {
    }

    @Override
    public final boolean onScroll(MotionEvent motionevent, MotionEvent motionevent1, float f, float f1) {
        return false;
    }

    @Override
    public final void onShowPress(MotionEvent motionevent) {
    }

    @Override
    public final boolean onSingleTapUp(MotionEvent motionevent) {
        return false;
    }

    @Override
    public final boolean onTouchEvent(MotionEvent motionevent) {
        // Every touch goes to the detector, and its result becomes this view's handled flag.
        return gestureDetector.onTouchEvent(motionevent);
    }
}
