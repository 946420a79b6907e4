package com.dalbenor.emulib;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Stand-in for the calculator emulator, which is not rebuilt here: it shows the model and the
 * ROM it was started with, and returns RESULT_OK when closed.
 */
public class ATIMainActivity
extends Activity
{
	@Override
	protected void onCreate(Bundle icicle)
	{
		super.onCreate(icicle);

		TextView text = new TextView(this);

		text.setText("Model: " + getIntent().getStringExtra("Model") + "\nROM: " + new SAF(this).fromUri(getIntent().getData()).getName());
		setContentView(text);
		setResult(RESULT_OK);
	}
}
