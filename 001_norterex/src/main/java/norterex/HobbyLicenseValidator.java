/*
 * Decides whether a repository may be opened under a hobby-type license, and lets other license
 * types through unchecked. update takes the lock and calls validateAccess; any
 * InvalidRepositoryException it throws becomes a warning dialog followed by a Cancellation.
 * validateAccess first accepts a repository if cached certificates for its remote URLs vouch for a
 * commit close enough to HEAD. Failing that, it accepts a repository already recorded as private,
 * or one whose history shows few enough distinct authors. Otherwise it asks for consent, writes a
 * new certificate per public URL into a cache folder named by the URL's SHA-1 hash, and checks the
 * certificates again.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.NotDirectoryException;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.BiFunction;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Checks whether a repository may be opened with a Hobby-Use license: either it is worked on by only a few
 * authors, or its remotes are certified to be public and the HEAD commit is close to a certified public commit.
 */
class HobbyLicenseValidator implements NetUpdater {
  private static final Logger2 log = Log.getLogger("norterex.license");
  /**
   * Defaults to true; when false, checkSingleAuthor rejects every repository before walking any
   * history.
   */
  private static final boolean privateRepositoriesAllowed = SystemProperties.getBoolean("hobbyLicenseCheck.privateRepositoriesAllowed", true);
  /**
   * When this setting reads true, the consent dialog in validateAccess is skipped and the URLs are
   * certified without asking.
   */
  private static final BooleanProperty promptProperty = new HobbyLicenseCheckSetting();
  private static final Set allowedUrlSchemes = Set.of("https", "http", "git", "ssh");
  /**
   * Shared by every instance built through create, so paths and repositories recorded by one
   * validator are seen by all.
   */
  private static final ConfirmedRepositoryRegistry defaultPrivateRepoStore = new ConfirmedRepositoryRegistry();
  /**
   * Each of these three values is capped by Math.min. Their sum, 160 with the defaults 10 + 50 +
   * 100, is the longest walk from certified commits to HEAD that hasValidCertificate still
   * accepts.
   */
  private static final int safetyMargin = Math.min(10, SystemProperties.getInt("hobbyLicenseCheck.safetyMargin", 0, 10, 10));
  private static final int tolerance = Math.min(100, SystemProperties.getInt("hobbyLicenseCheck.tolerance", 0, 100, 100));
  private static final int certifyRange = Math.min(50, SystemProperties.getInt("hobbyLicenseCheck.certifyRange", 0, 50, 50));
  /**
   * update holds this lock for the whole check, which also keeps the shared shaDigest from being
   * used by two threads at once, since MessageDigest keeps internal state.
   */
  private final Object lock;
  private final SignedLicense licenseInfo;
  @NotNull
  private final Path cacheDirectory;
  @NotNull
  private final NorteRexBuild configSource;
  @NotNull
  private final UsageStats usageLogger;
  @NotNull
  private final ConfirmedRepositoryRegistry privateRepoStore;
  @NotNull
  private final UrlOpener historyProvider;
  private final ShellScope uiContext;
  /**
   * Reused for every call to remoteDirectory; each digest() call resets it, so successive hashes
   * do not mix.
   */
  private final MessageDigest shaDigest;

  /**
   * Wires in the static defaultPrivateRepoStore, so validators created here share the same record
   * of private paths and rejected remotes.
   */
  public static HobbyLicenseValidator create(@NotNull SignedLicense licenseInfo, @NotNull Path cacheDirectory, @NotNull NorteRexBuild configSource, @NotNull UsageStats usageLogger, UrlOpener historyProvider, @NotNull ShellScope uiContext) {
    return
        new HobbyLicenseValidator(licenseInfo, cacheDirectory, configSource, usageLogger, defaultPrivateRepoStore, historyProvider, uiContext);
  }

  @NotNull
  static ResourceUri requirePublicRemote(@NotNull Path path, @NotNull ResourceUri remote) throws InvalidRepositoryException {
    String scheme = StringUtils.toLowerOrNull(remote.getScheme());
    String user = remote.getUser();
    String host = remote.getHost(false);
    if (scheme != null && allowedUrlSchemes.contains(scheme)) {
      if (user != null) {
        // With the user stripped, the certificate URL and the cache folder derived from it are the
        // same whatever account name the remote was configured with.
        ResourceUri stripped = ResourceUri.create(scheme, null, host, remote.getPath(false), false);
        return stripped;
      } else {
        return remote;
      }
    } else if (scheme == null && !remote.isLocal() && host != null && user != null && !user.contains(":")) {
      return remote;
    } else {
      throw new InvalidRepositoryException(path, remote, null, "The remote does not point to a public repository.");
    }
  }

