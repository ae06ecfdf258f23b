/*
 * Forwards every StyledTextSink call unchanged to one sink fixed at construction, so a subclass
 * can override only the calls it wants to change and inherit pass-through for the rest. The
 * getters return the delegate's values directly, and nothing is cached here. Null checks run
 * before forwarding only for the constructor's delegate, setPair's hex and setValue's color; a
 * null in any of these throws IllegalArgumentException before the delegate is reached.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class DelegatingSettings implements StyledTextSink {
   /**
    * Every call is passed to this sink, and because it is final the target never changes after
    * construction.
    */
   private final StyledTextSink delegate;

   /**
    * A null delegate fails here with IllegalArgumentException rather than later, at the first
    * forwarded call.
    */
   protected DelegatingSettings(@NotNull StyledTextSink delegate) {
      if(delegate == null) {
         $$$reportNull$$$0(0);
      }

      this.delegate = delegate;
   }

   @Override
   public void setBold(boolean b) {
      this.delegate.setBold(b);
   }

   @Override
   public void setItalic(boolean b) {
      this.delegate.setItalic(b);
   }

   @Override
   public void setUnderline(boolean b) {
      this.delegate.setUnderline(b);
   }

   @Override
   public void setStrikethrough(boolean b) {
      this.delegate.setStrikethrough(b);
   }

   @Override
   public void setMonospace(boolean b) {
      this.delegate.setMonospace(b);
   }

   @Override
   public void setIndentLevel(int level) {
      this.delegate.setIndentLevel(level);
   }

   @Override
   public ColorValue getForeground() {
      return this.delegate.getForeground();
   }

   @Override
   public void setForeground(@Nullable ColorValue fg) {
      this.delegate.setForeground(fg);
   }

   @Override
   public void setBackground(@Nullable ColorValue bg) {
      this.delegate.setBackground(bg);
   }

   @Override
   public void setLineBackground(@Nullable ColorValue bg) {
      this.delegate.setLineBackground(bg);
   }

   @Override
   public void getLogger(@Nullable String href) {
      this.delegate.getLogger(href);
   }

   @Override
   public void setIndex(int index) {
      this.delegate.setIndex(index);
   }

   @Override
   public void setPath(@Nullable String path) {
      this.delegate.setPath(path);
   }

   @Override
   public void setUrl(@Nullable String url) {
      this.delegate.setUrl(url);
   }

   @Override
   public void setLabel(@Nullable String label) {
      this.delegate.setLabel(label);
   }

   @Override
   public void setMessage(@Nullable String message) {
      this.delegate.setMessage(message);
   }

   @Override
   public void setPair(@Nullable String href, @NotNull String hex) {
      // Only hex is checked; a null href is forwarded as is.
      if(hex == null) {
         $$$reportNull$$$0(1);
      }

      this.delegate.setPair(href, hex);
   }

   @Override
   public void setValue(@Nullable String name, @NotNull ColorValue color) {
      if(color == null) {
         $$$reportNull$$$0(2);
      }

      this.delegate.setValue(name, color);
   }

   @Override
   public int getLength() {
      return this.delegate.getLength();
   }

   /**
    * The boxed Boolean is not checked, so a null is passed through to the delegate.
    */
   @Override
   public void setFlag(Boolean text) {
      this.delegate.setFlag(text);
   }

   private static void $$$reportNull$$$0(int index) {
      Object[] args = new Object[1];
      switch(index) {
         case 1:
         case 2:
            args[0] = "1";
            break;
         default:
            args[0] = "0";
            break;
      }

      String message = String.format("Argument %s for @NotNull parameter must not be null", args);
      throw new IllegalArgumentException(message);
   }
}
