package com.mivarex.pose.ui.activity

/**
 * The second splash screen that BaseActivity tells apart from the others (no agreement dialog of
 * its own); it has nothing beyond BaseActivity.
 */
class SplashActivity1 : BaseActivity()