  private HobbyLicenseValidator(@NotNull SignedLicense licenseInfo, @NotNull Path cacheDirectory, @NotNull NorteRexBuild configSource, @NotNull UsageStats usageLogger, @NotNull ConfirmedRepositoryRegistry privateRepoStore, @NotNull UrlOpener historyProvider, @NotNull ShellScope uiContext) {
    this.lock = new Object();
    this.licenseInfo = licenseInfo;
    this.cacheDirectory = cacheDirectory;
    this.configSource = configSource;
    this.usageLogger = usageLogger;
    this.privateRepoStore = privateRepoStore;
    this.historyProvider = historyProvider;
    this.uiContext = uiContext;
    this.shaDigest = createDigest();
  }

  /**
   * Must run off the SWT UI thread because it waits on dialogs; concurrent calls on one instance
   * are serialized by the lock.
   */
  @Override
  public void update(@NotNull Set set, @NotNull RemoteConfig remoteConfig, @NotNull RepositoryProvider2 repositoryProvider, @NotNull NodeCacheDelegate nodeCache, @NotNull CommitNet commitNet) throws GitException {
    DisplayManager.checkNotSwtThread();
    synchronized (this.lock) {
      try {
        this.validateAccess(set, commitNet, remoteConfig, repositoryProvider, nodeCache);
      } catch (InvalidRepositoryException ex) {
        String title;
        String message;
        boolean suppressReport;
        // An exception that carries a detail supplies its own dialog title and message as they
        // stand; otherwise a generic text is assembled from the path, the remote if there is one,
        // and the exception message.
        if (ex.detail != null) {
          title = ex.detail;
          message = ex.getMessage();
          suppressReport = ex.suppressReport;
        } else {
          StringBuilder builder = new StringBuilder();
          builder.append("Please consider to purchase a commercial license. Your NorteRex Hobby-Use license is not sufficient to open the repository:\n\n");
          builder.append(ex.path);
          if (ex.repository != null) {
            builder.append("\n\n");
            builder.append("Remote:");
            builder.append("\n\n");
            builder.append(ex.repository.toString());
          }

          builder.append("\n\n");
          builder.append(ex.getMessage());
          title = "Can't open this repository.";
          suppressReport = ex.suppressReport;
          message = builder.toString();
        }

        BlockingLoader.succeeds(() -> {
          MessageDialog2 dialog =
              MessageDialog2.warn("sgHobbyLicensePublicRepositoryValidationFailure", "Hobby-Use License", title, message, false, this.uiContext);
          // Only exceptions flagged suppressReport get these extra dialog options and the link
          // action.
          if (suppressReport) {
            dialog.setActionHandlers(new DialogOptions(false, true, false),
                new UrlLinkAction());
          }

          return dialog;
        });
        // Thrown after the dialog so the caller stops opening the repository instead of continuing
        // as if the check had passed.
        throw new Cancellation();
      }

    }
  }

