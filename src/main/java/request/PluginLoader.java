package request;

import cn.zhxu.okhttps.Config;
import cn.zhxu.okhttps.HTTP;

import java.util.ServiceLoader;

/**
 * 插件加载器
 */
public final class PluginLoader {

    /**
     * 安装插件
     *
     * @param builder 构建器
     */
    public static void install(HTTP.Builder builder) {
        // Providers are found through the standard ServiceLoader lookup for Config.
        ServiceLoader<Config> pluginServiceLoader
                = ServiceLoader.load(Config.class);

        // Providers are created lazily in iteration order, and each gets a() with the same
        // builder.
        for (Config plugin : pluginServiceLoader) {
            plugin.with(builder);
        }
    }
}
