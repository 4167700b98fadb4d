/*
 * Downloads one URL on its own thread to a full file path, resuming from the length of any file
 * already at that path. Status goes to the handler as messages, each tagged with the task ID under
 * key_id: 1000 at start, 1001 with existing and total bytes before reading, 1002 as progress and
 * at completion, and 1003 on any exception. A first connection only reads the content length; a
 * second one is opened with a RANGE header starting at the file's current length. stopDownload
 * interrupts the thread, and the read loop checks for that between chunks.
 */
package com.jalvonex.tpl.core.update;

import android.os.Handler;
import android.os.Message;

import com.jalvonex.tpl.core.manager.CoreLogger;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * 文件下载线程,支持断点续传,文件保存到构造时传入的完整路径
 *
 */
public class DownloadThread extends Thread {

    private static final String TAG = DownloadThread.class.getSimpleName();
    /**
     * 下载服务中的任务ID
     */
    public int threadId = 0;

    /**
     * 下载地址
     */
    private String downloadUrl;

    /**
     * 要保存的本地位置,不仅是路径,应该还有文件名
     */
    private String savePath;

    /**
     * Target of every status message; it is used directly with sendMessage, so it must not be
     * null.
     */
    private Handler handler;
    /**
     * 运行本任务的线程,停止下载时用来中断
     */
    private Thread workerThread;


    /**
     * 是否正在运行状态
     */
    public static boolean running = false;

    /**
     * @param savePath 需要把文件完整路径传递过来,不要用字符串进行拼装file
     */
    public DownloadThread(int threadId, Handler handler, String downloadUrl, String savePath) {
        // Null arguments become empty strings, so the getters never return null. An empty URL then
        // fails in new URL and is reported as a 1003 "Invalid URL".
        this.threadId = threadId;
        this.downloadUrl = "";
        this.savePath = "";
        if (downloadUrl != null) {
            this.downloadUrl = downloadUrl;
        }
        if (savePath != null) {
            this.savePath = savePath;
        }
        this.handler = handler;
    }


    /**
     * 获取下载URL
     */
    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getSavePath() {
        return savePath;
    }


    @Override
    public void run() {
        // running is static and therefore shared by every instance.
        running = true;
        // Captured only once run starts; before that, stopDownload has nothing to interrupt.
        workerThread = Thread.currentThread();
        doDownload();

    }// end run()


    /**
     * 下载重试次数
     */
    private static final int DOWN_LOAD_TRY_TIMES = 3;