  private void validateAccess(@NotNull Set set, @NotNull CommitNet commitNet, @NotNull RemoteConfig remoteConfig, @NotNull RepositoryProvider2 repositoryProvider, @NotNull NodeCacheDelegate nodeCache) throws InvalidRepositoryException, GitException {
    // Any license type other than hobby skips every check.
    if (this.licenseInfo.getInfo().getType() != LicenseType.hobby) {
      return;
    }

    GitRepository repository = repositoryProvider.getRepository();
    Path path = repository.getWorkTreeOrGitDir();
    String email = this.licenseInfo.getInfo().getFirstEmail();
    // The license e-mail is needed both for signing new certificates and for the hash lookup in
    // isPopularServer.
    if (email == null) {
      throw new InvalidRepositoryException(path, null, null, "Invalid license");
    } else {
      Map map = null;

      // A single non-public remote makes indexCertificates throw. The map then stays null, the
      // certificate route is skipped entirely, and pair stays null, so a failed author check
      // further down is rethrown as it is.
      try {
        map = indexCertificates(path, remoteConfig);
      } catch (InvalidRepositoryException ignored) {
      }

      Pair pair = null;
      if (map != null && map.size() > 0) {
        try {
          // pair.first holds the URLs without a valid certificate; pair.second is true when at
          // least one URL has one, and that is enough to accept.
          pair = checkCertificates(map.keySet(), commitNet, nodeCache, repositoryProvider);
          if ((Boolean) pair.second) {
            return;
          }
        } catch (GitException ex) {
          // Git errors while checking are only logged, and the private-repository check still
          // runs.
          log.info(ex.getMessage());
        }
      }

      try {
        // A path that passed the author check earlier is accepted without walking its history
        // again.
        if (this.privateRepoStore.containsPath(path)) {
          return;
        }

        log.info("Checking '" + path + "' private conditions");
        this.recordUsage("private");
        checkSingleAuthor(set, repository);
        log.info("Repository '" + path + "' is considered as private");
        this.recordUsage("private.success");
        // Recorded only after checkSingleAuthor returns without throwing, so a failed walk is
        // repeated on the next open.
        this.privateRepoStore.addPath(path);
      } catch (InvalidRepositoryException e) {
        log.info("Repository '" + path + "' is not considered as private");
        this.recordUsage("private.failure");
        // The public route is tried only when some indexed URL lacks a valid certificate;
        // otherwise the author-check failure is rethrown.
        if (pair != null && !((Set) pair.first).isEmpty()) {
          log.warn(e.getMessage());
          this.recordUsage("public");
          // Only URLs whose host does not resolve to a site-local address remain; if none remain,
          // the repository is rejected.
          Set publicUrls = filterPublicUrls(path, (Set) pair.first);
          if (publicUrls.isEmpty()) {
            this.recordUsage("public.noUrl");
            throw new InvalidRepositoryException(path, null, null, "The repository is not public.");
          }

          // When every public URL already has a stored certificate file, the consent prompt and
          // the rejections below are skipped and certificates are simply renewed.
          if (!allHaveCertificates(publicUrls)) {
            // Rejects when the hash of the license e-mail is one of the fixed values in
            // isPopularServer.
            if (this.isPopularServer(email)) {
              throw new InvalidRepositoryException(path, null, null, "The repository is not public.");
            }

            for (ResourceUri remote : (Set<ResourceUri>) publicUrls) {
              // A URL that failed certification before is rejected at once without contacting the
              // certifier again; writeCertificates records such URLs.
              if (this.privateRepoStore.isRepositoryConfirmed(remote)) {
                throw notPublicException(path, remote);
              }
            }

            // Denial is treated as a rejection only when the prompt is actually shown, that is
            // when promptProperty is false.
            if (!promptProperty.getValueSynchronized() && !BlockingLoader.succeeds(() -> {
              StringBuilder builder = new StringBuilder();
              builder.append("The Hobby-Use license can only be used for single-author or open-source repositories. The repository at:\n\n");
              builder.append(path);
              builder.append("\n\nis no single-author repository. Hence, these remote repositories:\n\n");
              for (ResourceUri url : (List<ResourceUri>) CollectionUtils.sortedCopy(publicUrls,
                  Comparator.comparing(ResourceUri::toString))) {
                builder.append(url.toString());
                builder.append("\n");
              }

              builder.append("\nwill be checked by Northwind Software for being public.");
              return new CertifyPublicRepositoryPanel(this, MessageDialog.warningType, "sgHobbyLicensePublicRepositoryConfirmation", "Hobby-Use License", "NorteRex has to verify public open-source repository.", builder.toString(), "Verify Repository", "Don't Open Repository", false, this.uiContext);
            })) {
              this.recordUsage("public.uploadDenied");
              throw new InvalidRepositoryException(path, null, null, "You have denied to transfer the repository URLs, hence the required confirmation could not be obtained.");
            }
          }

          try {
            // Every public URL is certified, not only those that lacked a certificate; each URL is
            // signed at the commit chosen from its own remote's refs.
            writeCertificates(email, path, mapCertificates(publicUrls, map), commitNet, nodeCache, repositoryProvider);
          } catch (InvalidRepositoryException e2) {
            if (e2.repository != null) {
              // Recording the failed URL makes the check at the top of this branch reject it on
              // the next attempt.
              this.privateRepoStore.confirmRepository(e2.repository);
            }

            this.recordUsage("public.certificate.failed");
            throw e2;
          }

          // Checks again over all indexed URLs, so a fresh certificate still fails if its commit
          // is more than the allowed walk length from HEAD.
          if (!(Boolean) checkCertificates(map.keySet(), commitNet, nodeCache, repositoryProvider).second) {
            this.recordUsage("public.certificate.invalid");
            // Certificates exist but are too far from HEAD, so the user is told to push instead of
            // getting the generic failure.
            if (allHaveCertificates(publicUrls)) {
              this.recordUsage("public.certificate.invalid.present");
              throw new InvalidRepositoryException(path, null, "Your current HEAD commit is too far from any public commits.", "With the Hobby-Use license your HEAD commit can't diverge too far from known public commits. To continue, please push your commits now and re-open the repository.");
            }

            this.recordUsage("public.certificate.invalid.missing");
            throw new InvalidRepositoryException(path, null, null, "Failed to confirm that this repository is public (or your current HEAD commit isn't close enough to a public commit).");
          }

          this.recordUsage("public.success");
        } else {
          throw e;
        }
      }
    }
  }

