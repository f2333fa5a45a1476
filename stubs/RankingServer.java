/*
 * Stand-in for the game's ranking server, which can't be had here; it keeps its data in memory.
 * It listens on 127.0.0.1 port 8888 and answers one request line per connection, as
 * ServerCommunication sends them:
 *   reg:NAME        -> 1 and remembers NAME when it is new, 0 when it is taken
 *   score:NAME:BEST -> keeps NAME's highest score and answers name:score:position triples,
 *                      best first, joined by ':'
 * Start it with: java stubs/RankingServer.java
 */
package stubs;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RankingServer {
    private static final Map<String, Integer> scores = new LinkedHashMap<>();

    public static void main(String[] args) throws IOException {
        try (ServerSocket server = new ServerSocket(8888, 50, InetAddress.getLoopbackAddress())) {
            while (true) {
                try (Socket client = server.accept()) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream()));
                    String line = in.readLine();
                    PrintWriter out = new PrintWriter(client.getOutputStream());
                    out.print(answer(line == null ? "" : line) + '\n');
                    out.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private static String answer(String request) {
        if (request.startsWith("reg:")) {
            return scores.putIfAbsent(request.substring(4), 0) == null ? "1" : "0";
        }
        int last = request.lastIndexOf(':');
        if (!request.startsWith("score:") || last < 6) {
            return "";
        }
        scores.merge(request.substring(6, last), Integer.parseInt(request.substring(last + 1)), Math::max);
        List<Map.Entry<String, Integer>> ranking = new ArrayList<>(scores.entrySet());
        ranking.sort((a, b) -> b.getValue() - a.getValue());
        List<String> triples = new ArrayList<>();
        for (int i = 0; i < ranking.size(); i++) {
            triples.add(ranking.get(i).getKey() + ":" + ranking.get(i).getValue() + ":" + (i + 1));
        }
        return String.join(":", triples);
    }
}
