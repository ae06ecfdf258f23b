/*
 * Starts the application. It first runs an optional single-instance wait, then loads boot
 * properties, logs the platform and reads its own build number and four required product
 * properties. An installed build newer than the bootloader's own build is launched from its build
 * root. If there is no such build, or creating its launch info throws, default launch info built
 * from the properties is used. A URLClassLoader is built from an optional prefix class path plus
 * the launch info's jars, and the main class's static main is invoked with the original arguments.
 * Any exception in the launch stage is printed and the process exits with -1.
 */
package com.miratra;

import bootloader.BootFiles;
import bootloader.LaunchInfo;
import bootloader.PathCleaner;
import bootloader.Strings;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URI;
import java.net.URL;
import java.net.URLClassLoader;
import java.net.UnknownHostException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class QBootLoader {
	public static void main(String[] args) {
		// A busy check port, or a failed loopback lookup, stops startup without launching
		// anything.
		if (!checkSingleInstance()) {
			return;
		}

		Properties properties = BootFiles.loadProperties();

		BootFiles.initLog();
		BootFiles.log("os.arch   : " + System.getProperty("os.arch"));
		BootFiles.log("os.name   : " + System.getProperty("os.name"));
		BootFiles.log("os.version: " + System.getProperty("os.version"));

		final int buildNumber;
		// A system property takes priority over the build number bundled as a resource.
		final String buildNumberText = System.getProperty("smartboot.buildNumber");
		if (buildNumberText != null) {
			buildNumber = Integer.parseInt(buildNumberText);
		} else {
			buildNumber = BootFiles.readResource("/bootloader/build").asInt();
		}
		BootFiles.log("buildNumber: " + buildNumber);

		String majorVersion = getRequiredProperty("smartboot.majorVersion", properties);
		BootFiles.log("majorVersion: " + majorVersion);

		String productName = getRequiredProperty("smartboot.productName", properties);
		BootFiles.log("productName: " + productName);

		String productKey = getRequiredProperty("smartboot.productKey", properties);
		BootFiles.log("productKey: " + productKey);

		String productCompany = getRequiredProperty("smartboot.productCompany", properties);
		BootFiles.log("productCompany: " + productCompany);

		try {
			Path versionRoot = BootFiles.getVersionRoot(productKey, productCompany, majorVersion);
			BootFiles.log("versionRoot: " + versionRoot);

			Path repoRoot = BootFiles.getRepoRoot(productKey, productCompany);
			BootFiles.log("repoRoot: " + repoRoot);

			Integer currentBuild = null;
			try {
				currentBuild = BootFiles.readCurrentBuild(versionRoot);
			} catch (IOException e) {
				// When the current build cannot be read, the state file and its backup are both
				// deleted. currentBuild then stays null and the default launch info is used.
				e.printStackTrace();

				try {
					PathCleaner.delete(BootFiles.getStateFile(versionRoot));
					PathCleaner.delete(BootFiles.getStateBackupFile(versionRoot));
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
			BootFiles.log("currentBuild: " + currentBuild);

			Path buildRoot;
			// Only a strictly newer installed build is used. A build equal to or below the
			// bootloader's own falls through to the default launch info.
			if (currentBuild != null && currentBuild > buildNumber) {
				buildRoot = BootFiles.getBuildRoot(versionRoot, currentBuild);
			} else {
				buildRoot = null;
			}

			LaunchInfo launchInfo = null;
			try {
				if (buildRoot != null) {
					launchInfo = BootFiles.createLaunchInfo(buildRoot, repoRoot, properties);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (launchInfo == null) {
				launchInfo = BootFiles.createDefaultLaunchInfo(properties);
			}

			@SuppressWarnings({"ConstantConditions", "deprecation"})
			String mainClassName = System.getProperty("smartboot.mainClass", launchInfo.mainClass);
			BootFiles.log("main class: " + mainClassName);

			List<URL> urls = new ArrayList<>();

			// Semicolon-separated URIs are added before the launch-info jars, so the class loader
			// searches them first. The system class loader is still asked before any of these
			// URLs.
			String prefixClassPath = System.getProperty("smartboot.prefixClassPath");
			if (prefixClassPath != null) {
				List<String> parts = Strings.split(prefixClassPath, ";", false);
				for (String part : parts) {
					urls.add(URI.create(part).toURL());
				}
			}

			//noinspection deprecation
			List<Path> classPaths = launchInfo.classPath;
			if (classPaths != null) {
				for (Path path : classPaths) {
					BootFiles.log("adding jar: " + path);
					urls.add(path.toUri().toURL());
				}
			}

			URLClassLoader urlClassLoader = new URLClassLoader(
					urls.toArray(new URL[0]),
					ClassLoader.getSystemClassLoader()
			);

			Class<?> appClass = urlClassLoader.loadClass(mainClassName);

			Method mainMethod = appClass.getDeclaredMethod("main", String[].class);
			// The cast makes the array a single argument instead of spreading it as varargs.
			mainMethod.invoke(null, (Object) args);
		} catch (Exception e) {
			System.err.println("Error invoking " + productName);
			e.printStackTrace();

			System.exit(-1);
		}
	}

	/**
	 * With no QBOOTLOADER_CHECK_PORT set, startup goes ahead at once. Otherwise the port is bound
	 * on loopback and closed again, and success means no other process holds it. Up to 35 tries
	 * are made, waiting 500 ms after each of the first 10 failures and 1000 ms after the rest, so
	 * the wait lasts about 30 seconds at most.
	 */
	private static boolean checkSingleInstance() {
		InetAddress loopback;
		try {
			loopback = InetAddress.getByName("127.0.0.1");
		} catch (UnknownHostException e) {
			e.printStackTrace();
			return false;
		}

		String checkPortValue = Strings.emptyToNull(System.getenv("QBOOTLOADER_CHECK_PORT"));
		BootFiles.log("QBOOTLOADER_CHECK_PORT=" + Strings.toDisplayString(checkPortValue));

		if (checkPortValue == null) {
			return true;
		}

		// A value that is not a number throws a NumberFormatException out of main.
		int checkPort = Integer.parseInt(checkPortValue);

		// wait until the port can be bound, retrying up to 35 times
		for (int i = 0; i < 35; i++) {
			try {
				new ServerSocket(checkPort, 50, loopback).close();
				return true;
			} catch (IOException e) {
				BootFiles.log("failed to create server socket at port " + checkPort + ". trying again...");
				try {
					Thread.sleep(i < 10 ? 500 : 1000);
				} catch (InterruptedException ex) {
					ex.printStackTrace();
				}
			}
		}

		System.out.println("Giving up waiting for socket (QBOOTLOADER_CHECK_PORT environment variable might interfere with already running processes)");
		return false;
	}

	/**
	 * A system property wins over the properties file. The value is logged even when it is null,
	 * and a missing value ends the process with -1.
	 */
	private static String getRequiredProperty(String property, Properties properties) {
		String result = System.getProperty(property);
		if (result == null) {
			result = properties.getProperty(property);
		}

		BootFiles.log(property + ": " + result);
		if (result == null) {
			System.err.println("System property '" + property + "' not set.");
			System.exit(-1);
		}
		return result;
	}
}
