package norterex;

import java.util.List;
import java.util.Set;

import org.json.simple.JSONObject;

/**
 * Sorts paged comment elements into replies and top-level comments and records every id it sees;
 * loadComments owns the collections.
 */
class CommentPageHandler extends JsonHandler
{
	final int pageLimit;

	final Set commentIds;

	final List childComments, topLevelComments;

	CommentPageHandler(BitbucketPullRequests bpr, int requestPageSize, Set commentIds, List childComments, List topLevelComments)
	{
		pageLimit = requestPageSize;
		this.commentIds = commentIds;
		this.childComments = childComments;
		this.topLevelComments = topLevelComments;
	}

	@Override
	public int getPriority()
	{
		// The requested page size is reported as the handler's priority.
		return pageLimit;
	}

	@Override
	public void handle(JSONObject element)
	{
		long id = JsonHttpClient.requireValue(element, "id", Long.class);
		commentIds.add(id);
		String anchorUrl = JsonHttpClient.getValueAt(element, "links/code/href", String.class);
		Long parentId = JsonHttpClient.getValueAt(element, "parent/id", Long.class);
		if(parentId != null)
			childComments.add(element);
		else
			topLevelComments.add(element);
	}
}
