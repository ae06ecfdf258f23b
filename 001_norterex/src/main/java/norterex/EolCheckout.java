/*
 * Corrects line endings in the working tree after a checkout by comparing the `.gitattributes`
 * files present now with a snapshot taken when the fixer was built. fixLineEndings re-reads every
 * `.gitattributes` entry from the index and digests it. If the digest differs from the snapshot,
 * it compares the old and new text/eol attributes for each index entry. Regular or executable
 * files whose attributes changed are deleted and checked out again, but only if they differ from
 * the expected converted content and are equal to the blob once line endings are ignored.
 * filterEols is the shared stream converter used both for those comparisons and by callers.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.BiConsumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Corrects line-endings after checkouts.
 */
public class EolCheckout {

   private static final Logger2 LOG = Log.getLogger("norterex.operation.eolCheckout");

   /**
    * The checkout.fixEols switch; when it reads false, createCheckoutFixerWithAttributes builds a
    * fixer with converting false.
    */
   private static final BooleanProperty fixEolsProperty = new FixEolsProperty();

   /**
    * When false, fixLineEndings returns without reading anything.
    */
   private final boolean converting;
   /**
    * Snapshot from repo path to `.gitattributes` bytes taken at creation; null means there is no
    * snapshot, so findMismatched lists every index entry.
    */
   @Nullable
   private final Map attributeContents;
   /**
    * Digest of the snapshot contents in index order; null forces the full attribute comparison in
    * fixLineEndings.
    */
   @Nullable
   private final byte[] attributesDigest;

   @NotNull
   private final RepoPaths context;
   private final Repository6 repository;
   private final GitCommandRunner workingTree;
   @NotNull
   private final TempPathProvider callbacks;

   /**
    * Builds a converting fixer without a snapshot, so a later fixLineEndings checks every index
    * entry against the current attributes.
    */
   public static EolCheckout createCheckoutFixer(@NotNull RepoPaths context, @NotNull Repository6 repository, @NotNull GitCommandRunner workingTree,
      @NotNull TempPathProvider callbacks)
      throws GitException {
      requireNonBare(repository);

      return new EolCheckout(true, null, null, context, workingTree, repository, callbacks);
   }

   /**
    * Takes the attribute snapshot only when HEAD has a commit and checkout.fixEols is true;
    * otherwise the returned fixer never converts. Both paths throw first if requireNonBare rejects
    * the repository.
    */
   public static EolCheckout createCheckoutFixerWithAttributes(@NotNull RepoPaths context, @NotNull Repository6 repository, @NotNull GitCommandRunner workingTree,
      @NotNull TempPathProvider callbacks)
      throws GitException {
      requireNonBare(repository);

      if (repository.getHeadCommit() != null && fixEolsProperty.getValueSynchronized()) {
         final HashMap attributeContents = new HashMap();
         final MessageDigest digest = GitRepository.newDigest();
         // The digest covers only file contents, fed in the order the index lists them, so equal
         // digests need the same contents in the same order.
         readGitattributes(repository.getHandle(), (BiConsumer<FsPath, byte[]>) (path, content) -> {
            attributeContents.put(path, content);
            digest.update(content);
         });
         byte[] attributesDigest = digest.digest();
         return new EolCheckout(true, attributeContents, attributesDigest, context, workingTree, repository, callbacks);
      } else {
         return new EolCheckout(false, null, null, context, workingTree, repository, callbacks);
      }
   }

   /**
    * An LF target replaces each CR LF pair with LF; every other value, including SET, UNSET and
    * UNDEF, turns each bare LF into CR LF. For example, "a\r\nb\n" becomes "a\nb\n" for LF and
    * "a\r\nb\r\n" otherwise, because the LF after a CR is not matched.
    */
   public static InputStream filterEols(@NotNull InputStream original, @NotNull EolValue targetEol) {
      PatternMatcher patternMatcher;
      byte[] replacement;
      if (targetEol == EolValue.LF) {
         patternMatcher = new BytePatternMatcher(new byte[]{'\r', '\n'});
         replacement = new byte[]{'\n'};
      } else {
         patternMatcher = new CrlfLineFilter();
         replacement = new byte[]{13, 10};
      }

      return new PatternReplacingInputStream(original, patternMatcher, replacement);
   }

