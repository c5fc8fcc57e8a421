/*
 * Builds small networks with DefaultNetworkBuilder and checks XOR learning, one-hot
 * classification, hidden layer sizing, rejected configurations and inputs, the text summary, and
 * saving and loading. Most tests share the xor helper, which varies only the epoch count, so that
 * short runs keep the tests fast.
 */
package brarilin.aicme4j.net;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import brarilin.aicme4j.NetworkBuilder;

class DefaultNetworkBuilderTest {

	/**
	 * Each input row pairs with the target at the same index.
	 */
	private static final double[][] XOR = {{0, 0}, {0, 1}, {1, 0}, {1, 1}};
	private static final double[][] XOR_TARGETS = {{0}, {1}, {1}, {0}};

	/**
	 * A 2-8-1 network trained with alpha 0.1, momentum 0.95, the given epochs, a maximum error of
	 * 0.0001 and sum of squared errors; the summary test confirms this argument order.
	 */
	private static NetworkBuilder xor(int epochs) {
		return new DefaultNetworkBuilder().inputLayer("Input", 2).hiddenLayer("Hidden", Activation.TANH, 8)
				.outputLayer("Output", Activation.SIGMOID, 1).train(XOR, XOR_TARGETS, 0.1, 0.95, epochs, 0.0001, Loss.SSE);
	}

	@Test
	void learnsXor() throws Exception {
		// After 10000 epochs each rounded output must equal its 0 or 1 target.
		var net = xor(10000).build();
		for (int i = 0; i < XOR.length; i++)
			assertEquals(XOR_TARGETS[i][0], net.process(XOR[i], Output.NUMERIC_ROUNDED));
	}

	@Test
	void updatesBiasWeightsWithoutMomentum() throws Exception {
		var net = xor(1).build();
		var trainer = new BackpropagationTrainer(net);
		// Row 8 comes after the rows for the eight hidden nodes, which the test name treats as the
		// bias; it is cloned so that the comparison sees the values as they were before training.
		var bias = net.layers()[2].weights()[8].clone();
		// A momentum of 0 leaves only the plain gradient step, so any change to the bias row must
		// come from that step.
		trainer.train(XOR, XOR_TARGETS, 0.1, 0, 1, 0, Loss.SSE, false);
		assertFalse(Arrays.equals(bias, net.layers()[2].weights()[8]));
	}

	@Test
	void classifiesWithSoftmaxOutputs() throws Exception {
		// The identity matrix serves as both inputs and targets, so class i is the input with a 1
		// at index i.
		double[][] classes = {{1, 0, 0}, {0, 1, 0}, {0, 0, 1}};
		var net = new DefaultNetworkBuilder().inputLayer("Input", 3).hiddenLayer("Hidden", Activation.TANH, 8)
				.outputLayer("Output", Activation.SIGMOID, 3).train(classes, classes, 0.1, 0.95, 1000, 0.0001, Loss.CEE)
				.build();
		for (int i = 0; i < classes.length; i++) {
			assertEquals(i, net.process(classes[i], Output.LABEL_INDEX));
			// A copy is taken so the later process calls are compared against this call's outputs.
			var outputs = net.getOutputLayer().clone();
			// The output activation is sigmoid, yet with CEE loss the outputs are expected to sum
			// to one, as softmax outputs do.
			assertEquals(1, Arrays.stream(outputs).sum(), 1e-9);
			assertEquals(outputs[i], net.process(classes[i], Output.NUMERIC));
			assertEquals(Math.round(outputs[i]), net.process(classes[i], Output.NUMERIC_ROUNDED));
		}
	}

	@Test
	void sizesHiddenLayersFromThePreviousLayerAndTheOutputs() throws Exception {
		// A single zero sample and one epoch are enough, since only the layer sizes are checked.
		var net = new DefaultNetworkBuilder().inputLayer("Input", 12)
				.hiddenLayer("Two thirds", Activation.TANH, LayerSize.TWO_THIRDS_INPUT_PLUS_OUTPUT)
				.hiddenLayer("Average", Activation.TANH, LayerSize.AVERAGE)
				.hiddenLayer("Root", Activation.TANH, LayerSize.SQRT_INPUT_OUTPUT)
				.outputLayer("Output", Activation.SIGMOID, 3)
				.train(new double[][] {new double[12]}, new double[][] {new double[3]}, 0.1, 0.9, 1, 0, Loss.SSE).build();
		// 12 * 2 / 3 + 3 = 11, (11 + 3) / 2 = 7, sqrt(7 * 3) rounds to 5
		assertArrayEquals(new int[] {12, 11, 7, 5, 3}, Arrays.stream(net.layers()).mapToInt(l -> l.data().length).toArray());
		// (1 + 0) / 2 is 0 in integer division, and get raises it to the minimum of 1.
		assertEquals(1, LayerSize.AVERAGE.get(1, 0));
	}

	@Test
	void refusesTooFewLayersAndAWrongInputSize() throws Exception {
		var twoLayers = new DefaultNetworkBuilder().inputLayer("Input", 2).outputLayer("Output", Activation.SIGMOID, 1);
		// Without a hidden layer, build must fail.
		assertEquals("Invalid network configuration.", assertThrows(Exception.class, twoLayers::build).getMessage());

		var net = xor(1).build();
		assertEquals("Invalid input size 3 . Requires 2",
				assertThrows(Exception.class, () -> net.process(new double[3], Output.NUMERIC)).getMessage());
	}

	@Test
	void summarisesLayersAndTraining() throws Exception {
		var summary = xor(3).build().toString();
		// Layers are numbered from 1 in the summary.
		assertTrue(summary.contains("#1 Name:Input\n   Activation: Identity Transfer Function\n   Nodes: 2="));
		assertTrue(summary.contains("#3 Name:Output\n   Activation: Sigmodial Transfer Function\n   Nodes: 1="));
		// Three parts means "Weights:" appears exactly twice.
		assertEquals(3, summary.split("Weights:").length);
		assertTrue(summary.contains("Loss Function: Sum of Squared Errors Loss Function, Softmax: false"));
		assertTrue(summary.contains("Alpha:0.1, Momentum:0.95, Max Epochs:3, Max Error:0.0001"));
		assertTrue(summary.contains(" secs, Epochs:3, Training Error:"));
	}

	@Test
	void loadsASavedNetworkAndRefusesOtherObjects(@TempDir Path dir) throws Exception {
		var file = dir.resolve("net.data").toString();
		// save is chained before build, and the loaded network must give exactly the same outputs
		// for every XOR input.
		var net = xor(100).save(file).build();
		var loaded = Aicme4jUtils.load(file);
		for (var input : XOR)
			assertEquals(net.process(input, Output.NUMERIC), loaded.process(input, Output.NUMERIC));

		var other = dir.resolve("other.data").toString();
		// A serialised list is readable by ObjectInputStream but is not a network, so load must
		// fail with this exact message.
		try (var out = new ObjectOutputStream(new FileOutputStream(other))) {
			out.writeObject(new ArrayList<>(List.of("not a network")));
		}
		assertEquals("The specifed file is not a valid NeuralNetwork.",
				assertThrows(Exception.class, () -> Aicme4jUtils.load(other)).getMessage());
	}
}
