/*
 * A plain EditText subclass whose two constructors let it be created in code or inflated from
 * layout XML.
 */
package com.talvano.audioguide.utils.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 布局中使用的输入框
 */
public class MyEditText extends EditText {
	public MyEditText(Context context) {
		super(context);
	}

	public MyEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
