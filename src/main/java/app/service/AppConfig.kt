/*
 * Keeps the app's settings and login state as properties of a single shared object. Each property
 * hands its get and set to a SmartKey delegate, built with a default value and the value's Java
 * class. Only doNotDisturbRange gives its key name explicitly; every other property passes null
 * for it. The one method builds request parameters from whatever userId currently holds.
 */
package app.service

import cn.vove7.smartkey.BaseConfig
import cn.vove7.smartkey.annotation.Config
import cn.vove7.smartkey.key.SmartKey

/**
 * Declared as an object, so every caller reaches the same instance and the same delegates. The
 * annotation gives it the name app.
 */
@Config(name = "app")
object AppConfig : BaseConfig {

    /**
     * 免打扰时间设置
     */
    var doNotDisturbRange: Pair<Int, Int> by SmartKey(Pair(0, 0), Pair::class.java, false, "do_not_disturb_range")

    /**
     * Boolean and Long properties pass javaObjectType, which is the boxed java.lang class rather
     * than the primitive class that ::class.java would give.
     */
    var autoHideRotate: Boolean by SmartKey(true, Boolean::class.javaObjectType, false, null)

    var isDownload: Boolean by SmartKey(false, Boolean::class.javaObjectType, false, null)

    var isPermiss: Boolean by SmartKey(false, Boolean::class.javaObjectType, false, null)

    var userAgreement: Boolean by SmartKey(false, Boolean::class.javaObjectType, false, null)

    var isFirstPerm: Boolean by SmartKey(true, Boolean::class.javaObjectType, false, null)

    /**
     * String properties default to an empty string, except nickname, inviteCodes and vipBean. The
     * last two default to the text [].
     */
    var appUrl:String by SmartKey("", String::class.java, false, null)

    var Version:Boolean by SmartKey(false, Boolean::class.javaObjectType, false, null)

    var isRecents: Boolean by SmartKey(false, Boolean::class.javaObjectType, false, null)

    var openid:String by SmartKey("", String::class.java, false, null)

    /**
     * 头像
     */
    var imageUrl:String by SmartKey("", String::class.java, false, null)

    /**
     * 昵称
     */
    var nickname:String by SmartKey("拍照姿势", String::class.java, false, null)

    /**
     * 登录存活token时间
     */
    var expiresTime:Long by SmartKey(0L, Long::class.javaObjectType, false, null)

    var reExpiresTime:Long by SmartKey(0L, Long::class.javaObjectType, false, null)

    /**
     * 用户id
     */
    var userId: String by SmartKey("", String::class.java, false, null)

    /**
     * 刷新token令牌
     */
    var refreshToken:String by SmartKey("", String::class.java, false, null)

    /**
     * 是否vip
     */
    @set:JvmName("setIsVip")
    var isVip:Boolean by SmartKey(false, Boolean::class.javaObjectType, false, null)

    /**
     * 邀请码
     */
    var inviteCodes:String by SmartKey("[]", String::class.java, false, null)

    /**
     * vip信息
     */
    var vipBean:String by SmartKey("[]", String::class.java, false, null)

    var vip1:Boolean by SmartKey(false, Boolean::class.javaObjectType, false, null)

    /**
     * vip 到期时间
     */
    var vipExpireDate:Long by SmartKey(0L, Long::class.javaObjectType, false, null)

    var userKey:String by SmartKey("", String::class.java, false, null)

    /**
     * The JvmName keeps the Java setter as setIsInvite. Without it, Kotlin would name the setter
     * of an is-prefixed property setInvite, even though this property holds a String.
     */
    @set:JvmName("setIsInvite")
    var isInvite:String by SmartKey("", String::class.java, false, null)

    var mineInviteCode:String by SmartKey("", String::class.java, false, null)

    var noticeInfo:String by SmartKey("", String::class.java, false, null)

    var androidId:String by SmartKey("", String::class.java, false, null)

    var token:String by SmartKey("", String::class.java, false, null)

    var time1:Long by SmartKey(1200000L, Long::class.javaObjectType, false, null)

    var tips4:Boolean by SmartKey(false, Boolean::class.javaObjectType, false, null)

    var tips5:Boolean by SmartKey(false, Boolean::class.javaObjectType, false, null)

    var tips2:Boolean by SmartKey(false, Boolean::class.javaObjectType, false, null)

    /**
     * Like autoHideRotate and isFirstPerm, this flag defaults to true; every other Boolean
     * property defaults to false.
     */
    var isShow:Boolean by SmartKey(true, Boolean::class.javaObjectType, false, null)

    var tips6:Boolean by SmartKey(false, Boolean::class.javaObjectType, false, null)

    var isPhoto:Boolean by SmartKey(false, Boolean::class.javaObjectType, false, null)

    /**
     * The body of a user-info request: the stored user id.
     */
    fun userInfoParams(): Map<String, Any> = mapOf("userId" to userId)
}
