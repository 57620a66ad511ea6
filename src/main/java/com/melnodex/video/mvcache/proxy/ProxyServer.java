package com.melnodex.video.mvcache.proxy;

import android.text.TextUtils;

import com.melnodex.base.log.Logger;
import com.melnodex.video.mvcache.cache.MediaCache;
import model.CacheEntry;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URI;
import java.util.regex.Pattern;

/**
 * httpProxy server is have use mediaPlayer request
 */


public class ProxyServer {
    public static final String TAG = "Video_httpGetProxy";

    private MediaCache cache;
    private String host;
    /**
     * -1 when the rewritten URL had no explicit port; RequestParser receives it as given.
     */
    private int remotePort = -1;


    /**
     * Built from the URL's host and its port, or port 80 when the URL names none; every upstream
     * connection of a handler uses it.
     */
    private SocketAddress remoteAddress;

    private String originalUrl;
    private String requestUrl;

    /**
     * Bound to the loopback address only, so only local clients can reach the proxy.
     */
    private ServerSocket serverSocket = null;

    /**
     * True only when the server socket opened and the accept thread started without throwing; when
     * false, rewriteUrl hands back the original URL so the player bypasses the proxy.
     */
    private boolean running = false;

    /**
     * Only the most recent client is tracked; acceptLoop closes the previous one when a new client
     * arrives.
     */
    private ClientConnection connection = null;


    private String localHost;
    private int localPort;
    private boolean resumePlay;

    private CacheEntry currentEntry;

    public ProxyServer(MediaCache cache) {
        try {
            this.cache = cache;
            this.localHost = "127.0.0.1";   //本地地址
            // Port 0 lets the system choose a free port, which is read back below for building
            // URLs; the backlog is 1.
            this.serverSocket = new ServerSocket(0, 1, InetAddress.getByName(localHost));
            this.localPort = this.serverSocket.getLocalPort();   //这个用来拼接url用

            //新开一个线程处理请求的数据
            new Thread() {
                @Override
                public void run() {
                    acceptLoop();
                }
            }.start();
            // If the constructor of ServerSocket throws, no accept thread is started and running
            // stays false.
            this.running = true;
        } catch (Exception e) {
            this.running = false;
        }

    }

    /**
     * 将mediaPlayer播放器的socket放在线程中进行处理
     */
    private void acceptLoop() {
        while (true) {
            // stop nulls serverSocket, but an accept already blocked ends instead through the
            // IOException branch below when stop closes the socket.
            if (this.serverSocket == null) {
                if (connection != null) {
                    connection.closeSockets();
                    connection = null;
                }
                Logger.info(TAG, "......break...........");
                break;
            }
            try {
                Socket socket = this.serverSocket.accept();

                Logger.info(TAG, "......after accept...........");
                // Closing the old client's sockets makes the blocking reads in its handler throw,
                // so that handler saves its partial cache and exits.
                if (connection != null) {
                    Logger.info(TAG, "......close Sockets...........");
                    connection.closeSockets();
                }
                Logger.info(TAG, "......started...........");
                final ClientConnection client = new ClientConnection(socket);
                connection = client;
                // handleRequest runs on its own thread, so the next client (e.g. a seek) is accepted
                // while the current request still streams, and closing it ends that request.
                new Thread() {
                    @Override
                    public void run() {
                        client.handleRequest();
                    }
                }.start();
            } catch (IOException e) {
                // Any IOException from accept, including the one raised when stop closes the
                // socket, ends the loop for good; no further clients are accepted after that.
                if (connection != null) {
                    connection.closeSockets();
                    connection = null;
                }
                Logger.info(TAG, "......return...........");
                return;
            } catch (Throwable t) {
                // Any other throwable also closes the current client and ends the loop.
                if (connection != null) {
                    connection.closeSockets();
                    connection = null;
                }
                return;
            }
        }
    }

    //往磁盘写入数据
    public void writeCache(byte[] bodyBytes, int readBytes, long fileSize) {
        // Callers in handleRequest pass, as the third argument, the stream offset at which these
        // bytes belong.
        if (cache != null) {
            cache.writeData(currentEntry, bodyBytes, readBytes, fileSize);
        }
    }

    //关闭两个socket连接
    public void closeClientSockets() {
        // The connection stays referenced, so a later call closes the same sockets again, which
        // does nothing.
        if (connection != null) {
            Logger.debug(TAG, "closeProxySockets");
            connection.closeSockets();
        }
    }