    /**
     * 下载文件,通过handler发送开始、进度和错误消息
     */
    private void doDownload() {

        // retry is set to 0 at the end of each pass, so the loop body runs once whether that pass
        // succeeds or fails.
        int retry = 1;

        CoreLogger.getInstance().i("[AppFacCore][%s][%s] ==>%s", TAG, "", "Thread start");
        CoreLogger.getInstance().d("[AppFacCore][%s][%s] ==>%s", TAG, "", "threadID: " + threadId
        		+ "\ndownloadUrl: " + downloadUrl + "\nsavePath: " + savePath);

        InputStream inputStream = null;
        RandomAccessFile outputStream = null;
        // 这两个流始终为空,只在finally中检查关闭
        BufferedOutputStream bufferedStream = null;
        FileOutputStream fileStream = null;
        Message msg;

        // Code 1000 carries the URL as obj; the service only logs it.
        msg = Message.obtain(handler, 1000, 0, 0, downloadUrl);
        // 通知启动通知
        msg.getData().putInt("key_id", threadId);
        handler.sendMessage(msg);
        int downloadedBytes = 0;

        HttpURLConnection conn = null;
        int retryTimes = 0;
        while ((retry != 0) && retryTimes < DOWN_LOAD_TRY_TIMES) {
        	
        	retryTimes++;
            try {
                URL url = new URL(downloadUrl);
                conn = (HttpURLConnection) url.openConnection();
                conn.setConnectTimeout(30 * 1000);
                conn.setRequestMethod("GET");
                // getContentLength returns -1 when the server sends no length, and that value
                // flows into the progress messages as the total.
                int totalLength = conn.getContentLength();

                //将存储地址中的路径和文件名字拆分开来,方面文件操作
                int lastSlash = savePath.lastIndexOf("/");
                String saveDir = savePath.substring(0, lastSlash);
                String fileName = savePath.substring(lastSlash + 1);
                File dir = new File(saveDir);
                //如果不存在需要创建出目录
                if (!dir.exists()) {
                	CoreLogger.getInstance().d("[AppFacCore][%s][%s] ==>%s", TAG, "doDownload", "file directory does not exist, make it!");
                    dir.mkdirs();
                }
                File curFile = new File(saveDir, fileName);
                if (!curFile.exists()) {
                    CoreLogger.getInstance().d("[AppFacCore][%s][%s] ==>%s", TAG, "doDownload", "file does not exist, create it!");
                    curFile.createNewFile();
                }
                // Resume offset: 0 for a newly created file, otherwise the bytes kept from an
                // earlier try.
                long existingLength = curFile.length();
                // 关闭之前的连接，重新开始下载
                conn.disconnect();
                conn = (HttpURLConnection) url.openConnection();
                conn.setConnectTimeout(30 * 1000);
                conn.setRequestMethod("GET");
                conn.setRequestProperty("Accept-Language", "zh-CN");
                conn.setRequestProperty("Referer", url.toString());
                conn.setRequestProperty("Charset", "UTF-8");
                conn.setRequestProperty("Connection", "Keep-Alive");
                //当前文件长度，设置成RANGE
                conn.setRequestProperty("RANGE", "bytes=" + existingLength + "-" + totalLength);
                int currentItems = (int) existingLength;
                int totalItems = totalLength;

                // Reports the kept bytes and the full length; the service shows the notification
                // when it receives this.
                msg = Message.obtain(handler, 1001, currentItems, totalItems, savePath);
                // 通知启动通知
                msg.getData().putInt("key_id", threadId);
                handler.sendMessage(msg);
                // 可以断点续传的方式来写数据
                outputStream = new RandomAccessFile(curFile, "rwd");
                outputStream.seek(existingLength);
                inputStream = conn.getInputStream();
                // 服务器未按RANGE只返回剩余部分时,返回的是整个文件,从头写起
                if (conn.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
                    outputStream.setLength(0);
                }
                byte[] buffer = new byte[1024 * 4];
               
                int numread = 0;
                int percentSize = 0;
                //当断点续传时,起始值要从当前位置开始
                downloadedBytes = (int) curFile.length();
                
                // stopDownload ends this loop at the next chunk boundary through the interrupt
                // flag.
                while (!isInterrupted() 
                        && (numread = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, numread);
                    downloadedBytes += numread;
                    currentItems = downloadedBytes;
                    
                    percentSize += numread;

                    // 增加进度形式的Notification显示
                    if (percentSize > (totalItems / 100.0) || currentItems == totalItems) {
                        percentSize = 0;
                        msg = Message.obtain(handler, 1002,
                                currentItems, totalItems, curFile.getAbsolutePath());
                        msg.getData().putInt("key_id", threadId);
                        handler.sendMessage(msg);
                    }

                }
                // 服务器未给出文件长度时,读到流末尾即下载完成
                if (totalItems < 0) {
                    msg = Message.obtain(handler, 1002,
                            downloadedBytes, downloadedBytes, curFile.getAbsolutePath());
                    msg.getData().putInt("key_id", threadId);
                    handler.sendMessage(msg);
                }
            } catch (MalformedURLException e) {
            	CoreLogger.getInstance().e("[AppFacCore][%s][%s] ==>%s", TAG, "doDownload", "Error: Invalid URL!", e);
                msg = Message.obtain(handler, 1003, 0, 0, "Error: Invalid URL!");
                msg.getData().putInt("key_id", threadId);
                handler.sendMessage(msg);
            } catch (FileNotFoundException e) {
            	CoreLogger.getInstance().e("[AppFacCore][%s][%s] ==>%s", TAG, "doDownload", "Error: File not found!", e);
                msg = Message.obtain(handler, 1003, 0, 0, "Error: File not found!");
                msg.getData().putInt("key_id", threadId);
                handler.sendMessage(msg);
            } catch (Exception e) {
            	CoreLogger.getInstance().e("[AppFacCore][%s][%s] ==>%s", TAG, "doDownload", "Error downloading file!", e);
                msg = Message.obtain(handler, 1003, 0, 0, "Error downloading file!");
                msg.getData().putInt("key_id", threadId);
                handler.sendMessage(msg);
            } finally {
                // Streams and the connection are closed after the pass whether it succeeded or
                // failed; a close error is only logged.
                try {
                    if (bufferedStream != null) {
                        bufferedStream.close();
                    }
                    if (fileStream != null) {
                        fileStream.close();
                    }
                    if (inputStream != null) {
                        inputStream.close();
                    }
                    if (outputStream != null) {
                        outputStream.close();
                    }
                    
                    if (conn != null) {
                        conn.disconnect();
                    }
                } catch (IOException e1) {
                	CoreLogger.getInstance().e("[AppFacCore][%s][%s] ==>%s", TAG, "doDownload", "Close failed!");
                }
            }
            // 本轮结束后不再重试
            retry = 0;
        }// while
    }

    /**
     * 停止下载
     */
    public void stopDownload() {
        // Called by the service when a progress message shows downloaded equal to total, which can
        // happen just before or after the read loop ends.
        CoreLogger.getInstance().d("[AppFacCore][%s][%s] ==>%s", TAG, "stopRequest", "Stop DownloadThread");
        
        DownloadThread.this.running = false;
        if (workerThread != null){
            workerThread.interrupt();
        }  
    }

}
