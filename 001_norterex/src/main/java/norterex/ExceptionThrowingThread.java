/*
 * Thread whose task always fails with a TestException that wraps a RuntimeException, which in turn
 * wraps an InternalError, giving a three-level cause chain.
 */
package norterex;

class ExceptionThrowingThread extends SafeThread {
	ExceptionThrowingThread(ThrowVisibleExceptionAction outer) {
	}
	@Override
	protected void runTask() throws TestException {
		throw new TestException(new RuntimeException("runtime-exception-message", new InternalError("internal-error-message")));
	}
}
