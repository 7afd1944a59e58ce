/*
 * Checks the train command's update rule by tracing it through the weight files. Each weight grows
 * by rate × error × feature, where error is the confidence itself for legit and 100 minus it for
 * xray. The player's mining history is then cleared, and the recomputed confidence is printed.
 */
package me.bbb908.mlantixray;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class TrainCommandTest extends ServerTest {

    double[] weights(String file) throws Exception {
        return Arrays.stream(read(file).split(",")).mapToDouble(Double::parseDouble).toArray();
    }

    @Test
    void trainingMovesTheWeightsByRateErrorAndFeatureAndClearsTheHistory() throws Exception {
        start();
        write("ML/xray.dat", "1,0,0,0");
        write("ML/legit.dat", "0,1,0,0");
        run("join alice", "join bob");
        // rotation 45 then 180 (a float angle, as Bukkit gives), distance 0 then 10: confidence 100 * 112.5 / (112.5 + 5)
        run(revealAndMine("bob", 0));
        run("look bob 5 61 1 -90 0");
        run(revealAndMine("bob", 10));
        assertEquals("[alice] Training complete for LEGIT model. Legit weights updated.\n[alice] Updated xray confidence: 0.92%\n",
                run("as alice train legit bob 0.01"));
        double error = 100 * 112.5 / 117.5;
        assertArrayEquals(new double[] {0.01 * error * 112.5, 1 + 0.01 * error * 5, 0, 0.01 * error * 2}, weights("ML/legit.dat"), 1e-5);
        assertEquals("[alice] No ore mining data available for training.\n", run("as alice train legit bob"));

        // looking back at the last ore, 10 off: xray score 0, so the error is 100
        run("look bob 15 61 1 90 0");
        run(revealAndMine("bob", 20));
        // With no rate given, 0 + r × 100 × 10 = 10 shows a default rate of 0.01. The features are
        // 0, 10, 0 and 1, so xray scores 101 against legit 5.79 × 10 + 1.91 ≈ 59.8, which gives
        // 62.82%.
        assertEquals("[bob] Training complete for XRAY model. Xray weights updated.\n[bob] Updated xray confidence: 62.82%\n", run("as bob train xray"));
        assertArrayEquals(new double[] {1, 10, 0, 1}, weights("ML/xray.dat"));
    }

    @Test
    void refusals() throws Exception {
        start();
        run("join alice");
        // The console is refused outright, since training reads a player's history.
        assertEquals("[CONSOLE] Only players can use this command.\n", run("train legit"));
        assertEquals("[alice] Usage: /train <legit|xray> [player]\n", run("as alice train"));
        assertEquals("[alice] Usage: /train <legit|xray> [player]\n", run("as alice train legit alice 0.1 extra"));
        assertEquals("[alice] Invalid argument. Use 'legit' or 'xray'.\n", run("as alice train cheat"));
        // A player who is not online is refused, with the full syntax printed.
        assertEquals("[alice] Invalid argument. Please only train from an online player.\n[alice] /train <legit|xray> [player] [rate]\n",
                run("as alice train xray ghost"));
        assertEquals("[alice] No ore mining data available for training.\n", run("as alice train xray"));
    }
}
