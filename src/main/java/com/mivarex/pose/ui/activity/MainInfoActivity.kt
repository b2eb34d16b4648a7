/*
 * Shows one MainBean, received in the "data" extra, as two images loaded by Glide: image is
 * cropped to fill a DragView and image2 is fitted inside an ImageView, each with an
 * ImageLoadListener.
 */
package com.mivarex.pose.ui.activity

import android.os.Bundle
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.mivarex.pose.R
import com.mivarex.pose.model.MainBean
import com.mivarex.pose.ui.view.DragView

import u2.ImageLoadListener

class MainInfoActivity : BaseActivity() {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main_info)

        // The cast throws if the extra is missing or is not a MainBean.
        var data = intent.getSerializableExtra("data") as MainBean
        Glide.with(this)
            .load(data.image)
            .centerCrop()
            .listener(ImageLoadListener(this))
            .into(findViewById<DragView>(R.id.imageView))

        Glide.with(this)
            .load(data.image2)
            .fitCenter()
            .listener(ImageLoadListener(this))
            .into(findViewById<ImageView>(R.id.imageView2))
    }

}
