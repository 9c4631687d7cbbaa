/*
 * Hosts the forum account screen as the only fragment of its content view. It builds that screen
 * anew on a fresh start, on refresh, and when sign-in or sign-up report success.
 */
package com.wellaren.activity;

import android.content.Intent;
import android.os.Bundle;

import com.wellaren.context.ApplicationContext;
import com.wellaren.forum.account.ForumAccountFragment;

/** The launcher: the account screen of the settings' forum module. */
public final class MainActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// After recreation the fragment manager restores the existing fragment, so only a first
		// start builds one.
		if (savedInstanceState == null)
			refresh();
	}

	/** Builds the account screen again. */
	public void refresh() {
		Bundle arguments = new Bundle();
		arguments.putLong("ARG_MODULE_ID",
				((ApplicationContext) getApplicationContext()).configManager.appConfig.ForumModuleId);
		ForumAccountFragment fragment = new ForumAccountFragment();
		fragment.setArguments(arguments);
		// replace drops any earlier account screen, so each call leaves exactly one new fragment
		// rather than a stack of them.
		getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The sign-in (3) and sign-up (7) screens that the account screen starts report here.
		if ((requestCode == 3 || requestCode == 7) && resultCode == RESULT_OK)
			refresh();
	}
}
