/*
 * Records each progressMade call as a {progress, total} array in arrival order. The step size is
 * fixed at construction, so tests can check how many steps came and what the last one carried.
 */
package ln.base_io_old;

import java.util.ArrayList;
import java.util.List;

/** Records each step that it is told of, as {progress, total}. */
public final class RecordingProgressListener implements IOProgressListener {
	public final List<long[]> steps = new ArrayList<>();
	private final int stepSize;

	public RecordingProgressListener(int stepSize) {
		this.stepSize = stepSize;
	}

	@Override
	public int getStepSize() {
		return this.stepSize;
	}

	@Override
	public void progressMade(long progress, long total) {
		this.steps.add(new long[] {progress, total});
	}

	public long[] last() {
		// The list must not be empty here, or ArrayList.get(-1) throws.
		return this.steps.get(this.steps.size() - 1);
	}
}
