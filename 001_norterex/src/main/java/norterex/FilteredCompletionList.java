/*
 * Spell-check list that drops misspellings whose word equals a segment of one of the owner's file
 * paths, so file names typed into the message aren't flagged.
 */
package norterex;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

class FilteredCompletionList extends CompletionListBase {
   final CommitMessageModel owner;

   protected FilteredCompletionList(CommitMessageModel owner, SpellChecker target) {
      super(target);
      this.owner = owner;
   }

   @Override
   public List checkText(String value) {
      List completions = super.checkText(value);
      // The file supplier is queried only when it exists and the base check found something.
      if (this.owner.fileSupplier != null && !completions.isEmpty()) {
         Collection files = (Collection)this.owner.fileSupplier.get();
         Set paths = this.collectPathSegments(files);
         completions.removeIf((Predicate<Misspelling>) (misspelling) -> {
            return paths.contains(misspelling.getWord());
         });
      }

      return completions;
   }

   private Set collectPathSegments(Collection files) {
      Set pathSegments = new HashSet();
      Iterator fileIterator = files.iterator();

      while(fileIterator.hasNext()) {
         FsPath file = (FsPath)fileIterator.next();
         String path = file.getPathString();
         // Paths are split at '/' and '.', so "src/Foo.java" yields src, Foo and java, and a
         // flagged "Foo" is removed.
         List segments = StringUtils.split(path, "/.", false);
         Iterator segmentIterator = segments.iterator();

         while(segmentIterator.hasNext()) {
            String segment = (String)segmentIterator.next();
            // Empty segments are skipped.
            if (segment.length() > 0) {
               pathSegments.add(segment);
            }
         }
      }

      return pathSegments;
   }
}
