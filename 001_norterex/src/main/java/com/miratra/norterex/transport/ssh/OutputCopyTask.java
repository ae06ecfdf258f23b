package com.miratra.norterex.transport.ssh;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.Semaphore;

/**
 * Copies the remote command's stdout or stderr into the framed socket stream: each chunk is the
 * unit mark as a char, its length as a short and then its bytes, as ProcessStreamPump reads them.
 */
class OutputCopyTask implements Runnable {
  final char unit;
  final InputStream source;
  final DataOutputStream out;
  final Semaphore finished;

  OutputCopyTask(char unit,
                 InputStream source,
                 DataOutputStream out,
                 Semaphore finished) {
    this.unit = unit;
    this.source = source;
    this.out = out;
    this.finished = finished;
  }

  @Override
  public String toString() {
    return "ssh-to-out " + unit;
  }

  @Override
  public void run() {
    try {
      final byte[] buffer = new byte[1024];
      while (true) {
        final int count = source.read(buffer);
        if (count < 0) {
          break;
        }
        if (count == 0) {
          continue;
        }
        // Both pumps share the stream, so a whole frame is written under its lock.
        synchronized (out) {
          out.writeChar(unit);
          out.writeShort(count);
          out.write(buffer, 0, count);
          out.flush();
        }
      }
    } catch (IOException e) {
      SshRemoteCommandTransport.LOG.error(e, e);
    } finally {
      this.finished.release();
      SshRemoteCommandTransport.LOG.debug("out-reading thread " + unit + " finished");
    }
  }
}
