package request;

import cn.zhxu.okhttps.f_2;

/**
 * 过滤器
 */
public interface Filter<T> {

    /**
     * @param request 请求
     * @param model   模板
     */
    boolean accept(f_2<?> request, T model);

}
