/*
 * Turns a crash-log archive into a bug-report submission whose contact field, footer text, enabled
 * state and closing all come from the owning SendCrashLogsDialog. writeAttachments reads the zip
 * at zipFile and copies its entries into the outgoing report stream in name order: it drops
 * header.txt, passes log.txt entries through unchanged and runs every other entry through
 * CrashLogFilter.
 */
package norterex;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.jetbrains.annotations.Nullable;

class CrashArchiveTask extends BugDialog
{
  final Path zipFile;
  final SendCrashLogsDialog owner;

  CrashArchiveTask( SendCrashLogsDialog owner, String title, String confirm, String errorMess, Path logFile, String noConfirmMess, String message, String doNotAskForUpdates, BugReporter bugReporter, Path logDir, DisposalCondition uiDispatcher, Executor executor, ShellScope conflictHandler, Path zipFile ) {
    super( title, confirm, errorMess, logFile, noConfirmMess, message, doNotAskForUpdates, bugReporter, logDir, uiDispatcher, executor, conflictHandler );
    this.owner = owner;
    this.zipFile = zipFile;
  }

  @Override
  protected TextField createPanel() {
    return owner.emailField;
  }

  @Override
  @Nullable
  protected String getFooter() {
    return owner.commentsBox.getText();
  }

  @Override
  protected void writeAttachments( ZipOutputStream zout ) throws IOException {
    // The source archive stays open for the whole copy, because each entry's stream is read from
    // it inside the loop.
    try( ZipFile zipFile = new ZipFile( this.zipFile.toFile() ) ) {
      List<? extends ZipEntry> entries = Collections.list( zipFile.entries() );
      // Entries are sorted by name so the report always lists them in the same order, whatever
      // order the archive stores them in.
      entries.sort( ( o1, o2 ) -> Comparators.compareNullable( o1.getName(), o2.getName() ) );
      CrashLogFilter filter = new CrashLogFilter();

      // Wrapping zout in this try closes the caller's stream once the last entry is written, so
      // nothing more can be added to the report afterwards.
      try( ZipOutputStream stream = zout ) {
        for( ZipEntry entry : entries ) {
          String name = entry.getName();
          if( name.equals( "header.txt" ) ) {
            continue;
          }
          InputStream entryIn = zipFile.getInputStream( entry );
          InputStream in;

          // Any name that begins with log.txt, such as log.txt.1, is kept as raw text; all other
          // entries are filtered as crash logs.
          if( name.startsWith( "log.txt" ) ) {
            in = entryIn;
          }
          else {
            in = filter.filterCrashLog( entryIn );
          }

          // Only the entry name is carried over, so fresh ZipEntry metadata is written rather than
          // the source entry's sizes or times.
          zout.putNextEntry( new ZipEntry( name ) );
          FileUtils2.copyStream( in, zout );
          zout.closeEntry();
        }
      }
    }
  }

  @Override
  protected void onEnabledChanged( boolean enabled ) {
    owner.commentsBox.setEnabled( enabled );
    owner.emailField.setEnabled( enabled );
  }

  @Override
  protected void onClose() {
    owner.close( 2 );
  }
}
