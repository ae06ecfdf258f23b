/*
 * Sends a registration request as a JSON POST and turns the outcome into a UI step. run opens the
 * connection through the injected UrlOpener, writes the body from buildRequestBody, drains the
 * reply and accepts only status 204. Results come back as an EdtTask instead of being shown at
 * once. On success the task shows an info dialog and then calls listener.onSuccess; every failure
 * goes through failureResult, whose dialog then calls listener.onFailure.
 */
package norterex;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.simple.JSONObject;

final class LicenseRequestTask implements Job
{
	private static final Logger2 LOG = Log.getLogger("deepgit.license");
	private static final URL registerUrl = EvaluationClient.resolveUrl("register");
	private final String name;
	private final String email;
	private final LicenseRequestListener listener;
	private final UrlOpener connector;

	public LicenseRequestTask(@NotNull String name, @NotNull String email, @NotNull LicenseRequestListener listener, @NotNull UrlOpener connector)
	{
		this.name = name;
		this.email = email;
		this.listener = listener;
		this.connector = connector;
	}

	@Override
	public EdtTask run(@NotNull ProgressSink monitor2, @NotNull Flag monitor)
	{
		LOG.info("Sending registration request to " + registerUrl);

		try
		{
			// Errors while opening, configuring or writing the connection reach the outer catch,
			// which reports the exception message as details.
			HttpURLConnection connection = (HttpURLConnection) this.connector.openConnection(registerUrl, new Connection(20000, 20000));
			connection.setRequestMethod("POST");
			connection.setDoInput(true);
			connection.setDoOutput(true);
			connection.addRequestProperty("Content-Type", "application/json");
			try
			{
				ThreadUtils.sleepSeconds(1.0);

				try (OutputStream out = connection.getOutputStream())
				{
					out.write(buildRequestBody("DeepGit", DeepGitBuildInfo.getInstance().getDownloadUrl(), this.email, this.name).getBytes(StandardCharsets.UTF_8));
					out.flush();

					try (InputStream in = FileUtils2.openInputStream(connection))
					{
						FileUtils2.readAllBytes(in);

						// The reply body is discarded, and any status other than 204, even 200,
						// counts as a failure.
						if (connection.getResponseCode() != 204)
						{
							return failureResult("Unexpected response from license server.");
						}

						monitor2.setProgress(1L, 1L);

						// The listener is notified only once the user closes the info dialog, not
						// when the request finishes.
						return parentSource -> MessageDialog2
							.info("dgRegisterRequestLicenseSent", "License", "The license file has been sent to you by email.",
								"Once you have received the license, use Help|Register.\n" + "\n"
										+ "If you do not receive the license email in the next 5 minutes, please verify that it was not blocked by your spam filter or bounced by your email server.\n",
								false, parentSource)
							.show(after -> {
								listener.onSuccess();
							});
					}
					catch (IOException e)
					{
						// Reading the reply threw, so the status is queried to report it, e.g.
						// "Server returned HTTP error 400."; if that query throws too, a generic
						// text is used.
						LOG.error("Registration request failed:" + e.getMessage());
						try
						{
							return failureResult("Server returned HTTP error " + connection.getResponseCode() + ".");
						}
						catch (IOException e2)
						{
							return failureResult("Unknown error.");
						}
					}
				}
			}
			finally
			{
				// Runs on every exit, including the failure returns, so the connection is released
				// before the returned task runs.
				connection.disconnect();
			}
		}
		catch (IOException e)
		{
			LOG.error("Registration request failed:" + e.getMessage());
			// The message may be null, in which case failureResult omits the Details section.
			return failureResult(e.getMessage());
		}
	}

	@NotNull
	private EdtTask failureResult(@Nullable String details)
	{
		EdtTask result = parentSource -> {
			StringBuilder message = new StringBuilder();
			if (details != null)
			{
				message.append("Details:\n\n");
				message.append(details);
				message.append("\n\n");
			}
			message.append("Alternatively you can manually request a license from ");
			message.append("https://www.vendor.example/deepgit/register");
			message.append(" and use this license file with Help|Register.");
	
			BrowserLinkDialog.createLinkDialogWithHelp("dgRegisterRequestLicenseError", "License", "Failed to request license.", message.toString(), "Open Browser",
				"https://www.vendor.example/deepgit/register", false, parentSource).show(after -> {
					listener.onFailure();
				});
		};

		return result;
	}

	/**
	 * Builds two-space indented JSON with the keys Product, MajorVersion, Email and Name; run
	 * passes the download URL as MajorVersion. An IOException is rethrown as the unchecked
	 * BugException.
	 */
	private static String buildRequestBody(@NotNull String product, @NotNull String majorVersion, @NotNull String email, @NotNull String name)
	{
		try
		{
			// writeObject throws IOException undeclared; this keeps the catch clause valid
			if (false) throw (IOException) null;
			JSONObject object = new JSONObject();
			object.put("Product", product);
			object.put("MajorVersion", majorVersion);
			object.put("Email", email);
			object.put("Name", name);

			StringWriter strWriter = new StringWriter();
			PrettyJsonWriter jsonWriter = new PrettyJsonWriter("  ", strWriter);
			jsonWriter.writeObject(object);

			return strWriter.toString();
		}
		catch (IOException e)
		{
			throw new BugException(e);
		}
	}
}
