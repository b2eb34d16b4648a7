/*
 * Shows MainBean items as rounded, cropped thumbnails with a VIP badge; a tap loads the chosen
 * item's images into the two views given to the constructor. selectedPosition is shared by all
 * holders: a tap sets it and then refreshes every row, so only the tapped row keeps the selected
 * background. Items whose isvip is "N" apply at once. Other items first need a login, then post a
 * user-info request, copy the returned VIP fields into AppConfig, and apply only if UserBean then
 * reports either VIP kind. Each applied tap also logs a "posephoto" analytics event with the
 * item's titleKey and position.
 */
package com.mivarex.pose.adapter

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import cn.zhxu.okhttps.OkHttps
import com.bumptech.glide.Glide
import com.mivarex.pose.App
import com.mivarex.pose.R
import com.mivarex.pose.databinding.ItemImageBinding
import com.mivarex.pose.model.MainBean
import com.mivarex.pose.model.UserBean
import com.mivarex.pose.ui.view.DragView
import com.umeng.analytics.MobclickAgent
import app.service.AppConfig
import diff.ImageDiffCallback
import net.ApiUrls
import transform.ImageTransformation

class ImageAdapter(
    val imageView1: DragView,
    val imageView2: ImageView
) : ListAdapter<MainBean, ImageAdapter.ViewHolder>(ImageDiffCallback()) {

    /**
     * -1 matches no row, so every row starts with the unselected background until the first tap.
     */
    var selectedPosition = -1

    @SuppressLint("NotifyDataSetChanged")
    inner class ViewHolder(private val binding: ItemImageBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bind(data: MainBean) {
            // Only the exact string "N" hides the badge, and any other value shows it; the same
            // test below decides whether a tap needs the VIP check.
            binding.icon.visibility= if(data.isvip=="N"){
                View.GONE
            }else{
                View.VISIBLE
            }


            // Compares against layoutPosition at bind time, so a full refresh after a tap moves
            // the highlight from the old row to the new one.
            binding.container.setBackgroundResource(
                if (selectedPosition == layoutPosition) {
                    R.drawable.comm_select_module_bg
                } else {
                    R.drawable.comm_un_select_module_bg
                }
            )
            // The thumbnail uses the same crop and transformation that the tap later applies to
            // imageView1.
            Glide.with(App.instance)
                .load(data.url1)
                .centerCrop()
                .transform(
                   ImageTransformation(App.instance))
                .into(binding.roundImage)
            // 设置点击事件
            itemView.setOnClickListener {
                // 处理点击事件
                if (data.isvip!="N"){
                    // Without a login no request is sent and nothing changes, so the selection and
                    // the large views stay as they were.
                    if (UserBean.isLogin()){
                        OkHttps.async(ApiUrls.USER_INFO)
                                .setBodyPara(AppConfig.userId)
                                .setOnResponse {
                                    // The body is parsed as UserBean; a code other than 200 leaves
                                    // AppConfig and the selection untouched.
                                    try {
                                        val bean = it.body.toBean(UserBean::class.java)
                                        if (bean.code == 200) {
                                            // These VIP fields are stored even when the check
                                            // below fails, so AppConfig always holds the latest
                                            // server answer.
                                            AppConfig.isVip = bean.data.isVip
                                            AppConfig.vip1 = bean.data.vip1
                                            AppConfig.vipExpireDate = bean.data.vipExpireDate
                                            AppConfig.inviteCodes = bean.data.inviteCodes
                                            AppConfig.vipBean = bean.data.vipBean
                                            AppConfig.isInvite = bean.data.isInvite
                                            // Either VIP kind is enough to unlock a non-free item.
                                            if (UserBean.isVIP()||UserBean.isVip1()){
                                                val params: HashMap<String,String> = HashMap()
                                                params["titleKey"] = data.titleKey
                                                // layoutPosition is read when the response arrives,
                                                // not when the tap happened.
                                                params["pos"] =  layoutPosition.toString()
                                                MobclickAgent.onEvent(App.instance, "posephoto", params)
                                                // Sets the selection before the refresh, so every
                                                // rebind compares against the new position.
                                                selectedPosition = layoutPosition
                                                notifyDataSetChanged()
                                                // url2 is fitted whole into imageView2, while url1
                                                // goes cropped and transformed into the DragView.
                                                Glide.with(App.instance)
                                                    .load(data.url2)
                                                    .fitCenter()
                                                    .into(imageView2)
                                                Glide.with(App.instance)
                                                    .load(data.url1)
                                                    .centerCrop()
                                                    .transform(ImageTransformation(App.instance))
                                                    .into(imageView1)
                                            }else{
                                                App.showToast("需要开通VIP会员才能使用")
                                            }

                                        }
                                    } catch (e:Exception){

                                    }
                                }
                                .post()
                    }else{
                        App.showToast("请登录账号")
                    }
                }else {
                    // Free items take the same steps as the VIP branch without the network check:
                    // log, select, refresh, load both images.
                    val params: HashMap<String,String> = HashMap()
                    params["titleKey"] = data.titleKey
                    params["pos"] =  layoutPosition.toString()
                    MobclickAgent.onEvent(App.instance, "posephoto", params)
                    selectedPosition = layoutPosition
                    notifyDataSetChanged()
                    Glide.with(App.instance)
                        .load(data.url2)
                        .fitCenter()
                        .into(imageView2)
                    Glide.with(App.instance)
                        .load(data.url1)
                        .centerCrop()
                        .transform(ImageTransformation(App.instance))
                        .into(imageView1)
                }
            }

            // Binds at once instead of on the next frame, so a recycled row does not briefly show
            // the previous item.
            binding.executePendingBindings()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = DataBindingUtil.inflate<ItemImageBinding>(
            LayoutInflater.from(parent.context),
            R.layout.item_image,
            parent,
            false
        )
        return ViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(getItem(position))
    }
}
