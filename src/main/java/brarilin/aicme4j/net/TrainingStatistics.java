/*
 * Holds the settings and outcome of one training run and renders them as a tab-indented,
 * multi-line summary appended to the network's description.
 */
package brarilin.aicme4j.net;

import java.io.Serializable;
import java.text.DecimalFormat;

public record TrainingStatistics(double alpha, double momentum, int maxEpochs, double maxError, long time, int epochs,
		double error, Loss loss, boolean softmax) implements Serializable {

	public String toString() {
		// Up to nine fraction digits with trailing zeros dropped, so 0.00050 prints as 0.0005;
		// only maxError and error use it, and time is whole seconds truncated from milliseconds.
		var df = new DecimalFormat("#.#########");

		var padding = "\t";
		var sb = new StringBuilder("** Training Statistics **").append("\n").append(padding)
				.append("Loss Function: ").append(loss.getFullName()).append(", Softmax: ").append(softmax).append("\n")
				.append(padding).append("Alpha:").append(alpha).append(", Momentum:").append(momentum)
				.append(", Max Epochs:").append(maxEpochs).append(", Max Error:")
				.append(df.format(maxError)).append("\n").append(padding).append("Time:").append(time)
				.append(" secs, Epochs:").append(epochs).append(", Training Error:")
				.append(df.format(error)).append("\n");

		return sb.toString();
	}
}
