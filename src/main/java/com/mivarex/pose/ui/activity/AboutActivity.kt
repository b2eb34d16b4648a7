/*
 * Shows the about screen. A long press on the contact field copies its text to the clipboard. Two
 * text links open help pages through BrowserLauncher, and the page set is chosen by the app_name
 * resource.
 */
package com.mivarex.pose.ui.activity

import android.content.ClipboardManager
import android.os.Bundle
import android.widget.EditText
import android.widget.TextView
import com.mivarex.pose.R.id
import com.mivarex.pose.R.layout
import com.mivarex.pose.R
import web.BrowserLauncher

class AboutActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layout.activity_about)
        findViewById<EditText>(id.contact).setOnLongClickListener {
            val clipboard = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
            clipboard.text = findViewById<EditText>(id.contact).text.toString()
            // Returning false leaves the long click unconsumed, so the field's normal
            // text-selection handling still runs after the copy.
            false
        }
        findViewById<TextView>(id.user).setOnClickListener {
            // When app_name equals the Chinese name literal, the first page opens; any other name
            // gets the variant page.
            if (resources.getString(R.string.app_name)=="拍照姿势"){
                BrowserLauncher.open(this, "https://docs.example/app/poseappuser.html")
            }else{
                BrowserLauncher.open(this, "https://docs.example/app/poseappuser1.html")
            }
        }
        findViewById<TextView>(id.owen).setOnClickListener {
            if (resources.getString(R.string.app_name)=="拍照姿势"){
                BrowserLauncher.open(this, "https://docs.example/app/poseappprivacy.html")
            }else{
                BrowserLauncher.open(this, "https://docs.example/app/poseappprivacy1.html")
            }
        }
    }
}
