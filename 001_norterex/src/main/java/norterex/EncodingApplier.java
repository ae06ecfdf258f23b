/*
 * Applies an EncodingAction's chosen charset on resetCache: the owner's repository gets the
 * Charset and its selection gets the name, or null when none.
 */
package norterex;

import java.nio.charset.Charset;

class EncodingApplier extends OptionHandler2 {

  final EncodingAction action;
  final BlameRefreshTask owner;

  EncodingApplier(BlameRefreshTask repositoryIndexer, EncodingAction action) {
    this.owner = repositoryIndexer;
    this.action = action;
  }

  @Override
  protected void resetCache() {
    Charset c = action.getCharset();
    owner.repository.setCharset(c);
    owner.selection.setEncoding(c!=null ? c.name() : null);
  }

}