    public void saveChunk(byte[] bodyBytes, long filesize, long curPos) {
        if (cache != null) {
            // handleRequest calls this for the first body bytes of a reply, or with null when
            // there are none, passing the total size and the start position.
            cache.saveChunk(currentEntry, bodyBytes, filesize, curPos);
        }
    }


    public void stop() {
        // cache is cleared before the sockets close, so a handler still running after stop finds
        // writeCache, saveChunk, finishCache and the other cache calls doing nothing.
        this.running = false;
        cache = null;
        if (this.connection != null) {
            this.connection.closeSockets();
            this.connection = null;
        }
        if (this.serverSocket != null) {
            try {
                this.serverSocket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Nulling it lets acceptLoop stop at its null check if it gets there before blocking
            // in accept.
            this.serverSocket = null;
        }
    }

    public boolean isRunning() {
        return this.running;
    }

    public String rewriteUrl(String originalUrl) {   // 改寫url，讓mediaPlayer向proxy发送请求
        if (TextUtils.isEmpty(originalUrl)) {
            return "";
        }
        // Stored even when the proxy is not running, in which case the URL comes back unchanged.
        this.originalUrl = originalUrl;
        if (!this.isRunning()) {
            return this.originalUrl;
        }
        this.requestUrl = this.originalUrl;
        URI url;
        try {
            // URI.create throws IllegalArgumentException on bad syntax, which ends up here as a
            // null result.
            url = URI.create(this.requestUrl);
        } catch (Exception e) {
            return null;
        }

        if (url == null) {
            return null;
        }
        this.host = url.getHost();   // 请求的地址
        if (TextUtils.isEmpty(this.host)) {
            return null;
        }
        // -1 means the URL names no port, so the remote side defaults to port 80 and only the host
        // text is replaced.
        if (url.getPort() == -1) {
            this.remoteAddress = new InetSocketAddress(this.host, 80);
            this.remotePort = -1;
            // Only the first occurrence, the url's host, is swapped; the path and query stay.
            return this.requestUrl.replaceFirst(Pattern.quote(this.host), this.localHost + ":" + this.localPort);  // 替换普通请求的地址端口，将原来的请求换成127.0.0.1的地址

        } else {

            // With an explicit port, the pair "host:port" is replaced as a whole so the old port
            // does not stay in the URL.
            this.remoteAddress = new InetSocketAddress(this.host, url.getPort());
            this.remotePort = url.getPort();

            return this.requestUrl.replaceFirst(Pattern.quote(this.host + ":" + url.getPort()), this.localHost + ":" + this.localPort);  //替换端口的请求地址
        }
    }

    public File getCacheFile() {
        if (cache != null) {
            // Resolves the file for currentEntry; after stop it gives null.
            return cache.getCacheFile(currentEntry);
        }
        return null;
    }

    public CacheEntry getCurrentEntry() {
        return currentEntry;
    }

    /**
     * Must run before the player's request reaches the proxy; handleRequest reads resumePlay when
     * the first reply header arrives and uses currentEntry for every cache call.
     */
    public void setEntryAndResume(CacheEntry info, boolean resume) {
        currentEntry = info;
        resumePlay = resume;
    }

    public boolean hasUnfinishedCache() {
        // False after stop, and also false for the entry when the cache reports nothing
        // unfinished.
        return cache != null && cache.hasUnfinishedCache(currentEntry);
    }

    public void sendCachedData(int sendCacheSize, long totalSize) {
        // handleRequest calls this after a preload, with the offset reached and the total file
        // size.
        if (cache != null)
            cache.sendCachedData(currentEntry, sendCacheSize, totalSize);
    }


    // 保存数据成功
    public void finishCache() {
        if (cache != null) {
            // handleRequest calls this only when the reply's position reached a positive
            // contentLength.
            cache.finishCache(currentEntry);
        }
    }

    // 保存不完整的数据
    public void saveUnfinishedCache() {
        if (cache != null) {
            // Used whenever a request ends short of contentLength, including exceptions after a
            // request was parsed.
            cache.saveUnfinishedCache(currentEntry);
        }
    }


    /**
     * Pairs the player's socket with the upstream socket for one request; closeSockets may run
     * from acceptLoop or stop while handleRequest is blocked on either socket.
     */
    private class ClientConnection {
        private Socket remoteSocket = null;
        private Socket clientSocket;

        public ClientConnection(Socket socket) {
            this.clientSocket = socket;
        }

        /**
         * Each socket is set to null after closing, so a later call skips it.
         */
        public void closeSockets() {
            try {

                if (this.clientSocket != null) {
                    this.clientSocket.close();
                    this.clientSocket = null;
                }
                if (this.remoteSocket != null) {
                    this.remoteSocket.close();
                    this.remoteSocket = null;
                }
            } catch (Exception ignored) {
            }
        }

        public void handleRequest() {

            // Player request bytes arrive in chunks of up to 1024 and go to parser.feed until it
            // yields a complete header.
            byte[] buf = new byte[1024];  // 用于读取请求的数据

            // The first read of an upstream reply, up to 8192 bytes, must hold enough for
            // parseResponse, which otherwise returns null and the loop reads again.
            byte[] bodyBytes = new byte[8192];  // 读取响应的内容数据
            long totalReadSize = 0;
            long fileSize = 0;
            boolean headerPending = true;  // 是否还需要解析服务器的响应头
            boolean hasUnFinishCacheFile = false;  // 缓存文件存在
            int finishReadCount = 0;    //读取次数的统计数据
            RequestParser parser;  // 请求解析
            UpstreamConnector upstream;  // socket连接器
            ProxyHttp.RequestInfo request = null;
            String remoteRequest;
            int needSendPos;
            // The response belongs to this connection, so another request's position and length
            // never decide the finish check.
            ProxyHttp.ProxyResponse proxyResponse = null;

            try {
                Logger.info(TAG, "<--------------begin request data--------------------->");

                Logger.info(TAG, "thread id:" + Thread.currentThread().getId());

                // Host, port and local address are captured now, so a later rewriteUrl does not
                // change this request.
                parser = new RequestParser(host, remotePort, localHost, localPort);
                upstream = new UpstreamConnector(this.clientSocket, remoteAddress);
                int availableBytes;
                byte[] headerBytes;
                while (true) {
                   // Reads until a GET is parsed; a -1 read ends the loop with request null, or
                   // still holding a HEAD request if that was the last one.
                   if ((availableBytes = clientSocket.getInputStream()
                                .read(buf)) == -1) {
                            break;
                   }
                    Logger.debug(TAG, "读取mediaplayer的请求字符串header信息");
                    headerBytes = parser.feed(buf, availableBytes);  // 请求的内容
                    if (headerBytes == null) { // 请求的内容为空就继续
                        continue;
                    }

                    request = parser.parseRequest(headerBytes);  // 解析头部的请求
                    // A HEAD request is answered from its own upstream connection: one read is
                    // parsed, the header is sent to the player, and the file size is kept; the
                    // loop then waits for the next request on the same client socket.
                    if (request.head) {
                        Logger.info(TAG, "is head request");
                        remoteSocket = upstream.connect(request.url);
                        if (remoteSocket != null) {
                            availableBytes = remoteSocket.getInputStream().read(bodyBytes);
                            if (availableBytes != -1) {
                                proxyResponse = parser.parseResponse(bodyBytes, availableBytes);
                                if (proxyResponse != null) {
                                    fileSize = proxyResponse.fileSize;
                                    upstream.sendHeader(proxyResponse.header);
                                }
                            }
                            remoteSocket.close();   // HEAD 的连接用完即关，GET 另开连接
                        }
                    } else {
                        // Only a size learned from a HEAD reply on this connection can differ
                        // here; adjustOffset receives that size.
                        if (fileSize != 0 && fileSize != request.fileSize) {   //文件大小不一致时调整请求
                            request.adjustOffset(fileSize);
                        }
                        break;
                    }
                }

                // Checked once per request, before connecting upstream, so the preload decision
                // uses the cache as it stood when the request arrived.
                hasUnFinishCacheFile = hasUnfinishedCache();
                Logger.info(TAG, "hasUnFinishCacheFile: " + hasUnFinishCacheFile);
                // Null when the player closed the socket before a complete request arrived;
                // nothing is saved in that case.
                if (request == null) {
                    this.closeSockets();
                    Logger.error(TAG, Thread.currentThread().getId() + " request is null---->so close scokets and return ");
                    return;
                }
                // If connect returns null, the loop below exits on its first pass.
                remoteSocket = upstream.connect(request.url);   // 连接请求的远程url
                int readSize;
                // 将从远程服务器得到的数据源，发送给mediaPlayer客户端
                while (true) {
                    if (remoteSocket != null) {
                        finishReadCount++;
                        // Stops once the body is complete, so the loop does not wait for the
                        // server to close. For example, contentLength 10000 with position 10000
                        // breaks here without another read.
                        if (proxyResponse != null && (proxyResponse.position > 0 && proxyResponse.position >= proxyResponse.contentLength)) {
                            Logger.debug(TAG, "read to content_length, total read size is:" + totalReadSize + ", contentLength:" + proxyResponse.contentLength + ", currentPosition:" + proxyResponse.position);
                            break;
                        }
                        if ((readSize = remoteSocket.getInputStream().read(bodyBytes)) == -1) {
                            Logger.debug(TAG, "read to the stream end, break, total read size is:" + totalReadSize);
                            break;
                        }
                        if (headerPending) {
                            //第一次读取时先解析服务器的响应头
                            proxyResponse = parser.parseResponse(bodyBytes, readSize);
                            if (proxyResponse == null) {
                                Logger.debug(TAG, Thread.currentThread().getId() + "：：from server get response is null, so continue next read server data");
                                continue;
                            } else {
                                Logger.debug(TAG, "send header to mediaplayer");
                                upstream.sendHeader(proxyResponse.header);
                            }

                            Logger.debug(TAG, "是否为续播文件：" + resumePlay);
                            // Preloading happens only for a resumed play with an unfinished cache;
                            // either flag alone sends the live reply as usual.
                            if (hasUnFinishCacheFile && resumePlay) {
                                //如果有未下载完的缓存文件,并且是在继续播放，则需要预加载到MediaPlayer
                                Logger.info(TAG, "----------------->需要发送预加载到MediaPlayer");
                                // Sends cached file bytes from the requested position and returns
                                // how many were sent.
                                int sentPreloadSize = upstream.preload(getCacheFile(), request.position);
                                Logger.debug(TAG, Thread.currentThread().getId() + " 预加载结束，预加载字节数:" + sentPreloadSize);
                                //预加载后，直接在原来的位置上进行补偿读
                                if (sentPreloadSize > 0) {   //如果预加载大于0，才再次重新读取
                                    // For example, a request at position 0 and a preload of 300000
                                    // bytes give 300000, and the range request asks for bytes from
                                    // there.
                                    needSendPos = (int) (sentPreloadSize + request.position);
                                    remoteRequest = parser.buildRangeRequest(request.url, needSendPos);
                                    Logger.info(TAG, remoteRequest);
                                    try {
                                        if (remoteSocket != null) {
                                            // The first upstream reply is dropped after its
                                            // header, because the player already has those bytes
                                            // from the cache.
                                            remoteSocket.close();   // 关闭socket进行补偿读
                                            Logger.debug(TAG, Thread.currentThread().getId() + " close---server socket----> ");
                                        }
                                    } catch (IOException e) {
                                        Logger.debug(TAG, Thread.currentThread().getId() + " close---server socket----exception>" + e.getMessage());
                                    }
                                    if (proxyResponse != null) {
                                        Logger.debug(TAG, Thread.currentThread().getId() + " sent cachefile to mediaplayer,loadcachefile start append!");
                                        sendCachedData(needSendPos, proxyResponse.fileSize);
                                    } else {
                                        Logger.debug(TAG, Thread.currentThread().getId() + " sent cachefile to mediaplayer failed,response is null");
                                    }
                                    remoteSocket = upstream.connect(remoteRequest);
                                    // The ranged reply replaces proxyResponse, so its position and
                                    // contentLength decide the completeness check at the end.
                                    proxyResponse = upstream.readResponse(remoteSocket, parser);
                                    if (proxyResponse.body != null) {
                                        Logger.debug(TAG, Thread.currentThread().getId() + " loadcachefile start append,save append first other data size:" + proxyResponse.body.length);
                                        // Body bytes that came with that reply are written to the
                                        // cache at the ranged offset, needSendPos.
                                        writeCache(proxyResponse.body, proxyResponse.body.length, needSendPos);
                                        totalReadSize += proxyResponse.body.length;
                                        proxyResponse.position += proxyResponse.body.length;
                                    }
                                    // Both flags are cleared, so every later read takes the plain
                                    // forward branch.
                                    hasUnFinishCacheFile = false;
                                    headerPending = false;
                                    continue;
                                }
                                // With nothing preloaded, the first reply is relayed normally and
                                // later reads do not retry the preload.
                                hasUnFinishCacheFile = false;  //预加载为0，为了下次不需要判断这个值
                            }
                            if (proxyResponse.body != null) {
                                // Body bytes that came in the same read as the header go to the
                                // player through the same send call as the header.
                                upstream.sendHeader(proxyResponse.body);
                                Logger.debug(TAG, Thread.currentThread().getId() + " first request server,server sent video data " + proxyResponse.body.length + "  so create cache File!");
                                Logger.debug(TAG, "file size:" + proxyResponse.fileSize + ", curPos:" + proxyResponse.position);
                                // saveChunk starts this entry's cache with the total size and the
                                // reply's start position before any writeCache call.
                                saveChunk(proxyResponse.body, proxyResponse.fileSize, proxyResponse.position);
                                totalReadSize += proxyResponse.body.length;
                                proxyResponse.position += proxyResponse.body.length;
                            } else {
                                Logger.debug(TAG, Thread.currentThread().getId() + " first request server,server no video data, so create empty cache File!");
                                // A header with no body still records the size and position, so
                                // later writes have a file to go to.
                                saveChunk(null, proxyResponse.fileSize, proxyResponse.position);
                            }
                            headerPending = false;
                        } else {
                            try {
                                // The order matters: the bytes are written at the current
                                // position, and the position is advanced afterwards. For example,
                                // position 8192 and readSize 8192 write at 8192 and leave position
                                // 16384.
                                upstream.forward(bodyBytes, readSize);     //解析过响应头后，全部发送给mediaplayer
                                writeCache(bodyBytes, readSize, proxyResponse.position);
                                totalReadSize += readSize;
                                // A position of -1 is never advanced.
                                if (proxyResponse.position != -1) {
                                    proxyResponse.position += readSize;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                Logger.error(TAG, Thread.currentThread().getId() + " appendCacheToFile---->Exception:" + e.getMessage());
                                Logger.error(TAG, "一共读取了：" + totalReadSize + "字节");
                                Logger.error(TAG, "一共读取了：" + finishReadCount + "次");
                                Logger.error(TAG, request.url);
                                break;
                            }

                            if (proxyResponse == null) {
                                Logger.debug(TAG, Thread.currentThread().getId() + " sentResponseHeader--proxyResponse is null?");
                            }
                        }
                    } else {
                        break;
                    }
                }
                if (proxyResponse != null) {
                    // The entry is finished only when both values are positive and position
                    // reaches contentLength. For example, contentLength 5000 with position 5000
                    // finishes, while position 4000 saves the partial cache.
                    if (proxyResponse.position >= proxyResponse.contentLength && (proxyResponse.position > 0 && proxyResponse.contentLength > 0)) { //读取网络的文件已经下载完毕
                        Logger.debug(TAG, "end cache all,so save finish File size:" + proxyResponse.fileSize + ", currentPosition:" + proxyResponse.position);
                        finishCache(); //正常中断，说明数据正常下载完成
                    } else {
                        Logger.debug(TAG, "end cache,so save unfinish File, total read size:" + totalReadSize + ", file size" + proxyResponse.position);
                        saveUnfinishedCache();  //数据没有正常下载完成，直接保存临时文件
                    }
                } else {
                    Logger.debug(TAG, "proxyResponse is null or socket is except:,save unfinish File");
                    saveUnfinishedCache();  //数据没有正常下载完成，直接保存临时文件
                }
                Logger.debug(TAG, "closeSockets");
                this.closeSockets();
            } catch (Exception e) {
                Logger.error(TAG, Thread.currentThread().getId() + " =http socket==Exception=======" + e.getMessage());
                // Partial data is saved only when a request was parsed; a failure while reading
                // the request just closes the sockets.
                if (request != null) {
                    Logger.error(TAG, request.url);
                    saveUnfinishedCache();  //异常中断，保存已下载的部分
                }
                this.closeSockets();
            }
            Logger.debug(TAG, "run return");
        }
    }
}
