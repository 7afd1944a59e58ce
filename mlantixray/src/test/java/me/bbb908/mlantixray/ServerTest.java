package me.bbb908.mlantixray;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.Server;
import org.junit.jupiter.api.io.TempDir;

/**
 * Starts the stand-in server on a temporary folder with the plugin loaded from plugin.yml, plays
 * console lines and returns what they printed.
 */
abstract class ServerTest {
    @TempDir
    Path temp;
    Server server;
    Path folder;
    private ByteArrayOutputStream bytes;
    private int mark;
    private int starts;

    /** Enables the plugin on a new server folder whose config.yml starts with these lines. */
    String start(String... configLines) throws IOException {
        Path root = temp.resolve("server" + starts++);
        folder = root.resolve("plugins/MLAntiXray");
        Files.createDirectories(folder);
        List<String> config = new ArrayList<>(Arrays.asList(configLines));
        if (config.stream().noneMatch(line -> line.startsWith("check-for-updates"))) config.add("check-for-updates: false");
        Files.write(folder.resolve("config.yml"), config);
        bytes = new ByteArrayOutputStream();
        mark = 0;
        server = new Server(root.toFile(), new PrintStream(bytes, true, StandardCharsets.UTF_8));
        ClassLoader loader = getClass().getClassLoader();
        server.enable(server.load(loader.getResource("plugin.yml"), loader));
        return output();
    }

    String run(String... lines) {
        for (String line : lines) server.run(line);
        return output();
    }

    private String output() {
        String all = bytes.toString(StandardCharsets.UTF_8);
        String out = all.substring(mark);
        mark = all.length();
        return out;
    }

    /** Lines by which PLAYER uncovers a DIAMOND_ORE at X 60 1 (a stone at X 60 0 broken) and breaks it. */
    static String[] revealAndMine(String player, int x) {
        return new String[] {"set " + x + " 60 1 DIAMOND_ORE", "break " + player + " " + x + " 60 0", "break " + player + " " + x + " 60 1"};
    }

    String read(String file) throws IOException {
        return Files.readString(folder.resolve(file));
    }

    void write(String file, String content) throws IOException {
        Files.writeString(folder.resolve(file), content);
    }
}
