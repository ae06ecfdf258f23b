/*
 * Builds the commit panel: a "Highlight" chooser over the Changes Since, Age and Author sections,
 * and a card deck showing the chosen section's control. Choosing a section swaps the visible card
 * and tells every registered SectionListener which section is now active. selectCommits fills the
 * changes chooser, so createPanel must have built that section first.
 */
package norterex;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

public final class CommitPanelBuilder {

    /**
     * Registered SectionListener objects, notified in the order they were added.
     */
    private final List sections;

    final ChangesSection changesSection;
    final TimeSection ageSection;

    private final AuthorSection authorSection;

    public CommitPanelBuilder(@NotNull final NodeLabelProvider nodeLabelProvider, @NotNull final String refName) {
        this.sections = new ArrayList();
        this.changesSection = new CommitPanelChangesSection(this, nodeLabelProvider, refName);
        this.ageSection = new CommitPanelTimeSection(this, refName);
        this.authorSection = new AuthorSection();
    }

    public Composite createPanel(@NotNull final ControlRows rows, @NotNull final Composite parent) {
        final Composite panel = WidgetFactory.createPanel(parent);

        final ChoiceField highlight = new HighlightSelector(this, "Highlight", panel, true);

        final CardPanel deck = new CardPanel(panel);

        final List sectionList = Arrays.asList(new Section[]{this.changesSection, this.ageSection, this.authorSection});
        for (final Iterator it = sectionList.iterator(); it.hasNext();) {
            final Section section = (Section) it.next();
            // Every section builds its control into the deck before any showCard call, because
            // getControl returns null until build runs.
            section.build(deck);
        }

        highlight.setItems(sectionList);

        highlight.addListener(new ChoiceFieldListener() {
            @Override
            public void onChoiceChanged(final Object choiceField) {
                final Section newSection = (Section) highlight.getSelectedItem();
                deck.showCard(newSection.getControl());
                notifySections(newSection);
            }
        });

        // The initial card follows whatever item the chooser reports as selected after setItems.
        deck.showCard(((Section) highlight.getSelectedItem()).getControl());

        final LayoutBuilder2 layoutBuilder = LayoutBuilder2.centered(panel);
        layoutBuilder.addOhWithRows(rows, highlight.getModel());
        layoutBuilder.endRowDefault();
        layoutBuilder.addCentered((Control) deck);
        return panel;
    }

    public void selectCommits(@NotNull final AnnotationSummary selection) {
        // The revisions are copied before reversing, so the summary's own list keeps its order;
        // for example, A, B, C is offered as C, B, A.
        final List value = new ArrayList(selection.getRevisions());
        Collections.reverse(value);
        changesSection.changesCombo.setItems(value);
    }

    public void addListener(@NotNull final SectionListener list) {
        sections.add(list);
    }

    void notifySections(final Section section) {
        for (final Iterator it = sections.iterator(); it.hasNext();) {
            final SectionListener listener = (SectionListener) it.next();
            // Sections are matched by identity; a section that is none of the three triggers no
            // callback.
            if (section == changesSection) {
                listener.onChangesSection(changesSection);
            } else if (section == ageSection) {
                listener.onTimeSection(ageSection);
            } else if (section == authorSection) {
                listener.onAuthorSection(authorSection);
            }
        }
    }
}
