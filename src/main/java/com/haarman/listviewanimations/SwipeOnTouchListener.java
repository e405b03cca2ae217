package com.haarman.listviewanimations;

import android.view.View;

/**
 * 类SwipeOnTouchListener.java的实现描述：拖拽监听接口
 */
public interface SwipeOnTouchListener extends View.OnTouchListener {

    /**
     * 是否正在拖动
     *
     * @return 是否正在拖动
     */
    boolean isSwiping();
}
