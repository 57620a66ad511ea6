/*
 * Tests DownloadTask against a local HttpServer that serves 64 KiB of seeded random bytes. The
 * handler reads the start offset from the Range header. It answers 206 with the remaining bytes,
 * or 200 with the whole file when there is no Range or the path is "/whole". It sends the first 8
 * KiB at once; on "/slow" it then blocks on a latch before sending the rest. The tests check a
 * full download, resuming from a partial file against a server that honours Range and one that
 * ignores it, and cancelling mid-transfer, each by comparing the file with the source.
 */
package com.melnodex.video.mvcache.proxy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Downloads from an HTTP server on 127.0.0.1 that answers Range requests (but on "/whole"). */
public class DownloadTaskTest {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    /**
     * 65536 bytes; a fixed seed gives the same content on every run.
     */
    private final byte[] source = new byte[64 * 1024];
    private final CountDownLatch release = new CountDownLatch(1);
    private HttpServer server;
    private String url;

    @Before
    public void startServer() throws Exception {
        new Random(7).nextBytes(source);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // "/whole" is a server that ignores Range and always sends the whole file.
            String range = exchange.getRequestURI().getPath().equals("/whole")
                    ? null : exchange.getRequestHeaders().getFirst("Range");
            // Removes every non-digit, so "bytes=20000-" becomes 20000.
            int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
            // The declared length is what remains from the offset: a range from 20000 gives 45536
            // bytes with status 206.
            exchange.sendResponseHeaders(range == null ? 200 : 206, source.length - from);
            try (OutputStream out = exchange.getResponseBody()) {
                // The first 8 KiB are flushed before any pause, so on "/slow" the client can get
                // that far while the rest is held back.
                out.write(source, from, 8 * 1024);
                out.flush();
                if (exchange.getRequestURI().getPath().equals("/slow")) {
                    // Holds the rest of the body until the test releases the latch, or for at most
                    // five seconds.
                    release.await(5, TimeUnit.SECONDS);
                }
                // With from = 20000 this writes 37344 bytes starting at offset 28192; 8192 + 37344
                // = 45536 matches the declared length.
                out.write(source, from + 8 * 1024, source.length - from - 8 * 1024);
            } catch (InterruptedException e) {
                // Restores the interrupt flag that await cleared when it threw.
                Thread.currentThread().interrupt();
            }
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        // Releases any handler still blocked on "/slow" so the server can stop without waiting for
        // it.
        release.countDown();
        server.stop(0);
    }

    @Test
    public void wholeDownload() throws Exception {
        File file = new File(dir.getRoot(), "whole.mp4");
        DownloadTask task = new DownloadTask(url + "/v", file.getPath(), source.length);
        task.startDownload();
        // Waits up to five seconds for the download thread; the asserts then check the result, not
        // the timing.
        task.join(5000);
        assertTrue(task.isComplete());
        assertFalse(task.hasFailed());
        assertArrayEquals(source, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void resumedDownloadMatchesSource() throws Exception {
        File file = new File(dir.getRoot(), "part.mp4");
        // A partial file holding the first 20000 bytes; the task constructed next reports 20000 as
        // its starting position.
        Files.write(file.toPath(), Arrays.copyOf(source, 20000));
        DownloadTask task = new DownloadTask(url + "/v", file.getPath(), source.length);
        assertEquals(20000, task.getPosition());
        task.startDownload();
        task.join(5000);
        assertTrue(task.isComplete());
        assertArrayEquals(source, Files.readAllBytes(file.toPath()));

        // The same partial file again, but "/whole" replies 200 with the file from byte 0. The
        // result must still match the source, so the full reply must not simply be appended after
        // the 20000 kept bytes.
        Files.write(file.toPath(), Arrays.copyOf(source, 20000));
        task = new DownloadTask(url + "/whole", file.getPath(), source.length);
        task.startDownload();
        task.join(5000);
        assertTrue(task.isComplete());
        assertArrayEquals(source, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void cancelStopsTheDownload() throws Exception {
        File file = new File(dir.getRoot(), "cancel.mp4");
        DownloadTask task = new DownloadTask(url + "/slow", file.getPath(), source.length);
        task.startDownload();
        long end = System.currentTimeMillis() + 5000;
        // Polls until the first 8 KiB have arrived, with a five-second limit, so the cancel falls
        // while the server is holding back the rest.
        while (task.getPosition() < 8 * 1024 && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        // The cancel comes before the latch is released, so the remaining bytes can arrive only
        // after the task was cancelled.
        task.cancel();
        release.countDown();
        task.join(5000);
        assertFalse(task.isComplete());
        assertTrue(task.getPosition() < source.length);
        // The file must hold exactly as many bytes as the reported position.
        assertEquals(task.getPosition(), file.length());
    }
}
