/*
 * Adapts the shared updater to this app: the install root is the path from
 * ServerConnections.getLockPath, exitServer runs before installation, images load when the updater
 * starts, and the output-success image serves as its icon.
 */
package com.miratra.norterex;

import java.nio.file.Path;

import org.eclipse.swt.graphics.Image;
import org.jetbrains.annotations.NotNull;

import norterex.AbstractUpdater;
import norterex.AppPaths;
import norterex.LicenseStatus;
import norterex.ServerConnections;

class CacheFileProvider extends AbstractUpdater {

	CacheFileProvider(final LicenseStatus appInfo) {
		super(appInfo);
	}

	@Override
	protected Path resolveInstallRoot(final AppPaths appPaths) {
		return ServerConnections.getLockPath(appPaths);
	}

	@Override
	protected void prepareInstallation(final AppPaths appPaths) {
		ServerConnections.exitServer(appPaths);
	}

	@Override
	protected void onStarted() {
		Icons.loadImages();
	}

	@NotNull
	@Override
	public Image getIcon() {
		return Icons.getOutputSuccessImage();
	}
}
