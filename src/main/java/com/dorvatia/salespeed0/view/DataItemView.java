/*
 * Row view that pairs a name label with a value label, built by inflating data_item into itself.
 * Every constructor chains to the three-argument one, which inflates the layout and caches both
 * TextViews; the setters and getText then work on those cached views and do nothing if either id
 * is missing.
 */
package com.dorvatia.salespeed0.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvatia.salespeed0.R;

public class DataItemView extends LinearLayout {
	public DataItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		LayoutInflater.from(context).inflate(R.layout.data_item, this, true);
		tv_name = findViewById(R.id.tv_name);
		tv_value = findViewById(R.id.tv_value);
	}

	public DataItemView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);

	}

	public DataItemView(Context context) {
		this(context, null);
	}

	public void setText(String name, String value) {
		setName(name);
		setValue(value);
	}

	public void setName(String name) {

		// Concatenating with "" turns a null name into the text "null".
		if (tv_name != null)
			tv_name.setText("" + name);

	}

	public void setValue(String value) {
		if (tv_value != null)
			tv_value.setText("" + value);
	}

	public String getText() {
		if (tv_value != null)
			return "" + tv_value.getText();
		return null;
	}

	TextView tv_name;
	TextView tv_value;
}
