/*
 * Serves a StringBuilder's text as UTF-8 bytes to a config parser, with an empty name and no
 * includes or conditions; ParsedConfigFile.validateKey uses it to test-parse a generated snippet.
 */
package norterex;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class StringConfigSource implements ConfigFile {
  final StringBuilder builder;

  StringConfigSource(StringBuilder builder) {
    this.builder = builder;
  }

  @Override
  @NotNull
  public String getName() {
    return "";
  }

  @Override
  @NotNull
  public InputStream open() {
    // The builder is encoded on each open, so edits made between opens show up.
    return new ByteArrayInputStream(builder.toString().getBytes(StandardCharsets.UTF_8));
  }

  @Override
  @Nullable
  public ConfigFile getInclude(@NotNull String value, int no) {
    return null;
  }

  @Override
  @Nullable
  public IncludeCondition getCondition(@NotNull String conditional, int no) {
    return null;
  }
}