  /**
   * Hashes the e-mail with EvaluationClient.hashEmail and returns true only when the hash equals
   * one of the fixed strings below.
   */
  private boolean isPopularServer(String email) {
    String hash = EvaluationClient.hashEmail(email);
    return hash.equals("CtEgDsYemMm") || hash.equals("HgsVB3BtiR6") || hash.equals("FGysuC9RlnH") || hash.equals("FLPsXDsSkzH") || hash.equals("A3pq5zAKmh8") || hash.equals("A8gwKWcra8q") || hash.equals("5r82KuWvQiV") || hash.equals("3ZCf8DxOhsJ") || hash.equals("4rqUWIVcWXH") || hash.equals("5CFTqc3PwDw") || hash.equals("Ht1JENK2uvd") || hash.equals("MNOEPMzBOQ7") || hash.equals("DXxHKgOHmZg") || hash.equals("IhDZXBwrLww") || hash.equals("Ltt1b84rFND") || hash.equals("47X7CtzVu6H") || hash.equals("JBLYP5dlVLQ") || hash.equals("JmTpHEGKpGb") || hash.equals("9Y8QQXHCg8u") || hash.equals("Ck1ZnI515uh") || hash.equals("4A6y2ifl4It") || hash.equals("QN9Rh4SaJJB") || hash.equals("C3GEBv8R9vf") || hash.equals("F7BrVNuH2To") || hash.equals("PxNH7jwha1V") || hash.equals("F9eDXGLcRdq") || hash.equals("9BLzSQQrKDO") || hash.equals("KRt4hbR6ll5") || hash.equals("2ZZaarCZUab") || hash.equals("NjaAc4hodwa") || hash.equals("9Tksvu1S5rq") || hash.equals("68pC46lKiWk") || hash.equals("NykMwV2XVKp") || hash.equals("44EosNDv8HG") || hash.equals("OUaUZVFqY9Y") || hash.equals("QNhpetF27sB") || hash.equals("EQquvpO4LSG") || hash.equals("8iJlqUOXwJB") || hash.equals("2weQvpQgQjM") || hash.equals("Msrqkw7yqTB") || hash.equals("8hhoYfNDAts") || hash.equals("J7xiF36apGe") || hash.equals("BgxU367cQeX") || hash.equals("4S4T8kFlLjN") || hash.equals("J6tmy3E4lly") || hash.equals("JCMXKk3mBr4") || hash.equals("PtAbX9QXFqV") || hash.equals("GfKMwpFSi2Z") || hash.equals("LvjNSiMSJOY") || hash.equals("J67Js8K4DNS") || hash.equals("OZYxSJJitFT") || hash.equals("NEeH1fnGeLK") || hash.equals("Iu1rQvG4IVB") || hash.equals("OLvEPBwPT1O") || hash.equals("LEoKIRdnRc1") || hash.equals("NO7kZwDNJKh") || hash.equals("9QylDZXmOJT") || hash.equals("N7aym7RGjif") || hash.equals("L6HmkFzPzr2") || hash.equals("9wXMbVc6bfO") || hash.equals("8HJMmRC9iVA") || hash.equals("NMT5qaSvh44") || hash.equals("E7Ro8xDzrWU") || hash.equals("4K6cKz8Jod") || hash.equals("B7YuDxsvcVH") || hash.equals("vf2efz3GcS") || hash.equals("9gNLtYp5qa4") || hash.equals("8431klbV1Ko") || hash.equals("MMDfXGilzOO") || hash.equals("IxcyMYhWpZ3") || hash.equals("Cim5lRjdnvk") || hash.equals("PSlxrx4GjsE") || hash.equals("EUjgwyFq2fV") || hash.equals("JQK5irTpIY5") || hash.equals("P2aWinGFuga") || hash.equals("Jvx6IvyRzmN") || hash.equals("2Qnm2Qydc7X") || hash.equals("8ptmkRyxmjZ") || hash.equals("Mpcu4yOjYIX") || hash.equals("4hnGetvuSBI");
  }

