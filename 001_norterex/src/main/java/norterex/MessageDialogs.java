/*
 * Static entry points for message and question dialogs. The ask and AndWait methods build their
 * dialog inside a supplier and hand it to BlockingLoader, returning its success or state where
 * they return anything. The Later methods queue the dialog with DisplayManager.asyncExec, show it
 * with a no-op option handler and return at once. askUnlessDisabled wraps the question in
 * ConditionalDialog so a stored flag can skip it. The warning variants share showWithButtons,
 * which can remove components after showing.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.graphics.Image;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class MessageDialogs {

  /**
   * Null until setImages is called; until then getImages yields an empty array.
   */
  private static List images;

  public static Image[] getImages() {
    // Returns a new array on every call, so callers cannot change the stored list through it.
    return images != null ? ( Image[] )images.toArray( new Image[ 0 ] ) : new Image[ 0 ];
  }

  public static void setImages( @NotNull List nodes ) {
    // Copies the given list, so later changes to it do not reach the stored images.
    images = new ArrayList( nodes );
  }

  /**
   * Asks the question, with the warning type if "alert" is set.
   */
  public static boolean askQuestion( @Nullable String messageId,
                                     String title,
                                     String info,
                                     String text,
                                     String yesText,
                                     boolean alert,
                                     @NotNull ShellScope scope )
  {
    // With alert set, the warning icon is used and the cancel flag is turned off, because
    // askWithStyle receives !alert. Without alert, the question icon is used with cancel on.
    MessageIcon type = alert ? MessageDialog.warningType : MessageDialog.questionType;
    return askWithStyle( type, messageId, title, info, text, yesText, ! alert, scope );
  }

  public static boolean askWithStyle( MessageIcon type,
                                      @Nullable String messageId,
                                      String title,
                                      String info,
                                      String text,
                                      String yesText,
                                      boolean cancel,
                                      @NotNull ShellScope scope )
  {
    // Same as askWithOptions with an empty, immutable option set.
    return askWithOptions( type, messageId, title, info, text, yesText, cancel, Set.of(), scope );
  }

  public static boolean askWithOptions( MessageIcon type,
                                        @Nullable String messageId,
                                        String title,
                                        String info,
                                        String text,
                                        String yesText,
                                        boolean cancel,
                                        Set options,
                                        @NotNull ShellScope scope )
  {
    // The supplier builds a fresh OptionDialog whenever BlockingLoader asks for one, with
    // UiStrings.cancelLabel() passed after yesText. The boolean comes from
    // BlockingLoader.succeeds.
    return BlockingLoader.succeeds( () -> new OptionDialog( true,
                                                            type,
                                                            messageId,
                                                            title,
                                                            info,
                                                            text,
                                                            scope,
                                                            yesText,
                                                            UiStrings.cancelLabel(),
                                                            cancel,
                                                            true,
                                                            options ) );
  }

  /**
   * <p>Shows the question unless the "don't show again" option was selected before.</p>
   *
   * @param store in which the "don't show again" decision should be stored
   * @param key   under which the decision should be stored
   * @return true if confirmed with "yes" or if the storage disabled the question, false if cancelled
   */
  public static boolean askUnlessDisabled( @Nullable String messageId,
                                           String title,
                                           String infoText,
                                           String text,
                                           String yesText,
                                           @NotNull OptionStore store,
                                           @NotNull String key,
                                           @NotNull ShellScope scope )
  {
    // ConditionalDialog reads the flag under key before showing. When the flag is false, load sets
    // state 2 and does not call this supplier.
    return new ConditionalDialog( () -> {
      OptionDialog dialog = new OptionDialog( true,
                                              MessageDialog.questionType,
                                              messageId,
                                              title,
                                              infoText,
                                              text,
                                              scope,
                                              yesText,
                                              UiStrings.cancelLabel(),
                                              true,
                                              true,
                                              Set.of() );
      // Unticked at first. ConditionalDialog.recordAnswer stores the negated box state, so ticking
      // it writes false under key and later calls skip the question.
      dialog.setCheckBox( "Don't show again", false );
      return dialog;
    }, store, key ).succeeds();
  }

  public static int showForResult( @Nullable String messageId,
                                   String title,
                                   String info,
                                   String text,
                                   String yesText,
                                   String noText,
                                   boolean forever,
                                   boolean cancel,
                                   @NotNull ShellScope scope )
  {
    // Hands back the raw int state that BlockingLoader reports for the AffirmationDialog, not a
    // boolean.
    return BlockingLoader.getState( () -> {
      return new AffirmationDialog( messageId, title, info, text, yesText, noText, forever, cancel, scope );
    } );
  }

  /** Shows a message later. */
  public static void showErrorLater( @Nullable String messageId,
                               String title,
                               String info,
                               String text,
                               boolean timed,
                               @NotNull ShellScope scope,
                               @NotNull ComponentKind... removals )
  {
    // Both creating and showing happen inside the queued task, so this method returns before the
    // dialog exists. The removals go straight to MessageDialog2.error.
    DisplayManager.asyncExec( () -> {
      MessageDialog2.error( messageId, title, info, text, timed, scope, removals )
        .show( OptionHandler.NO_OP );
    } );
  }

  public static void showError( @Nullable String messageId,
                               String title,
                               String info,
                               @Nullable String text,
                               boolean timed,
                               @NotNull ShellScope scope )
  {
    // Checked before anything is shown: when ids are required, a null messageId throws a
    // LocalizedException that includes the title.
    if( MessageDialog.isIdRequired() && messageId == null ) {
      throw new LocalizedException( "null-id: " + title );
    }
    // Runs the error dialog through BlockingLoader.getState with no removals and discards the
    // state.
    BlockingLoader.getState( () -> {
      return MessageDialog2.error( messageId, title, info, text, timed, scope, new ComponentKind[ 0 ] );
    } );
  }

  /** Shows a message later. */
  public static void showInfoLater( @Nullable String messageId,
                                  String title,
                                  String info,
                                  @Nullable String text,
                                  boolean timed,
                                  @NotNull ShellScope scope )
  {
    // Queued without waiting.
    DisplayManager.asyncExec( () -> MessageDialog2.info( messageId, title, info, text, timed, scope ).show( OptionHandler.NO_OP ) );
  }

  public static void showInfoAndWait( @Nullable String messageId,
                                      String title,
                                      String info,
                                      @Nullable String text,
                                      boolean timed,
                                      @NotNull ShellScope scope )
  {
    // Blocks until closed.
    BlockingLoader.getState( () -> {
      // Unlike showInfoLater, this dialog goes through BlockingLoader, and the returned state is
      // dropped.
      return MessageDialog2.info( messageId, title, info, text, timed, scope );
    } );
  }

  public static void showWarningLater( @Nullable String messageId,
                                      @NotNull String title,
                                      @NotNull String info,
                                      @Nullable String text,
                                      boolean timed,
                                      @NotNull ShellScope scope,
                                      @NotNull ComponentKind... removals )
  {
    // Forwards with buttonSpec true and no component ids. The caller's removals are applied after
    // showing.
    showWithButtons( messageId, title, info, text, timed, scope, true, removals, new ComponentKind[ 0 ] );
  }

  public static void showWarningAndWait( @Nullable String messageId,
                                @NotNull String title,
                                @NotNull String info,
                                @Nullable String text,
                                boolean scrollable,
                                @NotNull ShellScope scope )
  {
    // Goes through BlockingLoader.succeeds and ignores the boolean it returns.
    BlockingLoader.succeeds( () -> {
      return MessageDialog2.warn( messageId, title, info, text, scrollable, scope );
    } );
  }

  public static void showWarningLater( @Nullable String messageId,
                                 @NotNull String title,
                                 @NotNull String info,
                                 @Nullable String content,
                                 boolean timed,
                                 @NotNull ShellScope scope,
                                 boolean buttonSpec )
  {
    // Unlike the other overload, the caller chooses buttonSpec, and no components are passed or
    // removed.
    showWithButtons( messageId, title, info, content, timed, scope, buttonSpec, new ComponentKind[]{}, new ComponentKind[]{} );
  }

  public static void showWithButtons( @Nullable String messageId,
                                      @NotNull String title,
                                      @NotNull String text,
                                      @Nullable String occurrences,
                                      boolean selected,
                                      @NotNull ShellScope scope,
                                      boolean buttonSpec,
                                      @NotNull ComponentKind[] componentIds,
                                      @NotNull ComponentKind[] removals )
  {
    // The dialog is built, shown and trimmed inside one queued task. componentIds go to
    // MessageDialog2.warn, while removals are applied only after show.
    DisplayManager.asyncExec( () -> {
      BaseDialog controller = MessageDialog2.warn( messageId, title, text, occurrences, selected, scope, buttonSpec, componentIds );
      controller.show( OptionHandler.NO_OP );
      // Each removal id is taken out of the shown dialog with ListenerChange.remove; an empty
      // array leaves it unchanged.
      for( ComponentKind actionId : removals ) {
        controller.updateUniqueItem( actionId, ListenerChange.remove );
      }
    } );
  }

}
