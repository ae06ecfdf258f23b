/*
 * Runs one git filter command on a background executor and streams its output through a Java pipe
 * to the reading thread, carrying the command's error back to that reader. start submits the
 * command and returns the pipe's read end. The reader consumes it, may call cancel or setFailure,
 * and then calls finish, which closes the pipe, waits for the background task and rethrows any
 * saved error. The object is also the Flag handed to the git call, reporting raised once finish
 * has run.
 */
package norterex;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.Executor;

import lombok.SneakyThrows;

class FilterPipe implements Flag {
    private final PipedInputStream pipe;
    final PipedOutputStream pipeOut;
    private final Executor executor;
    private final GitExecutable gitExecutable;
    private final BooleanLatch inputDone;
    final BooleanLatch outputDone;
    /**
     * Holds the GitException caught by the background task; finish reads it only after inputDone
     * has been signalled.
     */
    private final ObjectHolder errors;
    private final List<String> command;
    private final Path workDir;
    private final FsPath fileName;
    final String filterName;
    /**
     * Set only when the background task closes the write end after an error; finish then leaves
     * the read end alone and does not raise finished.
     */
    private volatile boolean closed;
    private volatile boolean finished;
    private volatile Throwable failure;
    private volatile boolean cancelled;
    /**
     * Set by FilterPipeInput.close; runFilter's drain loop stops once it is true.
     */
    volatile boolean inputClosed;

    public FilterPipe(Path workDir, FsPath fileName, List<String> command, Executor executor, GitExecutable gitExecutable, String filterName) throws IOException {
        this.command = command;
        this.workDir = workDir;
        this.fileName = fileName;
        pipe = new FilterPipeInput(this);
        pipeOut = new PipedOutputStream(pipe);
        inputDone = new BooleanLatch(false);
        outputDone = new BooleanLatch(false);
        errors = new ObjectHolder();
        this.executor = executor;
        this.gitExecutable = gitExecutable;
        this.filterName = filterName;
    }

    @Override
    public boolean isRaised() {
        return finished;
    }

    @Override
    public void setRequested(boolean newValue) {
    }

    public InputStream start(InputStream input) {
        executor.execute(() -> {
            try {
                final ByteArrayOutputStream bufOut = new ByteArrayOutputStream();
                int result = gitExecutable.execute(command, workDir, new OutputPipeConsumer(this, pipeOut), bufOut, input,
                        RemoteLocation.empty(), this, OutputListener.SILENT);
                final String errors = bufOut.size() > 0 ? bufOut.toString(StandardCharsets.UTF_8) : "";
                if (result != 0) {
                    throw new GitException("Failed to retrieve contents for " + fileName.getPathString(), errors);
                } else if (errors.length() > 0) {
                    GitCatFilter.LOG.info(errors);
                }
            } catch (GitException error) {
                // This refers to the field, because the string local is scoped to the try block;
                // closing the write end gives the reader end-of-stream instead of a wait.
                errors.swapValue(error);
                closeOutput(pipeOut);
            } finally {
                inputDone.signal();
            }
        });
        return pipe;
    }

    public void cancel() {
        cancelled = true;
    }

    public void setFailure(Throwable e) {
        failure = e;
    }

    @SneakyThrows
    public void finish() {
        if (!closed) {
            FileUtils2.closeQuietly((Closeable) pipe);
            // Wakes any thread waiting on the pipe's monitor, such as a writer blocked on a full
            // buffer, so it sees the close.
            synchronized (pipe) {
                pipe.notifyAll();
            }
            finished = true;
        }
        outputDone.signal();
        // Blocks until the task's finally block has run, so the saved error is final.
        inputDone.await();
        final GitException saved = (GitException) errors.getValue();
        if (saved == null) {
            return;
        } else if (saved instanceof Cancellation) {
            // A Cancellation after cancel() means the reader finished first, as runFilter does
            // after a normal read.
            if (cancelled) {
                return;
            } else if (failure instanceof GitException) {
                throw (GitException) failure;
            }
        }
        if (failure != null) {
            ExceptionUtils.attachCause(saved, failure);
        }
        throw saved;
    }

    private void closeOutput(PipedOutputStream output) {
        FileUtils2.closeQuietly(output);
        closed = true;
    }
}
