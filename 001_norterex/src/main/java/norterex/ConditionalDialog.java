/*
 * Shows the supplied dialog only while the flag stored under key is true, which is the default
 * when nothing is stored; otherwise it sets state 2 without showing anything.
 */
package norterex;

import java.util.function.Supplier;

class ConditionalDialog extends BlockingLoader {

  final OptionStore store;
  final String key;

  ConditionalDialog( Supplier supplier, OptionStore store, String key ) {
    super( supplier );
    this.store = store;
    this.key = key;
  }

  @Override
  protected void load() {
    boolean showDialog = store.getFlag( key, true );
    if(    showDialog ) {
      super.load();
    } else {
      setState( 2 );
    }
  }

  protected void recordAnswer( int state, OptionDialog result ) {
    // A ticked box stores false, so later loads skip the dialog.
    store.setFlag( key, ! result.isCheckBoxChecked() );
  }

  @Override
  protected void onResult( int state, BaseDialog result ) {
    recordAnswer( state, ( OptionDialog )result );
  }

}
