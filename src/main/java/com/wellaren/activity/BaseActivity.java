/*
 * Colours the action bar of every subclass from the settings, which are read again at each
 * creation.
 */
package com.wellaren.activity;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.wellaren.context.ApplicationContext;

/** An activity whose action bar takes the settings' ActionBarBgColor. */
public class BaseActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ApplicationContext appContext = (ApplicationContext) getApplicationContext();
		// Color.parseColor throws on a string it cannot read, so a malformed ActionBarBgColor
		// stops any subclass from opening.
		getSupportActionBar().setBackgroundDrawable(
				new ColorDrawable(Color.parseColor(appContext.configManager.appConfig.ActionBarBgColor)));
	}
}
