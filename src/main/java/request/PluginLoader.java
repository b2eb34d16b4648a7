package request;

import cn.zhxu.okhttps.b_2;
import cn.zhxu.okhttps.d_2;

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
    public static void install(d_2.a_2 builder) {
        // Providers are found through the standard ServiceLoader lookup for b_2.
        ServiceLoader<b_2> pluginServiceLoader
                = ServiceLoader.load(b_2.class);

        // Providers are created lazily in iteration order, and each gets a() with the same
        // builder.
        for (b_2 plugin : pluginServiceLoader) {
            plugin.a(builder);
        }
    }
}
