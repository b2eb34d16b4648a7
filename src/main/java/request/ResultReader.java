/*
 * Turns a result into a reflected Type, a class instance, a list, a Mapper or an Array.
 */
package request;

import cn.zhxu.data.Array;
import cn.zhxu.data.Mapper;

import java.lang.reflect.Type;
import java.util.List;

public interface ResultReader {

    <T> T readType(Type type);

    <T> T readObject(Class<T> resultTye);

    <T> List<T> readList(Class<T> resultTye);

    Mapper getJsonObject();

    Array toArray();
}
