package com.draritra.android.zbm.chsh;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.draritra.android.zbm.chsh.activity.HelloActivity;
import com.draritra.android.zbm.chsh.activity.LoginActivity;

import org.junit.Test;

/**
 * The README's start command (not part of the default test run): starts the stub server and the
 * launcher activity, and prints the visible texts of each screen a new user reaches.
 */
public class AppStart extends AppTestCase {

	@Test
	public void startTheApp() {
		HelloActivity hello = start(HelloActivity.class);
		print("HelloActivity (first start of this version)", hello);
		click(hello, R.id.btn_enter);
		print("LoginActivity", follow(hello, LoginActivity.class));
	}

	private static void print(String title, Activity activity) {
		StringBuilder out = new StringBuilder("=== " + title + "\n");
		collect(activity.getWindow().getDecorView(), out);
		System.out.println(out);
	}

	private static void collect(View view, StringBuilder out) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			if (text.getText().length() > 0) {
				out.append(text instanceof EditText ? "[" + text.getText() + "]" : text.getText()).append('\n');
			} else if (text.getHint() != null) {
				out.append("[").append(text.getHint()).append("]\n");
			}
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}
}
