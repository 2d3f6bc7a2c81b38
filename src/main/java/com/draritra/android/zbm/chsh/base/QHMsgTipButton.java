/*
 * A Button subclass with only the attribute constructor, so that layouts can declare it in XML.
 */
package com.draritra.android.zbm.chsh.base;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * The unread-count badge.
 */
public class QHMsgTipButton extends Button {
	public QHMsgTipButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
