/*
 * Dialog window for resolving a three-way merge conflict in a merged file. The static merge
 * helpers load the base, left and merged contents, work out the line-ending type and build the
 * MergeSidesInfo to show. An instance builds a TextPairEditor in createContents, hands it to a
 * ConflictSolverView in preOpen, and receives content through update. Closing goes through
 * closeOrHide, which checks for unresolved conflicts, unsaved changes and an untouched document
 * before the frame closes. onClosed stores the editor layout back into the shared LayoutSettings.
 */
package norterex;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ConflictSolverWindow
extends DialogFrame
implements TitleListener{

    private final WindowPlacementProvider closeListener;

    private final Action action;

    private final ConflictSolverSettings settings;

    /**
     * Shared layout settings: read for the new editor's layout and written back in onClosed, so
     * the next window starts with this one's layout.
     */
    private final LayoutSettings undoHistory;

    private final ConfirmationHandler confirmation;

    private final String title;

    private final LinkPair documentSet;

    private final boolean readOnly;

    /**
     * Null until createContents runs; preOpen, update, the close handling and onClosed all use it
     * without a null check.
     */
    private TextPairEditor mergeEditor;

    private ConflictSolverView conflictController;

    /**
     * Labels of the merge editor's apply actions; set before the window opens.
     */
    @Nullable
    private ApplyActionLabels labels;

    public static @NotNull Pair merge(
        @NotNull ConflictFiles conflictFiles,
        boolean isUnwrappedPaste )
    throws IOException{
        // Uses the right path and right content as the merged document.
        return mergeFiles(
            conflictFiles,
            isUnwrappedPaste,
            conflictFiles.getRightPath(),
            conflictFiles.getRightContent());
    }

    public static @NotNull Pair mergeFiles(
            @NotNull ConflictFiles conflictFiles,
            boolean isUnwrappedPaste,
            Path mergePath,
            ReaderFactory mergedContent )
        throws IOException{
        Path basePath=conflictFiles.getBasePath();
        Path localPath=conflictFiles.getLeftPath();

        ParsedDocument base=ParsedDocument.load(
            basePath,
            conflictFiles.getBaseContent());
        ParsedDocument local=ParsedDocument.load(
            localPath,
            conflictFiles.getLeftContent());
        ParsedDocument resultDoc=ParsedDocument.load(
            mergePath,
            mergedContent);

        String title=PathUtils.getName(mergePath);

        // The combined type is the merged file's own type, unless base or left is MIXED, which
        // forces MIXED. For example, a merged file with a single type and a MIXED base yields
        // MIXED, and a MIXED merged file stays MIXED.
        LineEndingType suggested=resultDoc.getMetadata();
        LineEndingType baseSuggested=base.getMetadata();
        LineEndingType leftSuggested=local.getMetadata();
        LineEndingType finalSuggested=suggested;
        if( baseSuggested==LineEndingType.MIXED||
                leftSuggested==LineEndingType.MIXED ){
            finalSuggested=LineEndingType.MIXED;
        }
        // The message stays empty unless the result is MIXED. With one name it reads "The merge
        // file content contains mixed (inconsistent) line-endings."; with two or more names,
        // "content contains" becomes "contents contain".
        StringBuilder message=new StringBuilder();
        if( finalSuggested==LineEndingType.MIXED ){
            List<String> mixed=new ArrayList<>(3);
            if( baseSuggested==LineEndingType.MIXED ){
                mixed.add("left");
            }
            if( suggested==LineEndingType.MIXED ){
                mixed.add("merge");
            }
            if( leftSuggested==LineEndingType.MIXED ){
                mixed.add("right");
            }
            message.append("The ");
            StringUtils.joinAsEnglishList(mixed,message);
            message.append(" file content");
            if( mixed.size()>1 ){
                message.append("s");
            }
            message.append(" contain");
            if( mixed.size()==1 ){
                message.append("s");
            }
            message.append(" mixed (inconsistent) line-endings.");
        }

        // Lines are passed as base, merged, left. All three titles are the merged file's name,
        // isUnwrappedPaste goes in as the result flag, and the two auto flags are false.
        MixedLineEndingsDiff diff=new MixedLineEndingsDiff(
            base.getLines(),
            resultDoc.getLines(),
            local.getLines(),
            false,
            isUnwrappedPaste,
            false,
            title,
            title,
            title,
            message.toString());
        // The Pair carries the diff together with the combined line-ending type.
        return new Pair(diff,finalSuggested);
    }

    protected ConflictSolverWindow(
            String title,
            boolean readOnly,
            @Nullable Action action,
            @NotNull ConflictSolverSettings settings,
            @NotNull FrameManager manager,
            final WindowPlacementProvider closeListener,
            @NotNull String id ){
        super(manager,id);
        this.title=title;
        this.action=action;
        this.settings=settings;
        this.closeListener=closeListener;
        this.readOnly=readOnly;
        undoHistory=settings.getLayoutSettings();
        // Built from the settings' document set; its second element is later cast to GroupSettings
        // for the editor.
        documentSet=CompareSettingsHolder.create(settings.getDocumentSet());
        confirmation=settings.getConfirmation();
        // Sets the plain title at construction time; updateTitle checks for the SWT thread, so the
        // window must be built on it.
        updateTitle(false);
    }

    @Override
    protected @NotNull Control createContents( @NotNull Composite parent ){
        Composite panel=WidgetFactory.createPanel(parent);
        WidgetUtils.runWhileHidden(panel,NoOpRunnable.NO_OP);

        StyleUpdater formatter=new ConflictBlockSelector(
            settings.getPolicy());
        TextSearchSupport editorSettings=settings.getEditorSettings();
        // The layout comes from the shared LayoutSettings, and row styling comes from
        // ConflictBlockSelector, so complete conflict blocks are marked as changed.
        mergeEditor=new TextPairEditor(
            panel,
            undoHistory.getLayout(),
            true,
            formatter,
            editorSettings,
            editorSettings.getSearchOptions(),
            (GroupSettings) documentSet.getSecond());
        // Labels reach the editor only if setLabels was called before this point; a later call
        // updates the field but not the editor.
        if( labels!=null ){
            mergeEditor.setStatusListener(labels.toStatusListener());
        }

        // createEditor must run after mergeEditor is assigned, because it adds a caret listener to
        // the editor.
        layoutButtons(mergeEditor.getControl(),null,createEditor(panel),panel);
        return panel;
    }

    @Override
    protected void preOpen( Shell shell ){
        // Needs the mergeEditor built in createContents; onShellReady, createButtonBar and the
        // close methods all use the controller built here.
        conflictController=new ConflictSolverView(
                mergeEditor,
                getShellScope(),
                documentSet,
                this,
                this,
                closeListener,
                readOnly,
                action,
                settings.getActions(),
                settings.getDialogFactory(),
                settings.getFileContext());
        conflictController.attach();
    }

    @Override
    protected void onShellReady( @NotNull Shell shell ){
        conflictController.registerActions(this);
    }

    @Override
    protected Control createButtonBar( @NotNull Shell shell ){
        return conflictController.createMenuBar(shell);
    }

    @Override
    public void updateTitle( boolean modified ){
        DisplayManager.checkSwtThread();
        // A modified document gets an asterisk prefix: the title a.txt becomes *a.txt.
        setTitle(modified
            ?"*"+title
            :title);
        setModified(modified);
    }

    @Override
    protected final void closeOrHide( final boolean restore ){
        // There are three paths. With no usable model the frame closes at once. With no unresolved
        // conflict it goes to closeWithPrompt, where confirmation is still possible. With
        // unresolved conflicts it either skips the warning, when the stored flag is off, or builds
        // a warning dialog whose affirm action is a ConfirmCloseListener.
        final FileCompareModel compare=conflictController.getFileModel();
        if( compare==null||compare.isUnavailable() ){
            super.closeOrHide(restore);
        }else if(!mergeEditor.hasUnresolvedConflict() ){
            closeWithPrompt(compare,false,restore);
        } else{
            OptionStore store=settings.getPreferences();
            // The flag defaults to true when nothing is stored under this key.
            String id="conflictSolver.showConflictWarning";
            boolean doesWarn=store.getFlag(
                id,
                true);
            if( !doesWarn ){
                // Passing true makes closeOrConfirm skip the empty-document confirmation.
                closeWithPrompt(compare,true,restore);
            } else{
                OptionDialog dialog=new OptionDialog(
                    "scConflictSolverUnresolvedConflicts",
                    ConflictSolverTexts.getUnresolvedConflictsTitle(),
                    ConflictSolverTexts.getCloseConfirmMessage(),
                    ConflictSolverTexts.getUnresolvedWarning(),
                    UiStrings.closeLabel(),
                    false,
                    getShellScope());
                dialog.setCheckBox(
                    ConflictSolverTexts.getDontWarnAgain(),
                    false);
                dialog.setAffirmAction(
                    new ConfirmCloseListener(
                        this,
                        store,
                        dialog,
                        compare,
                        restore));
            }
        }
    }

    @Override
    protected final @NotNull WindowCloseState getCloseState(){
        FileCompareModel fcm=conflictController.getFileModel();
        WindowCloseState returned;
        // Unsaved changes are reported only when a usable model has changes; a missing or
        // unavailable model counts as OK.
        if( fcm==null||fcm.isUnavailable()||!fcm.hasChanges() ){
            returned=WindowCloseState.OK;
        } else{
            returned=WindowCloseState.UNSAVED_CHANGES;
        }
        return returned;
    }

    @Override
    protected void onClosed(){
        // After the frame's own handling, the controller is detached, the editor is removed from
        // the editor settings, and its current layout is stored for the next window's
        // createContents.
        super.onClosed();
        conflictController.detach();
        settings.getEditorSettings().unregister(mergeEditor);
        undoHistory.setLayout(mergeEditor.getSettings());
    }

    public void update(
        @NotNull MergeSidesInfo syncData,
        @NotNull String mergedContent,
        @NotNull String leftContent,
        @NotNull String rightContent,
        @Nullable SaveTarget target,
        @Nullable LineEndingType lineEnding ){
        Assertions.check(!syncData.isLeftEdited());
        Assertions.check(!syncData.isRightEdited());
        // The texts are set in the order result, right, left, and then loadDocument applies the
        // sync data to them.
        mergeEditor.setResultText(mergedContent);
        mergeEditor.setRightText(rightContent);
        mergeEditor.setLeftText(leftContent);
        mergeEditor.loadDocument(
            syncData,
            true,
            true,
            NoOpRunnable.NO_OP);
        FileCompareModel compare=conflictController.getFileModel();
        // Without a file model, the source, save target and line ending are not recorded anywhere.
        if( compare!=null ){
            compare.setSource(
                mergeEditor.getMergeWriter(),
                mergeEditor.createMergeProvider(),
                target,
                lineEnding);
        }
        // The warning appears only for MIXED data of the type mergeFiles builds; its message gets
        // advice appended, and the dialog is posted through DisplayManager.asyncExec together with
        // this window.
        if( lineEnding==LineEndingType.MIXED
                &&syncData instanceof MixedLineEndingsDiff ){
            MixedLineEndingsDiff mixedSyncData=(MixedLineEndingsDiff)syncData;
            String message=mixedSyncData.getMessage()
                +" If these line-endings are intentionally mixed, "
                +"be sure to not overwrite them while saving this file.";
            DisplayManager.asyncExec(( )->{
                String title="The file contains mixed (inconsistent) "
                    +"line-endings.";
                MessageDialog2.warn(
                        "scConflictSolverInconsistentLineEndings",
                        getDisplayText(),
                        title,
                        message,
                        false,
                        getShellScope())
                    .show(OptionHandler.NO_OP);
            },this);
        }
    }

    public void setLabels( @NotNull ApplyActionLabels labels ){
        this.labels=labels;
    }

    public void applyChanges( @NotNull LineCompareOptions set ){
        mergeEditor.setOptions(set);
    }

    protected final void rebuildMenus(){
        mergeEditor.reload();
    }

    /**
     * If the model cannot save, the method goes straight to closeOrConfirm; otherwise
     * confirmDiscard runs that step as its callback. restore is forwarded as closeOrConfirm's
     * hasXmlContent, and restore2 as its restore.
     */
    void closeWithPrompt(
            final FileCompareModel compare,
            final boolean restore,
            final boolean restore2 ){
        if( ! compare.canSave()){
            closeOrConfirm(compare,restore,restore2);
        } else{
            compare.confirmDiscard(( )->{
                closeOrConfirm(compare,restore,restore2);
            });
        }
    }

    // Asks for confirmation when the source is unchanged and nothing was modified, unless warnings were turned off.
    private void closeOrConfirm(
            FileCompareModel compare,
            boolean hasXmlContent,
            boolean restore ){
        if( !hasXmlContent&&compare.isSourceUnchanged()&&!compare.hasChanges() ){
            TextLines lines=mergeEditor.createMergeProvider().getLines();
            // A blank document is exactly one empty line: a single line "" gives true, while two
            // lines or one non-empty line gives false.
            boolean isEmpty=lines.size()==1&&lines.getLine(0).isEmpty();
            confirmation.confirm(
                isEmpty,
                ( )->super.closeOrHide(restore),
                getShellScope());
        } else{
            super.closeOrHide(restore);
        }
    }

    private Control createEditor( Composite parent ){
        DialogBuilder builder=new DialogBuilder(parent);
        // The status area is built with the default font and fed by a caret listener on the merge
        // editor.
        builder.applyFont(DisplayManager.getDispatcher().getDefaultFont());
        CaretStatusTracker tracker=new CaretStatusTracker(builder);
        mergeEditor.addCaretListener(tracker.getCaretListener());
        return builder.finishComposite();
    }
}
