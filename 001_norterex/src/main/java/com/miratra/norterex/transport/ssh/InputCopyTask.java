/*
 * Copies bytes from a readable channel into an output stream until the copy stops, then closes the
 * stream and releases one semaphore permit so the thread that started it can wait for it to
 * finish.
 */
package com.miratra.norterex.transport.ssh;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.channels.ReadableByteChannel;
import java.util.concurrent.Semaphore;

import norterex.BooleanFlag;
import norterex.SocketUtils;

class InputCopyTask implements Runnable {
  final OutputStream outputStream;
  final ReadableByteChannel channel;
  final BooleanFlag transferState;
  final Semaphore finished;

  InputCopyTask(OutputStream in,
                ReadableByteChannel source,
                BooleanFlag transferState,
                Semaphore finished) {
    this.outputStream = in;
    this.channel = source;
    this.transferState = transferState;
    this.finished = finished;
  }

  @Override
  public String toString() {
    return "in-to-ssh ";
  }

  @Override
  public void run() {
    try {
      // Try-with-resources closes the target stream whether the copy ends normally or by
      // exception.
      try (OutputStream outputStream = this.outputStream) {
        SocketUtils.copyChannel(this.channel, this.outputStream, this.transferState);
      } finally {
        SshRemoteCommandTransport.LOG.debug("closing ssh input stream");
      }

    } catch (IOException e) {
      SshRemoteCommandTransport.LOG.error(e, e);
    } finally {
      // Released on every exit path, including an IO failure, so the caller's acquire still
      // returns after a failed copy.
      this.finished.release();
      SshRemoteCommandTransport.LOG.debug("in-reading thread finished");
    }
  }
}
