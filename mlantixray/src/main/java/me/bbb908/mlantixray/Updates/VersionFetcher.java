/*
 * Downloads the newest published version string over HTTP, logs it, and returns it stripped of a
 * byte-order mark and surrounding whitespace, or null if reading fails.
 */
package me.bbb908.mlantixray.Updates;

import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import me.bbb908.mlantixray.MLAntiXray;

public class VersionFetcher {
    public static String fetchVersion(){
        String url = "https://updates.example/anti-xray-issue-tracker/current-version";
        String content = "";
        try (Scanner scanner = new Scanner(new URL(url).openStream(), StandardCharsets.UTF_8.toString())) {
            // Read the whole response as a single token
            scanner.useDelimiter("\\A");
            // An empty response leaves content as the empty string instead of throwing.
            content = scanner.hasNext() ? scanner.next() : content;
            MLAntiXray.instance.getLogger().info("Fetched Version! Newest available version is: " + content);
            // The logged text keeps any byte-order mark; only the returned value is cleaned.
            return content.replace("\uFEFF","").trim();
        } catch (IOException e) {
            MLAntiXray.instance.getLogger().warning("Failed to fetch what the newest version of the plugin is.");
            return null;
        }
    }
}
