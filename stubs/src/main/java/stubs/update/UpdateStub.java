/*
 * Stand-in for the update server, for local runs and tests only; it is not the real service. It
 * holds builds made from an installation's lib folder and answers what the update check and the
 * updater ask of the update server:
 *   GET /autoupdate?...      the update check: an <updates> document with a <product> for each major
 *                            version it holds builds of, and a <version> (build, name, update-url)
 *                            for each build
 *   GET /build-N-PLATFORM    the manifest of build N (the updater adds "-gen", "-win" or
 *                            "-macos-ARCH" to the update-url)
 *   GET /repo/bN.SHA         a file of build N, under the repository name that its manifest gives
 *
 * A build is made from the files of a lib folder and of the bin and dictionaries folders beside it as they are, except that the build resources
 * ("NAME/build" entries with a buildNumber line, as in norterex.jar and bootloader.jar) name the new
 * build, and a bootloader-config.jar that names the main class of bootloader.jar's properties and
 * the jars. Its manifest is laid out as bootloader.ReleaseManifest and the updater read it; its last
 * line is the SHA-1 digest of the other lines raised to this stand-in's own private RSA exponent, in
 * 61 digits. The stand-in holds no vendor key: a release build, which verifies manifests with the
 * vendor's public key, refuses them ("Digests don't match.") unless its own switch
 * -Dnorterex.autoupdate.checkSignature=false turns that check off; tests verify them with
 * getVerifyKey(). The files are served from its work folder as they are there.
 *
 * Point the program at it with -Dnorterex.updateCheck.url=http://127.0.0.1:PORT/autoupdate.
 * Run alone: java -cp "lib/*" stubs.update.UpdateStub [port] [lib folder] [build[:minRequiredBuild] ...]
 * (without builds it holds one build newer than the lib folder's; minRequiredBuild is the lib
 * folder's build unless given: a higher one asks for an upgrade of the installation).
 */
package stubs.update;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.security.GeneralSecurityException;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.interfaces.RSAPrivateCrtKey;
import java.util.Enumeration;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import com.sun.net.httpserver.HttpExchange;
import stubs.StubServer;

public final class UpdateStub implements AutoCloseable {

	private static final String BUILD_RESOURCE = "[^/]+/build";
	private static final String DIGITS = "123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";

	private final StubServer server;
	private final Path work;
	private final RSAPrivateCrtKey key;
	/** Major version of each build held, by build number. */
	private final Map<Integer, String> builds = new TreeMap<>();

	private UpdateStub(int port, Path work) throws IOException {
		this.work = work;
		try {
			KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
			generator.initialize(2048);
			key = (RSAPrivateCrtKey) generator.generateKeyPair().getPrivate();
		} catch (GeneralSecurityException e) {
			throw new IOException(e);
		}
		server = new StubServer(port, this::handle);
	}

	/** Starts the stand-in on the loopback address (port 0 picks a free port), with its files in work. */
	public static UpdateStub start(int port, Path work) throws IOException {
		return new UpdateStub(port, Files.createDirectories(work));
	}

	/** The value for the "updateCheck.url" property. */
	public String getCheckUrl() {
		return server.getUrl() + "/autoupdate";
	}

	/** Where the update check points for build number "build": its manifest, once the updater adds the platform. */
	public String getBuildUrl(int build) {
		return server.getUrl() + "/build-" + build;
	}

	/** Modulus and public exponent of the key that the manifests are signed with. */
	public BigInteger[] getVerifyKey() {
		return new BigInteger[]{key.getModulus(), key.getPublicExponent()};
	}

