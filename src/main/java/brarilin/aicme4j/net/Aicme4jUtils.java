/*
 * Static helpers act directly on double arrays: feature-matrix statistics and scaling, softmax,
 * random weight initialisation and Java serialisation of a NeuralNetwork. Matrix methods work
 * column by column through the private transform, which rewrites one column in place and swaps any
 * NaN result for a fallback the caller picks. Vector methods modify and return the array passed
 * in, except softmaxCopy, which copies first. The column count comes from row 0, so every row must
 * be at least that long.
 */
package brarilin.aicme4j.net;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;
import java.util.Optional;
import java.util.concurrent.ThreadLocalRandom;
import java.util.function.Function;
import java.util.stream.IntStream;

/**
 * Statistics, scaling, weight initialisation and persistence helpers for neural networks.
 */
public class Aicme4jUtils {

    private Aicme4jUtils() {}

    public static double mean(double[] vector) {
        return Arrays.stream(vector)
                .average()
                .orElse(0);
    }

    public static double mean(double[][] matrix, int featureIndex) {
        return Arrays.stream(matrix)
                .mapToDouble(n -> n[featureIndex])
                .average()
                .orElse(0);
    }

    /**
     * This is population variance, dividing by the count: [1, 3] gives mean 2 and variance 1. An
     * empty input makes getAsDouble throw.
     */
    public static double variance(double[] vector) {
        double mean = mean(vector);
        return Arrays.stream(vector)
                .map(n -> n - mean)
                .map(n -> n * n)
                .average()
                .getAsDouble();
    }

    public static double variance(double[][] matrix, int featureIndex) {
        double mean = mean(matrix, featureIndex);
        return Arrays.stream(matrix)
                .mapToDouble(n -> n[featureIndex])
                .map(n -> n - mean)
                .map(n -> n * n)
                .average()
                .getAsDouble();
    }

    public static double stdev(double[] vector) {
        return Math.sqrt(variance(vector));
    }

    public static double stdev(double[][] matrix, int featureIndex) {
        return Math.sqrt(variance(matrix, featureIndex));
    }

    public static double[] standardise(double[] vector) {
        double mean = mean(vector);
        double stdev = stdev(vector);
        return transform(vector, n -> (n - mean) / stdev);
    }

    /**
     * Each column uses its own mean and stdev. For a constant column this divides by zero and
     * gives NaN, which transform replaces with 0.
     */
    public static void standardise(double[][] matrix) {
        IntStream.range(0, matrix[0].length)
                .forEach(i -> {
                    double mean = mean(matrix, i);
                    double stdev = stdev(matrix, i);
                    transform(matrix, i, n -> (n - mean) / stdev, 0);
                });
    }

    public static void normalise(double[][] matrix, double lower, double upper) {
        IntStream.range(0, matrix[0].length)
                .forEach(i -> normalise(matrix, i, lower, upper));
    }

    public static double[] normalise(double[] vector, double lower, double upper) {
        double max = max(vector);
        double min = min(vector);
        return transform(vector, n -> (n - min) * (upper - lower) / (max - min) + lower);
    }

    public static double max(double[] vector) {
        return Arrays.stream(vector)
                .max()
                .getAsDouble();
    }

    public static double min(double[] vector) {
        return Arrays.stream(vector)
                .min()
                .getAsDouble();
    }

    /**
     * Ties keep the earlier index because the reducer switches only on a strictly larger value, so
     * [3, 5, 5] gives 1. An empty vector throws.
     */
    public static int getMaxIndex(double[] vector) {
        return Math.max(0, IntStream.range(0, vector.length)
                .reduce((n, m) -> vector[n] < vector[m] ? m : n)
                .getAsInt());
    }

    /**
     * Overwrites the input: [0, ln 3] exponentiates to 1 and 3, summing to 4, which gives [0.25,
     * 0.75].
     */
    public static double[] softmax(double[] vector) {
        double sum = Arrays.stream(vector)
                .map(n -> Math.exp(n))
                .sum();
        for (int i = 0; i < vector.length; i++)
            vector[i] = Math.exp(vector[i]) / sum;
        return vector;
    }

    public static double[] softmaxCopy(double[] vector) {
        return softmax(Arrays.copyOf(vector, vector.length));
    }

