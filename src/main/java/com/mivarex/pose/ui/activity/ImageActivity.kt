/*
 * Shows the activity_image layout with a tutorial title, set after setContentView so title1
 * exists.
 */
package com.mivarex.pose.ui.activity

import android.os.Bundle
import com.mivarex.pose.R

class ImageActivity:BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_image)
        setToolbarTitle("教程")
    }
}
