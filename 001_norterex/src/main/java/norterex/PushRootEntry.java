/*
 * Per-repository state that PushDispatcher.pushAll fills: refs split into tags, branches and
 * others, the single agreed remote or null, and the tracking gate.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

class PushRootEntry {
  final List tags = new ArrayList();
  final List branches = new ArrayList();
  final List otherRefs = new ArrayList();
  final PushTargetModel option;
  final RepositoryInfo repo;
  List refs;
  RemoteRefs remote;
  PushRefMapBuilder refCollector;
  TrackingConfigurator pushGate;

  protected PushRootEntry(RepositoryInfo repo, PushTargetModel option) {
    this.repo = repo;
    this.option = option;
  }
}
