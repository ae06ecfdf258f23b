package norterex;

import com.miratra.core.prop.IntegerProperty;
import com.miratra.norterex.Icons;
import com.miratra.norterex.R;

import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One command's row in the output view, holding a bounded window of its output lines and its
 * failure state.
 */
final class OperationEntry extends OutputNode {
  private static final IntegerProperty maxDisplayedLinesProp = new MaxDisplayedLinesProp();

  private static final PaintableImage cancelledIcon = ImagePaintable.wrap(Icons.getOutputFailureImage());

  private static final PaintableImage errorIcon = ImagePaintable.wrap(Icons.getOutputWarningImage());

  private static final PaintableImage successIcon = ImagePaintable.wrap(Icons.getOutputSuccessImage());

  private final LinkedList pendingLines = new LinkedList();

  private final int maxLines;

  private final int maxRetained;

  private final OperationSource operation;

  private final AbstractNodeTree executor;

  private final DateFormatFactory clock;

  private final OutputPatterns context;

  private final Set actionKeys = new HashSet();

  private int insertIndex;

  private boolean started;

  private String statusText;

  private boolean cancelled;

  private boolean failed;

  private boolean stale;

  private boolean canRetry;

  private long startTime;

  private String cancelKey;

  public OperationEntry(OperationSource operation, AbstractNodeTree executor, DateFormatFactory clock) {
    this.operation = operation;
    this.context = operation.getOutputPatterns();
    this.executor = executor;
    this.clock = clock;
    // Both limits are read once, so a changed property only affects entries created afterwards.
    this.maxLines = maxDisplayedLinesProp.getValue();
    this.maxRetained = CommandOutputBuffer.maxCachedLinesProp.getValue();
  }

  @Override
  public synchronized PaintableImage getImage() {
    // A start time of zero means not yet started, which shows the refreshing icon.
    if (this.startTime == 0L)
      return ImagePaintable.wrap(norterex.Icons.getRefreshing13Frame());
    // Cancellation outranks failure when choosing the icon.
    if (this.cancelled)
      return cancelledIcon;
    if (this.failed)
      return errorIcon;
    return successIcon;
  }

  @Override
  public void render(@NotNull StyledTextSink sink) {
    if (sink == null)
      nullArgument(0);
    if (this.startTime > 0L) {
      String text = "[" + this.clock.getFormatter().format(new Date(this.startTime)) + "] ";
      sink.setValue(text, R.INFO);
    } 
    sink.getLogger(this.operation.getName());
    if (this.statusText != null) {
      sink.getLogger(": ");
      sink.getLogger(this.statusText);
    } 
    // The Cancel link appears only before start; rendering also assigns the per-instance cancel
    // key.
    if (!this.started && this.operation instanceof NamedCommandSpec) {
      this.cancelKey = "cancel" + DebugFlags.identityTag(this);
      sink.getLogger(" - ");
      sink.setPair("Cancel", this.cancelKey);
    } 
  }

  public synchronized boolean isFailed() {
    return this.failed;
  }

  public synchronized boolean isStale() {
    return this.stale;
  }

  public synchronized boolean canRetry() {
    return this.canRetry;
  }

  public synchronized boolean isCancelled() {
    return this.cancelled;
  }

  @Nullable
  public synchronized String getCancelKey() {
    return this.cancelKey;
  }

  public synchronized Set getActionKeys() {
    return new HashSet(this.actionKeys);
  }

  public synchronized void markFailed() {
    this.failed = true;
  }

  public synchronized void addEvent(@NotNull OutputMessage message) {
    if (message == null)
      nullArgument(1);
    // Every message enters the line buffer, including ignored ones, before the failure checks.
    trimLines(message);
    if (message.isCommand())
      return;
    // Failure is sticky; once set, every later non-ignored message is matched, even one that is
    // not a failure.
    this.failed |= message.isError();
    if (!this.failed)
      return;
    // With no patterns, or no matching pattern, the entry becomes stale and gains no action key.
    if (this.context == null) {
      this.stale = true;
      return;
    } 
    Pair match = this.context.match(message.getText());
    if (match == null) {
      this.stale = true;
      return;
    } 
    // canRetry is sticky; the action key is the output key, a dot, then the matched name.
    this.canRetry |= ((Boolean)match.second).booleanValue();
    this.actionKeys.add(this.context.getOutputKey() + "." + (String)match.first);
  }

