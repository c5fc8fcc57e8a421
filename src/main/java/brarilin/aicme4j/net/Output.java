package brarilin.aicme4j.net;

/**
 * Selects what {@link NeuralNetwork#process(double[], Output)} returns from the output layer.
 */
public enum Output {
	/** The index of the output node with the largest value */
	LABEL_INDEX,

	/** The largest output value */
	NUMERIC,

	/** The largest output value, rounded to a whole number */
	NUMERIC_ROUNDED
}
