/*
 * Holds the SSH login for one user and server: either a private key path or a password entry. It
 * keeps both values in memory and in a preferences node. load rebuilds an instance from stored
 * settings and marks it accepted. create makes an unaccepted instance with no settings node.
 * onSettingsAttached copies the current values into a node once one is attached. Mutators are
 * synchronized, and they update both the fields and the attached node.
 */
package com.miratra.norterex.transport.ssh;

import java.nio.file.Path;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import norterex.ConfigUtils;
import norterex.Logger2;
import norterex.Log;
import norterex.PasswordBinding;
import norterex.PasswordStore;
import norterex.PathAliases;
import norterex.PathUtils;
import norterex.PrefsNode;
import norterex.CredentialHolder;

public final class SshCredentials extends PasswordBinding {

	private static final Logger2 LOG = Log.getLogger("norterex.ssh.transport");

	/**
	 * Starts with accepted false, no key and no password, and writes nothing to preferences.
	 */
	public static SshCredentials create(@NotNull String userName, @NotNull String serverName, @NotNull PasswordStore passwordStore) {
		return new SshCredentials(userName, serverName, passwordStore);
	}

	@Nullable
	public static SshCredentials load(PrefsNode settings, PasswordStore credentialStore, Function<String, Path> keyPathCodec) {
		String userName = settings.getString("user", null);
		String serverName = settings.getString("server", null);
		if (userName == null || serverName == null) {
			return null;
		}

		Path privateKey = ConfigUtils.getPath("privateKey", settings);
		if (privateKey == null) {
			// no stored key path: ask the supplied lookup and remember its answer
			privateKey = keyPathCodec.apply("privateKey");
			// The lookup's answer is written back under the same "privateKey" key.
			ConfigUtils.putPath("privateKey", privateKey, settings);
		}

		CredentialHolder password = credentialStore.loadEntry(settings, "password");
		if (privateKey == null && password == null) {
			return null;
		}

		return new SshCredentials(settings, credentialStore, userName, serverName, privateKey, password);
	}

	private final String userName;
	private final String serverName;
	/**
	 * True for loaded instances and false for created ones until setAccepted; describe returns
	 * null while it is false.
	 */
	private boolean accepted;
	@Nullable
	private Path privateKey;
	@Nullable
	private CredentialHolder password;

	private SshCredentials(
			@Nullable String userName,
			@Nullable String serverName,
			@NotNull PasswordStore passwordStore) {
		super(passwordStore);

		this.userName = userName;
		this.serverName = serverName;
	}

	private SshCredentials(
			@NotNull PrefsNode settings,
			@NotNull PasswordStore credentialStore,
			@NotNull String userName,
			@NotNull String serverName,
			@Nullable Path privateKey,
			@Nullable CredentialHolder password) {
		super(settings, credentialStore);

		this.userName = userName;
		this.serverName = serverName;
		this.privateKey = privateKey;
		this.password = password;
		accepted = true;
	}

	@Override
	protected void onSettingsAttached(PrefsNode settings) {
		settings.putString("user", userName);
		settings.putString("server", serverName);
		ConfigUtils.putPath("privateKey", privateKey, settings);
		saveEntry(settings, "password", password);
	}

	public Path getPrivateKey() {
		return privateKey;
	}

	/**
	 * A non-null key drops the in-memory password. With settings attached, the "password" entry is
	 * removed even when the key is null. Before settings exist, only the fields change.
	 */
	public synchronized void setPrivateKey(@Nullable Path privateKeyPath) {
		privateKey = privateKeyPath;
		if (privateKeyPath != null) {
			password = null;
		}
		if (settings != null) {
			ConfigUtils.putPath("privateKey", privateKeyPath, settings);
			settings.remove("password");
		}
	}

	/**
	 * Needs both names plus a key or a password; for example user and server set with a null key
	 * and a null password gives false.
	 */
	public synchronized boolean hasCredentials() {
		if (userName != null && serverName != null) {
			if (privateKey != null) {
				return true;
			}

			return password != null;
		} else {
			return false;
		}
	}

	public synchronized String getUserName() {
		return userName;
	}

	public synchronized String getServerName() {
		return serverName;
	}

	@NotNull
	public synchronized CredentialHolder getPassword() {
		password = getOrCreateEntry("password", password);
		return password;
	}

	public synchronized boolean isAccepted() {
		return accepted;
	}

	public synchronized void setAccepted(boolean isAccepted) {
		LOG.debug(serverName + " set to accepted=" + isAccepted);
		accepted = isAccepted;
	}

	@Nullable
	public synchronized String describe(@NotNull PathAliases p) {
		if (!accepted) {
			return null;
		}

		StringBuilder sb = new StringBuilder();
		if (privateKey != null) {
			sb.append("private key");
			sb.append(": ");
			sb.append(p.resolve(PathUtils.getAbsolutePath(privateKey)));
		} else {
			sb.append("password");
		}
		return sb.toString();
	}
}
