/*
 * Builds an update-server query URL once at construction, then fetches and parses the server's
 * XML. It reports the newest newer build, a major release and info messages through the abstract
 * notifyResult. run() keeps the product elements whose id equals the current download id (plus
 * "-debug" in debug mode) and whose optional match list fits the keys gathered in the constructor.
 * It then scans each kept product's version, major, info and post children, and each candidate
 * must pass isDensitySatisfied, a hash-based rollout gate. A parse failure in one element drops
 * only that element; fetch or XML failures reach notifyResult as an IOException, while
 * cancellation reports nothing.
 */
package norterex;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Queries the update server for newer versions, major releases and infos of the product.
 */
abstract class UpdateCheck implements Runnable {
  private static final Logger2 LOG = Log.getLogger("q.application.update");
  /**
   * When true, isDensitySatisfied returns true for every item, skipping the rollout gate.
   */
  private static final boolean forceUpdateDensity = SystemProperties.getBoolean("debug.updateCheck.forceUpdateDensity", false);
  /**
   * When true, run() appends "-debug" to the id used to select product elements.
   */
  private static final boolean debugProductRoot = SystemProperties.getBoolean("debug.updateCheck.debugProductRoot", false);
  /**
   * Shared by every date read; text in another layout throws ParseException, which drops the
   * enclosing element.
   */
  private static final DateFormat DATE_FORMAT = DateUtils.wrapDateFormat(new SimpleDateFormat("yyyy-MM-dd"));
  private final boolean manual;
  private final URL url;
  /**
   * Keys a product's match list is tested against: the current version, each excluded version and
   * "mode-" plus the mode name.
   */
  private final Set matchKeys;
  private final UpdateCheckParams settings;
  private final Connection connection;
  private final UrlOpener downloader;
  private final ShellScope auth;

  /**
   * Receives all nulls when no product matches, the found results with a possibly empty updates
   * list on success, or only url and err after an IOException; a cancelled check does not call it.
   */
  protected abstract void notifyResult(URL url, @Nullable ReleaseInfo newestVersion, @Nullable ReleaseDescriptor major, @Nullable List updates, @Nullable IOException err);

  /**
   * Factory returning the notifier subclass, which forwards results to listener.
   */
  public static UpdateCheck create(final boolean manual, Connection connection, @NotNull UrlOpener downloader, Map pics, final @NotNull UpdateListener listener, @NotNull UpdateCheckParams settings, @Nullable ShellScope auth) {
    return new UpdateCheckNotifier(manual, connection, downloader, pics, settings, auth, listener);
  }

  protected UpdateCheck(final boolean manual, @NotNull Connection connection, @NotNull UrlOpener downloader, Map pics, @NotNull UpdateCheckParams settings, @Nullable ShellScope auth) {
    this.manual = manual;
    // The URL is built once here, so its hours-since-last-check parameter reflects construction
    // time, not the time run() executes.
    url = buildUrl(settings.getUrl(), settings.getSettings(), manual, settings.getProduct(), pics);
    matchKeys = new HashSet();
    matchKeys.add(settings.getVersion());
    matchKeys.addAll(settings.getExcludedVersions());
    matchKeys.add("mode-" + settings.getSettings().getMode().getName());
    this.settings = settings;
    this.connection = connection;
    this.downloader = downloader;
    this.auth = auth;
  }

