/*
 * Tracks one command's output and outcome: lines go into a CommandOutputBuffer, and a failed flag
 * plus the buffer's isError choose the status text, dialog icon kind and image. failed takes
 * precedence over buffer warnings. A cancellation is written as a line but never marks the command
 * failed. idle starts true and turns false on the first appended line; nothing here sets it back.
 */
package norterex;

import com.miratra.norterex.Icons;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Image;

final class CommandStatusModel {
    private final CommandOutputBuffer output = new CommandOutputBuffer();
    private boolean idle = true;
    private boolean failed;

    public CommandStatusModel() {
    }

    public boolean getIdle() {
        return this.idle;
    }

    public void append(String line, boolean error, boolean command) {
        this.idle = false;
        this.output.addLine(line, error, command, false);
    }

    public void flush() {
        this.output.finish();
    }

    public void showError(GitException exception, boolean detailed) {
        // A Cancellation adds a notice with the error argument true and leaves failed untouched.
        if (exception instanceof Cancellation) {
            this.output.addLine("Command has been cancelled.", true, false, false);
        } else {
            // failed is set even when nothing ends up written. In non-detailed mode, message "Push
            // rejected" with detail "non-fast-forward" becomes the single line "Push rejected:
            // non-fast-forward", and a null detail leaves just the message. In detailed mode, only
            // a non-null detail is written, after a blank separator line, with link handling taken
            // from containsLinks.
            this.failed = true;
            String detail = exception.getDetail();
            if (!detailed) {
                this.output.addLine(exception.getMessage() + (detail != null ? ": " + detail : ""), true, false, false);
            } else if (detail != null) {
                this.output.addLine("", false, false, false);
                this.output.addLine("\n" + detail, false, false, exception.containsLinks());
            }

        }
    }

    /**
     * The same three-way order is used by getStatusKind and getStatusImage: failure first, then
     * buffer warnings, then success.
     */
    public String getStatusText() {
        if (this.failed) {
            return "Command failed.";
        } else {
            return this.output.isError() ? "Command produced warnings." : "Command succeeded.";
        }
    }

    public void attach(StyledText text) {
        this.output.configure(text);
    }

    public MessageIcon getStatusKind() {
        if (this.failed) {
            return MessageDialog.errorType;
        } else {
            return this.output.isError() ? MessageDialog.warningType : MessageDialog.infoType;
        }
    }

    public Image getStatusImage() {
        if (this.failed) {
            return Icons.getOutputFailureImage();
        } else {
            return this.output.isError() ? Icons.getOutputWarningImage() : Icons.getOutputSuccessImage();
        }
    }
}
