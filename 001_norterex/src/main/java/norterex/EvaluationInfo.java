package norterex;

import java.util.Date;

import org.jetbrains.annotations.NotNull;

public final class EvaluationInfo {
    private final Evaluation evaluation;

    EvaluationInfo(@NotNull final Evaluation evaluation) {
        this.evaluation = evaluation;
    }

    /**
     * Returns the evaluation's own date, not the end of the evaluation period, which lies seven
     * days later.
     */
    @NotNull
    public Date getDate() {
        return this.evaluation.getValidUntil();
    }

    /**
     * The end of the evaluation period, seven days after the evaluation's date.
     */
    @NotNull
    public Date getEndDate() {
        return new Date(this.evaluation.getValidUntil().getTime() + 604800000L);
    }
}
