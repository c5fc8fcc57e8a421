package brarilin.aicme4j.net;

import java.io.Serializable;
import java.util.Arrays;

/**
 * @formatter:off
 *  
 *  Implementation of a feed-forward Neural Network.
 *  
 *  <NeuralNetwork>
 *		-INPUT(n)
 *		--HIDDEN(n)
 *		----HIDDEN(n)
 *		------OUTPUT(n)
 *		--------BACKWARD
 *   <NeuralNetwork>
 *   
 * @formatter:on
 */
public class NeuralNetwork implements Serializable {

	/**
	 * Changing this breaks loading of models saved with Java serialization.
	 */
	private static final long serialVersionUID = 7777777L;

	private Layer[] layers;

	private boolean softmax;

	private TrainingStatistics stats;

	/**
	 * Constructor used from {@link DefaultNetworkBuilder}
	 * 
	 * @param layers
	 * @param softmax
	 */
	protected NeuralNetwork(final Layer[] layers, final boolean softmax) {
		addLayers(layers);
		this.softmax = softmax;
	}

	/**
	 * Adds all the layers to the model.
	 * 
	 * @param newLayers
	 */
	protected void addLayers(final Layer[] newLayers) {
		this.layers = newLayers;
	}


	/**
	 * Returns an array of all the layers
	 */
	protected Layer[] layers() {
		return layers;
	}

	/**
	 * Returns a reference to the output layer output node values
	 * @return
	 */
	public double[] getOutputLayer() {
		// This is the live array; the next feedForward overwrites it, so callers must copy it to
		// keep it.
		return layers[layers.length - 1].data();
	}

	/**
	 * 
	 * @param vector
	 * @throws Exception
	 */
	protected void feedForward(final double[] vector) throws Exception {
		validate(vector);
		// The input is copied into layer 0's own array, which is then the first layer's input.
		System.arraycopy(vector, 0, layers[0].data(), 0, vector.length);
		// Each layer reads the data array its predecessor has just written.
		for (int i = 1; i < layers.length; i++) {
			layers[i].execute(layers[i - 1].data());
		}

		/** soft max only applicable on the output layer */
		if (softmax) Aicme4jUtils.softmax(getOutputLayer());
	}

	/**
	 * Processes the input and returns a value from the output layer, as selected by the output type.
	 * 
	 * @param vector
	 */
	public double process(final double[] vector, final Output out) throws Exception {
		feedForward(vector);
		final var output = getOutputLayer();
		final var maxIndex = Aicme4jUtils.getMaxIndex(output);

		return switch (out) {
			case LABEL_INDEX -> maxIndex;
			case NUMERIC -> output[maxIndex];
			// Math.round returns a long, which is widened back to double.
			case NUMERIC_ROUNDED -> Math.round(output[maxIndex]);
		};
	}

	/**
	 * Validate the configuration and input data-set.
	 * 
	 * @param vector
	 * @throws Exception
	 */
	private void validate(final double[] vector) throws Exception {
		// Same three-layer minimum that the builder enforces.
		if (layers.length < 3)
			throw new Exception("Invalid network configuration.");

		// The input length must match the input layer exactly.
		if (vector.length != layers[0].data().length) {
			throw new Exception("Invalid input size " + vector.length + " . Requires " + layers[0].data().length);
		}
	}

	/**
	 * Adds the training statistics used from the trainer.
	 * 
	 * @param stats
	 */
	protected void addTrainingStats(final TrainingStatistics stats) {
		this.stats = stats;
	}


	/**
	 * Network summary.
	 */
	public String toString() {
		final var sb = new StringBuilder();
		Arrays.stream(layers).forEach(layer -> sb.append(layer + "\n\n"));
		// Prints "null" when no training statistics were added.
		sb.append(stats);

		return sb.toString();
	}

	/* --------------------------------------------------------
	 * Helper records for initialisation
	 * --------------------------------------------------------
	 */

	/**
	 * The Layer encapsulates all the layer attributes like nodes and weights.
	 * 
	 * @param index position relative to the network.
	 * @param name for reference
	 * @param activation the transfer function applied to non-identity layers
	 * @param data the layer outputs
	 * @param weights the incoming weights of the layer, including a bias row.
	 */
	protected record Layer(int index, String name, Activation activation, double[] data, double[][] weights)
			implements Serializable, Comparable<Layer> {

		/**
		 * Weights are null for IDENTITY layers; toString and execute rely on that distinction.
		 */
		protected Layer(final int index, final String name, final Activation activation, final double[] data,
				final double[][] weights) {
			this.activation = activation;
			this.data = data;
			this.index = index;
			this.name = name;
			this.weights = weights;
		}

		/**
		 * Layer activation Σ1:Kxi[j]wji[j]+bj ,0:j
		 */
		public void execute(final double[] inputs) {
			for (int i = 0; i < data.length; i++) {
				double sum = 0.0;

				for (int j = 0; j < inputs.length; j++) {
					// Requires inputs.length to equal weights.length - 1.
					sum += inputs[j] * weights[j][i];
				}
				// Row inputs.length is the bias row, e.g. weights[2][i] for two inputs.
				sum += weights[inputs.length][i]; // synaptic bias i.e. inputs[x+1] = 1
				data[i] = activation.apply(sum, false);
			}
		}

		@Override
		public int compareTo(final Layer other) {
			// Orders layers by position, independent of name.
			return Integer.compare(index, other.index());
		}

		@Override
		public String toString() {
			final var sb = new StringBuilder();

			/** Summary */
			sb.append("#").append(index).append(" Name:").append(name).append("\n   Activation: ")
					.append(activation.getFullName());

			/** nodes */
			sb.append("\n   Nodes: ").append(data.length).append("=[");

			for (int i = 0; i < data.length; i++) {
				sb.append(data[i]);
				sb.append(i < data.length - 1 ? "," : "]");
			}

			/** weights */
			if (weights != null) {
				sb.append("\n\n   Weights:");

				for (int rows = 0; rows < weights.length; rows++) {
					sb.append("\n   [");
					for (int cols = 0; cols < weights[rows].length; cols++) {
						// Locale-dependent grouping with two decimals, so small weights print as
						// 0.00.
						sb.append(String.format("%,.2f", weights[rows][cols]));
						sb.append(cols < weights[rows].length - 1 ? "," : "]");
					}
				}
			}
			return sb.toString();
		}
	}
}
