/*
 * Lets the user drag one icon freely inside a ConstraintLayout through ViewDragHelper. All touch
 * events go through the helper, which captures only the imageView child and moves it without
 * bounds. A drag that starts at the left edge shows a toast and grabs the icon even when the touch
 * did not begin on it. The icon is looked up in onFinishInflate, so the layout must contain that
 * child before any touch arrives.
 */
package com.mivarex.pose.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.customview.widget.ViewDragHelper
import com.mivarex.pose.R

class MyViewDragConstraintLayout(context: Context, attrs: AttributeSet?) :
    ConstraintLayout(context, attrs){

    private lateinit var mIconView : ImageView
    private lateinit var mViewDragHelper : ViewDragHelper
    init {
        //可以处理屏幕上移动怕的范围
        mViewDragHelper = ViewDragHelper.create(this, 1.0f, object : ViewDragHelper.Callback(){
            override fun clampViewPositionHorizontal(
                child: View,
                left: Int,
                dx: Int
            ): Int {
                //处理子view在屏幕移动时候左右越界情况，通常不做特殊处理，返回当前即可
                return left
            }

            override fun clampViewPositionVertical(
                child: View,
                top: Int,
                dy: Int
            ): Int {
                //处理子view在屏幕移动时候上下越界情况，通常不做特殊处理，返回当前即可
                return top
            }

            override fun tryCaptureView(child: View, pointerId: Int): Boolean {
                //返回true时，可以让控件移动，返回false时，控件固定不动
                //判断当前触摸的是否是图标控件
                return child == mIconView
            }

            override fun onEdgeLock(
                edgeFlags: Int
            ): Boolean {
                //返回true表示锁定该边缘
                return true
            }

            override fun onEdgeDragStarted(edgeFlags: Int, pointerId: Int){
                super.onEdgeDragStarted(edgeFlags, pointerId)
                // Edge tracking is enabled only for EDGE_LEFT, so the left branch is the one this
                // setup reaches. The other toasts would need more flags passed to
                // setEdgeTrackingEnabled.
                when(edgeFlags){
                    ViewDragHelper.EDGE_BOTTOM->{
                        Toast.makeText(context, "已经移动到最下边了", Toast.LENGTH_SHORT).show()

                    }
                    ViewDragHelper.EDGE_LEFT->{
                        Toast.makeText(context, "已经移动到最左边了 指针id${pointerId}", Toast.LENGTH_SHORT).show()
                    }
                    ViewDragHelper.EDGE_TOP->{
                        Toast.makeText(context, "已经移动到最上边了", Toast.LENGTH_SHORT).show()
                    }
                    ViewDragHelper.EDGE_RIGHT->{
                        Toast.makeText(context, "已经移动到最右边了 指针id${pointerId}", Toast.LENGTH_SHORT).show()
                    }
                }
                // Forces capture of the icon, so a swipe from the edge drags it without passing
                // tryCaptureView's check of the touched child.
                mViewDragHelper.captureChildView(mIconView,pointerId)
            }
        })
        /**
         * 边缘检测开关，可设置某些边缘开启边缘追踪
         * 可支持多种检查边缘，退用|链接即可
         */
        mViewDragHelper.setEdgeTrackingEnabled(ViewDragHelper.EDGE_LEFT)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        mIconView = findViewById(R.id.imageView)
    }

    /**
     * Lets the helper take the gesture away from child views once it detects a drag.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        return mViewDragHelper.shouldInterceptTouchEvent(ev)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        mViewDragHelper.processTouchEvent(event)
        // Returning true keeps the rest of the gesture coming to this layout, which the helper
        // needs in order to follow the pointer.
        return true
    }
}
