/*
 * Lets a class named by the system property mail.mime.contenttypehandler rewrite MIME content-type
 * strings. The static block resolves that class once and keeps its cleanContentType(MimePart,
 * String) method in a shared field. Any lookup failure leaves the field null, and cleanContentType
 * then returns its input unchanged.
 */
package mailutil;

import java.lang.reflect.Method;
import java.security.AccessController;
import java.security.PrivilegedAction;

import javax.mail.internet.MimePart;

public class ContentTypeHelper {
	public static Method cleanContentTypeMethod;

	static {
		try {
			String s = System.getProperty("mail.mime.contenttypehandler");
			if (s != null) {
				ClassLoader cl = contextClassLoader();
				Class chClass = null;
				if (cl != null) {
					try {
						// Loads without initializing; a miss is swallowed so the Class.forName
						// fallback below can try this class's own loader.
						chClass = Class.forName(s, false, cl);
					} catch (ClassNotFoundException cnfex) {
					}
				}
				if (chClass == null) {
					chClass = Class.forName(s);
				}

				cleanContentTypeMethod = chClass.getMethod(
						"cleanContentType", MimePart.class,
						String.class);
			}
		} catch (ClassNotFoundException e) {
		} catch (NoSuchMethodException e) {
		} catch (RuntimeException e) {
		}
	}

	/*
	 * Passes the content-type through the configured handler, if there is one;
	 * otherwise, or if the handler fails, the content-type is returned unchanged
	 */
	public static String cleanContentType(MimePart ms, String contentType) {
		if (cleanContentTypeMethod != null) {
			try {
				// Invoked with a null target, so only a static handler method works; any
				// exception, including a ClassCastException from a non-String result, falls
				// through to return the input.
				return (String) cleanContentTypeMethod.invoke(null, new Object[] {
						ms, contentType });
			} catch (Exception ex) {
			}
		}
		return contentType;
	}

	public static ClassLoader contextClassLoader() {
		return AccessController
				.doPrivileged(new PrivilegedAction<ClassLoader>() {
					public ClassLoader run() {
						ClassLoader classLoader = null;

						try {

							classLoader = Thread.currentThread()
									.getContextClassLoader();
						} catch (SecurityException ex) {

						}
						return classLoader;
					}
				});
	}
}