  @Override
  public void run() {
    try {
      // Inside the lambda, url is the parameter supplied by fetchWithFallback, and that is what
      // notifyResult reports on the no-product and success paths; the catch blocks report the
      // field instead.
      UpdateDownloader.fetchWithFallback(url, (url) -> {
        ElementHolder holder = fetchDocument(url, settings.getBuildNumber(), connection, downloader, auth);
        UpdateInfo current = settings.getUpdateInfo();
        // The check is recorded as soon as the document is fetched and parsed, so a response with
        // no matching product still updates the stored time and build; a fetch failure throws
        // before this line and records nothing.
        settings.getSettings().recordCheck(current);
        String version = current.getDownloadUrl() + (debugProductRoot ? "-debug" : "");
        List<XmlElement> products = findProducts(holder.getElement(), version, matchKeys);
        if (products.isEmpty()) {
          LOG.info("No product information for '" + version + "' found.");
          notifyResult(url, null, null, null, null);
          return;
        }

        List updates = new ArrayList();
        ReleaseInfo newest = null;
        ReleaseDescriptor newMajor = null;
        for (XmlElement product : products) {
          List<ReleaseInfo> versions = new ArrayList<>(parseVersions(product));
          ReleaseDescriptor major = selectMajor(product);
          List<UpdateDescriptor> infos = parseInfos(product, settings.getSettings().getSelectedChannels());
          int currentBuild = current.getBuildNumber();
          for (ReleaseInfo nnewest : versions) {
            // Skips builds not above the running build; with current build 100, an entry for 100
            // is ignored and one for 105 is a candidate.
            if (nnewest == null || nnewest.getBuildNumber() <= currentBuild) continue;
            // newest holds the highest qualifying build across all products; the gate is tested
            // only for a build that would raise it, so a failing build 110 does not hide a passing
            // 105 from the same list.
            if (newest == null || nnewest.getBuildNumber() > newest.getBuildNumber()) {
              if (isDensitySatisfied(nnewest.getSignature())) {
                LOG.info("Newer version " + nnewest.getVersion() + " found.");
                newest = nnewest;
              }
            }
          }
          // Only the first qualifying major across products is kept; one whose title equals the
          // current download id, or one failing the gate, is not reported.
          if (major != null && newMajor == null && !major.getTitle().equals(current.getDownloadUrl()) && isDensitySatisfied(major.getArtifact())) {
            LOG.info("New rootMajor version " + major.getTitle() + " found.");
            newMajor = major;
          }
          // Every gated info and post from every matching product is collected, in product order,
          // with no merging by id.
          for (UpdateDescriptor info : infos) {
            String id = info.getTitle();
            if (!isDensitySatisfied(info.getArtifact())) {
              LOG.debug("Update density not satisfied for info '" + id + "'");
              continue;
            }
            LOG.info("Info " + id + " found.");
            updates.add(info);
          }
        }
        notifyResult(url, newest, newMajor, updates, null);
      });
    } catch (IOException e) {
      LOG.error(e.getMessage(), e);
      notifyResult(url, null, null, null, e);
    } catch (CancelledException4 e) {
      LOG.info("Update-check cancelled.");
    }
  }

  /**
   * Passes outright when signature is null, the force flag is set, the signature is cacheable
   * during a manual check, the note setting is null, or getMinor() (density) is zero. Otherwise it
   * passes when the hash of note and etag modulo density is below getMajor(). Example: with
   * density 100 and getMajor() 25, hash remainders 0 to 24 pass and 25 to 99 fail.
   */
  private boolean isDensitySatisfied(@Nullable ResourceInfo signature) {
    if (signature != null && !forceUpdateDensity) {
      // always check downloads if check was manually triggered
      if (signature.isCacheable() && manual) return true;
      String note = settings.getNote();
      if (note == null) {
        return true;
      } else {
        int minor = signature.getMajor();
        int density = signature.getMinor();
        // A zero density also keeps BigInteger.mod from dividing by zero, which would throw
        // ArithmeticException.
        if (density == 0) {
          return true;
        } else {
          String etag = signature.getEtag();
          try {
            return BootloaderHelper.computeHash(List.of(note, etag)).getValue().mod(BigInteger.valueOf(density)).compareTo(BigInteger.valueOf(minor)) < 0;
          } catch (IOException e) {
            LOG.error(e.getMessage(), e);
            return true;
          }
        }
      }
    } else {
      return true;
    }
  }

  /**
   * Without auth the stream comes from downloader.openConnection; with auth, downloader.openStream
   * is used instead and also receives the build number.
   */
  private static InputStream openStream(URL url, String buildNumber, Connection connection, UrlOpener downloader, @Nullable ShellScope auth) throws IOException, CancelledException4 {
    LOG.debug("Connecting to " + url);
    if (auth == null) {
      return FileUtils2.openInputStream(downloader.openConnection(url, connection, true));
    } else {
      return downloader.openStream(buildNumber, url, connection, auth, true);
    }
  }

