/*
 * Each constant pairs a display name with a function reducing two arrays to one error value; SSE,
 * MAE and MSE read only the first array, while CEE hands both to Aicme4jUtils.logloss. The trainer
 * passes output and expected for CEE, but output-layer error signals and output for the rest.
 */
package brarilin.aicme4j.net;

import java.util.Arrays;
import java.util.function.BiFunction;

public enum Loss {
	/** cross entropy error */
	CEE("Cross Entropy Loss Error", (errors, expected) -> Aicme4jUtils.logloss(errors, expected)),

	/** Sum of squared errors "Quadratic Loss Function" */
	SSE("Sum of Squared Errors", (errors, expected) -> Math.abs(Arrays.stream(errors)
			.map(e -> Math.pow(e, 2)).sum())),

	/** Mean absolute error */
	MAE("Mean Absolute Error (L1 Loss)", (errors, expected) -> Arrays.stream(errors)
			.map(e -> Math.abs(e)).sum() / errors.length),

	/** mean squared error */
	MSE("Mean Squared Error (L2 Loss)", (errors, expected) -> Arrays.stream(errors)
			.map(e -> Math.pow(e, 2)).sum() / errors.length);

	private final String name;

	private final BiFunction<double[], double[], Double> loss;


	Loss(final String name, final BiFunction<double[], double[], Double> loss) {
		this.name = name;
		this.loss = loss;
	};


	public String getFullName() {
		// For SSE this gives "Sum of Squared Errors Loss Function".
		return name + " Loss Function";
	}

	/**
	 * For MSE with errors [0.5, -0.5]: (0.25 + 0.25) / 2 = 0.25; MAE gives 0.5, and an empty array
	 * makes MAE and MSE return NaN.
	 */
	public double error(double[] errors, double[] expected) {
		return loss.apply(errors, expected);
	}
}
