/*
 * Pairs line comparison options with the charset used to decode file content.
 */
package norterex;

import java.nio.charset.Charset;

public final class ContentReaderConfig {
	final LineCompareOptions source;
	final Charset charset;

	public ContentReaderConfig(LineCompareOptions source, Charset charset) {
		this.source = source;
		this.charset = charset;
	}
}
