/*
 * Matches pose panel tabs by key and rebinds a tab only when its text changes under the same key.
 */
package diff

import androidx.recyclerview.widget.DiffUtil
import com.mivarex.pose.model.TextBean

/**
 * Pose panel tabs: one per key.
 */
class TextDiffCallback : DiffUtil.ItemCallback<TextBean>() {
    override fun areItemsTheSame(oldItem: TextBean, newItem: TextBean): Boolean =
        oldItem.key == newItem.key

    override fun areContentsTheSame(oldItem: TextBean, newItem: TextBean): Boolean =
        oldItem.key == newItem.key && oldItem.text == newItem.text
}