   private EolCheckout(boolean converting, @Nullable Map attributeContents, @Nullable byte[] attributesDigest, @NotNull RepoPaths context,
      @NotNull GitCommandRunner workingTree, @NotNull Repository6 repository, @NotNull TempPathProvider callbacks) {
      this.converting = converting;
      this.attributeContents = attributeContents;
      this.attributesDigest = attributesDigest;
      this.context = context;
      this.repository = repository;
      this.workingTree = workingTree;
      this.callbacks = callbacks;
   }

   public void fixLineEndings(OutputListener reporter, final ProgressSink progress) throws GitException {
      if (this.converting) {
         // Collects the current attributes exactly as the factory did, so the two digests are
         // comparable byte for byte.
         final HashMap attributeContents = new HashMap();
         final MessageDigest digest = GitRepository.newDigest();
         GitRepository repo = this.repository.getHandle();
         readGitattributes(repo, (BiConsumer<FsPath, byte[]>) (path, content) -> {
            attributeContents.put(path, content);
            digest.update(content);
         });
         byte[] attributesDigest = digest.digest();
         // nothing to do if the .gitattributes files are unchanged
         if (this.attributesDigest == null || !Arrays.equals(this.attributesDigest, attributesDigest)) {
            try {
               // A null oldAttributes makes findMismatched return every index entry instead of
               // only those whose text or eol changed.
               AttributesLoader oldAttributes = this.attributeContents != null ? AttributesLoader.load(this.attributeContents, repo) : null;
               AttributesLoader newAttributes = AttributesLoader.load(attributeContents, repo);
               List pathsToCheck = findMismatched(repo, oldAttributes, newAttributes);
               if (!pathsToCheck.isEmpty()) {
                  progress.setText("Checking and correcting line-endings...");
                  List toBeFixed = new ArrayList();
                  Iterator iterator = pathsToCheck.iterator();

                  while(iterator.hasNext()) {
                     EolMismatchEntry info = (EolMismatchEntry)iterator.next();
                     // Skips this entry, and only this entry, when its path is not a regular file.
                     if (!Files.isRegularFile(info.path)) {
                        continue;
                     }

                     // Only the regular and executable file modes are examined; entries of any
                     // other mode are left untouched.
                     GitFileMode mode = info.type;
                     if (mode == GitFileMode.EXECUTABLE_FILE || mode == GitFileMode.REGULAR_FILE) {
                        // A file that already equals the converted blob needs nothing. A file that
                        // differs even after both sides are normalised to LF holds local edits and
                        // is only logged, so just files differing purely in line endings are
                        // rewritten.
                        if (!isAlreadyCorrect(repo, info)) {
                           if (!isEqualIgnoringEol(repo, info)) {
                              LOG.info("Skipping " + info.path + " due to modifications (targetEol=" + info.attributes.getEol() + ")");
                           } else {
                              toBeFixed.add(info);
                           }
                        }
                     }
                  }

                  if (toBeFixed.isEmpty()) {
                     return;
                  }

                  List repoPathsToBeCheckedOut = new ArrayList();

                  try {
                     iterator = toBeFixed.iterator();

                     while(iterator.hasNext()) {
                        EolMismatchEntry info = (EolMismatchEntry)iterator.next();
                        LOG.info("Rewriting " + info.path + " with targetEol=" + info.attributes.getEol());
                        // Each path is added to the checkout list only after its delete succeeds.
                        // The finally block therefore restores every file already deleted, even
                        // when a later delete throws.
                        Files.deleteIfExists(info.path);
                        repoPathsToBeCheckedOut.add(info.repoPath);
                     }
                  } finally {
                     GitCheckoutCommand checkout = new GitCheckoutCommand(this.context, this.workingTree, this.repository, this.callbacks);
                     checkout.checkoutList(repoPathsToBeCheckedOut, false, reporter, progress);
                  }
                  return;
               }

               return;
            } catch (IOException e) {
               // IO failures from reading, comparing or deleting files surface as GitException.
               throw new GitException(e);
            }
         }
      }
   }

