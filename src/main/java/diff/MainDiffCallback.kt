/*
 * Lets the list adapter match categories by title alone and redraw one only when its content,
 * image or image2 changed. Two categories with the same title count as one item.
 */
package diff

import androidx.recyclerview.widget.DiffUtil
import com.mivarex.pose.model.MainBean

/**
 * Main screen categories: one per title.
 */
class MainDiffCallback : DiffUtil.ItemCallback<MainBean>() {
    override fun areItemsTheSame(oldItem: MainBean, newItem: MainBean): Boolean =
        oldItem.title == newItem.title

    override fun areContentsTheSame(oldItem: MainBean, newItem: MainBean): Boolean =
        oldItem.title == newItem.title && oldItem.content == newItem.content &&
            oldItem.image == newItem.image && oldItem.image2 == newItem.image2
}
