/*
 * Each constant bundles a transfer function, its derivative and a weight initialiser as lambdas
 * fixed at construction. Callers choose between function and derivative with one flag in apply.
 * They call initialise to fill a weight matrix in place using the Aicme4jUtils scheme the constant
 * names, which is either a uniform range or a scaled Gaussian.
 */
package brarilin.aicme4j.net;

import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;

/**
 * Activation functions, each with its derivative and a weight initialiser.
 */
public enum Activation {

    ARCTAN("Inverse Tangent", n -> Math.atan(n), n -> 1 / (Math.pow(n, 2) + 1), n -> Aicme4jUtils.xavierRandomise(Optional.of(n))),
    ELU("Exponential Linear Unit", n -> n < 0 ? 1 * (Math.exp(n) - 1) : n, n -> n < 0 ? 1 * Math.exp(n) : 1, n -> Aicme4jUtils.heRandomise(Optional.of(n))),
    SELU("Scaled Exponential Linear Unit", n -> 1.0507 * (n < 0 ? 1.67326 * (Math.exp(n) - 1) : n), n -> 1.0507 * (n < 0 ? 1.67326 * Math.exp(n) : 1), n -> Aicme4jUtils.heRandomise(Optional.of(n))),
    GAUSSIAN("Gaussian",n -> Math.exp(-Math.pow(n, 2)), n -> -2 * n * Math.exp(-Math.pow(n, 2)), n -> Aicme4jUtils.randomise(Optional.of(n), -0.3, 0.3)),
    ISRLU("Inverse Square Root Linear Unit", n -> n < 0 ? n * (1 / Math.sqrt(1 + Math.pow(n, 2))) : n, n -> n < 0 ? Math.pow(1 / Math.sqrt(1 + Math.pow(n, 2)), 3) : 1, n -> Aicme4jUtils.heRandomise(Optional.of(n))),
    ISRU("Inverse Square Root Unit", n -> n * (1 / Math.sqrt(1 + Math.pow(n, 2))), n -> Math.pow(1 / Math.sqrt(1 + Math.pow(n, 2)), 3), n -> Aicme4jUtils.xavierRandomise(Optional.of(n))),
    /**
     * At exactly zero the function gives 0 but the derivative gives 1, since the function tests n
     * > 0 while the derivative tests n < 0.
     */
    LEAKY_RELU("Leaky Rectified Linear Unit", n -> n > 0 ? n : 0.01 * n, n -> n < 0 ? 0.01 : 1, n -> Aicme4jUtils.heRandomise(Optional.of(n))),
    LINEAR("Linear", n -> n, n -> 1.0, n -> Aicme4jUtils.randomise(Optional.of(n), -0.3, 0.3)),
    IDENTITY("Identity", n -> n, n -> 1.0, n -> Aicme4jUtils.randomise(Optional.of(n), -0.3, 0.3)),
    RELU("Rectified Linear Unit", n -> Math.max(0, n), n -> n < 0 ? 0.0 : 1.0, n -> Aicme4jUtils.heRandomise(Optional.of(n))),
    SIGMOID("Sigmodial", n -> 1 / (1 + Math.exp(-n)), n -> {
        double sig = 1 / (1 + Math.exp(-n));
        return sig * (1 - sig);
    }, n -> Aicme4jUtils.xavierRandomise(Optional.of(n))),
    /**
     * The lambda reads SIGMOID's field only when it runs, after every constant exists. SWISH
     * relies on the same thing. For n = 0 the result is log(0.5), about -0.693.
     */
    LOGSIG("Log-Sigmoid", n -> Math.log(SIGMOID.FUNCTION.apply(n)), n -> 1 / (Math.exp(n) + 1), n -> Aicme4jUtils.randomise(Optional.of(n), -0.3, 0.3)),
    SINC("Cardinal Sine", n -> n == 0 ? 1 : Math.sin(n) / n, n -> n == 0 ? 0 : (Math.cos(n) / n) - (Math.sin(n) / Math.pow(n, 2)), n -> Aicme4jUtils.xavierRandomise(Optional.of(n))),
    SOFTPLUS("Softplus", n -> Math.log(1 + Math.exp(n)), n -> 1 / (1 + Math.exp(-n)), n -> Aicme4jUtils.heRandomise(Optional.of(n))),
    SOFTSIGN("Softsign", n -> n / (Math.abs(n) + 1), n -> 1 / Math.pow(Math.abs(n) + 1, 2), n -> Aicme4jUtils.xavierRandomise(Optional.of(n))),
    /**
     * The derivative is 0 everywhere except n = 0, where it returns NaN. Weights are drawn
     * uniformly from [-1, 1).
     */
    STEP("Step", n -> n > 0 ? 1.0 : 0.0, n -> n == 0 ? Double.NaN : 0, n -> Aicme4jUtils.randomise(Optional.of(n), -1, 1)),
    SWISH("Swish: a Self-Gated Activation Function", n -> n / (1 + Math.exp(-n)), n -> {
        double sig = SIGMOID.FUNCTION.apply(n);
        return sig + n * sig * (1 - sig);
    }, n -> Aicme4jUtils.heRandomise(Optional.of(n))),
    TANH("Hyperbolic Tangent", n -> Math.tanh(n), n -> 1 - Math.pow(n, 2), n -> Aicme4jUtils.xavierRandomise(Optional.of(n))),
    TANSIG("Hyperbolic Tangent Sigmoid", n -> 2 / (1 + Math.exp(-2 * n)) - 1, n -> 1 - Math.pow(n, 2), n -> Aicme4jUtils.xavierRandomise(Optional.of(n)));

    /**
     * Each constant sets these once, and WEIGHTS rewrites the matrix it receives rather than
     * returning a new one.
     */
    private final String FULL_NAME;
    private final Function<Double, Double> FUNCTION;
    private final Function<Double, Double> DERIVATIVE;
    private final Consumer<double[][]> WEIGHTS;

    private Activation(String fullName, Function<Double, Double> function, Function<Double, Double> derivative, Consumer<double[][]> weights) {
        this.FULL_NAME = fullName;
        this.FUNCTION = function;
        this.DERIVATIVE = derivative;
        this.WEIGHTS = weights;
    }

    public String getFullName() {
        return FULL_NAME + " Transfer Function";
    }

    /**
     * For example, SIGMOID.apply(0, false) is 0.5 and SIGMOID.apply(0, true) is 0.25.
     */
    public double apply(double val, boolean derivative) {
        return derivative ? this.DERIVATIVE.apply(val) : this.FUNCTION.apply(val);
    }

    /**
     * An empty Optional does nothing. Otherwise every cell is overwritten, and for Xavier and He
     * schemes the row count sets the scale.
     */
    public void initialise(Optional<double[][]> matrix) {
        if(matrix.isEmpty()) return;
        WEIGHTS.accept(matrix.get());
    }

}
