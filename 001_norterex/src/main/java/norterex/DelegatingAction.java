/*
 * Action whose execute only calls link() on the LinkPair it wraps.
 */
package norterex;

class DelegatingAction extends Action {

  final LinkPair action;

  DelegatingAction( LinkPair action ) {
    this.action = action;
  }

  @Override
  protected void execute() {
    action.link();
  }

}
