/*
 * Handles the alarm broadcast that marks membership as expired. When the action matches the
 * companion's action string, it tells the App instance the VIP status has expired and clears
 * AppConfig.vip1. It then posts the user id to the user-info endpoint asynchronously and ignores
 * the reply.
 */
package com.mivarex.pose.listener

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import cn.zhxu.okhttps.OkHttps

import com.mivarex.pose.App

import net.ApiUrls

import app.service.AppConfig

/**
 * 会员过期广播
 */
class AlarmReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent != null) {
            // A null action falls through here, because Kotlin's nullable String equals returns
            // false against a non-null string.
            if (intent.action.equals(alarmAction)) {
                //进行网络请求,查看服务器的会员信息
                App.instance.handleVipExpired()
                AppConfig.vip1 = false
                val postRequest = OkHttps.async(ApiUrls.USER_INFO).setBodyPara(AppConfig.userId)
                // 响应结果不做处理
                postRequest.setOnResponse { result ->
                }.post()
            }
        }
    }

    companion object {
        private var alarmAction = "com.example.senior.AlarmActivity.AlarmReceiver"
        /**
         * Exposes the private action string so a matching broadcast can be built with it.
         */
        fun getAlarmAction(): String? {
            return alarmAction
        }
    }
}