  /**
   * Returns a pair of the URLs without a valid certificate and a flag that is true when at least
   * one URL has one; an empty set gives an empty set and false. A single timestamp is used for
   * every expiry test in the call.
   */
  private Pair checkCertificates(@NotNull Set set, @NotNull CommitNet commitNet, @NotNull NodeCacheDelegate nodeCache, @NotNull RepositoryProvider2 repositoryProvider) throws GitException {
    if (set.isEmpty()) {
      return new Pair(Set.of(), Boolean.FALSE);
    } else {
      Date date = new Date();
      RepositoryCertifier certifier = this.createCertificateStore();
      Set invalidUrls = new HashSet();
      Set validUrls = new HashSet();
      for (ResourceUri url : (Set<ResourceUri>) set) {
        if (this.hasValidCertificate(url, certifier, date, commitNet, nodeCache, repositoryProvider)) {
          validUrls.add(url);
        } else {
          invalidUrls.add(url);
        }
      }

      return new Pair(invalidUrls, validUrls.size() >= 1);
    }
  }

  /**
   * Only checks that each URL has at least one loadable certificate file, valid or not; an empty
   * set yields true.
   */
  private boolean allHaveCertificates(@NotNull Set set) throws GitException {
    RepositoryCertifier certifier = this.createCertificateStore();

    for (ResourceUri url : (Set<ResourceUri>) set) {
      if (findCertificates(url, certifier).isEmpty()) {
        return false;
      }
    }

    return true;
  }

  /**
   * As a side effect, expired certificate files are deleted. An unexpired certificate whose URL
   * text differs from this URL aborts the whole check with a GitException. The surviving commits
   * become walk sources, HEAD is the target, and the result is true when the collected list has at
   * most safetyMargin + certifyRange + tolerance entries.
   */
  private boolean hasValidCertificate(@NotNull ResourceUri url, @NotNull RepositoryCertifier certifier, @NotNull Date date, @NotNull CommitNet commitNet, @NotNull NodeCacheDelegate nodeCache, @NotNull RepositoryProvider2 repositoryProvider) throws GitException {
    Set commits = new HashSet();
    Map certFiles = findCertificates(url, certifier);
    for (RepositoryCertificate cert : (Set<RepositoryCertificate>) certFiles.keySet()) {
      try {
        Path certPath = (Path) certFiles.get(cert);
        if (cert.getValidUntil().before(date)) {
          deleteCertificate(certPath);
        } else {
          if (!cert.getUrl().equals(url.toString())) {
            throw new GitException("Invalid certificate '" + certPath + "'");
          }

          commits.add(cert.getCommit());
        }
      } catch (LicenseException ex) {
        throw new GitException(ex);
      }
    }

    if (commits.isEmpty()) {
      // With no usable certificate, the commit graph is never walked.
      return false;
    } else {
      return (Boolean)
          commitNet.execute(context -> {
        Sha1Digest head = context.getLatestCommit();
        if (head == null) {
          throw new GitException("Invalid HEAD");
        } else {
          RenamePathWalker walker = RenamePathWalker.create(nodeCache, repositoryProvider);
          walker.addTargetPath(head);
          commits.forEach((Consumer<Sha1Digest>) commit -> walker.addSourcePath(commit));
          List list = new ArrayList();
          walker.collectPaths(null, list, null, null, true, Flag.NONE);
          return list.size() <= safetyMargin + certifyRange + tolerance;
        }
      });
    }
  }

  /**
   * Lists the URL's cache folder and maps each loaded certificate to its file. A missing folder
   * yields an empty map, and so does a plain file in its place, which is deleted. Files for which
   * load returns null are skipped.
   */
  private Map findCertificates(@NotNull ResourceUri url, @NotNull RepositoryCertifier certifier) throws GitException {
    Path dir = this.remoteDirectory(url);

    List list;
    try {
      try {
        // Other I/O failures, such as lacking permission, surface as a GitException rather than as
        // an empty result.
        list = Files.list(dir).toList();
      } catch (NoSuchFileException e) {
        return Collections.emptyMap();
      } catch (NotDirectoryException e) {
        Files.deleteIfExists(dir);
        return Collections.emptyMap();
      }

    } catch (IOException e) {
      throw new GitException(e);
    }

    Map map = new HashMap();

    for (Path file : (List<Path>) list) {
      try {
        RepositoryCertificate cert = certifier.load(file);
        if (cert == null) {
          continue;
        }

        map.put(cert, file);
      } catch (LicenseException ex) {
        throw new GitException(ex);
      }
    }

    return map;
  }

