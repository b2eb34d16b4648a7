// Stand-in for the SmartKey settings library's @Config: names the preferences file of a config object.
package cn.vove7.smartkey.annotation

@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.CLASS)
annotation class Config(val name: String)