  private static ElementHolder fetchDocument(URL url, String buildNumber, Connection connection, @NotNull UrlOpener downloader, @Nullable ShellScope auth) throws IOException, CancelledException4 {
    ElementHolder holder;
    // The stream is closed by try-with-resources whether parsing succeeds or fails.
    try (InputStream in = openStream(url, buildNumber, connection, downloader, auth)) {
      try {
        holder = (new DefaultXmlParser(in)).parse();
      } catch (XmlException e) {
        // Parse errors are rethrown as IOException naming only protocol and host, so run() reports
        // them like connection failures.
        throw new IOException("Problem while reading from " + url.getProtocol() + "://" + url.getHost(), e);
      }
    }
    return holder;
  }

  @NotNull
  private static List<XmlElement> findProducts(XmlElement root, String version, Set keys) {
    List<XmlElement> products = XmlUtil.getChildren(root, "product");
    List<XmlElement> ret = new ArrayList<>();

    for (XmlElement product : products) {
      String productId = product.getAttribute("id");
      if (productId != null && Objects.equals(version, productId)) {
        String match = product.getAttribute("match");
        if (match == null) {
          ret.add(product);
        } else {
          Set mset = new HashSet();
          for (String strval : StringUtils.split(match, ",", false)) {
            mset.add(strval.trim());
          }

          boolean or = "or".equals(product.getAttribute("match-type"));
          if ((or && CollectionUtils.containsAny(mset, keys)) || (!or && keys.containsAll(mset))) {
            ret.add(product);
            if ("true".equals(product.getAttribute("match-done"))) {
              break;
            }
          }
        }
      }
    }

    return ret;
  }

  /**
   * Unparseable version elements come back null from parseVersion and are left out, so the list
   * may be shorter than the child count.
   */
  private static List parseVersions(XmlElement product) {
    List ret = new ArrayList();

    for (XmlElement version : XmlUtil.getChildren(product, "version")) {
      ReleaseInfo versionDescr1 = parseVersion(version);
      if (versionDescr1 != null) {
        ret.add(versionDescr1);
      }
    }

    return ret;
  }

  private static @Nullable ReleaseDescriptor selectMajor(XmlElement product) {
    List all = new ArrayList();
    for (XmlElement element : XmlUtil.getChildren(product, "major")) {
      ReleaseDescriptor major = parseMajor(element);
      if (major != null) all.add(major);
    }
    // Two or more parseable majors count as ambiguous and none is offered; unparseable ones do not
    // count.
    if (all.size() >= 2) {
      LOG.warn("Multiple majors found.");
      return null;
    } else {
      if (!all.isEmpty()) {
        return (ReleaseDescriptor) all.getFirst();
      } else {
        return null;
      }
    }
  }

  @NotNull
  private static List<UpdateDescriptor> parseInfos(XmlElement product, ChannelSet supportedChannels) {
    List ret = new ArrayList();

    for (XmlElement descriptionEl : XmlUtil.getChildren(product, "info")) {
      UpdateDescriptor versionDescr = parseInfo(descriptionEl, supportedChannels);
      if (versionDescr != null) {
        ret.add(versionDescr);
      }
    }

    for (XmlElement descriptionEl : XmlUtil.getChildren(product, "post")) {
      UpdateDescriptor versionDescr = parseInfo(descriptionEl, supportedChannels);
      if (versionDescr != null) {
        ret.add(versionDescr);
      }
    }

    return ret;
  }

  @Nullable
  private static ReleaseInfo parseVersion(XmlElement versionEl) {
    Assert.isTrue(versionEl.getName().equals("version"));
    try {
      // Any XmlException, bad number, bad URL or bad date here makes the whole version null after
      // a warning.
      int channel = getInt(versionEl, "build");
      String version = getText(versionEl, "name");
      URL location = getUrl(versionEl, "location");
      URL changelog = getUrl(versionEl, "changelog");
      String message = getOptionalText(versionEl, "message");
      String note = getOptionalText(versionEl, "note");
      Date date = getOptionalDate(versionEl, "date");
      ResourceInfo updateSettings = parseUpdateSettings(versionEl, date);
      return new ReleaseInfo(channel, version, location, changelog, message, note, updateSettings);
    } catch (XmlException | NumberFormatException | MalformedURLException | ParseException e) {
      LOG.warn(e.getMessage(), e);
      return null;
    }
  }

