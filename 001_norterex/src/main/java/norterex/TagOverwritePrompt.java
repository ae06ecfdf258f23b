/*
 * Answers whether an existing tag should be overwritten by showing a message dialog with Overwrite
 * and Skip choices, built from the stored tag name and the existing tag's name.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class TagOverwritePrompt implements TagOverwritePolicy {

  private final String tagName;
  private final ShellScope dialogContext;

  public TagOverwritePrompt(
      final String tagName,
      @NotNull final ShellScope dialogContext
  ) {
    this.tagName = tagName;
    this.dialogContext = dialogContext;
  }

  @Override
  @Nullable
  public Boolean shallOverwriteTag(@NotNull final CommitRef3 tag) {
    // The question and detail text use the name of the tag passed in, which can differ from the
    // tagName stored at construction.
    final int result = MessageDialogs.showForResult(
        "sgFlowExistingTagHandlerOverwrite",
        tagName,
        "Do you want to overwrite tag '" + tag.getName() + "'?",
        "The tag '" + tag.getName() + "' already exists. You may either overwrite the tag or skip tagging and leave the tag as is.",
        "Overwrite",
        "Skip",
        true,
        false,
        dialogContext);
    // Result 8 maps to overwrite, 4 maps to skip, and any other result maps to null.
    if (result == 8) {
      return Boolean.TRUE;
    }
    if (result == 4) {
      return Boolean.FALSE;
    }

    return null;
  }
}
