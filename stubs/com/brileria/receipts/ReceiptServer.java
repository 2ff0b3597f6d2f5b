// Stand-in for the receipt server (not part of this repository): it takes each delivery receipt that
// ReceiptQueue posts, prints it and answers 204. Run: java -cp target/classes com.brileria.receipts.ReceiptServer 8791
package com.brileria.receipts;

import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public final class ReceiptServer implements AutoCloseable {
  public final BlockingQueue<String> received = new LinkedBlockingQueue<>();
  private final HttpServer server;

  public ReceiptServer(int port) throws IOException {
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
    server.createContext("/receipts", exchange -> {
      String receipt = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
      System.out.println("receipt " + receipt);
      received.add(receipt);
      exchange.sendResponseHeaders(204, -1);
      exchange.close();
    });
    server.start();
  }

  @Override
  public void close() {
    server.stop(0);
  }

  public static void main(String[] args) throws IOException {
    new ReceiptServer(Integer.parseInt(args[0]));
  }
}
