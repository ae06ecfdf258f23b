/*
 * Timer task that advances the owning AlternatingImage's phase on each update and republishes its
 * image, so successive updates switch between the two images.
 */
package norterex;

class AlternatingImageTimer extends DelayedUpdateTask
{
  final AlternatingImage owner;

  AlternatingImageTimer(AlternatingImage owner, int millis, boolean swtEventLoopOnly, DisposalCondition destroyable)
  {
    super(millis, swtEventLoopOnly, destroyable);
    this.owner = owner;
  }

  @Override
  protected void update()
  {
    owner.phase++;
    owner.publishImage();
  }
}
