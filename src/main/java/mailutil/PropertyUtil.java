/*
 * Reads boolean settings from a Session's or the system's properties, accepting String or Boolean
 * values and otherwise falling back to the default.
 */
package mailutil;

import java.util.Properties;

import javax.mail.Session;

public class PropertyUtil {

	public static boolean toBoolean(Object value, boolean def) {
		if (value == null)
			return def;
		if (value instanceof String) {
			// With def true anything but "false" (any case) is true; with def false only "true"
			// is.
			if (def)
				return !((String) value).equalsIgnoreCase("false");
			else
				return ((String) value).equalsIgnoreCase("true");
		} else if (value instanceof Boolean) {
			return ((Boolean) value).booleanValue();
		} else {
			return def;
		}
	}

	public static boolean getBoolean(Session session, String name, boolean def) {
		return toBoolean(lookup(session.getProperties(), name), def);
	}

	public static boolean getSystemBoolean(String name, boolean def) {
		try {
			// If reading all system properties is refused, a single-property read may still be
			// allowed.
			return toBoolean(lookup(System.getProperties(), name), def);
		} catch (SecurityException sex) {
			// fall back to reading the single property
		}
		try {
			String value = System.getProperty(name);
			if (value == null)
				return def;
			if (def)
				return !value.equalsIgnoreCase("false");
			else
				return value.equalsIgnoreCase("true");
		} catch (SecurityException sex) {
			return def;
		}
	}

	public static Object lookup(Properties props, String name) {
		// get returns non-String values such as Boolean; getProperty is only tried when get finds
		// nothing.
		Object value = props.get(name);
		if (value != null) {
			return value;
		} else {
			// getProperty also consults the default properties
			return props.getProperty(name);
		}
	}
}
