/*
 * Fans each repository file event out to a fixed list of delegate listeners given at construction.
 * Change notifications and change sets reach every delegate in the order passed, while the handled
 * check stops at the first delegate that claims the file. A null argument to the constructor or
 * any method throws IllegalArgumentException before any delegate is called.
 */
package norterex;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;

class CompositeFileChangeListener implements RepositoryFileChangeListener {
   private final List<RepositoryFileChangeListener> listeners;

   CompositeFileChangeListener(@NotNull RepositoryFileChangeListener... delegates) {
      if (delegates == null) {
         reportNullArgument(0);
      }

      // Arrays.asList gives a fixed-size list backed by the varargs array, so the set of delegates
      // cannot grow after construction.
      this.listeners = Arrays.asList(delegates);
   }

   @Override
   public void onFileChanged(@NotNull RepoPaths data) {
      if (data == null) {
         reportNullArgument(1);
      }

      Iterator iterator = this.listeners.iterator();

      while(iterator.hasNext()) {
         RepositoryFileChangeListener listener = (RepositoryFileChangeListener)iterator.next();
         listener.onFileChanged(data);
      }

   }

   /**
    * Returns true as soon as one delegate reports the file handled, so later delegates are not
    * asked; with no delegates it returns false.
    */
   @Override
   public boolean isFileHandled(@NotNull RepoPaths data) {
      if (data == null) {
         reportNullArgument(2);
      }

      Iterator iterator = this.listeners.iterator();

      RepositoryFileChangeListener listener;
      do {
         if (!iterator.hasNext()) {
            return false;
         }

         listener = (RepositoryFileChangeListener)iterator.next();
      } while(!listener.isFileHandled(data));

      return true;
   }

   @Override
   public void onChangeSet(@NotNull ChangeListener2 changeSet) {
      if (changeSet == null) {
         reportNullArgument(3);
      }

      Iterator iterator = this.listeners.iterator();

      while(iterator.hasNext()) {
         RepositoryFileChangeListener listener = (RepositoryFileChangeListener)iterator.next();
         listener.onChangeSet(changeSet);
      }

   }

   private static void reportNullArgument(int additionalParametersCount1) {
      String $$message = "Argument %s for @NotNull parameter must not be null";
      int argCount = 1;


      Object[] args = new Object[argCount];
      
	   switch (additionalParametersCount1) {
      default:
         args[0] = "0";
      }

      String $$msg = String.format($$message, args);
     
	  throw new IllegalArgumentException($$msg);
   }
}