   @NotNull
   private static EolValue eolFromAttribute(@Nullable PropertyValue eol) {
      if (eol == null) {
         return EolValue.UNDEF;
      } else if (eol == PropertyValue.SET_VALUE) {
         return EolValue.SET;
      } else if (eol == PropertyValue.UNSET_VALUE) {
         return EolValue.UNSET;
      } else {
         // Any value other than the SET and UNSET constants is expected to carry its original
         // text.
         String original = Assertions.requireNotNull(eol.getOriginal());
         if (original.equalsIgnoreCase(EolValue.LF.getValue())) {
            return EolValue.LF;
         } else if (original.equalsIgnoreCase(EolValue.CRLF.getValue())) {
            return EolValue.CRLF;
         } else {
            return EolValue.UNDEF;
         }
      }
   }

   /**
    * Normalises both the working file and the blob to LF before comparing, so a file holding
    * "a\r\nb" equals a blob holding "a\nb".
    */
   private static boolean isEqualIgnoringEol(final GitRepository repo, final EolMismatchEntry info) throws IOException, GitException {
      try (BufferedInputStream s2 = new BufferedInputStream(Files.newInputStream(info.path))) {
         return (Boolean)GitRepository.readBlobNonNull(repo, info.objectId, ContentStreamSource.fromReader((in) -> {
            // s2 belongs to the outer try-with-resources and stays open until readBlobNonNull
            // returns, which is when the comparison runs.
            return FileUtils2.streamsEqual(filterEols(new BufferedInputStream(s2), EolValue.LF), filterEols(new BufferedInputStream(in), EolValue.LF));
         }));
      }
   }

   /**
    * Compares the working file byte for byte with the blob passed through wrapForEol, that is,
    * with the content a checkout under the new attributes should produce.
    */
   private static boolean isAlreadyCorrect(final GitRepository repo, final EolMismatchEntry info) throws IOException, GitException {
      try (InputStream s2 = new BufferedInputStream(Files.newInputStream(info.path))) {
         return (Boolean)GitRepository.readBlobNonNull(repo, info.objectId, ContentStreamSource.fromReader((in) -> {
            PropertyValue eol = info.attributes.getEol();
            PropertyValue text = info.attributes.getText();
            return FileUtils2.streamsEqual(s2, wrapForEol(repo, info.objectId, eol, text, in));
         }));
      }
   }

   /**
    * Any eol value other than missing or UNSET forces text to SET. SET text applies applyEol,
    * UNSET text keeps raw bytes, and "auto" keeps raw bytes for binary blobs and converts the
    * rest. With no text attribute, core.autocrlf decides: FALSE or INPUT keep raw bytes, anything
    * else gives CR LF. For example, eol=crlf with no text attribute is converted to CR LF.
    */
   private static InputStream wrapForEol(GitRepository repo, Sha1Digest id, @Nullable PropertyValue eol, @Nullable PropertyValue text,
      InputStream in) throws GitException {
      if (eol != null && eol != PropertyValue.UNSET_VALUE) {
         text = PropertyValue.SET_VALUE;
      }

      if (text == PropertyValue.SET_VALUE) {
         return applyEol(eol, repo.getConfig(), in);
      } else if (text == PropertyValue.UNSET_VALUE) {
         return in;
      } else if (PropertyValue.of("auto").equals(text)) {
         // The binary check opens the blob again through its own stream, so `in` is still unread
         // when it is returned or wrapped.
         return (Boolean)GitRepository.readBlobNonNull(repo, id, (stream) -> {
            return GitRepository.isBinary(stream);
         }) ? in : applyEol(eol, repo.getConfig(), in);
      } else {
         AutoCrlfMode autoCrlf = AutoCrlfMode.fromConfig(repo.getConfig());
         return autoCrlf == AutoCrlfMode.FALSE || autoCrlf == AutoCrlfMode.INPUT ? in : filterEols(in, EolValue.CRLF);
      }
   }

