/*
 * Tells the list adapter when two pose items are the same entry and when to rebind one. Identity
 * is url1 alone, while a change in url2, isvip or titleKey redraws the item.
 */
package diff

import androidx.recyclerview.widget.DiffUtil
import com.mivarex.pose.model.MainBean

/**
 * Pose thumbnails: one per pose image (url1).
 */
class ImageDiffCallback : DiffUtil.ItemCallback<MainBean>() {
    override fun areItemsTheSame(oldItem: MainBean, newItem: MainBean): Boolean =
        oldItem.url1 == newItem.url1

    override fun areContentsTheSame(oldItem: MainBean, newItem: MainBean): Boolean =
        oldItem.url1 == newItem.url1 && oldItem.url2 == newItem.url2 &&
            oldItem.isvip == newItem.isvip && oldItem.titleKey == newItem.titleKey
}
