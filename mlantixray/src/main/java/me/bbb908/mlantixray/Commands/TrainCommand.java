/*
 * Trains the stored legit or xray weights on one online player's recorded ore breaks. onCommand
 * checks the arguments, averages the rotation, distance and exposure features of the history kept
 * by DataCollector, and scores them with both weight arrays from ConfigHandler. It then shifts the
 * labelled array by the gap between the current confidence and its target, saves it, reports the
 * new confidence and clears the history so the same breaks are not trained on twice.
 */
package me.bbb908.mlantixray.Commands;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import me.bbb908.mlantixray.Engine.DataCollector;
import me.bbb908.mlantixray.Managers.ConfigHandler;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

public class TrainCommand implements CommandExecutor, TabCompleter {
    private final ConfigHandler configHandler;
    private final DataCollector dataCollector;
    /**
     * Rewritten on every call: a third argument sets it and shorter commands reset it to 0.01, so
     * no rate carries over between commands.
     */
    private double learningRate = 0.01; // Default learning rate

    public TrainCommand(ConfigHandler configHandler, DataCollector dataCollector) {
        this.configHandler = configHandler;
        this.dataCollector = dataCollector;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player)) {
            sender.sendMessage("Only players can use this command.");
            return true;
        }

        if (args.length == 0 || args.length > 3) {
            sender.sendMessage("Usage: /train <legit|xray> [player]");
            return true;
        }

        try {
            // For example /train xray Steve 0.05 trains at rate 0.05; the rate is parsed before
            // the mode is checked, and returning false also makes Bukkit print the command's
            // registered usage.
            learningRate = args.length == 3 ? Double.parseDouble(args[2]) : 0.01;
        } catch (NumberFormatException e) {
            sender.sendMessage("Invalid argument. The learning rate must be a number.");
            return false;
        }

        String mode = args[0].toLowerCase();
        
        if (!mode.equals("legit") && !mode.equals("xray")) {
            sender.sendMessage("Invalid argument. Use 'legit' or 'xray'.");
            return true;
        }

        // With one argument the sender, already known to be a player, trains on their own breaks;
        // otherwise Bukkit.getPlayer looks the name up among online players and gives null when
        // none matches.
        Player player = args.length == 1 ? (Player) sender : Bukkit.getPlayer(args[1]);
        
        if (player == null) {
            sender.sendMessage("Invalid argument. Please only train from an online player.");
            return false;
        }

        UUID playerId = player.getUniqueId();
        List<DataCollector.OreBreakData> history = dataCollector.getPlayerOreHistory(playerId);

        // Besides stopping early, this keeps count above zero for the divisions below.
        if (history.isEmpty()) {
            sender.sendMessage("No ore mining data available for training.");
            return true;
        }

        // Calculate averages
        double sumRotation = 0.0;
        double sumDistance = 0.0;
        double sumExposed = 0.0;
        int count = history.size();

        for (DataCollector.OreBreakData data : history) {
            sumRotation += data.rotationDifference;
            sumDistance += data.distance;
            sumExposed += data.isExposed ? 1.0 : 0.0;
        }

        double avgRotation = sumRotation / count;
        double avgDistance = sumDistance / count;
        // Exposure becomes the fraction of exposed breaks, later cut at 0.5 into 0 or 1: 3 exposed
        // breaks out of 5 give 0.6 and a feature of 1.0.
        double avgExposed = sumExposed / count;

        // Load current weights
        double[] legitWeights = configHandler.loadLegitWeights();
        // Indices 0 to 3 weight rotation, distance, exposure and break count, so each array needs
        // at least four entries; the count term uses the raw history size, not an average.
        double[] xrayWeights = configHandler.loadXrayWeights();

        // Compute current confidence
        double xrayScore = xrayWeights[0] * avgRotation + xrayWeights[1] * avgDistance +
                           xrayWeights[2] * (avgExposed >= 0.5 ? 1.0 : 0.0) + xrayWeights[3] * count;
        double legitScore = legitWeights[0] * avgRotation + legitWeights[1] * avgDistance +
                            legitWeights[2] * (avgExposed >= 0.5 ? 1.0 : 0.0) + legitWeights[3] * count;
        // Confidence is the xray share of both scores: scores 30 and 20 give 60.
        double currentConfidence = 100.0 * (xrayScore / (xrayScore + legitScore));

        // Each weight moves by rate times error times its own feature. With rate 0.01, confidence
        // 60 and average rotation 20, legitWeights[0] rises by 12.
        if (mode.equals("legit")) {
            // Update legit weights
            double error = currentConfidence; // Move towards 0%

            legitWeights[0] += learningRate * error * avgRotation;
            legitWeights[1] += learningRate * error * avgDistance;
            legitWeights[2] += learningRate * error * (avgExposed >= 0.5 ? 1.0 : 0.0);
            legitWeights[3] += learningRate * error * count;

            // Save updated legit weights
            configHandler.saveLegitWeights(legitWeights);
            sender.sendMessage("Training complete for LEGIT model. Legit weights updated.");

        } else if (mode.equals("xray")) {
            // Update xray weights
            double error = 100 - currentConfidence; // Move towards 100%

            // Error is the shortfall from 100, so at 60% confidence each feature is scaled by 40
            // times the rate and at 100% nothing changes.
            xrayWeights[0] += learningRate * error * avgRotation;
            xrayWeights[1] += learningRate * error * avgDistance;
            xrayWeights[2] += learningRate * error * (avgExposed >= 0.5 ? 1.0 : 0.0);
            xrayWeights[3] += learningRate * error * count;

            // Save updated xray weights
            configHandler.saveXrayWeights(xrayWeights);
            sender.sendMessage("Training complete for XRAY model. Xray weights updated.");
        }

        // Recompute confidence with updated weights
        double newLegitScore = configHandler.loadLegitWeights()[0] * avgRotation +
                               configHandler.loadLegitWeights()[1] * avgDistance +
                               configHandler.loadLegitWeights()[2] * (avgExposed >= 0.5 ? 1.0 : 0.0) +
                               configHandler.loadLegitWeights()[3] * count;
        // The legit score calls loadLegitWeights again after the save, while the xray score reuses
        // the local array, which carries the update only in xray mode.
        double newXrayScore = xrayWeights[0] * avgRotation + xrayWeights[1] * avgDistance +
                              xrayWeights[2] * (avgExposed >= 0.5 ? 1.0 : 0.0) + xrayWeights[3] * count;
        double newConfidence = 100.0 * (newXrayScore / (newXrayScore + newLegitScore));
        // Shown to two decimals; the history is cleared only after this reply, so the next
        // training uses only breaks recorded afterwards.
        sender.sendMessage("Updated xray confidence: " + String.format("%.2f", newConfidence) + "%");

        // Clear the player's history after training
        dataCollector.clearHistory(player);

        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args) {
        List<String> completions = new ArrayList<>();
        if (args.length == 1) {
            completions.add("xray");
            completions.add("legit");
        }

        // Only the first argument gets suggestions; the null return for other positions lets
        // Bukkit fall back to its default completion of online player names.
        return completions.isEmpty() ? null : completions;
    }
}
