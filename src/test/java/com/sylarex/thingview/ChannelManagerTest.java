/*
 * Checks ChannelManager against two servers: the HTTP server that AppTestBase starts from a
 * written data file, and a socket server written by hand here. The first test stores one channel
 * with two entries, ten hours old and five minutes old, and reads windows with and without a start
 * time. The second sends a chunked reply that stops in the middle of a chunk.
 */
package com.sylarex.thingview;

import static org.junit.Assert.assertEquals;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.joda.time.DateTime;
import org.junit.Test;

public class ChannelManagerTest extends AppTestBase {

    @Test
    public void rangeWithAnOpenEndAsksForWhatItHas() throws Exception {
        writeData("{'channels':[{'id':1,'public':true,'field1':'Temp','entries':[{'created_at':'" + minutesAgo(600)
                + "','field1':'1'},{'created_at':'" + minutesAgo(5) + "','field1':'2'}]}],'users':[]}");
        ChannelManager m = new ChannelManager();
        // With no start and no end time, both entries come back.
        assertEquals(2, m.getSingleFieldFeedBetweenDates(server.getUrl(), "1", "", 1, "", 1, "", "", "", "",
                null, null, "", "").getFeeds().size());
        // The start is one hour ago and the end is open, so only the entry from five minutes ago
        // falls inside the window.
        assertEquals(1, m.getSingleFieldFeedBetweenDates(server.getUrl(), "1", "", 1, "", 1, "", "", "", "",
                DateTime.now().minusHours(1), null, "", "").getFeeds().size());
    }

    @Test(expected = IOException.class)
    public void replyCutOffMidwayIsAnError() throws Exception {
        // Port 0 picks a free port, and the backlog of 1 is enough for the single client.
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            new Thread(() -> {
                try (Socket c = s.accept()) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8));
                    // Reads up to the blank line that ends the request headers before it writes
                    // the reply.
                    while (!in.readLine().isEmpty()) {
                        // the request's headers
                    }
                    OutputStream out = c.getOutputStream();
                    // The chunk header 40 (hex) promises 64 bytes, but fewer are sent before the
                    // socket closes. The client then sees an early end of stream, and the test
                    // expects that to be an IOException and not part of a JSON reply.
                    out.write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n40\r\n{\"channel\":{\"id\":1"
                            .getBytes(StandardCharsets.UTF_8));
                    out.flush();
                } catch (IOException e) {
                    // the client is gone
                }
            }).start();
            new ChannelManager().getInfo("http://127.0.0.1:" + s.getLocalPort(), "1", "");
        }
    }
}
