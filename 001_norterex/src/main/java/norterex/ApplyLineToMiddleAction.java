package norterex;

import java.util.function.Function;

import org.jetbrains.annotations.Nullable;

class ApplyLineToMiddleAction
    extends AbstractApplyLineAction
{
  final HighlightContext outer;

  ApplyLineToMiddleAction(HighlightContext table, AbstractStripeTree left, AbstractStripeTree right, String lineSep, Function bl)
  {
    // The line separator and the function go to the superclass; only the table is kept here.
    super(left, right, lineSep, bl);
    outer = table;
  }

  @Override
  @Nullable
  protected String getLabel()
  {
    return "Apply Line to Middle";
  }
}
