package norterex;

import java.util.Date;

import org.jetbrains.annotations.NotNull;

/** An evaluation. */
public interface Evaluation {
  /** Gets the expiration date for the evaluation. */
  @NotNull
  Date getValidUntil();

  /** Gets the encoded evaluation data. */
  @NotNull
  byte[] getData();
}
