package norterex;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.jetbrains.annotations.NotNull;

/**
 * Passes bytes through up to the limit; a read that would go past it throws
 * {@link LimitExceededException} instead, so callers never work on cut-off content.
 */
class LimitedInputStream extends FilterInputStream {
   private final long limit;
   private long read;

   public LimitedInputStream(InputStream in, long limit) {
      super(in);
      this.limit = limit;
   }

   @Override
   public int read() throws IOException {
      int b = super.read();
      if (b >= 0) {
         // End of stream (-1) adds nothing to the count.
         count(1);
      }
      return b;
   }

   @Override
   public int read(@NotNull byte[] b, int off, int len) throws IOException {
      int n = super.read(b, off, len);
      // A result of 0 or -1 adds nothing.
      if (n > 0) {
         count(n);
      }
      return n;
   }

   @Override
   public long skip(long n) throws IOException {
      long skipped = super.skip(n);
      // Skipped bytes count too, so skipping cannot pass the limit unnoticed.
      count(skipped);
      return skipped;
   }

   /**
    * Marking is not supported, so a reset can never make bytes count twice.
    */
   @Override
   public boolean markSupported() {
      return false;
   }

   private void count(long n) throws LimitExceededException {
      // The byte that passes the limit has already been read when this throws; with limit 10, the
      // 11th byte raises it.
      this.read += n;
      if (this.read > this.limit) {
         throw new LimitExceededException(this.limit);
      }
   }
}
