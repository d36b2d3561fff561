package com.evralix.mvp_view.base;

/**
 * Base of the screens that hold support fragments (the main screen, the video picker). It works
 * as BaseActivity does; getSupportFragmentManager gives their fragments.
 */
public abstract class BaseFragActivity extends BaseActivity {
}