  public synchronized void setStatusText(String status) {
    this.statusText = cleanStatus(status);
  }

  public synchronized long getStartTime() {
    return this.startTime;
  }

  /**
   * Rebuilds the child rows from the buffer, reusing existing MessageNodes and placing one
   * ellipsis where lines were dropped.
   */
  public synchronized void syncRows(AbstractNodeTree tree) {
    tree.beginUpdate();
    try {
      Iterator iterator = this.pendingLines.iterator();
      int i = 0;
      while (iterator.hasNext()) {
        OutputMessage message = (OutputMessage)iterator.next();
        // Removes any old ellipsis at this position before deciding where the new one goes.
        if (i < getChildCount() && childAt(i) instanceof EllipsisNode)
          removeChildAt(i);
        // An insertIndex of -1 means nothing was dropped and no ellipsis is added.
        if (i == this.insertIndex) {
          insertChild(i, (TreeNode)new EllipsisNode());
          i++;
        } 
        if (i < getChildCount()) {
          ((MessageNode)childAt(i)).setMessage(message);
          i++;
          continue;
        } 
        addChild((TreeNode)new MessageNode(message));
        i++;
      } 
      while (getChildCount() > i)
        removeChildAt(getChildCount() - 1);
    } finally {
      tree.endUpdate();
    } 
  }

  public void start(@Nullable String status, boolean cancelled) {
    synchronized (this) {
      // Must be called only once per entry.
      Assertions.assertTrue((this.startTime == 0L));
      if (status != null)
        this.statusText = cleanStatus(status); 
      this.cancelled |= cancelled;
      this.startTime = System.currentTimeMillis();
      this.started = true;
    } 
    // syncExec runs after the lock is released, so the UI thread can still call the synchronized
    // getters while this thread waits.
    DisplayManager.syncExec(() -> onStarted(), this.executor);
  }

  /**
   * Valid only when the operation is a NamedCommandSpec; any other type throws ClassCastException.
   */
  public void cancel() {
    ((NamedCommandSpec)this.operation).cancel();
  }

  // Drops the oldest lines beyond the display limit; failure lines are kept up to the retained limit
  private void trimLines(OutputMessage message) {
    // Example: with maxLines 100, the 101st line drops the oldest line and sets insertIndex to 0.
    this.pendingLines.add(message);
    // -1 means this call removed nothing.
    this.insertIndex = -1;
    // maxLines is at least 1, so the list has at least two elements here and get(1) is in range.
    while (this.pendingLines.size() > this.maxLines) {
      if (!((OutputMessage)this.pendingLines.getFirst()).isCommand()) {
        this.insertIndex = 0;
      } else if (((OutputMessage)this.pendingLines.get(1)).isCommand()) {
        this.insertIndex = 0;
      } else {
        this.insertIndex = 1;
      } 
      // A failure line stops trimming while the buffer is under maxRetained, so the list may grow
      // past maxLines.
      if (((OutputMessage)this.pendingLines.get(this.insertIndex)).isError() && this.pendingLines.size() < this.maxRetained)
        break; 
      this.pendingLines.remove(this.insertIndex);
    } 
  }

  private void onStarted() {
    DisplayManager.checkSwtThread();
    fireChanged();
    if (getParent() instanceof OutputRoot) {
      OutputRoot root = (OutputRoot)getParent();
      root.refreshClean();
    } 
  }

  @Nullable
  private static String cleanStatus(@Nullable String text) {
    if (text == null)
      return null; 
    // Line breaks become spaces so the status stays on one row.
    return StringUtils.normalizeNewlines(text).replace('\n', ' ');
  }

  private static void nullArgument(int i) {
    String s = String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "0" });
    throw new IllegalArgumentException(s);
  }
}
