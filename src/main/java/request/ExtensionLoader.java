package request;

import cn.zhxu.okhttps.ConvertProvider;
import cn.zhxu.okhttps.HTTP;
import cn.zhxu.okhttps.MsgConvertor;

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
    public static void install(HTTP.Builder builder) {
        // 构建自定义扩展
        ServiceLoader<ConvertProvider> extensionServiceLoader
                = ServiceLoader.load(ConvertProvider.class);

        // Extensions whose getConvertor() returns null add nothing to the builder.
        for (ConvertProvider extension : extensionServiceLoader) {
            MsgConvertor convertor = extension.getConvertor();
            if (convertor != null) {
                // The same MsgConvertor is passed to addMsgConvertor() twice, first wrapped in
                // MsgConvertor.FormConvertor and then directly, in this order.
                builder.addMsgConvertor(new MsgConvertor.FormConvertor(convertor));
                builder.addMsgConvertor(convertor);
            }
        }
    }

}
