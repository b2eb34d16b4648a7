/*
 * Rounds the corners of whatever ImageView draws. It clips the canvas to an 8dp rounded rectangle
 * rebuilt from the current size on each draw, then restores the canvas so later drawing is
 * unclipped.
 */
package com.mivarex.pose.ui.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.widget.ImageView

/**
 * ImageView whose content is clipped to a rectangle with 8dp rounded corners.
 */
class XCRoundRectImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ImageView(context, attrs) {

    private val clip = Path()
    private val bounds = RectF()
    private val radius = 8 * resources.displayMetrics.density

    override fun onDraw(canvas: Canvas) {
        bounds.set(0f, 0f, width.toFloat(), height.toFloat())
        clip.reset()
        clip.addRoundRect(bounds, radius, radius, Path.Direction.CW)
        canvas.save()
        canvas.clipPath(clip)
        super.onDraw(canvas)
        canvas.restore()
    }
}
