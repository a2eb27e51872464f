/*
 * Checks that HttpHelper.get decodes a UTF-8 body whole even when a two-byte character is split
 * across reads. A local HttpServer serves the body and is stopped in finally even when the
 * assertion fails.
 */
package com.minolin.tapsdk.utils;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpHelperTest {

  @Test
  public void getKeepsMultiByteCharactersThatCrossTheReadBuffer() throws Exception {
    // 8193 bytes: the 8 KB read buffer ends inside the last two-byte character.
    String body = "a" + "é".repeat(4096);
    // Port 0 lets the system pick a free loopback port; the URL then reads the real port from
    // getAddress.
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", exchange -> {
      byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
      // The header gives the exact byte count, 8193, not the character count, 4097.
      exchange.sendResponseHeaders(200, bytes.length);
      try (OutputStream out = exchange.getResponseBody()) {
        out.write(bytes);
      }
    });
    server.start();
    try {
      HttpHelper.HttpResponse response =
          new HttpHelper("http://127.0.0.1:" + server.getAddress().getPort() + "/").get();
      assertEquals(body, response.getResponse());
    } finally {
      server.stop(0);
    }
  }
}
