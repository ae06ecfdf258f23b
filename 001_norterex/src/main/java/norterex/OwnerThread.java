/*
 * Named thread whose body runs its GravatarCache owner's fetch loop.
 */
package norterex;

class OwnerThread extends Thread {

  final GravatarCache owner;

  OwnerThread(GravatarCache owner, String name) {
    super(name);
    this.owner = owner;
  }

  @Override
  public void run() {
    owner.runFetchLoop();
  }
}
