/*
 * Checks the Aicme4jUtils statistics and scaling, first on small vectors, then column by column on
 * two-column matrices whose second column is constant.
 */
package brarilin.aicme4j.net;

import static brarilin.aicme4j.net.Aicme4jUtils.*;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class Aicme4jUtilsTest {

	@Test
	void describesAndScalesVectors() {
		double[] values = {1, 3};
		assertEquals(2, mean(values));
		// The mean is 2 and both squared deviations are 1, so the variance divides by n: 2 / 2 =
		// 1.
		assertEquals(1, variance(values));
		assertEquals(1, stdev(values));
		assertEquals(1, min(values));
		assertEquals(3, max(values));
		assertArrayEquals(new double[] {-1, 1}, standardise(new double[] {1, 3}));
		// Each value becomes (x - 2) / (6 - 2): 2, 4 and 6 map to 0, 0.5 and 1.
		assertArrayEquals(new double[] {0, 0.5, 1}, normalise(new double[] {2, 4, 6}, 0, 1));
		// With 5 at both indexes 1 and 2, the first maximum wins.
		assertEquals(1, getMaxIndex(new double[] {0, 5, 5}));
		// The exponentials are 1 and 3, summing to 4, which gives 0.25 and 0.75.
		assertArrayEquals(new double[] {0.25, 0.75}, softmax(new double[] {0, Math.log(3)}), 1e-12);
	}

	@Test
	void scalesMatricesColumnByColumn() {
		double[][] matrix = {{1, 5}, {3, 5}};
		assertEquals(2, mean(matrix, 0));
		assertEquals(1, variance(matrix, 0));
		assertEquals(1, stdev(matrix, 0));
		// The matrix is changed in place, as the next assertion reads it directly.
		standardise(matrix);
		// a constant column gives 0/0, which becomes 0
		assertArrayEquals(new double[][] {{-1, 0}, {1, 0}}, matrix);

		double[][] other = {{2, 5}, {6, 5}};
		normalise(other, 0, 1);
		// a constant column becomes the upper bound
		assertArrayEquals(new double[][] {{0, 1}, {1, 1}}, other);
	}
}
