package brarilin.aicme4j.net;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Optional;

import brarilin.aicme4j.NetworkBuilder;
import brarilin.aicme4j.net.NeuralNetwork.Layer;

/**
 * Default implementation of a
 * 
 * @formatter:off
 * 
 * 		<NetworkBuilder>
 *			-INPUT(n)
 *			--HIDDEN(n)
 * 			----HIDDEN(n)
 *				------OUTPUT(n)
 *					--------BACKWARD
 *						</NetworkBuilder>
 * 
 * @formatter:on
 */
public class DefaultNetworkBuilder implements NetworkBuilder {

	/**
	 * Insertion order is layer order. build reads the first entry as the input size and the last
	 * as the output size.
	 */
	private Deque<LayerConfig> config = new ArrayDeque<>();

	private TrainingParams params;

	private BackpropagationTrainer trainer;

	private boolean softmax;

	/**
	 * Only set by save; build writes the file after training.
	 */
	private Optional<String> optSave = Optional.empty();


	/**
	 * Defines the input layer
	 * @param name
	 * @param size
	 * @return
	 */
	public NetworkBuilder inputLayer(String name, int size) {
		// IDENTITY means build allocates no weights for this layer.
		config.add(new LayerConfig(name, Activation.IDENTITY, size, null));
		return this;
	}

	/**
	 * Defines the output layer
	 * @param name
	 * @param activation
	 * @param size
	 * @return
	 */
	public NetworkBuilder outputLayer(String name, Activation activation, int size) {
		// A fixed size above zero means build never consults the LayerSize.
		config.add(new LayerConfig(name, activation, size, LayerSize.OUTPUT_IDENTITY));
		return this;
	}

	/**
	 * Adds a hidden layer. Dynamically sized based on network input and output layer when built.
	 * @param name
	 * @param activation
	 * @param size
	 * @return
	 */
	public NetworkBuilder hiddenLayer(final String name, final Activation activation, final LayerSize size) {
		// Size 0 makes build compute the node count from LayerSize.
		config.offer(new LayerConfig(name, activation, 0, size));
		return this;
	}

	/**
	 * Adds a hidden layer.
	 * @param name
	 * @param activation
	 * @param size
	 * @return
	 */
	public NetworkBuilder hiddenLayer(final String name, final Activation activation, final int size) {
		config.offer(new LayerConfig(name, activation, size, null));
		return this;
	}

	/**
	 * Sets the training parameters used when the network is built.
	 * @return
	 */
	public NetworkBuilder train(final double[][] data, final double[][] desired, final double alpha,
			final double momentum, final int epochs, final double maxError, final Loss loss) {

		/** Soft max required for ce-error and ce-loss */
		if (loss == Loss.CEE) softmax = true;

		// Once a CEE call sets softmax, it stays true for this builder.
		params = new TrainingParams(data, desired, alpha, momentum, epochs, maxError, loss, softmax);

		return this;
	}

	/**
	 * Builds the network and validates the configuration. A simple check is made to make sure the network has at least
	 * 3 layers.
	 * @return
	 * @throws Exception
	 */
	public NeuralNetwork build() throws Exception {
		// build requires train to have been called first, because params is read unconditionally.
		if (!isValid()) throw new Exception("Invalid network configuration.");

		final var layers = new Layer[config.size()];
		// Both must come before the polling loop empties the deque.
		var inputs = config.peekFirst().size();
		var outputs = config.peekLast().size();
		var index = 0;
		double[] data = null;
		double[][] weights = null;

		/** Build the layer matrix */
		while (!config.isEmpty()) {
			// poll consumes the configuration, so a second build fails validation.
			var layer = config.poll();
			switch (layer.activation()) {
				// Any IDENTITY layer gets no weights and leaves inputs unchanged.
				case IDENTITY -> {
					/** No weights. Identity layer passes inputs to outputs  */
					data = new double[layer.size()];
				}
				default -> {
					/**
					 * Ensure the synaptic bias node is allocated in the matrix. This is represented by a classification of
					 * [InputLayer(n)] = [InputLayer(n+1)].
					 * @formatter:off
					 * 
					 * [Layer a]	[w11,w12]	[Bias Layer b]	[∑1(x1)w11+(x2)w12+b]
					 * [x1,x2]	X	[w21,w22]	+	    [b]	=	[∑2(x1)w21+(x2)w22+b]
					 * 									
					 * @formatter:on
					 */
					final var nodes =
							layer.size() > 0 ? layer.size() : layer.layersize().get(inputs, outputs);
					data = new double[nodes];
					// One extra row for the bias, e.g. 2 inputs and 3 nodes give a 3x3 matrix. It
					// is left at zero here and passed to the activation's initialise by the
					// trainer.
					weights = new double[inputs + 1][nodes];
					// The next layer takes this layer's node count as its inputs.
					inputs = nodes;
				}
			}

			// Layer indices are 1-based.
			layers[index] = new Layer(index + 1, layer.name(), layer.activation(), data, weights);
			// Clearing it stops a following IDENTITY layer from reusing this matrix.
			weights = null;
			index++;
		}
		var nn = new NeuralNetwork(layers, softmax);
		train(nn); //Train
		if (optSave.isPresent()) Aicme4jUtils.save(nn, optSave.get());
		return nn;
	}

	/**
	 * Saves the model after training.
	 * 
	 * @throws Exception
	 */
	public NetworkBuilder save(final String file) throws Exception {
		optSave = Optional.of(file);
		return this;
	}

	/**
	 * Trains the network
	 * @param net
	 * @throws Exception
	 */
	private void train(final NeuralNetwork net) throws Exception {
		trainer = new BackpropagationTrainer(net);

		var stats = trainer.train(params.data(), params.desired(), params.alpha(), params.momentum(), params.epochs(),
				params.maxError(), params.loss(), params.softmax());

		net.addTrainingStats(stats);
	}

	/**
	 * @return
	 */
	private boolean isValid() {

		/** At least an input layer, 1 or more hidden layer and an output layer */
		if (config.size() >= 3) return true;


		return false;
	}

	/* ---------------------- initialisation helper records -------------------------*/

	private record LayerConfig(String name, Activation activation, int size, LayerSize layersize) {}


	private record TrainingParams(double[][] data, double[][] desired, double alpha, double momentum, int epochs,
			double maxError, Loss loss, boolean softmax) {}
}
