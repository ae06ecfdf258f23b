/*
 * Cancellation hook for the sequence diff. It aborts once its own call count outgrows the input
 * size, and it forwards to the outer CancellationChecker on every millionth call.
 */
package norterex;

class DiffEffortChecker implements CancelCheck {
    private int checkCount;
    final CancellationChecker progress;

    DiffEffortChecker(final TextDiffAlgorithm textDiffAlgorithm, final CancellationChecker progress) {
        this.progress = progress;
    }

    @Override
    public void checkCancelled(final int n, final int n2) throws DiffCancelledException {
        ++this.checkCount;
        // give up once the work clearly exceeds the expected effort for the input size
        if (this.checkCount % DiffTuning.CHECK_INTERVAL == 0 && this.checkCount > Math.pow(n * (long)n2, 0.6)) {
            throw new DiffCancelledException();
        }
        if (this.checkCount % 1000000 == 0) {
            this.progress.checkCancelled();
        }
    }
}
