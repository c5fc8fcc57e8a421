/*
 * Checks the Activation constants: their function and derivative values at chosen points, and the
 * spread of the weights that each one's initialise writes into a matrix.
 */
package brarilin.aicme4j.net;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Optional;

import org.junit.jupiter.api.Test;

class ActivationTest {

	@Test
	void appliesFunctionsAndDerivatives() {
		assertEquals(0.5, Activation.SIGMOID.apply(0, false));
		// A true second argument selects the derivative; for sigmoid at 0 that is 0.5 * (1 - 0.5)
		// = 0.25.
		assertEquals(0.25, Activation.SIGMOID.apply(0, true));
		assertEquals(0, Activation.RELU.apply(-2, false));
		assertEquals(1, Activation.RELU.apply(2, true));
		assertEquals(1, Activation.SINC.apply(0, false));
		// For a positive input SELU is the scale times the input: 1.0507 * 2 = 2.1014.
		assertEquals(2.1014, Activation.SELU.apply(2, false), 1e-9);
		// For a negative input it is scale times 1.67326 times (e^x - 1), and its derivative below
		// drops the minus one.
		assertEquals(1.0507 * 1.67326 * (Math.exp(-1) - 1), Activation.SELU.apply(-1, false), 1e-9);
		assertEquals(1.0507, Activation.SELU.apply(2, true), 1e-9);
		assertEquals(1.0507 * 1.67326 * Math.exp(-1), Activation.SELU.apply(-1, true), 1e-9);
		// swish'(2) as the slope of swish around 2
		var slope = (Activation.SWISH.apply(2.000001, false) - Activation.SWISH.apply(1.999999, false)) / 0.000002;
		// The central difference spans 0.000002, so the 1e-6 tolerance absorbs its rounding error.
		assertEquals(slope, Activation.SWISH.apply(2, true), 1e-6);
	}

	@Test
	void initialisesWeightsWithinTheActivationsBounds() {
		// Xavier: within 1/sqrt(100 rows)
		var xavier = values(Activation.SIGMOID, 100, 50);
		// A standard deviation above zero shows the matrix was actually filled rather than left as
		// all one value.
		assertTrue(Aicme4jUtils.min(xavier) >= -0.1 && Aicme4jUtils.max(xavier) <= 0.1 && Aicme4jUtils.stdev(xavier) > 0);
		// He: Gaussian with stdev sqrt(2 / 50 rows)
		assertEquals(0.2, Aicme4jUtils.stdev(values(Activation.RELU, 50, 200)), 0.02);
		// fixed range [-0.3, 0.3)
		var fixed = values(Activation.GAUSSIAN, 20, 20);
		// The upper bound is strict here, unlike the Xavier check.
		assertTrue(Aicme4jUtils.min(fixed) >= -0.3 && Aicme4jUtils.max(fixed) < 0.3 && Aicme4jUtils.stdev(fixed) > 0);
	}

	/**
	 * Flattens every weight into one array so that min, max and stdev cover the whole matrix.
	 */
	private static double[] values(Activation activation, int rows, int columns) {
		var matrix = new double[rows][columns];
		activation.initialise(Optional.of(matrix));
		return Arrays.stream(matrix).flatMapToDouble(Arrays::stream).toArray();
	}
}
