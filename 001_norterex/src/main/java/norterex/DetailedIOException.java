package norterex;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Labeled {@link IOException} with details.
 *
 */
public class DetailedIOException extends IOException implements Labeled {

	private final String details;
	private final String summary;
	private final boolean recoverable;
	private final boolean reportable;

	/**
	 * The text becomes the exception message; summary feeds getLabel and details
	 * getDetailedMessage. Recoverable and reportable are stored as given and only read back.
	 */
	public DetailedIOException(@NotNull String text, @NotNull String summary, @NotNull String details, @Nullable Throwable causedBy, boolean recoverable, boolean reportable) {
		super(text, causedBy);

		this.details = details;
		this.summary = summary;
		this.recoverable = recoverable;
		this.reportable = reportable;
	}

	/** @return the summary together with the build number; used for reporting */
	@Override
	public String getLabel() {
		// The label is the summary with "; build=" and the value of AppInfo.getPort() appended.
		return summary + "; build=" + AppInfo.getPort();
	}

	/** @return the short summary, without the build number */
	@NotNull
	public String getSummary() {
		return summary;
	}

	/** @return whether this exception represents a recoverable error */
	public boolean isRecoverable() {
		return recoverable;
	}

	/** @return the human-readable details */
	@NotNull
	public String getDetails() {
		return details;
	}

	/** @return whether reporting this error makes sense */
	public boolean isReportable() {
		return reportable;
	}

	/**
	 * Appends the details to the message after " Details: ", so a null message prints as "null
	 * Details: ...".
	 */
	public String getDetailedMessage() {
		return getMessage() + " Details: " + details;
	}

}
