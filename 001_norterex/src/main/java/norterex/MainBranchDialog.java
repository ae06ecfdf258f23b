/*
 * Makes sure a main branch is configured before a feature action goes on. configure passes the
 * current state straight to the consumer when it already has suggestions. Otherwise it computes
 * suggestions through the workspace status source and handles three cases: none found gives a
 * warning, one found is written to config automatically with a one-time info message, and several
 * open this dialog. applyConfiguration writes the main branch pattern and feature prefix into the
 * repository config and builds the resulting state, and configureState wraps it with a client. The
 * dialog lists the candidates sorted and records the selection when it closes.
 */
package norterex;

import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.Consumer;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class MainBranchDialog extends ConfigurableDialog {
  /**
   * Candidates sorted by the full names of their heads, in the order the combo shows them.
   */
  private final List sortedBranches;
  /**
   * When non-null it must be one of the candidates, as the constructor asserts.
   */
  @Nullable
  private final CommitRelation initialMain;
  private final MenuItemNamer helpContext;

  private ChoiceField branchCombo;
  /**
   * Stays null until hasChildShells copies the combo selection.
   */
  CommitRelation selectedBranch;

  public static void configure(@NotNull RepoContext context,
                               @NotNull ActionContext actionContext,
                               String owner,
                               @NotNull MenuItemNamer helpContext,
                               @NotNull Consumer consumer) {
    // A current head is required. It is asserted here and captured by the lambdas below.
    RefSnapshot refSnapshot = Assertions.assertNotNull(context.getCurrentHead());
    GitFlowState state = context.getSnapshot();

    Set candidates = state.getSuggestions();
    RepositoryInfo repository = context.getRepository();

    // Only when the state has no suggestions yet does the configuration run. The status source
    // gets a lambda that builds suggestions with a repository client and returns a second lambda
    // that acts on them.
    if (candidates.isEmpty()) {
      actionContext.getWorkspace()
                    .setStatusSource((
            (factory, graph, canvas, index) -> {
              FlowSuggestions suggestions;
              // The client is closed by try-with-resources right after the suggestions are built,
              // so the returned lambda must not rely on it.
              try (RepositoryClient client = factory.createClientEnvironment(repository)) {
                suggestions = GitFlowState.createSuggestions(
                  refSnapshot, repository.getRefDatabase(), repository.getCredentials(), repository.getConfig(), client.openRepository()
                    .getHandle());
              }

              return (
                      (index2) -> {
                        Set found = suggestions.getBranches();
                        // The number of suggested branches decides the path: zero warns, one
                        // configures directly, more opens the dialog.
                        if (found.isEmpty()) {
                          // In this case the consumer is never called, so the calling action
                          // stops.
                          MessageDialogs.showWarningLater("stdFeatureConfigurationMainRefMissing", owner,
                                                  "The configured main branch is missing.",
                                                  ("A main branch for this repository has been configured, but is missing (both local and remote branch):\n" +
                                                   "\n" +
                                                   "- has it been deleted by accident?\n" +
                                                   "- will a Pull bring it back?"), false,
                                                  index2,
                                                  new ComponentKind[0]);
                        }
                        else if (found.size() == 1) {
                          // A single candidate is applied without asking. The work goes through
                          // another status source step because configureState needs the factory
                          // that step provides.
                          CommitRelation single = (CommitRelation)found.iterator()
                                                                        .next();
                          actionContext.getWorkspace()
                                                        .setStatusSource((
                                                                (factory2, graph2, canvas2, index3) -> {
                                                                  GitFlowState state1 = configureState(
                                                                    context, refSnapshot, suggestions, single, factory2);

                                                                  return (
                                                                          (index4) -> {
                                                                            // The state's title is reported as the feature
                                                                            // prefix. Example: id "develop" with title
                                                                            // "feature/" gives "'develop' has been configured as
                                                                            // main branch and 'feature/' as feature-prefix.",
                                                                            // and an empty title gives "... without a
                                                                            // feature-prefix."
                                                                            String s3 = state1.getTitle();

                                                                            StringBuilder builder = new StringBuilder();
                                                                  
                                                                            builder.append("'");
                                                                            builder.append(single.getId());
                                                                            builder.append("' has been configured as main branch");
                                                                  
                                                                            if (s3.length() > 0) {
                                                                              builder.append(" and '");
                                                                              builder.append(s3);
                                                                              builder.append("' as");
                                                                            }
                                                                            else {
                                                                              builder.append(" without a");
                                                                            }
                                                                  
                                                                            builder.append(" feature-prefix.");
                                                                  
                                                                            // The consumer gets state1 either from the message's
                                                                            // callback or directly when showOnce returns false.
                                                                            if (!MessageDialog2.showOnce(MessageDialog.infoType,
                                                                                                   "stdFeatureConfigurationSimple",
                                                                                                   "Feature Configuration",
                                                                                                   builder.toString(),
                                                                                                   buildHelpText(helpContext),
                                                                                                   actionContext.getUiContext()
                                                                                                     .getOptionStore(),
                                                                                                   "stdFeatureConfigurationSimple",
                                                                                                   index3,
                                                                                                   i -> consumer.accept(state1)
                                                                            ))
                                                                              consumer.accept(state1);
                                                                          }
                                                                  );
                                                                }));
                        }
                        else {
                          RepoContext4 repoContext = repository.getRefDatabase();
                          
                          // Preselects the candidate whose resolved head equals the repository
                          // head. If none matches, initial stays null and the combo starts without
                          // a selection.
                          CommitRelation initial = null;
                          
                          for (CommitRelation candidate: (Set<CommitRelation>)found) {
                            CommitRef3 trackingBranch = candidate.getResolvedHead();
                            if (Objects.equals(trackingBranch, repoContext.getHead())) {
                              initial = candidate;
                              break;
                            }
                          }
                          
                          MainBranchDialog dialog = new MainBranchDialog(found, initial, helpContext, index2);
                          // MainBranchConsumer receives the dialog along with the suggestions and
                          // snapshot, so it can act on the selected branch.
                          dialog.show(new MainBranchConsumer(actionContext, context, refSnapshot, suggestions, dialog, consumer));
                        }
                      }
              );
            }));
    }
    else {
      // Already configured: proceed with the current state without touching the config.
      consumer.accept(state);
    }
  }

  /**
   * Stores the main branch pattern and the feature prefix and returns the resulting state.
   */
  @NotNull
  public static GitFlowState applyConfiguration(@NotNull RepositoryInfo repository,
                                             @NotNull RefSnapshot refSnapshot,
                                             @NotNull String mainRefsPattern,
                                             @Nullable String featurePrefix,
                                             @NotNull RepositoryClient client)
      throws GitException {

    // Order matters: main branches and prefix are written to the config before the state is built
    // from that same config.
    WritableConfig repo = client.openRepository()
                                       .getConfig();
    GitFlowBranches.setMainBranches(mainRefsPattern, refSnapshot, repo);
    GitFlowConfig.writeFeaturePrefix(featurePrefix, repo);

    GitFlowState state = GitFlowState.createState(
      refSnapshot, repository.getRefDatabase(), repo, repository.getTagInfo(), repository.getConfig());

    // The pattern is checked only after the config was written and the state built. A null or
    // empty match throws GitException, so load() and the return are skipped.
    Set set = GitFlowBranches.branchesMatching(mainRefsPattern, refSnapshot);
    if (set == null || set.isEmpty()) {
      throw new GitException("Main ref pattern '" + mainRefsPattern + "' is invalid or does not match any known refs.");
    }

    repo.load();

    return state;
  }

  private MainBranchDialog(@NotNull Set set,
                           @Nullable CommitRelation initialMain,
                           @NotNull MenuItemNamer helpContext,
                           @NotNull ShellScope shellScope) {
    super(
      268437600,
      "stdFeatureConfiguration",
      "Configure main branch",
      "Set the main branch for your repository.",
      null,
      shellScope
    );

    // Precondition: an initial selection outside the candidate set would fail here.
    Assertions.assertTrue(initialMain == null || set.contains(initialMain));

    this.sortedBranches = CollectionUtils.sortedCopy(set, (Comparator<CommitRelation>)(first, second) -> {
      return FullNameComparator.INSTANCE.compareFullNames(first.getHead(), second.getHead());
    });
    this.initialMain = initialMain;
    this.helpContext = helpContext;
    
    setTitle("Feature Configuration");
    getDefaultButton().setText("Confirm");
  }

  @Override
  @NotNull
  protected Control createMainControl(@NotNull Composite parent) {
    Composite parented = WidgetFactory.createPanel(parent);
    
    branchCombo = new MainBranchDialogCombo(this, "Main Branch", parented);
    // Items are CommitRelation objects, and MainBranchDialogCombo.formatItem turns each into its
    // display text.
    branchCombo.setItems(sortedBranches);
    
    if (initialMain != null)
      branchCombo.setSelectedItem(initialMain);
    
    branchCombo.addTo(uiTracker);
    
    LayoutBuilder builder = LayoutBuilder.create(parented);
    builder.addControl(branchCombo.getControl());
    builder.nextRow();
    
    String helpText = buildHelpText(helpContext);
    
    // The hint label width scales with the display: a DPI factor of 2 gives 800.
    int dpi = WidgetUtils.getDpiFactorOf(parented);
    builder.addFilling(ControlFactory.createLabel(helpText, DisplayManager.getDispatcher().getHintFont(), 400 * dpi, parented));
    
    return parented;
  }

  @Override
  protected void hasChildShells() {
    // The selection is copied before the superclass handling, so it is available to the consumer
    // afterwards.
    selectedBranch = (CommitRelation) branchCombo.getSelectedItem();
    
    super.hasChildShells();
  }

  @NotNull
  static GitFlowState configureState(@NotNull RepoContext context,
                                             @NotNull RefSnapshot refSnapshot,
                                             @NotNull FlowSuggestions suggestions,
                                             @NotNull CommitRelation newMainRef,
                                             @NotNull RepositoryClientFactory factory) throws GitException {
    GitFlowState state;
    
    try (RepositoryClient client = factory.createClientEnvironment(context.getRepository())) {
      RepositoryInfo repository = context.getRepository();
      // The relation's id serves as the main refs pattern, and the suggestions' name as the
      // feature prefix.
      state = applyConfiguration(repository, refSnapshot, newMainRef.getId(), suggestions.getName(), client);
    }
    
    return state;
  }

  @NotNull
  private static String buildHelpText(@NotNull MenuItemNamer q) {
    String text = ("The 'main branch' represents the main development branch of your repository and serves as a foundation for releases." +
                   " Usually it is named 'develop', 'master' or 'main'." +
                   "\n\nBranches that are used to develop a single new feature, bugfix or other related changes (temporarily) isolated from " +
                   "the main branch are called 'feature branch' (or short 'feature'). They typically have a special name prefix, e.g. " +
                   "'feature/'." +
                   "\n\nNew features will be forked off from a main branch using 'Start'. For an existing feature, new changes from the main "+
                   "branch will be integrated using 'Integrate'. Once you have finished the feature, you can incorporate it into the main " +
                   "branch using 'Finish'." +
                   "\n\nFor extended configuration options, invoke '");
    
    // The closing sentence names the configure menu item as MenuItemNamer reports it, so the text
    // follows the menu wording.
    String text2 = text + q.getMenuItemName(com.miratra.norterex.ActionIds.flowConfigure) + "'.";
    
    return text2;
  }
}
