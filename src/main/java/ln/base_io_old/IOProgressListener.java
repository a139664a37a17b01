/*
 * Progress callback taken by IOService's copy methods, with a step size.
 */
package ln.base_io_old;

public interface IOProgressListener {
	int getStepSize();

	void progressMade(long progress, long total);
}
