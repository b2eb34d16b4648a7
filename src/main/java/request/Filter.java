package request;

import cn.zhxu.okhttps.HttpTask;

/**
 * 过滤器
 */
public interface Filter<T> {

    /**
     * @param request 请求
     * @param model   模板
     */
    boolean accept(HttpTask<?> request, T model);

}
