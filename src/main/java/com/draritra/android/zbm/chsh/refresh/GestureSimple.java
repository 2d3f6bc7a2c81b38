package com.draritra.android.zbm.chsh.refresh;

import android.view.GestureDetector;

/**
 * 不处理任何手势的监听
 */
public class GestureSimple extends GestureDetector.SimpleOnGestureListener {
}
