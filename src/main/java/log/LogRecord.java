/*
 * Holds the seven string fields of one log entry and formats them as a single comma-separated
 * line, led by the current time in yyyyMMddHHmmssSSS form.
 */
package log;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import common.StringUtils;

/**
 * 日志
 */
public final class LogRecord
{
	public String code;
	public String type;
	public String source;
	public String status;
	public String message;
	public String detail;
	public String extra;

	public LogRecord(String code, String type, String source, String status,
			String message, String detail, String extra) {
		this.code = code;
		this.type = type;
		this.source = source;
		this.status = status;
		this.message = message;
		this.detail = detail;
		this.extra = extra;
	}

	public final String toString()
	{
		// The timestamp is taken when toString runs, not when the record was created, so
		// formatting one record twice gives different times.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS");
		StringBuffer buffer = new StringBuffer(sdf.format(Calendar.getInstance().getTime()));
		buffer.append("," + code);
		buffer.append("," + type);
		buffer.append("," + source);
		buffer.append("," + status);
		// Message, detail and extra are cut to their first 20 characters; shorter values pass
		// through unchanged, and a null value is printed as "null".
		buffer.append("," + (!StringUtils.isEmpty(this.message) && (this.message.length() >= 20) ? this.message.substring(0,20) : this.message));
		buffer.append("," + (!StringUtils.isEmpty(this.detail) && (this.detail.length() >= 20) ? this.detail.substring(0,20) : this.detail));
		buffer.append("," + (!StringUtils.isEmpty(this.extra) && (this.extra.length() >= 20) ? this.extra.substring(0,20) : this.extra));
		return buffer.toString();
	}
}
