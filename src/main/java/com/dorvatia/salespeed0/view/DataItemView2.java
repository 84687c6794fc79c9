/*
 * Variant of the name/value row that inflates data_item2 and also caches a RelativeLayout, rl,
 * whose background setText switches. Constructors chain to the three-argument one, which must run
 * before any setter because it fills the three view fields.
 */
package com.dorvatia.salespeed0.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvatia.salespeed0.R;

public class DataItemView2 extends LinearLayout {
	public DataItemView2(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		LayoutInflater.from(context).inflate(R.layout.data_item2, this, true);
		tv_name = findViewById(R.id.tv_name);
		tv_value = findViewById(R.id.tv_value);
		rl = findViewById(R.id.rl);
	}

	public DataItemView2(Context context, AttributeSet attrs) {
		this(context, attrs, 0);

	}

	public DataItemView2(Context context) {
		this(context, null);
	}

	public void setText(String name, String value, boolean showline) {
		setName("" + name);
		setValue("" + value);
		// True gives rl the data_item_select_able drawable; false replaces it with plain white.
		if (showline) {
			rl.setBackgroundResource(R.drawable.data_item_select_able);
		} else {
			rl.setBackgroundColor(getResources().getColor(R.color.white));
		}
	}

	public void setName(String name) {
		if (tv_name != null)
			tv_name.setText("" + name);
	}

	public void setValue(String value) {
		if (tv_value != null) {
			// setText prepends "", so a null value arrives here as "null" and is shown as empty
			// text instead.
			if (value.trim().equals("null")) {
				tv_value.setText("");
			} else {
				tv_value.setText("" + value);
			}
		}
	}

	public String getText() {
		if (tv_value != null)
			return "" + tv_value.getText();
		return null;
	}

	TextView tv_name;
	TextView tv_value;
	RelativeLayout rl;
}
