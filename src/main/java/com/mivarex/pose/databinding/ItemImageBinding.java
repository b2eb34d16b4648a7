/*
 * Holds the three views of an image item layout as final fields, so callers reach the rounded
 * image, its container and the icon directly; the subclass finds them in the inflated view tree
 * and passes them in.
 */
package com.mivarex.pose.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import com.mivarex.pose.ui.view.XCRoundRectImageView;

public abstract class ItemImageBinding extends ViewDataBinding {
    @NonNull
    public final XCRoundRectImageView roundImage;
    @NonNull
    public final RelativeLayout container;
    @NonNull
    public final ImageView icon;

    public ItemImageBinding(Object _bindingComponent, View _root, int _localFieldCount,
        XCRoundRectImageView roundImage, RelativeLayout container, ImageView icon) {
        super(_bindingComponent, _root, _localFieldCount);
        this.roundImage = roundImage;
        this.container = container;
        this.icon = icon;
    }
}
