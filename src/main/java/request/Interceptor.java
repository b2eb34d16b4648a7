package request;

import cn.zhxu.okhttps.HTTP;
import cn.zhxu.okhttps.HttpTask;

/**
 * 请求拦截器
 */
public interface Interceptor {

    /**
     * @param chain Chain
     */
    void intercept(Chain chain);

    /**
     * What an interceptor is handed for one call: the task, the HTTP client and proceed.
     */
    interface Chain {

        HttpTask<?> request();

        HTTP getHttp();

        void proceed();
    }
}
