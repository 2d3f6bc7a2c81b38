/*
 * A QHFragment that adds a WebView field for subclasses to assign and use.
 */
package com.draritra.android.zbm.chsh.base;

import android.webkit.WebView;

public class QHWebFragment extends QHFragment {
	protected WebView myWebView;
}
