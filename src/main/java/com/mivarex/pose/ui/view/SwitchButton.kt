package com.mivarex.pose.ui.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.widget.CompoundButton

/**
 * On/off switch: a rounded track with a round thumb, green and to the right when on, grey and to
 * the left when off. A tap toggles it through CompoundButton.performClick, so isPressed is true in
 * the listener only for a user tap and false when isChecked is set in code.
 */
class SwitchButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    CompoundButton(context, attrs) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val track = RectF()
    private val density = resources.displayMetrics.density

    init {
        // Clickable so that a tap reaches performClick and toggles the switch.
        isClickable = true
        isFocusable = true
    }

    override fun setChecked(checked: Boolean) {
        super.setChecked(checked)
        // Redraws after every state change, including ones set in code.
        invalidate()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Asks for 48x28dp; resolveSize lets an exact or smaller limit from the parent win.
        setMeasuredDimension(
            resolveSize((48 * density).toInt(), widthMeasureSpec),
            resolveSize((28 * density).toInt(), heightMeasureSpec)
        )
    }

    override fun onDraw(canvas: Canvas) {
        val w = width.toFloat()
        val h = height.toFloat()
        // The track ends are half circles because the corner radius is half the height.
        val radius = h / 2
        track.set(0f, 0f, w, h)
        paint.color = if (isChecked) Color.parseColor("#4CD964") else Color.parseColor("#CCCCCC")
        canvas.drawRoundRect(track, radius, radius, paint)
        // The thumb is 2dp smaller than the track end, leaving a ring of track colour; for
        // example, 28dp tall gives a 12dp thumb radius.
        val thumbRadius = radius - 2 * density
        // The thumb centre sits one radius in from the chosen end.
        val cx = if (isChecked) w - radius else radius
        paint.color = Color.WHITE
        canvas.drawCircle(cx, radius, thumbRadius, paint)
    }
}
