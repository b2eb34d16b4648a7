/*
 * Resolves data-binding classes for three item layouts. getDataBinder needs both the layout id and
 * the root view's tag to match; for example, R.layout.item_main with tag "layout/item_main_0"
 * builds ItemMainBindingImpl. getLayoutId goes the other way, from tag to layout id. Multi-root
 * layouts and BR ids are not mapped here.
 */
package com.mivarex.pose;

import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.mivarex.pose.databinding.ItemImageBindingImpl;
import com.mivarex.pose.databinding.ItemMainBindingImpl;
import com.mivarex.pose.databinding.ItemTextBindingImpl;

/**
 * Maps the app's binding layouts to their binding classes by the root view's tag.
 */
public class DataBinderMapperImpl extends DataBinderMapper {

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        Object tag = view.getTag();
        // An untagged root is not a binding layout, so the call throws instead of returning null.
        if (tag == null) {
            throw new RuntimeException("view must have a tag");
        }
        if (layoutId == R.layout.item_image && "layout/item_image_0".equals(tag)) {
            return new ItemImageBindingImpl(component, view);
        }
        if (layoutId == R.layout.item_main && "layout/item_main_0".equals(tag)) {
            return new ItemMainBindingImpl(component, view);
        }
        if (layoutId == R.layout.item_text && "layout/item_text_0".equals(tag)) {
            return new ItemTextBindingImpl(component, view);
        }
        // Reached when the layout id is not one of the three, or when its tag names a different
        // layout; the message shows the resource name and the tag received.
        throw new IllegalArgumentException("The tag for " + view.getContext().getResources().getResourceName(layoutId) + " is invalid. Received: " + tag);
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        // Multi-root layouts are not handled, and null tells the caller that no binding exists.
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        if ("layout/item_image_0".equals(tag)) {
            return R.layout.item_image;
        }
        if ("layout/item_main_0".equals(tag)) {
            return R.layout.item_main;
        }
        if ("layout/item_text_0".equals(tag)) {
            return R.layout.item_text;
        }
        // 0 means the tag belongs to none of these layouts.
        return 0;
    }

    @Override
    public String convertBrIdToString(int localId) {
        // Returns null for every BR id.
        return null;
    }
}
