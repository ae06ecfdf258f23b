/*
 * An immutable description of a resource at a URL: its length, last-modified date, major and minor
 * numbers, cacheability and etag, filled in by the constructor and read through getters.
 */
package norterex;

import java.net.URL;
import java.util.Date;

import org.jetbrains.annotations.Nullable;

public class ResourceInfo {
	private final URL url;
	private final int length;
	private final Date lastModified;
	private final int major;
	private final int minor;
	private final boolean cacheable;
	private final String etag;

	/**
	 * Defaults: no modification date, major and minor 0, and cacheable.
	 */
	public ResourceInfo(URL url, int length) {
		this(url, null, length, 0, 0, true, "");
	}

	public ResourceInfo(URL url, @Nullable Date lastModified, int length, int major, int minor, boolean cacheable, String etag) {
		this.url = url;
		this.lastModified = lastModified;
		this.length = length;
		this.major = major;
		this.minor = minor;
		this.cacheable = cacheable;
		this.etag = etag;
	}

	public URL getUrl() {
		return this.url;
	}

	/**
	 * Falls back to the current time when no date is known, so the result changes from call to
	 * call in that case.
	 */
	public long getLastModifiedMillis() {
		return this.lastModified != null ? this.lastModified.getTime() : System.currentTimeMillis();
	}

	public int getLength() {
		return this.length;
	}

	public int getMajor() {
		return this.major;
	}

	public int getMinor() {
		return this.minor;
	}

	public boolean isCacheable() {
		return this.cacheable;
	}

	public String getEtag() {
		return this.etag;
	}
}
