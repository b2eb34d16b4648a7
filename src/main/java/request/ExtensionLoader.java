package request;

import cn.zhxu.okhttps.c_2;
import cn.zhxu.okhttps.d_2;
import cn.zhxu.okhttps.g_2;

import java.util.ServiceLoader;

/**
 * 扩展加载器
 */
public final class ExtensionLoader {

    /**
     * 安装扩展
     *
     * @param builder 构建器
     */
    public static void install(d_2.a_2 builder) {
        // 构建自定义扩展
        ServiceLoader<c_2> extensionServiceLoader
                = ServiceLoader.load(c_2.class);

        // Extensions whose f() returns null add nothing to the builder.
        for (c_2 extension : extensionServiceLoader) {
            g_2 interceptor = extension.f();
            if (interceptor != null) {
                // The same g_2 is passed to t() twice, first wrapped in g_2.a_2 and then directly,
                // in this order.
                builder.t(new g_2.a_2(interceptor));
                builder.t(interceptor);
            }
        }
    }

}
