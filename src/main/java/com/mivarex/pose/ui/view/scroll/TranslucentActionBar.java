/*
 * Builds a horizontal action bar from an inflated layout and lets callers fill in its title,
 * subtitle, tip text, left and right icons and click callbacks. Each constructor calls initViews,
 * which inflates the layout into this bar and stores the child views in public fields that every
 * later setter relies on. setActionBar shows or hides each element: text is hidden when it is
 * empty, and an icon is hidden when its resource id is zero. reset, resetStyle and setTitle adjust
 * the bar afterwards, and setStatusBarHeight resizes the status-bar view.
 */
package com.mivarex.pose.ui.view.scroll;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import callback.ActionCallback;

public final class TranslucentActionBar extends LinearLayout {
  /**
   * Filled by initViews, except leftButton and rightButton, which stay null until setActionBar
   * receives a non-null callback.
   */
  public View backgroundView;
  public View leftButton;
  public View leftIcon;
  public View rightIcon;
  public View rightButton;
  public TextView titleView;
  public TextView subtitleView;
  public View statusBarView;
  public TextView tipView;

  public TranslucentActionBar(final Context context) {
    // Passes null attrs to the two-argument constructor, so initViews still runs exactly once.
    this(context, null);
  }

  public TranslucentActionBar(final Context context, final AttributeSet attrs) {
    super(context, attrs);

    initViews();
  }

  public TranslucentActionBar(final Context context, final AttributeSet attrs, final int defStyleAttr) {
    super(context, attrs, defStyleAttr);

    initViews();
  }

  /**
   * Inflating with this bar as the root attaches the layout's views to it, so the returned view is
   * the bar itself and findViewById searches its new children.
   */
  public final void initViews() {
    setOrientation(LinearLayout.HORIZONTAL);
    final View view = LinearLayout.inflate(getContext(), 2131427356, this);
    backgroundView = view.findViewById(2131230963);
    statusBarView = view.findViewById(2131231228);
    titleView = (TextView) view.findViewById(2131231208);
    subtitleView = (TextView) view.findViewById(2131231206);
    tipView = (TextView) view.findViewById(2131231207);
    leftIcon = view.findViewById(2131230951);
    rightIcon = view.findViewById(2131231227);
  }

  /**
   * 设置标题、图标及左右点击监听
   */
  public void setActionBar(String title, int leftIconId, String subtitle, int rightIconId, String tipStr, final ActionCallback callback) {
    // An empty title hides titleView, but a non-empty title is not made VISIBLE here, so a title
    // hidden earlier by reset stays hidden; setTitle restores visibility.
    if (!TextUtils.isEmpty(title)) { // 标题
      titleView.setText(title);
    } else {
      titleView.setVisibility(GONE);
    }

    if (!TextUtils.isEmpty(subtitle)) { // 小标题
      subtitleView.setText(subtitle);
      subtitleView.setVisibility(VISIBLE);
    } else {
      subtitleView.setVisibility(GONE);
    }

    if (!TextUtils.isEmpty(tipStr)) { // 备注
      tipView.setText(tipStr);
      tipView.setVisibility(VISIBLE);
    } else {
      tipView.setVisibility(GONE);
    }

    // A resource id of 0 means no icon, so the view is hidden instead of calling
    // setBackgroundResource; the same rule applies to the right icon below.
    if (leftIconId == 0) { // 左
      leftIcon.setVisibility(GONE);
    } else {
      leftIcon.setBackgroundResource(leftIconId);
      leftIcon.setVisibility(VISIBLE);
    }

    if (rightIconId == 0) { // 右
      rightIcon.setVisibility(GONE);
    } else {
      rightIcon.setBackgroundResource(rightIconId);
      rightIcon.setVisibility(VISIBLE);
    }

    // With a null callback no listeners are installed and the button fields are not looked up; a
    // later call with a callback replaces earlier listeners, because a view keeps only one click
    // listener.
    if (callback != null) { // 左右监听
      leftButton = findViewById(2131230961);
      rightButton = findViewById(2131230962);
      leftButton.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
          callback.onLeftClick();
        }
      });
      rightButton.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
          callback.onRightClick();
        }
      });
    }
  }

  public void reset() {
    resetStyle(true, false);
  }

  /**
   * clearTitleBgColor removes the background, and titleViewVisible false hides the title; for
   * example, reset passes (true, false), which does both.
   */
  public void resetStyle(boolean clearTitleBgColor, boolean titleViewVisible) {
    if (clearTitleBgColor) {
      backgroundView.setBackgroundDrawable(null);
    }
    if (!titleViewVisible) {
      titleView.setVisibility(GONE);
    }
  }

  /**
   * 高度
   */
  public void setStatusBarHeight(int statusBarHeight) {
    // statusBarView came from the inflated layout, so it already has layout params; setting them
    // again makes the new height take effect on the next layout.
    ViewGroup.LayoutParams layoutParams = statusBarView.getLayoutParams();
    layoutParams.height = statusBarHeight;
    statusBarView.setLayoutParams(layoutParams);
  }

  /**
   * 设置标题
   */
  public void setTitle(String title) {
    // Unlike setActionBar, this sets VISIBLE explicitly, so it can show a title that reset or
    // resetStyle hid.
    if (!TextUtils.isEmpty(title)) {
      titleView.setText(title);
      titleView.setVisibility(VISIBLE);
    } else {
      titleView.setVisibility(GONE);
    }
  }
}
