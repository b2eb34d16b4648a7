/*
 * Moves the view with the finger by adding each move's raw-screen delta to its translation,
 * leaving the layout position alone. Raw coordinates are used because the view's own coordinates
 * shift as it moves.
 */
package com.mivarex.pose.ui.view

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.appcompat.widget.AppCompatImageView

/**
 * ImageView that follows the finger: each move shifts it by translation, so its layout position
 * stays where the layout put it.
 */
class DragView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatImageView(context, attrs) {

    private var lastX = 0f
    private var lastY = 0f

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                lastX = event.rawX
                lastY = event.rawY
                // Keeps a scrolling parent from taking over the gesture mid-drag; the request is
                // released on up or cancel.
                parent?.requestDisallowInterceptTouchEvent(true)
            }
            MotionEvent.ACTION_MOVE -> {
                translationX += event.rawX - lastX
                translationY += event.rawY - lastY
                lastX = event.rawX
                lastY = event.rawY
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL ->
                parent?.requestDisallowInterceptTouchEvent(false)
        }
        // Returning true for every event, DOWN included, keeps the MOVE events coming. Because
        // super is never called, a tap does not reach a click listener.
        return true
    }
}