  /**
   * Rollout settings exist only when update-url is present; otherwise null, which
   * isDensitySatisfied treats as passing. Absent delay, density and density-max default to 0,
   * density-manual to true and the salt to an empty string.
   */
  private static @Nullable ResourceInfo parseUpdateSettings(XmlElement containingEl, @Nullable Date date) throws MalformedURLException, XmlException {
    URL url = getUrl(containingEl, "update-url");
    if (url == null) return null;
    int rate = getOptionalInt(containingEl, "update-delay", 0);
    int density = getOptionalInt(containingEl, "update-density", 0);
    int densityMax = getOptionalInt(containingEl, "update-density-max", 0);
    boolean densityManual = getOptionalBoolean(containingEl, "update-density-manual", true);
    String densitySalt = StringUtils.nullToEmpty(getOptionalText(containingEl, "update-density-salt"));
    return new ResourceInfo(url, date, rate, density, densityMax, densityManual, densitySalt);
  }

  @Nullable
  private static UpdateDescriptor parseInfo(XmlElement infoEl, ChannelSet supportedChannels) {
    Assert.isTrue(infoEl.getName().equals("info") || infoEl.getName().equals("post"));
    try {
      String id = getText(infoEl, "id");
      String channel = getOptionalText(infoEl, "channel");
      Date showUntil = getOptionalDate(infoEl, "date");
      URL link = getUrl(infoEl, "location");
      String message = getText(infoEl, "message");
      String text = readNote(infoEl);
      ResourceInfo updateSettings = parseUpdateSettings(infoEl, showUntil);
      Channel channelObj;
      // A channel naming anything outside the selected set hides the item; with no channel element
      // the item is kept whatever channels are selected.
      if (channel != null) {
        channelObj = supportedChannels.findChannel(channel);
        if (channelObj == null) return null;
      } else {
        channelObj = null;
      }
      return new UpdateDescriptor(id, channelObj, link, message, text, updateSettings);
    } catch (XmlException | ParseException | MalformedURLException e) {
      // Failures here are logged at debug level only, whereas version parse failures log a
      // warning.
      LOG.debug(e.getMessage(), e);
      return null;
    }
  }

  /**
   * Returns the note child's text with each line passed through trimChars and the lines rejoined
   * with single newlines, so no leading or trailing newline is added.
   */
  private static String readNote(XmlElement infoEl) throws XmlException {
    XmlElement noteEl = Assert.requireNotNull(XmlUtil.getChild(infoEl, "note", true));
    String noteText = Assert.requireNotNull(noteEl.getText());
    StringBuilder stripped = new StringBuilder();
    for (String line : StringUtils.splitLines(noteText, false)) {
      if (stripped.length() > 0) {
        stripped.append("\n");
      }
      stripped.append(StringUtils.trimChars(line, "\t", "\t "));
    }
    return stripped.toString();
  }

  private static @Nullable ReleaseDescriptor parseMajor(XmlElement element) {
    Assert.isTrue(element.getName().equals("major"));
    try {
      // Title, date, message and note use the non-optional readers, and location may be absent;
      // the date also goes into the rollout settings.
      String title = getText(element, "version");
      Date releaseDate = getDate(element, "date");
      URL releaseLocation = getUrl(element, "location");
      String releaseNote = getText(element, "message");
      String details = getText(element, "note");
      ResourceInfo resourceInfo = parseUpdateSettings(element, releaseDate);
      return new ReleaseDescriptor(title, releaseDate, releaseLocation, releaseNote, details, resourceInfo);
    } catch (XmlException | ParseException | MalformedURLException e) {
      LOG.debug(e.getMessage(), e);
      return null;
    }
  }

  @NotNull
  private static String getText(XmlElement parent, String elName) throws XmlException {
    return XmlUtil.getChild(parent, elName, true).getText();
  }

