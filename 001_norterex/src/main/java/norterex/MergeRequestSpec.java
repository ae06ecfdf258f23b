/*
 * Pairs a GitLab project id, a direction and a merge-request edge by handing them to
 * DirectedRelation. Instances come only from create, because the constructor is private.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public class MergeRequestSpec extends DirectedRelation {

    @NotNull
    public static MergeRequestSpec create(
            @NotNull GitLabProjectId repository,
            @NotNull Direction direction,
            @NotNull BitBucketInlineComment edge)
    {
        return new MergeRequestSpec(repository, direction, edge);
    }

    private MergeRequestSpec(
            @NotNull GitLabProjectId repository,
            @NotNull Direction direction,
            @NotNull BitBucketInlineComment edge)
    {
        super(repository, direction, edge);
    }
}