	/**
	 * Makes build number "build" from the files of the lib folder and holds it; builds from
	 * minRequiredBuild on take it without an upgrade of their installation.
	 */
	public synchronized void publish(Path lib, int build, int minRequiredBuild) throws IOException {
		Properties boot = readProperties(lib.resolve("bootloader.jar"), "bootloader/properties");
		String major = boot.getProperty("smartboot.majorVersion");
		Path repo = Files.createDirectories(work.resolve("repo"));
		StringBuilder text = new StringBuilder("HEADER\nbuild=" + build + "\nminRequiredBuild=" + minRequiredBuild
				+ "\nversionName=" + versionName(major, build) + "\nmajorName=" + major
				+ "\nmajorDate=" + readProperties(lib.resolve("bootloader.jar"), "bootloader/build").getProperty("buildDate")
				+ "\nsourceRootUrl=" + server.getUrl() + "/repo/\nexecutable32bit=lib/bootloader.jar\nexecutable64bit=lib/bootloader.jar"
				+ "\ncopyPatterns=\nskipPatterns=\nCONTENT\n");
		StringBuilder config = new StringBuilder(boot.getProperty("smartboot.mainClass")).append('\n');
		Path root = lib.toAbsolutePath().getParent();
		List<Path> files;
		try (Stream<Path> list = Stream.concat(Stream.concat(Files.list(lib), Files.isDirectory(root.resolve("bin")) ? Files.list(root.resolve("bin")) : Stream.empty()),
				Files.isDirectory(root.resolve("dictionaries")) ? Files.list(root.resolve("dictionaries")) : Stream.empty())) {
			files = list.filter(file -> Files.isRegularFile(file) && !file.endsWith("bootloader-config.jar")).sorted().toList();
		}
		for (Path file : files) {
			String name = file.getFileName().toString();
			Path made = work.resolve("new-" + name);
			copyWithBuild(file, made, build);
			if (file.getParent().equals(lib) && name.endsWith(".jar") && !name.equals("bootloader.jar")) {
				config.append(name).append('\n');
			}
			add(text, build, made, Files.isExecutable(file) ? "x" : "f", root.relativize(file.toAbsolutePath()).toString().replace('\\', '/'), repo);
		}
		Path configJar = work.resolve("new-bootloader-config.jar");
		try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(configJar))) {
			out.putNextEntry(new ZipEntry("bootloader/config"));
			out.write(config.toString().getBytes(StandardCharsets.UTF_8));
		}
		add(text, build, configJar, "f", "lib/bootloader-config.jar", repo);

		BigInteger signature = digest(text.toString().lines().toList()).modPow(key.getPrivateExponent(), key.getModulus());
		Files.writeString(work.resolve("build-" + build), text + toDigits61(signature) + "\n");
		builds.put(build, major);
	}

	@Override
	public void close() {
		server.close();
	}

	private void handle(HttpExchange exchange, String body) throws IOException {
		String path = exchange.getRequestURI().getPath();
		if (path.equals("/autoupdate")) {
			StubServer.send(exchange, 200, "text/xml", checkAnswer());
			return;
		}
		Path file = null;
		if (path.matches("/build-[0-9]+-[a-z0-9_-]+")) {
			file = work.resolve(path.substring(1, path.indexOf('-', 7)));
		} else if (path.matches("/repo/[a-z0-9]+\\.[0-9a-f]+")) {
			file = work.resolve(path.substring(1));
		}
		if (file == null || !Files.isRegularFile(file)) {
			exchange.sendResponseHeaders(404, -1);
			return;
		}
		exchange.sendResponseHeaders(200, Files.size(file));
		try (OutputStream out = exchange.getResponseBody()) {
			Files.copy(file, out);
		}
	}

	private synchronized String checkAnswer() {
		StringBuilder xml = new StringBuilder("<updates>\n");
		for (String major : new TreeSet<>(builds.values())) {
			xml.append("<product id=\"").append(major).append("\">\n");
			builds.forEach((build, buildMajor) -> {
				if (buildMajor.equals(major)) {
					xml.append("<version><build>").append(build).append("</build><name>").append(versionName(major, build))
							.append("</name><update-url>").append(getBuildUrl(build)).append("</update-url></version>\n");
				}
			});
			xml.append("</product>\n");
		}
		return xml.append("</updates>\n").toString();
	}

	/** As the program names its builds: the major version and the build's last three digits. */
	private static String versionName(String major, int build) {
		return major + "." + String.format("%03d", build % 1000);
	}

	/** Moves the file into the repository under the manifest's name for it and adds its manifest line. */
	private static void add(StringBuilder text, int build, Path file, String type, String entry, Path repo) throws IOException {
		String sha;
		try (InputStream in = Files.newInputStream(file)) {
			MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
			sha = HexFormat.of().formatHex(sha1.digest(in.readAllBytes()));
		} catch (GeneralSecurityException e) {
			throw new IOException(e);
		}
		long size = Files.size(file);
		Files.move(file, repo.resolve("b" + build + "." + sha), StandardCopyOption.REPLACE_EXISTING);
		text.append(sha).append('\t').append(type).append("\tb").append(build).append('\t').append(entry).append('\t').append(size).append('\n');
	}

	/** Copies a file; a jar with build resources (a "NAME/build" entry) gets the new build number in them. */
	private static void copyWithBuild(Path file, Path target, int build) throws IOException {
		boolean withBuild = false;
		if (file.toString().endsWith(".jar")) {
			try (ZipFile zip = new ZipFile(file.toFile())) {
				withBuild = zip.stream().anyMatch(entry -> entry.getName().matches(BUILD_RESOURCE));
			}
		}
		if (!withBuild) {
			Files.copy(file, target, StandardCopyOption.REPLACE_EXISTING);
			return;
		}
		try (ZipFile zip = new ZipFile(file.toFile()); ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(target))) {
			for (Enumeration<? extends ZipEntry> entries = zip.entries(); entries.hasMoreElements(); ) {
				ZipEntry entry = entries.nextElement();
				byte[] content;
				try (InputStream in = zip.getInputStream(entry)) {
					content = in.readAllBytes();
				}
				if (entry.getName().matches(BUILD_RESOURCE)) {
					content = new String(content, StandardCharsets.ISO_8859_1).replaceAll("(?m)^buildNumber=.*$", "buildNumber=" + build)
							.getBytes(StandardCharsets.ISO_8859_1);
				}
				out.putNextEntry(new ZipEntry(entry.getName()));
				out.write(content);
			}
		}
	}

	private static Properties readProperties(Path jar, String entry) throws IOException {
		try (ZipFile zip = new ZipFile(jar.toFile())) {
			ZipEntry found = zip.getEntry(entry);
			if (found == null) {
				throw new IOException(jar + " holds no " + entry);
			}
			Properties properties = new Properties();
			try (InputStream in = zip.getInputStream(found)) {
				properties.load(in);
			}
			return properties;
		}
	}

	/** SHA-1 of the non-empty lines, as a positive number with its leading bit fixed. */
	private static BigInteger digest(List<String> lines) throws IOException {
		try {
			MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
			for (String line : lines) {
				sha1.update(line.getBytes(StandardCharsets.UTF_8));
			}
			byte[] bytes = sha1.digest();
			bytes[0] &= 0x7f;
			bytes[0] |= 0x40;
			return new BigInteger(bytes);
		} catch (GeneralSecurityException e) {
			throw new IOException(e);
		}
	}

	private static String toDigits61(BigInteger value) {
		StringBuilder digits = new StringBuilder();
		BigInteger base = BigInteger.valueOf(DIGITS.length());
		do {
			BigInteger[] quotientAndDigit = value.divideAndRemainder(base);
			digits.insert(0, DIGITS.charAt(quotientAndDigit[1].intValue()));
			value = quotientAndDigit[0];
		} while (value.signum() != 0);
		return digits.toString();
	}

	public static void main(String[] args) throws IOException {
		UpdateStub stub = start(args.length > 0 ? Integer.parseInt(args[0]) : 0, Files.createTempDirectory("update-stub"));
		Path lib = Paths.get(args.length > 1 ? args[1] : "lib");
		int installed = Integer.parseInt(readProperties(lib.resolve("bootloader.jar"), "bootloader/build").getProperty("buildNumber").trim());
		if (args.length > 2) {
			for (int i = 2; i < args.length; i++) {
				String[] buildAndMin = args[i].split(":");
				stub.publish(lib, Integer.parseInt(buildAndMin[0]), Integer.parseInt(buildAndMin.length > 1 ? buildAndMin[1] : String.valueOf(installed)));
			}
		} else {
			stub.publish(lib, installed + 1, installed);
		}
		System.out.println("Update server stand-in on " + stub.server.getUrl() + ", builds " + stub.builds.keySet() + " in " + stub.work);
		System.out.println("  -Dnorterex.updateCheck.url=" + stub.getCheckUrl());
	}
}
