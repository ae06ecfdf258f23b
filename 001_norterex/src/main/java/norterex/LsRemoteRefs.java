/*
 * Collects the lines of a git ls-remote listing into two maps: one from ref to object id, and one
 * from symbolic ref to its target. It also gathers error lines that start with "remote: ".
 * getMessage joins the inherited message with those remote lines, and the getters return the live
 * maps rather than copies.
 */
package norterex;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class LsRemoteRefs extends GitMessageHandler implements RemoteRefListing {

 private final Map<CommitRef3,Sha1Digest> refs = new HashMap<>();
 private final Map<CommitRef3,CommitRef3> symrefs = new HashMap<>();
 private final StringBuilder remoteMessages = new StringBuilder();

 protected LsRemoteRefs(@NotNull OutputListener sink) {
  super(sink, null);
 }




 @Override
 public void printOutput(@NotNull final String s) {
  final String[] fields = s.split("\t");
  // A usable line has exactly two tab-separated fields; any other line is logged and skipped.
  if (fields.length != 2) {
   LOG.debug("Strange ls-remote line received: " + s);
   return;
  }

  // For a line such as "ref: refs/heads/main<TAB>HEAD", HEAD is mapped to refs/heads/main.
  if (fields[0].startsWith("ref: ")) {
 // symref

 final CommitRef3 symref = CommitRef3.fromName(fields[1]);
 final CommitRef3 ref = CommitRef3.fromName(fields[0].substring("ref: ".length()));

 symrefs.put(symref, ref);
  }
  else {
 final Sha1Digest id;
 try {
    id = ObjectIds.parseIdChecked(fields[0]);
 }
 catch (final GitException e) {
    LOG.debug(e.getMessage());
    return;
 }

 final CommitRef3 ref = CommitRef3.fromName(fields[1]);
 // parseIdChecked can return null; such refs are logged and kept out of refs, while a parse
 // exception skips the line before the name is read.
 if (id == null) {
    LOG.debug("Ignoring NULL ref '" + ref + "'");
    return;
 }
 refs.put(ref, id);
  }
 }




 @Override
 public void printError(@NotNull final String message) {
  super.printError(message);

  if (message.startsWith("remote: ")) {
 remoteMessages.append(message.substring("remote: ".length())).append("\n");
  }
 }




 @Override
 @Nullable
 public String getMessage() {
  final StringBuilder builder = new StringBuilder();

  final String message = super.getMessage();
  if (message != null) {
   builder.append(message);
  }

  final String remote = StringUtils.trimToNull(remoteMessages.toString());
  if (remote != null) {
   builder.append("\n\n").append(remote);
  }

  // The trim drops the leading blank lines left when there is no inherited message and only remote
  // lines follow.
  return builder.toString().trim();
 }




 @Override
 public Set<CommitRef3> getRefNames() {
  return refs.keySet();
 }




 @Override
 public Map<CommitRef3, Sha1Digest> getRefs() {
  return refs;
 }




 @Override
 public Map<CommitRef3,CommitRef3> getSymrefs() {
  return symrefs;
 }
}