  /**
   * Each certificate is stored as a file named by the certified commit's hex id inside the URL's
   * cache folder, so certifying the same commit again overwrites the older file. Every failure
   * carries the URL, which lets validateAccess mark that remote as rejected.
   */
  private void writeCertificates(@NotNull String email, @NotNull Path path, @NotNull Map certMap, @NotNull CommitNet commitNet, NodeCacheDelegate nodeCache, RepositoryProvider2 repositoryProvider) throws InvalidRepositoryException {
    for (ResourceUri url : (Set<ResourceUri>) certMap.keySet()) {
      try {
        // lets the compiler accept the catch clause for LicenseDeniedException below
        if (false) {
          throw (LicenseDeniedException) null;
        }

        log.info("Checking '" + path + "' public access for '" + url + "'");
        Sha1Digest head = null;

        try {
          // The refs searched are those of the Remote that indexCertificates mapped to this URL;
          // Git errors here end up as the "Could not determine" failure below.
          head = HobbyLicenseValidator.findCertifiableCommit(((Remote) certMap.get(url)).asRefName(), commitNet, nodeCache, repositoryProvider);
        } catch (GitException ignored) {
        }

        if (head == null) {
          throw new InvalidRepositoryException(path, url, null, "Could not determine certifiable commit.");
        }

        RepositoryCertificate cert = this.createCertificateStore().certify(url.toString(), head, email, this.licenseInfo);
        Path certPath = this.remoteDirectory(url).resolve(head.toHexString());
        Files.createDirectories(certPath.getParent());

        try (OutputStream os = Files.newOutputStream(certPath)) {
          cert.writeTo(os);
        }
      } catch (LicenseDeniedException ex) {
        // A denial from the certifier turns into the not-public message, which still names the
        // URL.
        throw notPublicException(path, url);
      } catch (LicenseException | IOException e) {
        throw new InvalidRepositoryException(path, url, null, e.getMessage());
      }
    }

  }

  @NotNull
  private RepositoryCertifier createCertificateStore() {
    // A new certifier is created on each call, from the build's download URL, build number and the
    // history provider.
    RepositoryCertifier certifier =
        RepositoryCertifier.create(this.configSource.getDownloadUrl(), this.configSource.getBuildNumber(), this.historyProvider);
    return certifier;
  }

  @NotNull
  private Path remoteDirectory(@NotNull ResourceUri url) {
    // The folder name is the hex form of the SHA-1 hash of the URL text. URLs that differ only in
    // spelling, such as a trailing slash, therefore get separate folders.
    String urlText = url.toString();
    String dirName = StringUtils.toHex(this.shaDigest.digest(urlText.getBytes(StandardCharsets.UTF_8)), false);
    Path path = this.cacheDirectory.resolve(dirName);
    return path;
  }

  private void recordUsage(String s) {
    // Every usage key is given the "hobbyUsage." prefix before it is recorded.
    this.usageLogger.recordInvocation("hobbyUsage." + s);
  }

  @NotNull
  private static InvalidRepositoryException notPublicException(@NotNull Path path, ResourceUri url) {
    return new InvalidRepositoryException(path, url, null, "The repository could not confirmed to be public.\n\nWe are curating a list of popular open-source servers. If you believe that your server has gained enough popularity to be included on this list, please contact us at support@northwind.example.");
  }

