package com.dalbenor.emulib;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * The floating action button: a button with its word and, beside it, an icon. The layout that
 * holds it places it over the corner of the list.
 */
public class FAButton
extends Button
{
	public FAButton(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void setIcon(Drawable icon)
	{
		setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
	}
}
