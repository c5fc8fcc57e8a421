package brarilin.aicme4j.net;

import static java.lang.Math.abs;
import static java.lang.System.currentTimeMillis;

import java.util.Optional;

import brarilin.aicme4j.net.NeuralNetwork.Layer;

/**
 * Backpropagation training algorithm.
 */
public class BackpropagationTrainer {

	private NeuralNetwork net;

	private double[][] errors;

	private Loss loss = Loss.SSE;

	/**
	 * Package-private constructor - Used from the network builder.
	 * @param net
	 */
	BackpropagationTrainer(final NeuralNetwork net) {
		this.net = net;

		/** initialise the error matrix */
		errors = new double[net.layers().length][];
		final var layers = net.layers();
		for (var x = 0;x < layers.length;x++) {
			layers[x].activation().initialise(Optional.ofNullable(layers[x].weights()));
			errors[x] = new double[layers[x].data().length];
		}

	}

	public TrainingStatistics train(final double[][] data, final double[][] desired, final double alpha,
			final double momentum, final int epochs, final double maxError, final Loss loss, final boolean softmax)
					throws Exception {

		this.loss = loss;
		var hasError = true;
		var counter = 0;
		var start = currentTimeMillis();
		// Stays null if data is empty; afterwards it holds the last sample's targets, and both the
		// stop check and the reported error use only that sample.
		double[] expected = null;

		/** loop through the epochs and training dataset until the desired error is achieve */
		for (;counter < epochs && hasError;counter++) {

			/** process each input of the training data-set */
			for (var index = 0;index < data.length;index++) {

				// Row index must line up with data: desired[i] is the target for data[i].
				expected = desired[index];

				/** feed forward through the network */
				net.feedForward(data[index]);

				/** backpropagate the error gradient and update weights */
				backpropagate(expected, alpha, momentum);
			}

			/** has the error reached the threshold */
			if (abs(getErrorLoss(expected)) <= maxError) hasError = false;
		}

		// The elapsed milliseconds are divided as longs, so the time is truncated to whole
		// seconds. Counter is the number of epochs actually run, including the one that met
		// maxError.
		return new TrainingStatistics(alpha, momentum, epochs, maxError, (currentTimeMillis() - start) / 1000, counter,
				getErrorLoss(expected), loss, softmax);
	}

	/**
	 * @param expected
	 * @param alpha
	 * @param momentum
	 */
	private void backpropagate(final double[] expected, final double alpha, final double momentum) {
		final var layers = net.layers();
		errorGradient(layers, expected);
		updateWeights(layers, alpha, momentum);
	}

	/**
	 * Error gradient is calculated.
	 * @param layers
	 * @param expected
	 */
	private void errorGradient(final Layer[] layers, final double[] expected) {
		// Output layer first; the hidden errors below depend on these values.
		var layer = layers[layers.length - 1];

		/** error signal for the output layer */
		for (var out = 0;out < layers[layers.length - 1].data().length;out++) {
			// The derivative is taken from the stored output value, not the weighted sum, so the
			// activation's derivative must accept its own output.
			errors[errors.length - 1][out] = layer.activation().apply(layer.data()[out], true)
					* (expected[out] - layer.data()[out]);
		}

		/** back propagate the error through the hidden layers */
		for (var index = layers.length - 2;index >= 0;index--) {

			layer = layers[index];
			for (var hid = 0;hid < layer.data().length;hid++) {
				// The rows are reused across samples, so each must be zeroed before accumulating.
				errors[index][hid] = 0.0; // reset

				// Weights are indexed [from node][to node]; hid stops before the bias row, so bias
				// weights never feed the error back.
				for (var out = 0;out < layers[index + 1].data().length;out++)
					errors[index][hid] += errors[index + 1][out] * layers[index + 1].weights()[hid][out];

				errors[index][hid] *= layer.activation().apply(layer.data()[hid], true);
			}
		}
	}

	/** Updates all the weights based on error gradient from the backward pass. */
	private void updateWeights(final Layer[] layers, final double alpha, final double momentum) {
		// Every error signal was computed before this loop, so updating the output layer first
		// does not change the gradients of earlier layers. Index 0 has no weights and is skipped.
		for (var index = layers.length - 1;index > 0;index--) {

			var layer = layers[index];
			for (var next = 0;next < layer.data().length;next++) {
				for (var previous = 0;previous < layers[index - 1].data().length;previous++) {
					layer.weights()[previous][next] += alpha * layers[index - 1].data()[previous] * errors[index][next];
				}
				// The bias row sits one past the last previous node. Its input is 1, so its step is
				// alpha * error, e.g. 0.01 * 0.5 = 0.005.
				layer.weights()[layers[index - 1].data().length][next] += alpha * errors[index][next];
			}
		}
	}

	/** Computes the loss for the current output layer. */
	private double getErrorLoss(final double[] expected) {
		var error = 0.0;
		switch (loss) {
			// Cross entropy compares the output values with the expected targets.
			case CEE -> error = loss.error(net.getOutputLayer(), expected);
			// These losses are taken over the output layer's error signals, not raw output
			// differences. The output array is passed but unused.
			case SSE, MAE, MSE -> error = loss.error(errors[errors.length - 1], net.getOutputLayer());
		}

		return error;
	}
}
