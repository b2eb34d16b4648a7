package request;

import cn.zhxu.okhttps.d_2;
import cn.zhxu.okhttps.f_2;

/**
 * 请求拦截器
 */
public interface Interceptor {

    /**
     * @param chain Chain
     */
    void intercept(Chain chain);

    /**
     * What an interceptor is handed for one call: request, response and proceed.
     */
    interface Chain {

        f_2<?> request();

        d_2 response();

        void proceed();
    }
}