   /**
    * The attribute wins over core.eol. When the attribute is missing and core.eol is unset, the
    * chain gives UNDEF, which filterEols handles through its CR LF branch.
    */
   private static InputStream applyEol(@Nullable PropertyValue eol, @NotNull Config config, @NotNull InputStream in) {
      EolValue eolValue = eolFromAttributeOrNull(eol);
      if (eolValue == null) {
         eolValue = eolFromString(config.getValue("core", null, "eol"));
      }

      return filterEols(in, eolValue);
   }

   @NotNull
   private static EolValue eolFromString(@Nullable String s) {
      return eolFromAttribute(s == null ? null : PropertyValue.of(s));
   }

   @Nullable
   private static EolValue eolFromAttributeOrNull(@Nullable PropertyValue eol) {
      // Returns null for a missing or UNSET attribute so applyEol falls back to configuration; a
      // bare SET attribute counts as LF.
      return eol != null && eol != PropertyValue.UNSET_VALUE ? (eol == PropertyValue.SET_VALUE ? EolValue.LF : eolFromAttribute(eol)) : null;
   }

   /**
    * Scans the index for entries named `.gitattributes` at any depth. It prefers the working-tree
    * copy when that is a regular file and otherwise reads the indexed blob. Each callback returns
    * true so the scan continues through every entry.
    */
   private static void readGitattributes(@NotNull GitRepository repo, @NotNull BiConsumer consumer) {
      final PathDecoderImpl pathDecoder = new PathDecoderImpl();
      final Path rootDir = repo.requireWorkTree();
      DirCacheParser.parseFile(repo.getIndexFile(), (path, pathLen, objectId, assumeValid, stage, skipWorktree, intentToAdd, extended, mode, mtime, size, flags, extraFlags) -> {
         FsPath repoPath = pathDecoder.decode(path, path.length);
         if (!repoPath.getName().equals(".gitattributes")) {
            return true;
         } else {
            byte[] content;
            Path filePath;
            if (Files.isRegularFile(filePath = rootDir.resolve(repoPath.toRelativeString()))) {
               content = Files.readAllBytes(filePath);
            } else {
               content = (byte[])repo.readObject(objectId, in -> ContentStreamSource.readBytes(in), true);
            }

            consumer.accept(repoPath, content);
            return true;
         }
      }, false);
   }

   /**
    * Every index entry is listed unless an old snapshot exists and both its text and eol values
    * equal the new ones. Each listed entry carries its absolute path, repo path, blob id, mode and
    * the new attributes.
    */
   private static List findMismatched(@NotNull GitRepository repo, @Nullable AttributesLoader oldAttributes, @NotNull AttributesLoader newAttributes) {
      final PathDecoderImpl pathDecoder = new PathDecoderImpl();
      final ArrayList attributesMismatch = new ArrayList();
      final Path repoDir = repo.requireWorkTree();
      DirCacheParser.parseFile(repo.getIndexFile(), (path, pathLen, objectId, assumeValid, stage, skipWorktree, intentToAdd, extended, mode, mtime, size, flags, extraFlags) -> {
         FsPath repoPath = pathDecoder.decode(path, path.length);
         EolAttributeCollector attributes = newAttributes.attributesFor(repoPath);
         if (oldAttributes != null) {
            EolAttributeCollector oldAttrs = oldAttributes.attributesFor(repoPath);
            if (Objects.equals(oldAttrs.getText(), attributes.getText()) && Objects.equals(oldAttrs.getEol(), attributes.getEol())) {
               return true;
            }
         }

         attributesMismatch.add(new EolMismatchEntry(PathUtils.resolveChild(repoDir, repoPath.toRelativeString()), repoPath, objectId, mode, attributes));
         return true;
      }, false);
      return attributesMismatch;
   }

   /**
    * Throws when isClean() returns true; the exception text describes the repository as bare.
    */
   private static void requireNonBare(Repository6 repository) throws GitException {
      if (repository.isClean()) {
         throw new GitException("Repository " + repository.getDirectory() + " is bare.");
      }
   }
}
