/*
 * Records the bytes passing through SSH command streams into an optional output, each run prefixed
 * by a header of timestamp, thread name and tag. setOutput replaces the shared instance; callers
 * take it with getInstance and create one tagged stream per direction. With no output, created
 * streams discard data and flush does nothing. Each chunk is written whole under the instance
 * lock, so concurrent pumps do not mix bytes inside one chunk.
 */
package com.miratra.norterex.transport.ssh;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Objects;

import org.jetbrains.annotations.Nullable;

import norterex.StringUtils;
import norterex.NullOutputStream;

public class TraceLog {
  private static final DateFormat timestampFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.sss");
  /**
   * Replaced rather than changed by setOutput, so a caller already holding an instance keeps
   * writing to the earlier output.
   */
  private static TraceLog instance = new TraceLog(null);

  final OutputStream out;

  public static void setOutput(@Nullable OutputStream out) {
    instance = new TraceLog(out);
  }

  public static TraceLog getInstance() {
    return instance;
  }

  /**
   * Whether the next byte begins a line, and which tag wrote last, decide when a header is needed.
   */
  private boolean atLineStart = true;
  private String lastTag;

  private TraceLog(@Nullable OutputStream out) {
    this.out = out != null
        ? new BufferedOutputStream(out)
        : null;
  }

  public OutputStream createLogStream(String tag) {
    if (this.out == null) {
      return NullOutputStream.NULL;
    } else {
      return new TraceLogStream(this, tag);
    }
  }

  public void flush() throws IOException {
    if (this.out == null) {
      return;
    }
    this.out.flush();
  }

  /**
   * A header is written when the tag changes or a line begins. Example: "in" writes "ab\n", then
   * "out" writes "c": one header before a, the newline escape and a line break, then one header
   * for "out" before c.
   */
  final synchronized void write(byte[] data, int startIndex, int count, String tag) throws IOException {
    if (!Objects.equals(lastTag, tag)) {
      writeHeader(tag);
      atLineStart = false;
    }
    lastTag = tag;

    final byte[] buf = data;
    for (int i = startIndex; i < startIndex + count; ++i) {
      if (this.atLineStart) {
        writeHeader(tag);
        this.atLineStart = false;
      }

      byte b = buf[i];
      // control characters are written as hex escapes
      if (b >= 0 && b < ' ') {
        String converted = "<" + StringUtils.padEndAt(Integer.toHexString(b), 2, 0, '0') + ">";
        this.out.write(converted.getBytes(StandardCharsets.UTF_8));
        // A newline is escaped like other control bytes and then followed by a real line break, so
        // the next byte gets a fresh header.
        if (b == '\n') {
          this.out.write('\n');
          this.atLineStart = true;
        }
      } else {
        this.out.write(b);
      }
    }

    this.out.flush();
  }

  final synchronized void writeLine(String line, String tag) throws IOException {
    if (!Objects.equals(lastTag, tag)) {
      writeHeader(tag);
    }
    lastTag = tag;
    this.out.write(line.getBytes(StandardCharsets.UTF_8));
    this.out.write('\n');
    this.out.flush();
  }

  private void writeHeader(String tag) throws IOException {
    // When the current line is unfinished, a carriage return is written before the new header.
    if (!atLineStart) {
      this.out.write('\r');
      this.out.flush();
    }

    String threadName = StringUtils.padEnd(Thread.currentThread().getName(), 30, ' ');
    this.out.write((timestampFormat.format(System.currentTimeMillis()) + " " + threadName + " " + tag + ": ").getBytes(StandardCharsets.UTF_8));
  }

}
