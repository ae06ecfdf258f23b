package norterex;

import java.net.UnknownHostException;
import java.util.Objects;

import org.jetbrains.annotations.Nullable;

/**
 * NorteRex-related Exception Base
 */
public class GitException extends Exception {
	private final String detail;
	private boolean silent;
	private boolean logged;
	private boolean userError;

	protected GitException() {
		super();
		this.detail = null;
	}

	public GitException(String message) {
		super(message);
		this.detail = null;
	}

	/**
	 * The cause's message becomes the detail only if it differs from the message, so identical
	 * text is not shown twice. A null cause gives no detail.
	 */
	public GitException(String message, @Nullable Throwable cause) {
		super(message, cause);
		final String causeMessage = cause != null ? messageOf(cause) : null;
		this.detail = !Objects.equals(message, causeMessage)
					  ? causeMessage
					  : null;
	}

	/**
	 * Argument order matters here: the message comes from the throwable and the string becomes the
	 * detail.
	 */
	public GitException(Throwable throwable, @Nullable String message) {
		super(messageOf(throwable), throwable);
		this.detail = message;
	}

	public GitException(Throwable throwable, String message, @Nullable String detailMessage) {
		super(message, throwable);
		this.detail = detailMessage;
	}

	/**
	 * Carries over the detail of a MergeRequestException. Any other cause gives no detail.
	 */
	public GitException(Throwable throwable) {
		super(messageOf(throwable), throwable);
		detail = throwable instanceof MergeRequestException
				 ? ((MergeRequestException) throwable).getDetail()
				 : null;
	}

	public GitException(String message, @Nullable String detail) {
		super(message);
		this.detail = detail;
	}

	public GitException(String message, String detail, Throwable throwable) {
		super(message, throwable);
		this.detail = detail;
	}

	public @Nullable String getDetail() {
		return detail;
	}

	/**
	 * Both flags only go from false to true. Returning this allows "throw new
	 * GitException(..).silence()".
	 */
	public GitException silence() {
		silent = true;
		return this;
	}

	public GitException markLogged() {
		logged = true;
		return this;
	}

	/**
	 * Marks the failure as caused by the user's setup, such as an unusable Git executable, rather
	 * than by a bug.
	 */
	public GitException markAsUserError() {
		userError = true;
		return this;
	}

	public boolean isSilent() {
		return silent;
	}

	public boolean isLogged() {
		return logged;
	}

	/**
	 * True if the message or the detail holds a link in the dialog markup, "[url text]".
	 */
	public boolean containsLinks() {
		return hasLink(getMessage()) || hasLink(detail);
	}

	private static boolean hasLink(@Nullable String text) {
		return text != null && (text.contains("[http://") || text.contains("[https://"));
	}

	@SuppressWarnings("SimplifiableIfStatement")
	private static String messageOf(Throwable throwable) {
		if (throwable instanceof UnknownHostException) {
			return "Unknown host '" + throwable.getMessage() + "'.";
		}

		return throwable.getMessage();
	}
}
