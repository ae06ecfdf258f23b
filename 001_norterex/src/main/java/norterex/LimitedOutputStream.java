/*
 * Passes bytes to a wrapped stream until a write would carry the running total past the limit,
 * then raises its flag and silently drops every later write.
 */
package norterex;

import java.io.IOException;
import java.io.OutputStream;

import org.jetbrains.annotations.NotNull;

class LimitedOutputStream extends OutputStream implements Flag {
   private final OutputStream out;
   private final int limit;
   private long written;
   /**
    * Volatile, so a thread polling isRaised sees the flag set by the writing thread.
    */
   private volatile boolean exceeded;

   public LimitedOutputStream(OutputStream out, int limit) {
      this.out = out;
      this.limit = limit;
   }

   @Override
   public boolean isRaised() {
      return this.exceeded;
   }

   /**
    * Ignored; only crossing the limit raises this flag.
    */
   @Override
   public void setRequested(boolean requested) {
   }

   @Override
   public void write(int b) throws IOException {
      if (!this.exceeded) {
         this.out.write(b);
         // The write that crosses the limit is still forwarded in full. With limit 10 and 8 bytes
         // written, a 5-byte write passes through, 8+5>10 sets exceeded, and later writes are
         // dropped. Reaching exactly 10 does not raise the flag.
         this.checkLimit(1);
         ++this.written;
      }
   }

   @Override
   public void write(@NotNull byte[] b, int off, int len) throws IOException {
      if (!this.exceeded) {
         this.out.write(b, off, len);
         this.checkLimit(len);
         this.written += (long)len;
      }
   }

   @Override
   public void write(@NotNull byte[] b) throws IOException {
      if (!this.exceeded) {
         this.out.write(b);
         this.checkLimit(b.length);
         this.written += (long)b.length;
      }
   }

   @Override
   public void flush() throws IOException {
      this.out.flush();
   }

   @Override
   public void close() throws IOException {
      this.out.close();
   }

   private void checkLimit(int length) {
      if (this.written + (long)length > (long)this.limit) {
         this.exceeded = true;
      }

   }
}
