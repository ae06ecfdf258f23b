/*
 * A path proposal whose length stops before the file extension.
 */
package norterex;

/**
 * File Name proposal
 */
class FileNameProposal extends CompletionItem {

  FileNameProposal(final FileNameCompleter completer, final String value) {
    super(value);
  }

  @Override
  public int length() {
    int delimiter = value.length();

    // For 'dir/a.txt' lastDot 5 > 4 gives length 5; in 'dir/.rc' the dot directly follows the
    // slash, so 7 is kept.
    final int lastDot = value.lastIndexOf('.');
    final int lastDelim = Math.max(value.lastIndexOf('/'), value.lastIndexOf('\\'));

    // search a dot after the last slash
    if (lastDot > 0 && lastDot > lastDelim + 1) {
      delimiter = lastDot;
    }

    return delimiter;
  }
}
