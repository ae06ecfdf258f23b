package norterex;

import java.util.Date;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class StashEntry extends CommitInfoBase
{
	private final StashReflogEntry stash;

	public StashEntry(@NotNull StashReflogEntry stash)
	{
		if (stash == null)
		{
			throwNotNull(0);
		}
		super(stash.getRef());
		this.stash = stash;
	}

	@Override
	public String getKey()
	{
		return "stash\u0000" + this.getMessage() + "@" + stash.getName();
	}

	@Override
	public String toString()
	{
		return stash.getName();
	}

	@Override
	public boolean isFlagged()
	{
		return false;
	}

    @Override
    public synchronized void render(@NotNull RendererRegistry palette, @NotNull StyledTextSink sink, @NotNull DateFormatFactory settings) {
        if (palette == null) {
            throwNotNull(1);
        }

        if (sink == null) {
            throwNotNull(2);
        }

        if (settings == null) {
            throwNotNull(3);
        }

        Date timespamp = this.getCommit().getAuthorDate();
        if (timespamp != null) {
            sink.setValue(settings.getFormatter().format(timespamp) + ": ", com.miratra.norterex.R.INFO);
        }

        sink.getLogger(this.getMessage());
    }

	@Override
	@Nullable
	public synchronized String getLabel()
	{
		return this.getMessage();
	}

	@Override
	protected void collectRows(@NotNull List rows, @NotNull DateFormatFactory dateFormats)
	{
		if (rows == null)
		{
			throwNotNull(4);
		}

		if (dateFormats == null)
		{
			throwNotNull(5);
		}

		Commit2 commit = this.getCommit();
		String message = this.getMessage();
		String commitMessage = CommitMessageUtils.shortenToShortLimit(commit.getMessage());
		rows.add(this.createRow("Stash", stash.getName()));
		rows.add(this.createRow("Comment", message));
		if (!Objects.equals(message, commitMessage))
		{
			rows.add(this.createRow("Commit Message", commitMessage));
		}

		rows.add(this.createRow(ColumnTitles.getId(), ObjectIds.toDisplayString(commit.getId())));
	}

	public String getComment()
	{
		return this.getMessage();
	}

	public Sha1Digest getCommitId()
	{
		return stash.getCommitId();
	}

	@NotNull
	public String getMessage()
	{
		String s = stash.getMessage();
		if (s == null)
		{
			throwNotNull(6);
		}

		return s;
	}

	@NotNull
	public StashReflogEntry getStash()
	{
		StashReflogEntry stash = this.stash;
		if (stash == null)
		{
			throwNotNull(7);
		}

		return stash;
	}

	private static void throwNotNull(int i)
	{
		String s;
		switch (i)
		{
			case 6:
			case 7:
				s = "@NotNull method must not return null";
				break;
			default:
				s = "Argument %s for @NotNull parameter must not be null";
		}

		int i1;
		switch (i)
		{
			case 6:
			case 7:
				i1 = 0;
				break;
			default:
				i1 = 1;
		}

		Object[] os = new Object[i1];
		switch (i)
		{
			case 2:
			case 5:
				os[0] = "1";
				break;
			case 3:
				os[0] = "2";
				break;
			case 6:
			case 7:
				break;
			default:
				os[0] = "0";
				break;
		}

		String s1 = String.format(s, os);
		RuntimeException e;
		switch (i)
		{
			case 6:
			case 7:
				e = new IllegalStateException(s1);
				break;
			default:
				e = new IllegalArgumentException(s1);
		}

		throw e;
	}
}
