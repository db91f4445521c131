/*
 * Appends timestamped log lines to a daily text file in the root of external storage. info and
 * error pass a one-letter type to writeLog, which formats the line and opens, writes and closes
 * the file on each call.
 */
package com.brivaza.android.sdk.log;

import android.os.Environment;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class FileLogger {

	private static Boolean fileEnabled = true;
	private static Boolean debugEnabled = true;
	
	
	// 类型开关，可为 'e', 'w', 'd', 'i', 'v'
	private static char level = 'e';
	
	/**
	 * Computed once at class load; files are created directly in this directory.
	 */
	private static String logDirectory = Environment.getExternalStorageDirectory().getAbsolutePath()+"/";		//日志存在根目录
	
	private static int logVersion = 1;		
	// 文件名 日期 + logFileName
	private static String logFileName = "Log.txt";	
	
	//时间字符串格式化
	private static SimpleDateFormat timestampFormat =new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");	
	private static SimpleDateFormat dateFormat =new SimpleDateFormat("yyyy-MM-dd");	
	
	// log 方法参数
	// tag 模块名称
	// msg 输出内容
	public static void info(String tag, String msg) {
		writeLog(tag, msg, 'i');
	}
	
	public static void error(String tag, String msg) {
		writeLog(tag, msg, 'e');
	}
	
	/**
	 * The type letter becomes a column in the output line: timestamp, type, tag and message,
	 * separated by four spaces.
	 */
	private static void writeLog(String tag, String msg, char type) {
		String logTypeStr = String.valueOf(type);
			
		// 类型开关判断，不影响写入文件
		if 		('e' == type && ('e' == level || 'v' == level)) {
		} else if ('w' == type && ('w' == level || 'v' == level)) { 
		} else if ('d' == type && ('d' == level || 'v' == level)) {
		} else if ('i' == type ) {
		}
		
		Date curDate = new Date();
		String dateStr = dateFormat.format(curDate);
		
		//输出到文本
		msg = timestampFormat.format(curDate)+"    "+logTypeStr+"    "+tag+"    "+msg;
			
        // The file name is the current date in yyyy-MM-dd form followed by "Log.txt", so a new
        // file starts each day, and FileWriter opens it in append mode.
        FileWriter fw = null;   
        //BufferedWriter对象是采用缓冲区的来读写，效率较之FileWriter对象高的多
        BufferedWriter bw = null;
        try
        {  
            //第二个参数，意义是说是否以append方式添加内容  
            fw = new FileWriter(new File(logDirectory, dateStr + logFileName), true); 
            // Closing the BufferedWriter flushes its buffer; until then the line may not reach the
            // file.
            bw = new BufferedWriter(fw);  
            bw.write(msg);   
            bw.newLine();
            //必须close时，上面的update,如果不写，则信息不能显示
            bw.close();
            fw.close();
        }   
        catch (IOException e)   
        {  
            e.printStackTrace();  
        }
        finally
        {
            // Close errors here are ignored, and write errors above are only printed, so a logging
            // call never passes an IOException to its caller.
            if (bw != null) try { bw.close(); } catch (IOException e) { }
            if (fw != null) try { fw.close(); } catch (IOException e) { }
        }
		
	}

	
	
}
