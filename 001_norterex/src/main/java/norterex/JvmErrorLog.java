/*
 * Reads a JVM fatal-error log line by line and builds a shortened copy of it along with a list of
 * CrashCause values. parse runs a forward-only state machine: the leading '#' header comes first,
 * then the SUMMARY, Host, Time, THREAD, PROCESS and SYSTEM parts, each entered at most once and in
 * that order. In every state, appendLine copies only selected lines into one StringBuilder. The
 * process id and the memory figures gathered along the way are judged against the given platform
 * after the loop, and getProblems exposes the causes read-only.
 */
package norterex;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class JvmErrorLog
{
  /**
   * The states are numbered in declaration order (INITIAL is 1 and SYSTEM is 9), so the
   * comparisons "state < X" in parse mean "X has not been reached yet".
   */
  private static final int STATE_INITIAL = nextState();
  private static final int STATE_HEADER = nextState();
  private static final int STATE_BODY = nextState();
  private static final int STATE_SUMMARY = nextState();
  private static final int STATE_HOST = nextState();
  private static final int STATE_TIME = nextState();
  private static final int STATE_THREAD = nextState();
  private static final int STATE_PROCESS = nextState();
  private static final int STATE_SYSTEM = nextState();

  // No initializer: keeps the highest state number assigned above
  private static int stateCounter;

  private final String text;
  private final List problems;

  public static JvmErrorLog parse( InputStream in, CrashLogPlatform os ) throws IOException {
    BufferedReader reader = new BufferedReader( new InputStreamReader( in, StandardCharsets.UTF_8 ) );
    StringBuilder sb = new StringBuilder();

    int state = STATE_INITIAL;
    SampleKind stateSampleKind = null;
    // This is 1 while the next line is the first one after entering THREAD or after a block
    // header. It lets the blank line that directly follows a header be skipped without ending that
    // block.
    int stateInitial2 = 1;

    // -1 means the value is unknown. Byte counts come from parseSize.
    long ramAvail = -1;

    long pageFileTotal = -1;
    long pageFileAvail = -1;

    int processId = -1;

    List<CrashCause> problems = new ArrayList<>();
    for( String line = reader.readLine(); line != null; line = reader.readLine() ) {
      // The first line moves the state from INITIAL to HEADER, so the state is never INITIAL after
      // that. The first line that does not start with '#' only switches to BODY; it is not checked
      // against the section markers below.
      if( state <= STATE_HEADER ) {
        state = STATE_HEADER;
        if( !line.startsWith( "#" ) ) {
          state = STATE_BODY;
        }
        else {
          // Of the header, only these known lines are kept. Other '#' lines are dropped but are
          // still scanned for pid=.
          if( line.equals( "# A fatal error has been detected by the Java Runtime Environment:" ) ||
            line.startsWith( "# JRE version: " ) ||
            line.startsWith( "# Java VM:  " ) ||
            line.startsWith( "#  Internal Error " ) ||
            line.startsWith( "#  Error: " ) ||
            line.startsWith( "#  Out of Memory Error " ) ||
            line.matches( "#  EXCEPTION_ACCESS_VIOLATION (.*) at pc=.*, pid=.*, tid=.*" ) ||
            line.equals( "# There is insufficient memory for the Java Runtime Environment to continue." ) ||
            line.matches( "# Native memory allocation \\(mmap\\) failed to map .* bytes for Failed to commit area from .* to .* of length .*\\." ) ||
            line.matches( "# Native memory allocation \\(malloc\\) failed to allocate .* bytes for .*" ) ) {
            appendLine( line, sb );
          }
          if( line.matches( "#  EXCEPTION_IN_PAGE_ERROR (.*) at pc=.*, pid=.*, tid=.*" ) ) {
            appendLine( line, sb );
            problems.add( CrashCause.EXCEPTION_IN_PAGE_ERROR );
          }
          if( line.contains( "pid=" ) ) {
            // This captures the digits right after "pid=", e.g. "pid=12345, tid=..." gives 12345.
            // An empty digit run fails parseInt and leaves the previous value, and a later pid
            // line overwrites an earlier one.
            Pattern p = Pattern.compile( ".*pid=([0-9]*).*" );
            Matcher matcher = p.matcher( line );
            if( matcher.matches() ) {
              if( matcher.groupCount() >= 1 ) {
                try {
                  processId = Integer.parseInt( matcher.group( 1 ) );
                }
                catch( NumberFormatException ignored ) {
                }
              }
            }
          }
        }
      }
      else {
        // Each marker is honored only before its state is reached, so a repeated or out-of-order
        // marker falls through to the dashed-line check below. Section titles are framed by blank
        // lines in the output.
        if( state < STATE_SUMMARY && line.equals( "---------------  S U M M A R Y ------------" ) ) {
          state = STATE_SUMMARY;
          appendLine( "", sb );
          appendLine( line, sb );
          appendLine( "", sb );
          continue;
        }
        if( state < STATE_HOST && line.matches( "Host: .*" ) ) {
          state = STATE_HOST;
          appendLine( line, sb );
          continue;
        }
        if( state < STATE_TIME && line.matches( "Time: .*" ) ) {
          state = STATE_TIME;
          appendLine( line, sb );
          continue;
        }
        if( state < STATE_THREAD && line.equals( "---------------  T H R E A D  ---------------" ) ) {
          state = STATE_THREAD;
          appendLine( "", sb );
          appendLine( line, sb );
          appendLine( "", sb );
          continue;
        }
        if( state < STATE_PROCESS && line.equals( "---------------  P R O C E S S  ---------------" ) ) {
          state = STATE_PROCESS;
          appendLine( "", sb );
          appendLine( line, sb );
          appendLine( "", sb );
          continue;
        }
        if( state < STATE_SYSTEM && line.equals( "---------------  S Y S T E M  ---------------" ) ) {
          state = STATE_SYSTEM;
          appendLine( "", sb );
          appendLine( line, sb );
          appendLine( "", sb );
          continue;
        }
        // When the state is SYSTEM (the last one, equal to stateCounter), any other dashed
        // separator ends parsing. Earlier on, unknown separators are just skipped.
        if( line.startsWith( "------" ) ) {
          if( state >= stateCounter ) {
            break;
          }
          continue;
        }
      }

      if( state == STATE_INITIAL ) {
        continue;
      }

      if( state == STATE_THREAD ) {
        boolean initial = stateInitial2 != 0;
        stateInitial2 = 0;

        // The blocks inside THREAD are tracked by stateSampleKind. A header line starts a block,
        // and the block's own pattern then decides which lines of it are kept.
        if( line.matches( "Current thread \\(.*\\)\\: .*" ) ) {
          stateSampleKind = null;
          appendLine( line, sb );
          appendLine( "", sb );
        }
        else if( line.matches( "siginfo: .*" ) ) {
          stateSampleKind = null;
          appendLine( line, sb );
        }
        else if( line.matches( "" ) ) {
          // A blank line ends the current block and keeps one blank line in the output, unless it
          // comes directly after the block header. Blank lines outside a block are dropped.
          if( !initial ) {
            if( stateSampleKind != null ) {
              appendLine( line, sb );
              stateSampleKind = null;
            }
          }
          stateInitial2 = 0;
          continue;
        }
        else if( line.matches( "Stack: .*" ) ) {
          stateSampleKind = SampleKind.STACK;
          stateInitial2 = 1;
          appendLine( line, sb );
        }
        else if( line.matches( "Native frames: .*" ) ) {
          stateSampleKind = SampleKind.NATIVE;
          stateInitial2 = 1;
          appendLine( line, sb );
        }
        else if( line.matches( "Register to memory mapping:.*" ) ) {
          stateSampleKind = SampleKind.REGISTER_TO_MEMORY_MAPPING;
          stateInitial2 = 1;
          appendLine( line, sb );
        }
        else if( line.matches( "Java frames: .*" ) ) {
          stateSampleKind = SampleKind.JAVA;
          stateInitial2 = 1;
          appendLine( line, sb );
        }
        else if( line.matches( "Current CompileTask:.*" ) ) {
          stateSampleKind = SampleKind.COMPILE_TASK;
          stateInitial2 = 1;
          appendLine( line, sb );
        }
        else if( stateSampleKind == SampleKind.STACK ) {
          if( line.matches( "\\[error occurred during error reporting.*" ) ) {
            appendLine( line, sb );
          }
        }
        else if( stateSampleKind == SampleKind.NATIVE ) {
          // Only frame lines that start with a frame-type letter and a space are kept.
          if( line.matches( "[CVvJjA] .*" ) ) {
            appendLine( line, sb );
          }
        }
        else if( stateSampleKind == SampleKind.JAVA ) {
          if( line.matches( "[jJv] .*" ) ) {
            appendLine( line, sb );
          }
        }
        else if( stateSampleKind == SampleKind.COMPILE_TASK ) {
          if( line.matches( "C[0-9]: .*" ) ) {
            appendLine( line, sb );
          }
        }
        else if( stateSampleKind == SampleKind.REGISTER_TO_MEMORY_MAPPING ) {
          // Only the register lines reporting an oop are kept; other register lines are dropped.
          if( line.matches( "R\\w\\w=0x[0-9a-fA-F]* is an oop\\: .*" ) ) {
            appendLine( line, sb );
          }
        }
      }
      else if( state == STATE_PROCESS ) {
        // Only a fixed label is written, so the command's path and arguments never reach the
        // output. The NorteRex check runs first, and the three helper names also record
        // HELPER_APPLICATION_CRASHED.
        if( line.startsWith( "java_command: " ) ) {
          String javaCmd = line.substring( "java_command: ".length() );
          if( javaCmd.startsWith( "NorteRex" ) ) {
            appendLine( "java_command: NorteRex", sb );
          }
          else if( javaCmd.contains( "SdSshMain" ) ) {
            appendLine( "java_command: SdSshMain", sb );
            problems.add( CrashCause.HELPER_APPLICATION_CRASHED );
          }
          else if( javaCmd.contains( "SgAskPasswordMain" ) ) {
            appendLine( "java_command: SgAskPasswordMain", sb );
            problems.add( CrashCause.HELPER_APPLICATION_CRASHED );
          }
          else if( javaCmd.contains( "SgCredentialsHelperMain" ) ) {
            appendLine( "java_command: SgCredentialsHelperMain", sb );
            problems.add( CrashCause.HELPER_APPLICATION_CRASHED );
          }
          else if( javaCmd.contains( "bootloader.jar" ) ) {
            appendLine( "java_command: bootloader.jar", sb );
          }
          else if( javaCmd.contains( "com.miratra.QBootLoader" ) ) {
            appendLine( "java_command: com.miratra.QBootLoader", sb );
          }
          else {
            appendLine( "java_command: <unknown>", sb );
          }
        }
      }
      else if( state == STATE_SYSTEM ) {
        if( line.startsWith( "Memory: " ) ) {
          appendLine( line, sb );
          // The groups are physical total, physical free, swap total and swap free; the physical
          // total is not used. For example, "..., physical 8G(100M free), swap 2G(50M free)" gives
          // ramAvail 104857600, pageFileTotal 2147483648 and pageFileAvail 52428800.
          Pattern p = Pattern.compile( ".*, physical ([0-9]*[kMG])\\(([0-9]*[kMG]) free\\), swap ([0-9]*[kMG])\\(([0-9]*[kMG]) free\\)" );
          Matcher matcher = p.matcher( line );
          if( matcher.matches() ) {
            if( matcher.groupCount() >= 4 ) {
              ramAvail = parseSize( matcher.group( 2 ) );
              pageFileTotal = parseSize( matcher.group( 3 ) );
              pageFileAvail = parseSize( matcher.group( 4 ) );
            }
          }
        }
        else if( line.startsWith( "TotalPageFile size " ) ) {
          appendLine( line, sb );
          // If both lines are present, this form overwrites the page-file values taken from the
          // Memory line, whichever line comes later.
          Pattern p = Pattern.compile( "TotalPageFile size ([0-9]*[kMG]) \\(AvailPageFile size ([0-9]*[kMG])\\)" );
          Matcher matcher = p.matcher( line );
          if( matcher.matches() ) {
            if( matcher.groupCount() >= 2 ) {
              pageFileTotal = parseSize( matcher.group( 1 ) );
              pageFileAvail = parseSize( matcher.group( 2 ) );
            }
          }
        }
      }
    }

    long avail;
    // On Windows the free page file alone counts. On Linux the free RAM and free swap are added,
    // and the swap total is discarded, so LOW_TOTAL_PAGEFILE is never reported there. On other
    // systems no memory check is made.
    if( os == CrashLogPlatform.win ) {
      avail = pageFileAvail;
    }
    else if( os == CrashLogPlatform.linux ) {
      if( ramAvail == -1 || pageFileAvail == -1 ) {
        avail = -1;
      }
      else {
        avail = ramAvail + pageFileAvail;
      }
      pageFileTotal = -1;
    }
    else {
      avail = -1;
    }

    // 1L << 28 is 268435456 bytes (256 MiB). For example, 200M available is 209715200, which
    // records LOW_FREE_MEMORY. The page-file and pid checks run only after that.
    if( avail >= 0 && avail < (1L << 28) ) {
      problems.add( CrashCause.LOW_FREE_MEMORY );

      // 1L << 34 is 17179869184 bytes (16 GiB), so a page-file total of 8G, which is 8589934592,
      // also records LOW_TOTAL_PAGEFILE.
      if( pageFileTotal >= 0 && pageFileTotal < (1L << 34) ) {
        problems.add( CrashCause.LOW_TOTAL_PAGEFILE );
      }

      if( processId > 50000 ) {
        problems.add( CrashCause.BIG_PROCESS_ID );
      }
    }

    return new JvmErrorLog( sb.toString(), problems );
  }

  private JvmErrorLog( String text, List problems ) {
    this.text = text;
    this.problems = problems;
  }

  public String getText() {
    return text;
  }

  public List getProblems() {
    // Callers get a view they cannot modify; it is backed by the list built in parse.
    return Collections.unmodifiableList( problems );
  }

  /**
   * The suffixes G, M and k scale by powers of 1024, e.g. "512M" gives 536870912. If the suffix
   * leaves no digits, as in a bare "k", parseLong fails and the result is -1, which the caller
   * treats as unknown.
   */
  private static long parseSize( String sizeSt ) {
    long multiplier;

    if( sizeSt.endsWith( "G" ) ) {
      multiplier = 1073741824;
      sizeSt = sizeSt.substring( 0, sizeSt.length() - 1 );
    }
    else if( sizeSt.endsWith( "M" ) ) {
      multiplier = 1048576;
      sizeSt = sizeSt.substring( 0, sizeSt.length() - 1 );
    }
    else if( sizeSt.endsWith( "k" ) ) {
      multiplier = 1024;
      sizeSt = sizeSt.substring( 0, sizeSt.length() - 1 );
    }
    else {
      multiplier = 1;
    }

    try {
      long num = Long.parseLong( sizeSt );
      return num * multiplier;
    }
    catch( NumberFormatException ignored ) {
    }
    return -1;
  }

  /**
   * This depends on stateCounter having no initializer. If stateCounter had one, it would reset
   * the counter to that value after the STATE_* fields had been assigned.
   */
  private static int nextState() {
    return ++stateCounter;
  }

  private static void appendLine( String line, StringBuilder sb ) {
    sb.append( line );
    sb.append( "\n" );
  }
}