  @Nullable
  private static String getOptionalText(XmlElement parent, String elName) throws XmlException {
    XmlElement el = XmlUtil.getChild(parent, elName, false);
    return el != null ? el.getText() : null;
  }

  @Nullable
  private static URL getUrl(XmlElement parent, String elName) throws MalformedURLException, XmlException {
    XmlElement el = XmlUtil.getChild(parent, elName, false);
    return el != null ? toUrl(Assert.requireNotNull(el.getText())) : null;
  }

  @NotNull
  private static Date getDate(XmlElement parent, String elName) throws ParseException, XmlException {
    XmlElement el = XmlUtil.getChild(parent, elName, true);
    return UpdateCheck.DATE_FORMAT.parse(el.getText());
  }

  @Nullable
  private static Date getOptionalDate(XmlElement parent, String elName) throws ParseException, XmlException {
    XmlElement el = XmlUtil.getChild(parent, elName, false);
    return el != null ? UpdateCheck.DATE_FORMAT.parse(el.getText()) : null;
  }

  /**
   * A non-numeric value throws NumberFormatException, which parseVersion catches.
   */
  private static int getInt(XmlElement parent, String elName) throws XmlException {
    XmlElement el = XmlUtil.getChild(parent, elName, true);
    return el != null ? Integer.parseInt(Assert.requireNotNull(el.getText())) : 0;
  }

  private static int getOptionalInt(XmlElement parent, String elName, int defaultValue) throws XmlException {
    XmlElement el = XmlUtil.getChild(parent, elName, false);
    return el != null ? Integer.parseInt(Assert.requireNotNull(el.getText())) : defaultValue;
  }

  private static boolean getOptionalBoolean(XmlElement parent, String elName, boolean defaultValue) throws XmlException {
    XmlElement el = XmlUtil.getChild(parent, elName, false);
    // Boolean.parseBoolean yields true only for "true" ignoring case, so any other present text
    // gives false rather than the default.
    return el != null ? Boolean.parseBoolean(el.getText()) : defaultValue;
  }

  private static URL toUrl(String name) throws MalformedURLException {
    return new URL(name);
  }

  /**
   * A file URL is returned untouched, with no query. Otherwise the query gets each pics entry in
   * sorted key order, then prefix=self, manual or the mode, then last<prefix>= the whole hours
   * since the previous check or "null". Example: pics {b=2, a=1}, prefix p, a manual check,
   * previous check 200 minutes ago: the base plus "?a=1&b=2&p=manual&lastp=3". The string is then
   * lower-cased and spaces become dashes before escaping.
   */
  private static URL buildUrl(URL baseUrl, UpdateSettings settings, boolean manual, String prefix, Map pics) {
    if (Objects.equals("file", baseUrl.getProtocol())) return baseUrl;
    StringBuilder builder = new StringBuilder();
    builder.append(baseUrl.toString());
    // A base that already carries a query gets its parameters appended with & instead of ?.
    if (baseUrl.toString().contains("?")) builder.append("&");
    else builder.append("?");

    for (String key : (List<String>) CollectionUtils.sortedNaturalCopy(pics.keySet())) {
      builder.append(key);
      builder.append("=");
      builder.append((String)pics.get(key));
      builder.append("&");
    }

    builder.append(prefix);
    builder.append("=");
    if (DebugFlags.updateCheckEnabled) {
      builder.append("self");
    } else if (manual) {
      builder.append("manual");
    } else {
      builder.append(settings.getMode());
    }

    builder.append("&last");
    builder.append(prefix);
    builder.append("=");

    Date date = settings.getPrevCheckTime();
    if (date == null) {
      builder.append("null");
    } else {
      builder.append((System.currentTimeMillis() - date.getTime()) / 3600000L);
    }

    String urlString = StringEscapes.escape(builder.toString().toLowerCase().replace(' ', '-'), true);

    try {
      return toUrl(urlString);
    } catch (MalformedURLException e) {
      // A malformed result becomes an unchecked BugException, so callers handle no checked error.
      throw new BugException(e);
    }
  }
}
