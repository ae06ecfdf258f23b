package com.miratra.norterex.transport.ssh;

import java.io.IOException;
import java.io.OutputStream;

import org.jetbrains.annotations.NotNull;

/**
 * Writes everything into the trace log under one tag.
 */
final class TraceLogStream extends OutputStream {
  private final TraceLog log;
  private final String tag;

  TraceLogStream(@NotNull TraceLog log, @NotNull String tag) {
    this.log = log;
    this.tag = tag;
  }

  @Override
  public void write(int b) throws IOException {
    // Single bytes go through the array write, so every byte reaches the log under the same tag.
    // Each call allocates a one-byte array.
    write(new byte[] {(byte) b}, 0, 1);
  }

  @Override
  public void write(@NotNull byte[] data, int offset, int length) throws IOException {
    log.write(data, offset, length, tag);
  }

  /**
   * Close is not overridden, and OutputStream.close does nothing, so closing this stream leaves
   * the trace log open.
   */
  @Override
  public void flush() throws IOException {
    log.flush();
  }
}
