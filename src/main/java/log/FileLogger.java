/*
 * Appends comma-joined lines to one log file whose directory, name and line header are static
 * fields set through configure. log and logThrowable each wrap a single string in a list and pass
 * it to writeEntries, which does the file work. Every method is synchronized on the class, so
 * lines from different threads do not interleave. Until both fileName and header are non-empty,
 * every write is dropped without notice.
 */
package log;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import common.StringUtils;

/**
 * 日志记录类
 * 提供相对简单的方式（如filename logdir） 建立日志文件或写日志文件。
 */
public final class FileLogger
{
	public static String logDir = "";// 储存日志文件目录
	public static String fileName = "";// 日志文件名
	public static String header = ""; // 日志文件头
	public static synchronized void log(String logString)
	{
		List<String> logList = new ArrayList<String>();
		logList.add(logString);
		FileLogger.writeEntries(logList);
	}

	public static synchronized void configure(String dir, String file, String head)
	{
		logDir = dir;
		fileName = file;
		header = head;
	}

	public static synchronized void logThrowable(Throwable thrown)
	{
		List<String> list = new ArrayList<String>();
		// A null throwable still writes a line, made of the header followed by ", " and an empty
		// entry.
		String trace = "";
		if (thrown != null)
		{
			StringWriter sWriter = new StringWriter();
			PrintWriter pWriter = new PrintWriter(sWriter);
			thrown.printStackTrace(pWriter);
			trace = sWriter.toString();
		}
		list.add(trace);
		FileLogger.writeEntries(list);
	}

	public static synchronized void writeEntries(List<String> entries)
	{
		//判断 fileName  和 header 是否被初始化
		if (StringUtils.isEmpty(fileName) || StringUtils.isEmpty(header))
		{
			return;
		}

		// Line format is the header, then ", " plus each entry, then a newline; header "H" with
		// entries "a" and "b" gives "H, a, b\n".
		StringBuffer buffer = new StringBuffer();
		buffer.append(header);
		for(String entry: entries)
		{
			buffer.append(", " + entry);
		}
		buffer.append("\n");

		try
		{
			File messageFolder = new File(logDir);

			if (!messageFolder.exists())
			{
				messageFolder.mkdirs();
			}

			// 判断日志文件存不存在
			FileWriter writer;
			File file = new File(logDir, fileName);
			if(!file.exists())
			{
				file.createNewFile();
			}

			// When appending would pass 51,200, the file is reopened without append and truncated;
			// a 51,000-byte file plus a 300-character line gives 51,300, so the file is rewritten
			// holding only the new line.
			final long MAXIMUM_LOG_LENGTH = 50L * 1024L; // Only keep 50k of logs

			if (file.length() + buffer.length() <= MAXIMUM_LOG_LENGTH)
			{
				writer = new FileWriter(file, true);
			}
			else
			{
				writer = new FileWriter(file);
			}

			// Any exception while creating the folder or file or while writing is swallowed, and
			// the caller gets no signal.
			writer.write(buffer.toString());
			writer.flush();
			writer.close();
		}
		catch (Exception exception)
		{
		}
	}
}