  /**
   * Sources are the commits of every ref belonging to the given remote, and HEAD is the target. If
   * the walker fills its fourth list, the first entry is moved back safetyMargin parents to get a
   * base, and a commit is chosen from the base and the certifyRange parents after it. Returns null
   * when the list stays empty.
   */
  @Nullable
  private static Sha1Digest findCertifiableCommit(@NotNull RefName ref, @NotNull CommitNet commitNet, @NotNull NodeCacheDelegate nodeCache, @NotNull RepositoryProvider2 repositoryProvider) throws GitException {
    return (Sha1Digest) commitNet.execute(context -> {
      Sha1Digest head = context.getLatestCommit();
      if (head == null) {
        throw new GitException("Invalid HEAD");
      } else {
        RepoContext4 refContext = context.getRefStore();
        Set reached = new HashSet();
        RenamePathWalker walker = RenamePathWalker.create(nodeCache, repositoryProvider);
        walker.addTargetPath(head);
        for (CommitRef3 remoteRef : (Set<CommitRef3>) refContext.getRefs()) {
          if (Objects.equals(ref, remoteRef.getRemote())) {
            Sha1Digest refCommit = refContext.resolveValue(remoteRef);
            reached.add(refCommit);
            walker.addSourcePath(refCommit);
          }
        }

        List list = new ArrayList();
        walker.collectPaths(null, null, null, list, true, Flag.NONE);
        if (list.isEmpty()) {
          return null;
        } else {
          Sha1Digest first = (Sha1Digest) list.getFirst();
          ObjectHolder holder = new ObjectHolder();
          nodeCache.getSession().runQuery(nodes -> {
            // With safetyMargin 10, base is the tenth first parent of the first listed commit, or
            // the root if the chain ends sooner.
            Sha1Digest base = (Sha1Digest) CollectionUtils.getLast(HobbyLicenseValidator.walkAncestors(first, nodes, safetyMargin));
            Sha1Digest best = null;

            // picks the ancestor with the smallest hash within the certify range
            for (Sha1Digest candidate : (List<Sha1Digest>) HobbyLicenseValidator.walkAncestors(base, nodes, certifyRange)) {
              // On equal hex strings the earlier candidate is kept. For instance, candidates
              // "a3…", "07…" and "5f…" yield "07…", so the same ancestry always yields the same
              // commit.
              if (best != null && best.toHexString().compareTo(candidate.toHexString()) <= 0) {
                continue;
              }

              best = candidate;
            }

            // The holder carries the result out of the query callback, since the lambda cannot
            // assign to a local variable.
            holder.swapValue(best);
          });

          return (Sha1Digest) holder.getValue();
        }
      }
    });
  }

  /**
   * Returns start followed by up to count parents, stopping early at a commit without parents.
   * From C with parents C→B→A and count 5, the result is [C, B, A]; the last element is the commit
   * furthest back.
   */
  @NotNull
  private static List walkAncestors(@NotNull Sha1Digest start, @NotNull NodeSource nodes, int count) throws GitException {
    Assertions.assertTrue(true);
    List list = new ArrayList();
    list.add(start);

    for (int step = 0; step < count; ++step) {
      Sha1Digest parent = findParent(start, nodes);
      if (parent == null) {
        break;
      }

      list.add(parent);
      start = parent;
    }

    return list;
  }

  /**
   * Returns the first parent only; the callback returns false after the first visit, and the
   * assertions check that no second parent or deeper level was visited. Returns null for a root
   * commit and throws when the id is not in the node source.
   */
  @Nullable
  private static Sha1Digest findParent(@NotNull Sha1Digest id, @NotNull NodeSource nodes) throws GitException {
    CommitNode3 node = nodes.findNode(id);
    if (node == null) {
      throw new GitException("Could not determine node for '" + id + "'");
    } else {
      ObjectHolder holder = new ObjectHolder();
      nodes.getRefs().forEachParent(node, (visited, depth, index) -> {
        Assertions.assertTrue(depth == 0);
        Assertions.assertTrue(holder.getValue() == null);
        holder.swapValue(visited.getId());
        return false;
      });

      return (Sha1Digest) holder.getValue();
    }
  }

  /**
   * Every URL in set must be a key of map; a missing one fails the assertion instead of producing
   * a null entry.
   */
  private static Map mapCertificates(Set set, Map map) {
    Map result = new HashMap();

    for (ResourceUri url : (Set<ResourceUri>) set) {
      result.put(url, (Remote) Assertions.requireNotNull((Remote) map.get(url)));
    }

    return result;
  }

  private static Set filterPublicUrls(@NotNull Path path, @NotNull Set set) {
    Set publicUrls = new HashSet();

    for (ResourceUri url : (Set<ResourceUri>) set) {
      if (isPubliclyReachable(path, url)) {
        publicUrls.add(url);
      }
    }

    return publicUrls;
  }

  private static boolean isPubliclyReachable(@NotNull Path path, @NotNull ResourceUri url) {
    log.info("Checking '" + path + "' for public URL '" + url + "'");

    try {
      String scheme = url.getScheme();
      String publicUrl;
      if (scheme != null) {
        String urlText = url.toString();
        String lowerScheme = scheme.toLowerCase();
        if (lowerScheme.equals("https") || lowerScheme.equals("http")) {
          publicUrl = urlText;
        } else {
          // The prefix test uses the scheme as returned, so a URL text that does not start with it
          // in the same case is rejected.
          if (!urlText.startsWith(scheme)) {
            return false;
          }

          publicUrl = "https" + urlText.substring(scheme.length());
        }
      } else {
        String host = url.getHost(false);
        if (host == null) {
          return false;
        }

        publicUrl = "https://" + host;
      }

      // A host that cannot be resolved raises UnknownHostException, an IOException, so it counts
      // as not public.
      return !InetAddress.getByName(URI.create(publicUrl).toURL().getHost()).isSiteLocalAddress();
    } catch (IOException e) {
      return false;
    }
  }

