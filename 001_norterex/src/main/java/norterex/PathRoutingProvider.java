/*
 * Routes pull-request and review features to one provider per repository root path. Both accepts
 * methods call resolveAndStore, which detects the hosting service for the repository, offers the
 * work to matching extensions through a CandidateVisitor or, with no host, to the review provider,
 * then visits every other provider with no match, and records the chosen provider under the root
 * path. Most other methods look up that record and delegate, answering null, false, an empty list
 * or a default when nothing is recorded. Change events from every extension are re-fired with this
 * router as their source.
 */
package norterex;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PathRoutingProvider implements RepositoryViewContext, NodeAcceptor {
   /**
    * Fallback provider, offered the caller's filter only when no host is detected; each routing
    * pass visits it at least once, either in the search or with false afterwards.
    */
   private final PullRequestReviewProvider repository;
   /**
    * Extensions in constructor order; that order decides which one wins when several serve the
    * detected host and accept. Arrays.asList gives a fixed-size view over the varargs array.
    */
   private final List extensions;
   /**
    * Listeners registered through addListener; fired whenever any extension's listener fires.
    */
   private final ChangeNotifier listeners;
   /**
    * Handlers registered through setHandler; fired whenever any extension's handler fires.
    */
   private final ChangeNotifier observers;
   /**
    * Root Path to chosen provider, held as Object; every put, remove and get synchronizes on this
    * map.
    */
   private final Map providersByPath;
   /**
    * Turns a SourceSelection into a pair of detected host and repository matches, or null when no
    * host is detected.
    */
   private final HostingDetector resolver;

   public PathRoutingProvider(PullRequestReviewProvider repository, ServiceLocator services, AbstractPullRequestProvider... providers) {
      this.listeners = new ChangeNotifier();
      this.observers = new ChangeNotifier();
      this.providersByPath = new HashMap();
      this.resolver = new HostingDetector(services);
      this.repository = repository;
      this.extensions = Arrays.asList(providers);
      AbstractPullRequestProvider[] providers1 = providers;
      int providers1Length = providers.length;

      int providers1Index;
      AbstractPullRequestProvider provider;
      for(providers1Index = 0; providers1Index < providers1Length; ++providers1Index) {
         provider = providers1[providers1Index];
         // Each extension's handler events reach this router's observers with the router itself as
         // source, so handlers registered here cannot tell which extension changed.
         provider.setHandler((o) -> {
            this.observers.fireChanged(this);
         });
      }

      providers1 = providers;
      providers1Length = providers.length;

      for(providers1Index = 0; providers1Index < providers1Length; ++providers1Index) {
         provider = providers1[providers1Index];
         // Likewise, each extension's listener events reach listeners registered here, again with
         // the router as source.
         provider.addListener((given0) -> {
            this.listeners.fireChanged(this);
         });
      }

   }

   /**
    * Routes the graph's repository; the chosen provider and all the others are visited with the
    * graph, and filter reaches only the review provider's visit in the search, made when no host
    * is detected.
    */
   @Override
   public boolean accepts(@NotNull CommitGraph graph, boolean filter) {
      if (graph == null) {
         nullCheckFailed(0);
      }

      try {
         // Routing is decided by resolveAndStore; the adapter turns its visits into
         // applyUpdate/applySelection calls on the commit graph.
         return this.resolveAndStore(graph.getRepository(), graph.getRepository().getGitRepo(), filter, new OperationCallbackAdapter(this, graph));
      } catch (GitException ex) {
         // A GitException thrown during routing is rethrown as the unchecked BugException, so this
         // overload declares no checked exceptions.
         throw new BugException(ex);
      }
   }

   /**
    * Routes a source and target pair: visited extensions get refresh and the review provider gets
    * loadReviews, each receiving flag as the forced value; SourceException and RepositoryException
    * propagate to the caller.
    */
   @Override
   public boolean accepts(@NotNull GraphSource source, @NotNull Repository6 repo, boolean flag, boolean filter) throws SourceException, RepositoryException {
      if (source == null) {
         nullCheckFailed(1);
      }

      if (repo == null) {
         nullCheckFailed(2);
      }

      return this.resolveAndStore(source.getRepository(), source.getRepository().getGitRepo(), filter, new ActionCallbackAdapter(this, source, repo, flag));
   }

   @Override
   public void collectRefs(@NotNull GraphSource source, @NotNull NodeRegistry registry) {
      if (source == null) {
         nullCheckFailed(3);
      }

      if (registry == null) {
         nullCheckFailed(4);
      }

      // Routing only reads the record here: if the source's repository was never accepted, or its
      // record was removed, no refs are collected.
      RepositoryViewContext provider = this.findProvider(source.getRepository());
      if (provider != null) {
         provider.collectRefs(source, registry);
      }

   }

   @Override
   @Nullable
   public Titled getRefLabel(@NotNull RepoPaths source, @NotNull ExtendedRefListener name) {
      if (source == null) {
         nullCheckFailed(5);
      }

      if (name == null) {
         nullCheckFailed(6);
      }

      // Null when no provider is recorded for this root path.
      RepositoryViewContext provider = this.findProvider(source);
      return provider != null ? provider.getRefLabel(source, name) : null;
   }

   @Override
   @Nullable
   public RefRootKind getRefDecoration(@NotNull RepoPaths source, @NotNull NodeRef name) {
      if (source == null) {
         nullCheckFailed(7);
      }

      if (name == null) {
         nullCheckFailed(8);
      }

      RepositoryViewContext provider = this.findProvider(source);
      return provider != null ? provider.getRefDecoration(source, name) : null;
   }

   @Override
   @NotNull
   public final List resolve(@NotNull RepoPaths source, @NotNull Set previousData, @NotNull Repository4 repo, @NotNull Set repoName) {
      if (source == null) {
         nullCheckFailed(9);
      }

      if (previousData == null) {
         nullCheckFailed(10);
      }

      if (repo == null) {
         nullCheckFailed(11);
      }

      if (repoName == null) {
         nullCheckFailed(12);
      }

      // Without a recorded provider the answer is an immutable empty list.
      RepositoryViewContext provider = this.findProvider(source);
      List list = provider != null ? provider.resolve(source, previousData, repo, repoName) : Collections.emptyList();
      // A provider that returns null fails the not-null return check (code 13) with
      // IllegalStateException instead of passing null on.
      if (list == null) {
         nullCheckFailed(13);
      }

      return list;
   }

   @Override
   public final void save(@NotNull RepoPaths source, @NotNull List nodes, @NotNull RefMultimap name) {
      if (source == null) {
         nullCheckFailed(14);
      }

      if (nodes == null) {
         nullCheckFailed(15);
      }

      if (name == null) {
         nullCheckFailed(16);
      }

      // The save request is dropped without error when the root path has no recorded provider.
      RepositoryViewContext provider = this.findProvider(source);
      if (provider != null) {
         provider.save(source, nodes, name);
      }

   }

   @Override
   public BranchTreeNode lookup(@NotNull RepoPaths source, @NotNull ColumnRendererFactory factory, @NotNull Set nodes, @NotNull Set name) {
      if (source == null) {
         nullCheckFailed(17);
      }

      if (factory == null) {
         nullCheckFailed(18);
      }

      if (nodes == null) {
         nullCheckFailed(19);
      }

      if (name == null) {
         nullCheckFailed(20);
      }

      RepositoryViewContext provider = this.findProvider(source);
      return provider != null ? provider.lookup(source, factory, nodes, name) : null;
   }

   @Override
   public final void selectItem(@NotNull BranchContent node) {
      if (node == null) {
         nullCheckFailed(21);
      }

      // The route is found from the node's own source root, since no path argument is passed.
      RepositoryViewContext provider = this.findProvider(node.getSource());
      if (provider != null) {
         provider.selectItem(node);
      }

   }

   @Override
   public String describe(@NotNull RepoPaths source) {
      if (source == null) {
         nullCheckFailed(22);
      }

      RepositoryViewContext provider = this.findProvider(source);
      // Repositories with no recorded provider get the fixed default label.
      return provider != null ? provider.describe(source) : "Pull Request";
   }

   @Override
   public boolean isSelectable(@NotNull RepoPaths source, @NotNull CompareSide endNode) {
      if (source == null) {
         nullCheckFailed(23);
      }

      if (endNode == null) {
         nullCheckFailed(24);
      }

      RepositoryViewContext provider = this.findProvider(source);
      // The boolean delegates share one rule: false when no provider is recorded for the root
      // path, otherwise the provider's own answer.
      return provider != null && provider.isSelectable(source, endNode);
   }

   @Override
   @NotNull
   public List getComments(@NotNull RepoPaths source) {
      if (source == null) {
         nullCheckFailed(25);
      }

      RepositoryViewContext provider = this.findProvider(source);
      // As in resolve, an unrouted root yields an empty list and a null from the provider throws
      // IllegalStateException.
      List list = provider != null ? provider.getComments(source) : Collections.emptyList();
      if (list == null) {
         nullCheckFailed(26);
      }

      return list;
   }

   @Override
   @NotNull
   public List getBadges(@NotNull RepoPaths source, @NotNull Sha1Digest end) {
      if (source == null) {
         nullCheckFailed(27);
      }

      if (end == null) {
         nullCheckFailed(28);
      }

      RepositoryViewContext provider = this.findProvider(source);
      List list = provider != null ? provider.getBadges(source, end) : Collections.emptyList();
      if (list == null) {
         nullCheckFailed(29);
      }

      return list;
   }

   @Override
   public void paint(@NotNull RepoPaths source, @NotNull Sha1Digest segments, @NotNull StyledTextSink end) {
      if (source == null) {
         nullCheckFailed(30);
      }

      if (segments == null) {
         nullCheckFailed(31);
      }

      if (end == null) {
         nullCheckFailed(32);
      }

      // Nothing is written to the sink when the root path is unrouted.
      RepositoryViewContext provider = this.findProvider(source);
      if (provider != null) {
         provider.paint(source, segments, end);
      }

   }

   @Override
   @Nullable
   public String getDescription(@NotNull RepoPaths source, @NotNull CommentRow node) {
      if (source == null) {
         nullCheckFailed(36);
      }

      if (node == null) {
         nullCheckFailed(37);
      }

      RepositoryViewContext provider = this.findProvider(source);
      return provider != null ? provider.getDescription(source, node) : null;
   }

   @Override
   public boolean canView(@NotNull RepoPaths source, @NotNull Sha1Digest endNode) {
      if (source == null) {
         nullCheckFailed(38);
      }

      if (endNode == null) {
         nullCheckFailed(39);
      }

      RepositoryViewContext provider = this.findProvider(source);
      return provider != null && provider.canView(source, endNode);
   }

   @Override
   public boolean canMark(@NotNull RepoPaths source, @NotNull Sha1Digest endNode) {
      if (source == null) {
         nullCheckFailed(40);
      }

      if (endNode == null) {
         nullCheckFailed(41);
      }

      RepositoryViewContext provider = this.findProvider(source);
      return provider != null && provider.canMark(source, endNode);
   }

   @Override
   public boolean edit(@NotNull RepoPaths source, @NotNull CommentRow node) {
      if (source == null) {
         nullCheckFailed(42);
      }

      if (node == null) {
         nullCheckFailed(43);
      }

      RepositoryViewContext provider = this.findProvider(source);
      return provider != null && provider.edit(source, node);
   }

   @Override
   public boolean canReply(@NotNull RepoPaths source, @NotNull CommentRow node) {
      if (source == null) {
         nullCheckFailed(44);
      }

      if (node == null) {
         nullCheckFailed(45);
      }

      RepositoryViewContext provider = this.findProvider(source);
      return provider != null && provider.canReply(source, node);
   }

   @Override
   public boolean reply(@NotNull RepoPaths source, @NotNull CommentRow node) {
      if (source == null) {
         nullCheckFailed(46);
      }

      if (node == null) {
         nullCheckFailed(47);
      }

      RepositoryViewContext provider = this.findProvider(source);
      return provider != null && provider.reply(source, node);
   }

   @Override
   @NotNull
   public List findRelated(@NotNull RepoPaths source, @NotNull CommitNode commit) {
      if (source == null) {
         nullCheckFailed(48);
      }

      if (commit == null) {
         nullCheckFailed(49);
      }

      RepositoryViewContext provider = this.findProvider(source);
      List list = provider != null ? provider.findRelated(source, commit) : Collections.emptyList();
      if (list == null) {
         nullCheckFailed(50);
      }

      return list;
   }

   @Override
   public boolean deleteAll(@NotNull RepoPaths source, @NotNull List nodes) {
      if (source == null) {
         nullCheckFailed(51);
      }

      if (nodes == null) {
         nullCheckFailed(52);
      }

      RepositoryViewContext provider = this.findProvider(source);
      return provider != null && provider.deleteAll(source, nodes);
   }

   /**
    * Registers with the notifier that the extensions' listener events feed; nothing is added to
    * the extensions themselves.
    */
   @Override
   public void addListener(@NotNull ChangeListener2 listener) {
      if (listener == null) {
         nullCheckFailed(53);
      }

      this.listeners.addListener(listener);
   }

   /**
    * Passes handler to the observers notifier, the one fed by the extensions' handler events.
    */
   @Override
   public void setHandler(@NotNull ChangeListener2 handler) {
      if (handler == null) {
         nullCheckFailed(54);
      }

      this.observers.addListener(handler);
   }

   @Override
   @NotNull
   public List getRefBadges(@NotNull ChangeStatusInfo change, @NotNull CompareSide source) {
      if (change == null) {
         nullCheckFailed(55);
      }

      if (source == null) {
         nullCheckFailed(56);
      }

      // The route key is the change's own repository, not the compare side.
      RepositoryViewContext provider = this.findProvider(change.getRepo());
      List list = provider != null ? provider.getRefBadges(change, source) : Collections.emptyList();
      if (list == null) {
         nullCheckFailed(57);
      }

      return list;
   }

   @Override
   public boolean paintCell(@NotNull RepoPaths source, int foreground, int background, int node, TextSegment x, org.eclipse.swt.graphics.GC i, ColorTheme surface) {
      if (source == null) {
         nullCheckFailed(58);
      }

      // Only source is null-checked; the drawing arguments go to the provider as given, and false
      // is returned when the root is unrouted.
      RepositoryViewContext provider = this.findProvider(source);
      return provider != null && provider.paintCell(source, foreground, background, node, x, i, surface);
   }

   @Override
   public boolean isRevealable(@NotNull SourceSelection node, @NotNull TextSegment endNode) {
      if (node == null) {
         nullCheckFailed(59);
      }

      if (endNode == null) {
         nullCheckFailed(60);
      }

      // Selection-based methods route by the selection's source root.
      RepositoryViewContext provider = this.findProvider(node.getSource());
      return provider != null && provider.isRevealable(node, endNode);
   }

   @Override
   public boolean prepareRevelation(@NotNull SourceSelection node, @NotNull TextSegment children, @NotNull MenuBuilder source) {
      if (node == null) {
         nullCheckFailed(64);
      }

      if (children == null) {
         nullCheckFailed(65);
      }

      if (source == null) {
         nullCheckFailed(66);
      }

      RepositoryViewContext provider = this.findProvider(node.getSource());
      return provider != null && provider.prepareRevelation(node, children, source);
   }

   @Override
   public boolean paintRevelation(@NotNull SourceSelection viewSource, @NotNull Object data, int gc, int node, @NotNull MenuBuilder segments, boolean i) {
      if (viewSource == null) {
         nullCheckFailed(67);
      }

      if (data == null) {
         nullCheckFailed(68);
      }

      if (segments == null) {
         nullCheckFailed(69);
      }

      RepositoryViewContext provider = this.findProvider(viewSource.getSource());
      return provider != null && provider.paintRevelation(viewSource, data, gc, node, segments, i);
   }

   @Override
   public boolean isEnabledFor(@NotNull RepoPaths source) {
      if (source == null) {
         nullCheckFailed(70);
      }

      RepositoryViewContext provider = this.findProvider(source);
      return provider != null && provider.isEnabledFor(source);
   }

   @Override
   public boolean canCreate(@NotNull RepoPaths node, @NotNull CommitRef3 endNode, @Nullable CommitRef3 source) {
      if (node == null) {
         nullCheckFailed(71);
      }

      if (endNode == null) {
         nullCheckFailed(72);
      }

      RepositoryViewContext provider = this.findProvider(node);
      // source may be null and is passed to the provider without a check.
      return provider != null && provider.canCreate(node, endNode, source);
   }

   @Override
   public boolean isAllowed(@NotNull SourceSelection endNode, @NotNull CommitRef3 source, @Nullable CommitRef3 segment) {
      if (endNode == null) {
         nullCheckFailed(73);
      }

      if (source == null) {
         nullCheckFailed(74);
      }

      RepositoryViewContext provider = this.findProvider(endNode.getSource());
      return provider != null && provider.isAllowed(endNode, source, segment);
   }

   @Override
   public void queueOperation(@NotNull SourceSelection paths, @NotNull List flag, @NotNull TreeNavigator dataGroup, @NotNull ActionRegistry repoPath) {
      if (paths == null) {
         nullCheckFailed(75);
      }

      if (flag == null) {
         nullCheckFailed(76);
      }

      if (dataGroup == null) {
         nullCheckFailed(77);
      }

      if (repoPath == null) {
         nullCheckFailed(78);
      }

      RepositoryViewContext provider = this.findProvider(paths.getSource());
      if (provider != null) {
         provider.queueOperation(paths, flag, dataGroup, repoPath);
      }

   }

   @Override
   @Nullable
   public List findItems(@NotNull SourceSelection path, @NotNull CommitNode commit) {
      if (path == null) {
         nullCheckFailed(79);
      }

      if (commit == null) {
         nullCheckFailed(80);
      }

      RepositoryViewContext provider = this.findProvider(path.getSource());
      return provider != null ? provider.findItems(path, commit) : null;
   }

   @Override
   public String getCommitUrl(@NotNull RepositoryInfo nodeId, @NotNull CommitNode repo, @NotNull Set path) {
      if (nodeId == null) {
         nullCheckFailed(81);
      }

      if (repo == null) {
         nullCheckFailed(82);
      }

      if (path == null) {
         nullCheckFailed(83);
      }

      // The RepositoryInfo itself serves as the lookup key; the result is null when it has no
      // recorded provider.
      RepositoryViewContext provider = this.findProvider(nodeId);
      return provider != null ? provider.getCommitUrl(nodeId, repo, path) : null;
   }

   @Override
   public boolean isNamed(@NotNull RepoPaths source, @NotNull String gc) {
      if (source == null) {
         nullCheckFailed(84);
      }

      if (gc == null) {
         nullCheckFailed(85);
      }

      RepositoryViewContext provider = this.findProvider(source);
      return provider != null && provider.isNamed(source, gc);
   }

   /**
    * Public form of the root-path lookup: the recorded provider, or null when the root is unrouted
    * or was cleared.
    */
   @Nullable
   public RepositoryViewContext getProviderFor(@NotNull RepoPaths source) {
      if (source == null) {
         nullCheckFailed(86);
      }

      return this.findProvider(source);
   }

   /**
    * One full routing pass for a repository. The host is detected from request and candidates. The
    * existing search comment below covers how the candidate is chosen. Afterwards every provider
    * that is not the candidate is visited once more with null matches or false, and the outcome is
    * stored under the request's root path.
    */
   private boolean resolveAndStore(@NotNull RepoPaths request, @NotNull RemoteConfig candidates, boolean filter, @NotNull CandidateVisitor previous) throws SourceException, RepositoryException {
      if (request == null) {
         nullCheckFailed(87);
      }

      if (candidates == null) {
         nullCheckFailed(88);
      }

      if (previous == null) {
         nullCheckFailed(89);
      }

      // match.first is the detected host, compared by identity with each extension's getHost();
      // match.second is cast to RepositoryMatches for the visitor.
      Pair match = this.resolver.detect(SourceSelection.of(request, candidates));
      Object candidate = null;
      Iterator iterator;
      AbstractPullRequestProvider provider;
      // the first extension for the detected host that accepts the match wins; none leaves no candidate
      search: {
         if (match != null) {
            iterator = this.extensions.iterator();

            // Example: with extensions A (another host), B (detected host, visit returns false)
            // and C (detected host, visit returns true), A is skipped without a visit, B is
            // visited and rejected, and C becomes the candidate; if C also returned false, the
            // iterator would run out and the candidate would stay null.
            do {
               if (!iterator.hasNext()) {
                  break search;
               }

               provider = (AbstractPullRequestProvider)iterator.next();
            } while(provider.getHost() != match.first || !previous.invokeExtension(provider, (RepositoryMatches)match.second));

            candidate = provider;
         } else if (previous.invokeRepository(this.repository, filter)) {
            candidate = this.repository;
         }
      }

      // Second pass: each extension other than the candidate is visited with null matches,
      // including those already rejected in the search, so B in the example above is visited
      // twice.
      iterator = this.extensions.iterator();

      while(iterator.hasNext()) {
         provider = (AbstractPullRequestProvider)iterator.next();
         if (provider != candidate) {
            previous.invokeExtension(provider, (RepositoryMatches)null);
         }
      }

      // The review provider gets a visit with false unless it is the candidate; when the search
      // tried it and it returned false, this is its second visit.
      if (this.repository != candidate) {
         previous.invokeRepository(this.repository, false);
      }

      // findProvider casts the stored value to RepositoryViewContext, so either provider type
      // stored here has to satisfy that cast.
      synchronized(this.providersByPath) {
         Path key = request.getRootPath();
         if (candidate != null) {
            this.providersByPath.put(key, candidate);
         } else {
            // Without a candidate any earlier record for this root is removed, so later lookups
            // answer with the unrouted defaults.
            this.providersByPath.remove(key);
         }

         // Returns true whether or not a candidate was found; failures surface only as exceptions
         // from detection or the visits.
         return true;
      }
   }

   /**
    * Lookup is by root path alone, so RepoPaths values with equal root paths share one record.
    */
   @Nullable
   private RepositoryViewContext findProvider(@NotNull RepoPaths start) {
      if (start == null) {
         nullCheckFailed(90);
      }

      synchronized(this.providersByPath) {
         return (RepositoryViewContext)this.providersByPath.get(start.getRootPath());
      }
   }

   /**
    * Builds and throws the not-null failure for check code n. Codes 13, 26, 29, 35, 50 and 57 mark
    * return-value checks and throw IllegalStateException. Every other code is a parameter check
    * and throws IllegalArgumentException with the zero-based argument position filled in.
    */
   private static void nullCheckFailed(int n) {
      String string;
      switch(n) {
      case 13:
      case 26:
      case 29:
      case 35:
      case 50:
      case 57:
         string = "@NotNull method must not return null";
         break;
      default:
         string = "Argument %s for @NotNull parameter must not be null";
      }

      // Return-value messages take no format argument and parameter messages take one.
      Object[] arrobject;
      switch(n) {
      case 13:
      case 26:
      case 29:
      case 35:
      case 50:
      case 57:
         arrobject = new Object[0];
         break;
      default:
         arrobject = new Object[1];
      }

      // Maps the code to the argument position. Example: code 88, the candidates check in
      // resolveAndStore, gives "Argument 1 for @NotNull parameter must not be null", code 87 falls
      // to default and gives 0, and code 69 gives 4 because a case label matches even when it
      // follows default.
      switch(n) {
      case 2:
      case 4:
      case 6:
      case 8:
      case 10:
      case 15:
      case 18:
      case 24:
      case 28:
      case 31:
      case 34:
      case 37:
      case 39:
      case 41:
      case 43:
      case 45:
      case 47:
      case 49:
      case 52:
      case 56:
      case 60:
      case 62:
      case 65:
      case 68:
      case 72:
      case 74:
      case 76:
      case 80:
      case 82:
      case 85:
      case 88:
         arrobject[0] = "1";
         break;
      case 11:
      case 16:
      case 19:
      case 32:
      case 63:
      case 66:
      case 77:
      case 83:
         arrobject[0] = "2";
         break;
      case 12:
      case 20:
      case 78:
      case 89:
         arrobject[0] = "3";
         break;
      case 13:
      case 26:
      case 29:
      case 35:
      case 50:
      case 57:
         break;
      default:
         arrobject[0] = "0";
         break;
      case 69:
         arrobject[0] = "4";
      }

      String string2 = String.format(string, arrobject);
      switch(n) {
      case 13:
      case 26:
      case 29:
      case 35:
      case 50:
      case 57:
         throw new IllegalStateException(string2);
      default:
         throw new IllegalArgumentException(string2);
      }
   }
}
