/*
 * Lists TextBean labels as selectable tabs: the selected label is white and the rest grey. A tap
 * stores the new position, asks the FloatRingWindow to filter by the label's key, and then
 * refreshes every row so the colours move. selectedPosition starts at 0, so the first label shows
 * as selected before any tap.
 */
package com.mivarex.pose.adapter

import android.graphics.Color
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.mivarex.pose.R
import com.mivarex.pose.databinding.ItemTextBinding
import com.mivarex.pose.floatwindow.FloatRingWindow
import com.mivarex.pose.model.TextBean
import diff.TextDiffCallback

class ImageTextAdapter(val floatRingWindow: FloatRingWindow) : ListAdapter<TextBean, ImageTextAdapter.ViewHolder>(TextDiffCallback()) {

    // 存储选中状态
    var selectedPosition = 0

    inner class ViewHolder(private val binding: ItemTextBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bind(data: TextBean) {
            binding.textView.text = data.text
            // Colours are chosen on every bind, so only a full refresh repaints the row that lost
            // the selection.
            binding.textView.setTextColor(Color.parseColor(if ((selectedPosition == layoutPosition)) "#ffffff" else "#c3c0c0"))
            // 设置点击事件
            itemView.setOnClickListener {
                // 处理点击事件
                selectedPosition = layoutPosition
                // The filter runs before the refresh; the key comes from the tapped item, not from
                // the position.
                floatRingWindow.filterByKey(data.key)
                notifyDataSetChanged() // 刷新适配器
            }

            binding.executePendingBindings()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = DataBindingUtil.inflate<ItemTextBinding>(
            LayoutInflater.from(parent.context),
            R.layout.item_text,
            parent,
            false
        )
        return ViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(getItem(position))
    }
}
