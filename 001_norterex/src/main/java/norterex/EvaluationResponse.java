/*
 * Holds a parsed evaluation. EvaluationClient reads the package-private id, version and product
 * fields for its checks and its ping, while data and validUntil back the Evaluation interface.
 */
package norterex;

import java.util.Date;

import org.jetbrains.annotations.NotNull;

/**
 * A specific evaluation.
 */
public class EvaluationResponse implements Evaluation {
    @NotNull final String evaluationId;
    @NotNull final String majorVersion;
    @NotNull final String product;

    private final byte[] data;
    private final Date validUntil;

    EvaluationResponse(@NotNull String evaluationId, @NotNull String majorVersion, @NotNull String product, @NotNull byte[] data, @NotNull Date validUntil) {
        this.evaluationId = evaluationId;
        this.majorVersion = majorVersion;
        this.product = product;
        this.data = data;
        this.validUntil = validUntil;
    }

    @Override
    @NotNull
    public byte[] getData() {
        // Returns the stored array itself, so callers share it with this object.
        return data;
    }


    /** Gets the expiration date for the evaluation. */
    @Override
    @NotNull
    public Date getValidUntil() {
        return validUntil;
    }

}