    /**
     * Each cell is drawn uniformly from [min, max), and nextDouble needs min < max. def, half the
     * range width, is used only for a NaN draw.
     */
    public static void randomise(Optional<double[][]> opt, double min, double max) {
        if(opt.isEmpty()) return;

        double def = (max - min) / 2;
        double[][] matrix = opt.get();
        ThreadLocalRandom rand = ThreadLocalRandom.current();
        IntStream.range(0, matrix[0].length)
                .forEach(i -> transform(matrix, i, n -> rand.nextDouble(min, max), def));
    }

    public static void xavierRandomise(Optional<double[][]> opt) {
        if(opt.isEmpty()) return;

        // 4 rows give a bound of 0.5, so the range is [-0.5, 0.5).
        double max = 1 / Math.sqrt(opt.get().length);
        randomise(opt, -max, max);
    }

    public static void normalisedXavierRandomise(Optional<double[][]> opt) {
        if(opt.isEmpty()) return;

        // For a 2 x 4 matrix this is sqrt(6)/sqrt(6), so the range is [-1, 1).
        double max = Math.sqrt(6) / Math.sqrt(opt.get().length + opt.get()[0].length);
        randomise(opt, -max, max);
    }

    public static void heRandomise(Optional<double[][]> opt) {
        if(opt.isEmpty()) return;

        double[][] matrix = opt.get();
        // Standard normal draws are scaled by this, so 8 rows give stdev 0.5.
        double stdev = Math.sqrt(2.0 / matrix.length);
        ThreadLocalRandom rand = ThreadLocalRandom.current();
        IntStream.range(0, matrix[0].length)
                .forEach(i -> transform(matrix, i, n -> rand.nextGaussian() * stdev, 0));
    }

    /**
     * Standard Java serialisation needs the network and everything it references to be
     * Serializable. The stream closes even if writing fails.
     */
    public static void save(NeuralNetwork net, String file) throws Exception {
        try (ObjectOutputStream out = new ObjectOutputStream(
                new FileOutputStream(new File(file)))) {
            out.writeObject(net);
        }
    }

    public static NeuralNetwork load(String file) throws Exception {
        try (ObjectInputStream in = new ObjectInputStream(
                new FileInputStream(new File(file)))) {
            // The filter is set before readObject. It admits classes under brarilin.aicme4j and
            // its subpackages plus java.lang and java.util, and rejects any other class.
            in.setObjectInputFilter(ObjectInputFilter.Config.createFilter(
                    "brarilin.aicme4j.**;java.lang.*;java.util.*;!*"));

            Object obj = in.readObject();
            if(obj instanceof NeuralNetwork net)
                return net;
            else
                throw new Exception("The specifed file is not a valid NeuralNetwork.");
        }
    }

    /**
     * Cross-entropy over paired entries, where expected must be at least as long as vector.
     * Expected [0, 1] against [0.2, 0.8] gives -ln 0.8, about 0.223. A NaN sum returns 0.
     */
    static double logloss(double[] vector, double[] expected) {
        double sum = 0;
        for (int i = 0; i < vector.length; i++)
            sum += (expected[i] * Math.log(vector[i] + 1e-15)); // Prevents log(0)
        return Double.isNaN(sum) ? 0 : -sum;
    }

    private static void normalise(double[][] matrix, int feature, double lower, double upper) {
        double max = Arrays.stream(matrix)
                .mapToDouble(n -> n[feature])
                .max()
                .getAsDouble();
        double min = Arrays.stream(matrix)
                .mapToDouble(n -> n[feature])
                .min()
                .getAsDouble();
        // If every value in the column is equal, scaling is 0/0 and gives NaN, so each entry
        // becomes upper. With lower 0 and upper 1, a column [5, 5] yields [1, 1].
        double def = max == min ? upper : upper - lower;
        transform(matrix, feature, n -> (n - min) * (upper - lower) / (max - min) + lower, def);
    }

    private static void transform(double[][] matrix, int feature, Function<Double, Double> func, double def) {
        IntStream.range(0, matrix.length)
                .forEach(row -> {
                    matrix[row][feature] = func.apply(matrix[row][feature]);
                    if(Double.isNaN(matrix[row][feature]))
                        matrix[row][feature] = def;
                });
    }

    private static double[] transform(double[] vector, Function<Double, Double> func) {
        for (int i = 0; i < vector.length; i++)
            vector[i] = func.apply(vector[i]);
        return vector;
    }

}
