/*
 * Holds the view's current selection and derives from it a RepoContext and an ActionContext that
 * actions read. The setters store the panel controller, the mode source and the repository model;
 * update rebuilds both contexts from these, the current mode and the set of marked models, then
 * calls the base update. setSelection alone does not rebuild, so getState reflects it only after a
 * later update, setMode, setRevisionSelection or setMarked call. Marking must happen on the SWT
 * thread.
 */
package norterex;

import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Helfer-Klasse, die über den aktuellen Zustand der Ansicht Auskunft gibt.
 */
public final class RevisionViewModel extends ListModelBase
{
	public RevisionViewModel(@NotNull OperationHost repo, @NotNull ActionOptions sink, @NotNull EdtExecutor settings, @NotNull ShellScope context)
	{
		super();
		/* Parameter */
		this.repository = repo;
		this.sink = sink;
		this.settings = settings;
		this.context = context;
		
		// reset clears the inputs and runs update, so state and detail start as null and filtered
		// as false.
		this.reset();
	}
	
	@Override
	protected void onAction(@NotNull ActionEvent ev)
	{
		super.onAction(ev);
	}
	
	@Override
	public void update()
	{
		RepositoryInfo repositoryInfo = this.revisionSelection != null ? this.revisionSelection.getRepoInfo() : null;
		ViewSection mode = this.getMode();
		
		// A non-null repositoryInfo implies that revisionSelection is set, which the getSubFilter
		// call below relies on.
		if( this.selection != null && repositoryInfo != null )
		{
			/* Sinnvolle Werte ermitteln */
			RefSelection2 refProvider;
			CommitRefsProvider refListProvider;
			
			// Only history and refs take a ref selection (branch or remote, respectively);
			// stashes, reflog and wt use an empty selection over the branch refs, and any other
			// mode throws BugException.
			if( mode == ViewSection.history )
			{
				refProvider = this.selection.getBranchSelection();
				refListProvider = this.selection.getBranchRefs();
			}
			else if( mode == ViewSection.refs )
			{
				refProvider = this.selection.getRemoteSelection();
				refListProvider = this.selection.getRemoteRefs();
			}
			else if( mode == ViewSection.stashes )
			{
				refProvider = RefSelection2.EMPTY;
				refListProvider = this.selection.getBranchRefs();
			}
			else if( mode == ViewSection.reflog )
			{
				refProvider = RefSelection2.EMPTY;
				refListProvider = this.selection.getBranchRefs();
			}
			else if( mode == ViewSection.wt )
			{
				refProvider = RefSelection2.EMPTY;
				refListProvider = this.selection.getBranchRefs();
			}
			else
			{
				throw new BugException();
			}
			
			// Each section-specific selection is taken only in its own mode and is the EMPTY
			// constant otherwise; for example, in wt the commit list and files are empty while the
			// file selection is filled.
			CommitListState list = mode != ViewSection.wt ? this.selection.getCommitListState() : CommitListState.EMPTY;
			CommitFilesState log = mode != ViewSection.wt ? this.selection.getCommitFilesState() : CommitFilesState.EMPTY;
			RefSelection stashes = mode == ViewSection.stashes ? this.selection.getRefSelection() : RefSelection.EMPTY;
			ReflogSelection reflog = mode == ViewSection.reflog ? this.selection.getReflogSelection() : ReflogSelection.EMPTY;
			FileSet workingCopy = mode == ViewSection.wt ? this.selection.getFileSelection() : FileSet.EMPTY;
			this.filtered = this.revisionSelection.getSubFilter() != GitFlowState.EMPTY;
			
			/* RepoContext ermitteln */
			this.state = new RepoContext(mode, repositoryInfo, this.revisionSelection, list, log, workingCopy, refProvider, stashes, reflog, refListProvider, this.selection
					.getRepository());
			// No action context is built while the panel's current model is marked.
			this.detail = !this.isMarked(this.selection.getModel()) ?
					new ActionContext(this.selection, this.repository, this.sink, this.settings, this.context) :
					null;
		}
		else
		{
			this.state = null;
			this.detail = null;
			this.filtered = false;
		}
		
		// The working tree mode is not remembered, so getLastMode returns the last other section,
		// which is history at start.
		if( mode != ViewSection.wt )
		{
			this.mode = mode;
		}
		
		super.update();
	}
	
	public void reset()
	{
		this.selection = null;
		this.revisionSelection = null;
		this.modeSource = null;
		this.update();
	}
	
	public void setSelection(@NotNull RepoPanelController selection, @NotNull ModeStateManager modeSource)
	{
		/* Parameter */
		this.selection = selection;
		this.modeSource = modeSource;
	}
	
	public ViewSection getMode()
	{
		// Without a mode source, the view counts as history.
		return this.modeSource != null ? this.modeSource.getMode() : ViewSection.history;
	}
	
	public boolean isFiltered()
	{
		return this.filtered;
	}
	
	@Nullable
	public ViewKind getPath()
	{
		return this.modeSource != null ? this.modeSource.getSelectedView() : null;
	}
	
	public ViewSection getLastMode()
	{
		return this.mode;
	}

	public void setMode(@NotNull ViewSection mode, @Nullable ViewKind data)
	{
		// update runs only if a mode source exists and reports a change.
		if( this.modeSource != null && this.modeSource.setMode(mode, data) )
		{
			this.update();
		}
	}
	
	public void setRevisionSelection(@Nullable RepositoryModel revisionSelection)
	{
		this.revisionSelection = revisionSelection;
		this.update();
	}

	/**
	 * Liefert den aktuellen State.
	 * 
	 * @return Aktueller State
	 */
	@Nullable
	public RepoContext getState()
	{
		return this.state;
	}

	@Nullable
	public ActionContext getDetail()
	{
		return this.detail;
	}
	
	@NotNull
	public SelectionContext getSelectionState()
	{
		// A new pair is built on each call from the current state and detail.
		return new SelectionContext(this.state, this.detail);
	}
	
	public ShellScope getShellScope()
	{
		return this.context;
	}
	
	public boolean isMarked(@NotNull RepoControlsMarker revision)
	{
		DisplayManager.checkSwtThread();
		return this.selected.contains(revision);
	}

	public void setMarked(@NotNull RepoControlsMarker revision, boolean marked)
	{
		/* Thread-Check */
		DisplayManager.checkSwtThread();
		
		
		// Adding a model that is already marked, or removing one that is not, returns early
		// without an update.
		if( marked )
		{
			if( !this.selected.add(revision) )
			{
				return;
			}
		}
		else if( !this.selected.remove(revision) )
		{
			return;
		}
		
		this.update();
	}

	@Nullable
	public RepoControlsMarker getSelectedRevision()
	{
		return this.selection != null ? this.selection.getModel() : null;
	}

	public boolean canEdit()
	{
		// Editing is possible only while the log has the focus.
		return this.selection != null && this.selection.isLogFocused();
	}
	
	/**
	 * Models marked through setMarked; when the current model is marked, no ActionContext is
	 * built.
	 */
	private final Set selected = new HashSet();
	
	private final OperationHost repository;
	
	@NotNull
	private final ActionOptions sink;
	@NotNull
	private final EdtExecutor settings;
	private final ShellScope context;
	
	private ViewSection mode = ViewSection.history;
	@Nullable
	private ModeStateManager modeSource;
	
	@Nullable
	private RepositoryModel revisionSelection;
	@Nullable
	private RepoPanelController selection;
	
	@Nullable
	private RepoContext state;
	@Nullable
	private ActionContext detail;
	
	private boolean filtered;
}
