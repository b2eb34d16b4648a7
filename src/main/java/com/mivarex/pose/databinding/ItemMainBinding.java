/*
 * Declares the main list item's card views and three observable values the layout can bind:
 * position, subtitle and title. Only subtitle and title get abstract setters here; the subclass
 * adds the setter for position.
 */
package com.mivarex.pose.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

public abstract class ItemMainBinding extends ViewDataBinding {
    @NonNull
    public final ImageView imageView;
    @NonNull
    public final TextView titleView;
    @NonNull
    public final TextView subtitleView;
    @Bindable
    public Integer position;
    /**
     * Assigning this field directly marks nothing dirty, so use setSubtitle to get the subtitle
     * view refreshed.
     */
    @Bindable
    public String subtitle;
    @Bindable
    public String title;

    public ItemMainBinding(Object _bindingComponent, View _root, int _localFieldCount,
        ImageView imageView, TextView titleView, TextView subtitleView) {
        super(_bindingComponent, _root, _localFieldCount);
        this.imageView = imageView;
        this.titleView = titleView;
        this.subtitleView = subtitleView;
    }
    public abstract void setSubtitle(@Nullable String subtitle);
    public abstract void setTitle(@Nullable String title);

}
