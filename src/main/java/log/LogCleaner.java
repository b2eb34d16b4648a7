/*
 * Removes old log files from a directory after reporting the newest finished one through
 * LogUploader. File names are sorted as strings, so daily names in yyyyMMdd.log form sort oldest
 * first. The newest file is reported unless it is today's log, in which case today's file is kept
 * and the one before it is reported. Every file ahead of the reported one is then deleted, and the
 * reported file is kept too if the upload fails.
 */
package log;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import common.FileUtils;
import upload.LogUploader;

public final class LogCleaner
{
	public File directory = null; // 日志文件路径
	public LogUploader uploader = null ; //日志上传类

	public LogCleaner(String directory, LogUploader uploader)
	{
		this.directory = new File(directory);
		this.uploader = uploader;
	}
	/**
	 * 清理日志
	 */
	public static void cleanUp(LogCleaner cleaner) throws JSONException
	{
		cleaner.cleanOldLogs();
	}

	public final void startCleanThread(){

		// Runs a LogCleanRunnable for this cleaner on a new thread, so the caller is not blocked
		// by the upload and the deletions.
		new Thread(new LogCleanRunnable(this)).start();
	}

	/**
	 * 清理最近的一条日志记录之前的日志
	 * @throws JSONException
	 */
	public final synchronized void cleanOldLogs() throws JSONException
	{
		if(directory == null)
		{
			return;
		}

		// A missing path, a plain file or an empty directory leaves nothing to do.
		if ((!directory.exists()) || !directory.isDirectory() || 0 == directory.list().length)
		{
			return ;
		}

		List<String> fileList = new ArrayList<String>() ;
		for(String fileName: directory.list())
		{
			fileList.add(fileName);
		}
		Collections.sort(fileList);

		// With sorted files A, B and C, where C is today's log, B becomes the file to report and
		// totalNum becomes 2; if only today's log exists, the method returns.
		String deletableName = fileList.get(fileList.size() -1);
		int totalNum = fileList.size();

		Date date = Calendar.getInstance().getTime();
		if(deletableName.equals(new SimpleDateFormat("yyyyMMdd").format(date) + ".log"))
		{
			if(fileList.size() < 2)
			{	return;	}
			deletableName = fileList.get(fileList.size() - 2);
			totalNum -= 1;
		}

		String filePath = FileUtils.getFilePath(directory.getAbsolutePath(), deletableName);
		String strJsonParam = buildErrorJson(filePath);
		// uploader must be non-null here. On a failed upload totalNum drops by one, so in the A,
		// B, C example only A is deleted and B stays for the next run.
		if (!uploader.logCollect(strJsonParam))
		{
			totalNum-=1;
		}

		// Deletes the first totalNum names in sorted order, which leaves the reported file and
		// today's log in place.
		for(int i = 0 ; i < totalNum ; ++i)
		{
			String fileName = fileList.get(i) ;
			File deletableFile = new File(directory, fileName) ;
			deletableFile.delete();

		}
	}

	/**
	 * Builds a JSON object with "type" fixed to "id" and "error" set to the given path; if
	 * building fails, an empty string is returned.
	 */
	public static String buildErrorJson( String fileAbsolutePath )
	{
		JSONObject o = new JSONObject();
		String strJson = "";
		try
		{
			String pcID = "id";
			o.put("type", pcID);
			o.put("error", fileAbsolutePath);
			strJson = o.toString();
		}
		catch (Exception e) {
			return strJson;
		}

		return strJson;
	}
}
