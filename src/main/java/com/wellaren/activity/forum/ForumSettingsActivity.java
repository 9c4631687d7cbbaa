package com.wellaren.activity.forum;

import com.wellaren.activity.BaseActivity;

/** Opened by the account screen; so far it shows only its title. */
public final class ForumSettingsActivity extends BaseActivity {
}
