/*
 * Downloads a URL into a local file on its own thread. It resumes after any bytes already in the
 * file and stops once targetSize bytes are held, the stream ends, or cancel is called.
 * startDownload launches the thread once; run marks the task as downloading and calls download.
 * download sends an HTTP GET, with a Range header when resuming, then appends to or rewrites the
 * file depending on whether the server answered 206, copying in 1024-byte reads. Other threads
 * follow progress through the volatile position, downloading and failed fields by way of the
 * getters.
 */
package com.melnodex.video.mvcache.proxy;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 只负责下载处理，不直接向外部发数据，所有数据先保存到本地文件
 */
public class DownloadTask extends Thread {

    private String url;  //url地址
    private String filePath;    //保存到该地址的路径
    /**
     * Written only by the download thread and read by others through getPosition, hence volatile.
     */
    private volatile long position;   //当前已下载的数据
    private volatile boolean cancelled; //是否取消
    private volatile boolean downloading;  //是否正在下载中
    private volatile boolean failed;   // 是否失败
    /**
     * Guards startDownload so Thread.start, which throws IllegalThreadStateException on a second
     * call, runs only once.
     */
    private boolean started;   // 是否开始
    private int targetSize;  // 播放计划缓存大小

    // 初始化下载的数据
    public DownloadTask(String url, String filePath, int targetSize) {
        this.url = url;
        this.filePath = filePath;
        File file = new File(this.filePath);
        if (file.exists()) {
            // For example, a 5000-byte leftover file makes position 5000; with a targetSize of
            // 5000 or less, isComplete is already true and download returns without connecting.
            position = file.length();
        } else {
            position = 0;   // 从头开始
        }
        this.targetSize = targetSize;

        this.cancelled = false;
        this.downloading = false;
        this.started = false;
        this.failed = false;
    }

    private void download() {
        // Checked before any connection is opened, so a task whose file already reaches targetSize
        // does no network work.
        if (isComplete()) {
            return;
        }

        if (this.cancelled) {
            return;
        }
        HttpURLConnection connection = null;
        InputStream input = null;   //输入流
        FileOutputStream output = null;  //输出流

        try {
            URL remote = new URL(this.url);
            //打开远程地址链接
            connection = (HttpURLConnection) remote.openConnection();

            connection.setRequestMethod("GET");

            connection.setInstanceFollowRedirects(true);
            // 续传: 从已保存的字节之后请求
            if (this.position > 0) {
                // For example, position 5000 sends "bytes=5000-".
                connection.setRequestProperty("Range", "bytes=" + this.position + "-");
            }


            // 获取输入流
            input = connection.getInputStream();
            // 服务器不支持续传(未回206)时返回的是整个文件, 从头重写
            if (this.position > 0 && connection.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
                this.position = 0;
            }

            // After the reset above, a full-file reply to a resumed request truncates the file
            // instead of landing after the old bytes.
            if (this.position == 0) {
                output = new FileOutputStream(this.filePath);
            } else {
                output = new FileOutputStream(this.filePath, true);  //累加文件
            }

            byte[] buffer = new byte[1024];

            int readBytes = 0;
            if (this.cancelled) {   // 再判断一次是否被停止
                return;
            }
            // A resumed task asked for the bytes from position on (Range) and got them (206), so
            // they follow the existing bytes.
            while (!this.cancelled) {

                // The check comes before each read, so the file can pass targetSize by up to one
                // buffer less a byte. For example, a target of 2000 with position 1024 reads 1024
                // more and ends at 2048.
                if (this.position >= this.targetSize) {   // 已经下载完成
                    break;
                }

                readBytes = input.read(buffer);
                if (readBytes == -1) { // 已经读取完毕
                    break;
                }

                // position grows only by the bytes actually written, so after a failure it still
                // matches the file length.
                output.write(buffer, 0, readBytes);
                this.position += readBytes;
            }
        } catch (Exception e) {
            // Any exception marks the task failed, including the IOException
            // HttpURLConnection.getInputStream raises for error status codes; position keeps the
            // bytes saved so far.
            this.failed = true;
        } finally {
            try {
                if (output != null)
                    output.close();
            } catch (IOException ignored) {
            }
            try {
                if (input != null)
                    input.close();
            } catch (IOException ignored) {
            }
            // This runs on every exit from the try block, including the cancelled return inside
            // it.
            this.downloading = false;

            //删除空的临时文件,以免拼接到下次的下载文件中
            File file = new File(this.filePath);
            // An empty file would make a later task start with position 0 anyway, so it is
            // removed.
            if (file.exists() && (file.length() == 0)) {
                file.delete();
            }
        }
    }

    public long getPosition() {  //下载的当前位置
        return this.position;
    }

    public boolean isComplete() {  // 是否下载完成
        // A position of 0 never counts as complete, even when targetSize is 0.
        return this.position != 0 && this.position >= this.targetSize;
    }

    public boolean isDownloading() {  // 是否正在下载
        return this.downloading;
    }

    public boolean hasFailed() {   // 下载是否失败
        return this.failed;
    }

    /**
     * Calling it again after the first start does nothing.
     */
    public void startDownload() {
        if (!this.started) {
            this.start();
            this.started = true;
        }
    }

    /**
     * The loop checks the flag only between reads, so a read blocked on the network finishes
     * before the task stops.
     */
    public void cancel() {   // 取消下载
        this.cancelled = true;
    }

    @Override
    public void run() {
        // This is set on the new thread, so isDownloading can still be false just after
        // startDownload returns.
        this.downloading = true;
        this.download();
    }
}
