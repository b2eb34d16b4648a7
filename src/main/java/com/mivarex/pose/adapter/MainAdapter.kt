package com.mivarex.pose.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.mivarex.pose.R
import com.mivarex.pose.databinding.ItemMainBinding
import com.mivarex.pose.model.MainBean
import diff.MainDiffCallback
import web.BrowserLauncher

/**
 * Shows MainBean entries as rows with an image, a title and a subtitle set through data binding. A
 * tap passes the hosting Activity and the whole item to BrowserLauncher.open. The rows hold no
 * selection state, and the list changes only through submitList with MainDiffCallback.
 */
class MainAdapter(val context: Activity) : ListAdapter<MainBean, MainAdapter.ViewHolder>(MainDiffCallback()) {

    inner class ViewHolder(private val binding: ItemMainBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bind(data: MainBean) {
            // Here image is a drawable resource id, not a URL, so it is set directly without
            // Glide.
            binding.imageView.setImageResource(data.image)
            binding.setTitle(data.title)
            binding.setSubtitle(data.content)
            // 设置点击事件
            itemView.setOnClickListener {
                // 处理点击事件
                BrowserLauncher.open(context, data)

            }
            // Applies the title and subtitle at once, so a recycled row never shows the previous
            // item's text.
            binding.executePendingBindings()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = DataBindingUtil.inflate<ItemMainBinding>(
            LayoutInflater.from(parent.context),
            R.layout.item_main,
            parent,
            false)
        return ViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(getItem(position))
    }
}
