package com.caldalor.library;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

/**
 * One button of a swipe menu: background, width in pixels, optional icon and title.
 */
public class SwipeMenuItem {
	final Context context;
	Drawable background;
	int width;
	int icon;
	String title;
	int titleSize = 14;
	int titleColor = Color.WHITE;

	public SwipeMenuItem(Context context) {
		this.context = context;
	}

	public void setBackground(Drawable background) {
		this.background = background;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setIcon(int resId) {
		this.icon = resId;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/** Title size in sp. */
	public void setTitleSize(int size) {
		this.titleSize = size;
	}

	public void setTitleColor(int color) {
		this.titleColor = color;
	}
}
