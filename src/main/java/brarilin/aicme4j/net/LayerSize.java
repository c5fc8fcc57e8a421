package brarilin.aicme4j.net;

import java.util.function.IntBinaryOperator;

/**
 * Algorithms that size a hidden layer from the node count of the layer before it and that of the
 * output layer. None gives less than one node.
 */
public enum LayerSize {
	/** The output count */
	OUTPUT_IDENTITY((inputs, outputs) -> outputs),

	/** The mean of inputs and outputs */
	AVERAGE((inputs, outputs) -> (inputs + outputs) / 2),

	/** Two thirds of the inputs plus the outputs */
	TWO_THIRDS_INPUT_PLUS_OUTPUT((inputs, outputs) -> inputs * 2 / 3 + outputs),

	/** The square root of inputs times outputs, rounded */
	SQRT_INPUT_OUTPUT((inputs, outputs) -> (int) Math.round(Math.sqrt(inputs * outputs)));

	private final IntBinaryOperator size;


	LayerSize(final IntBinaryOperator size) {
		this.size = size;
	}

	/**
	 * @param inputs  The node count of the previous layer.
	 * @param outputs The node count of the output layer.
	 * @return The number of nodes for the hidden layer, at least 1.
	 */
	public int get(int inputs, int outputs) {
		return Math.max(1, size.applyAsInt(inputs, outputs));
	}
}