  /**
   * The I/O error is wrapped as a LicenseException, which hasValidCertificate turns into a
   * GitException.
   */
  private static void deleteCertificate(@NotNull Path path) throws LicenseException {
    try {
      Files.delete(path);
    } catch (IOException e) {
      throw LicenseException.wrapIo(e);
    }
  }

  /**
   * Keys are the stripped fetch and push URLs, so a URL shared by two remotes maps to the one
   * listed later. The first non-public URL aborts the whole index.
   */
  @NotNull
  private static Map indexCertificates(@NotNull Path path, @NotNull RemoteConfig remoteConfig) throws InvalidRepositoryException {
    Map map = new HashMap();

    for (Remote remote : (List<Remote>) remoteConfig.getRemotes()) {
      ResourceUri fetchUrl = remote.getFetchUrl();
      if (fetchUrl != null) {
        map.put(requirePublicRemote(path, fetchUrl), remote);
      }

      ResourceUri pushUrl = remote.getPushUrl();
      if (pushUrl != null) {
        map.put(requirePublicRemote(path, pushUrl), remote);
      }
    }

    return map;
  }

  /**
   * Walks every commit reachable from set in breadth-first order, once each, counting the names
   * and e-mails of authors and committers. Objects that are not commits are skipped. Only the
   * number of distinct names and e-mails matters; the per-identity counts are never read.
   */
  private static void checkSingleAuthor(@NotNull Set set, @NotNull GitRepository repository) throws InvalidRepositoryException, CorruptObjectException2, InvalidObjectIdException, MissingObjectException2 {
    Path path = repository.getWorkTreeOrGitDir();
    if (!privateRepositoriesAllowed) {
      throw new InvalidRepositoryException(path, null, null, "Private repositories are not allowed.");
    } else {
      Set visited = new HashSet();
      List queue = new ArrayList(set);
      Map nameCounts = new HashMap();
      Map emailCounts = new HashMap();
      int limit = 100;
      int flag = 0;

      // once 4 or more distinct names or e-mails were seen, only 100 further commits are tolerated
      while (!queue.isEmpty()) {
        Sha1Digest v = (Sha1Digest) queue.removeFirst();
        if (!visited.add(v)) {
          continue;
        }

        Commit2 commit;
        try {
          commit = repository.readTreeObject(v);
        } catch (UnexpectedTypeException ex) {
          continue;
        }

        countAuthor(commit.getAuthor(), nameCounts, emailCounts);
        countAuthor(commit.getCommitter(), nameCounts, emailCounts);
        queue.addAll(commit.getParents());
        if (emailCounts.size() >= 4 || nameCounts.size() >= 4) {
          flag = 1;
        }

        if (flag != 0) {
          limit--;
        }

        // If the fourth distinct name or e-mail appears at the k-th commit, limit is 99 after it
        // and reaches -1 at commit k+100, which throws. A repository with more identities but
        // fewer than 100 further commits is still accepted.
        if (limit < 0) {
          throw new InvalidRepositoryException(path, null, null,
              "Too many users are working on this repository.\n\nFor details on how to verify this and possible solutions, refer to the [https://docs.northwind.example/NorteRex/Latest/Hobby-Use-License.html#single-author-repositories documentation].", true);
        }
      }

    }
  }

  /**
   * A missing identity, name or e-mail is skipped; duplicates only raise that key's counter, so
   * the map sizes equal the distinct values seen.
   */
  private static void countAuthor(@Nullable PersonIdent2 ident, @NotNull Map nameCounts, @NotNull Map emailCounts) {
    String name = ident != null ? ident.getName() : null;
    if (name != null) {
      nameCounts.compute(name, (BiFunction<String, Integer, Integer>) (key, count) -> count != null ? ++count : 1);
    }

    String email = ident != null ? ident.getEmail() : null;
    if (email != null) {
      emailCounts.compute(email, (BiFunction<String, Integer, Integer>) (key, count) -> count != null ? ++count : 1);
    }

  }

  /**
   * The "SHA" algorithm name resolves to SHA-1 in the standard Java providers; its absence is
   * treated as a programming error.
   */
  private static MessageDigest createDigest() {
    try {
      return MessageDigest.getInstance("SHA");
    } catch (NoSuchAlgorithmException e) {
      throw new BugException(e);
    }
  }
}
