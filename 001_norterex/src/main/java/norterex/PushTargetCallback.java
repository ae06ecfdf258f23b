/*
 * Handler given to an AddRemoteDialog; its resetCache override reads the remote name, URL,
 * provider and create-upstream flag from that dialog and passes them, with the callback, to
 * PushTargetService.addRemoteAndPush.
 */
package norterex;

class PushTargetCallback extends OptionHandler2 {
  final RepositoryInfo branch;
  final AddRemoteDialog pusher;
  final EdtTask callback;
  final PushTargetService service;

  PushTargetCallback(PushTargetService service, RepositoryInfo branch, AddRemoteDialog pusher, EdtTask callback) {
    this.service = service;
    this.branch = branch;
    this.pusher = pusher;
    this.callback = callback;
  }

  @Override
  protected void resetCache() {
    this.service.addRemoteAndPush(this.branch, this.pusher.getRemoteName(), this.pusher.getUrl(), this.pusher.getProvider(), this.pusher.isCreateUpstream(), this.callback);
  }
}
