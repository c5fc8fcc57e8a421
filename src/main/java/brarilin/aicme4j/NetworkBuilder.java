package brarilin.aicme4j;

import brarilin.aicme4j.net.Activation;
import brarilin.aicme4j.net.LayerSize;
import brarilin.aicme4j.net.Loss;
import brarilin.aicme4j.net.NeuralNetwork;

/**
 * Creates a builder class from which we can design a network, by chaining
 * together the layers and return to the {@link NeuralNetwork} object directly.
 *
 */
public interface NetworkBuilder {

    /**
     * Creates the input layer as the first {@link Layer} within the {@link Network}.
     * The name is required and will be used as input channel. For simplicity, the
     * input layer will provide exact copies of the data through the network with no
     * transfer function applied, therefore no {@link Activation} function is
     * required.
     *
     * @param layerName The name to be set for the {@link InputLayer}, for accessing
     *                  the input channel of the {@link Network}.
     * @param nodes     The number of nodes to be set for the {@link InputLayer}. If
     *                  working with images this should equal the image size.
     * @return The current instance of the Builder object.
     */
    NetworkBuilder inputLayer(String layerName, int nodes);

    /**
     * Creates an arbitrary number of hidden layers. Each of the {@link HiddenLayer}
     * objects must be initialised with a layer name, an {@link Activation}
     * function, and a {@link LayerSize} object. The layer name must be unique.
     *
     * @param layerName  The name to be set for the {@link HiddenLayer}.
     * @param activation The {@link Activation} function to be set for the
     *                   {@link HiddenLayer}. Multiple variations are available,
     *                   among which the Rectified Linear Unit {@link Activation}
     *                   function is often the go-to choice.
     * @param multiplier The size of the {@link HiddenLayer}, supplied as a
     *                   {@link LayerSize} object, where one of the built-in
     *                   algorithms can be selected that will automatically
     *                   calculate the optimal hidden layer size.
     * @return The current instance of the Builder object.
     */
    NetworkBuilder hiddenLayer(String layerName, Activation activation, LayerSize multiplier);

    /**
     * Creates an arbitrary number of hidden layers. Each of the {@link HiddenLayer}
     * objects must be initialised with a layer name, an {@link Activation}
     * function, and the number of nodes, i.e. the size of the {@link HiddenLayer}.
     * The layer name must be unique.
     *
     * @param layerName  The name to be set for the {@link HiddenLayer}.
     * @param activation The {@link Activation} function to be set for the
     *                   {@link HiddenLayer}. The Rectified Linear Unit
     *                   {@link Activation} function is often a good choice for the
     *                   hidden layers, if not used for the whole network.
     * @param hiddenNodes The size of the {@link HiddenLayer}.
     * @return The current instance of the Builder object.
     */
    NetworkBuilder hiddenLayer(String layerName, Activation activation, int hiddenNodes);

    /**
     * Creates the output layer as the final {@link Layer} within the
     * {@link Network}. The name is required and will be interpreted as output
     * channel. The output layer can be one of the following:
     * <ul>
     * <li>Continuous value or multiple values => single layer, one neuron for each
     * prediction. {@link Activation#LINEAR} is suggested for the `outputActivation`
     * function.</li>
     * <li>Binary classification => single layer, one neuron
     * ({@link Activation#STEP} is suggested for the `outputActivation`
     * function).</li>
     * <li>Multiclass classification => one output neuron for each class. While each
     * class is modeled separately (hence can be binary / one-hot encoded), the
     * network uses a softmax activation function to normalize the activation
     * values so that they sum up to 1. The user can choose which class to
     * prioritise within its own application by looking at the byproduct of the
     * output layer's activation function.</li>
     * </ul>
     *
     * @param layerName        The name to be set for the {@link OutputLayer}.
     * @param outputActivation The {@link Activation} function to be set for the
     *                         {@link OutputLayer}.
     * @param nodes The number of nodes set for the {@link OutputLayer}.
     * @return The current instance of the Builder object.
     */
    NetworkBuilder outputLayer(String layerName, Activation outputActivation, int nodes);

    /**
     * Specifies the training parameters to be used for the network.
     *
     * @param trainingData       The training data.
     * @param targetData         The target data.
     * @param learningRate The learning rate.
     * @param momentum           The momentum applied to the corrected error weights
     *                           during training.
     * @param iterations         The number of iterations used for training.
     * @param maxError           The error at or below which training stops.
     * @param lossFunction       The {@link Loss} function to be used for training.
     * @return The current instance of the Builder object.
     */
    NetworkBuilder train(double[][] trainingData, double[][] targetData, double learningRate,
                         double momentum, int iterations, double maxError, Loss lossFunction);

    /**
     * Stores the neural network to the specified path once trained.
     *
     * @param savePath Absolute or relative path where the network should be stored.
     * @return The current instance of the Builder object.
     * @throws Exception When there is an issue writing to the specified path.
     */
    NetworkBuilder save(String savePath) throws Exception;

    /**
     * Builds the designed neural network and returns it as a variable.
     *
     * @return A new NeuralNetwork object.
     * @throws Exception When an issue occurs with the neural network and training.
     */
    NeuralNetwork build() throws Exception;

}
