/*
 * Preferences page that lists low-level system properties in a filterable table with key and value
 * columns. The property list is collected once from the SystemPropertyStore at construction.
 * PropertySearchControl feeds the search text to filterProperties and refreshes again whenever the
 * list changes. createControl must run before initialize because it sets container. The
 * pseudo-filter 'only changed' shows modified properties and is preset when any exist; a debug
 * system property swaps the row actions for a description pane.
 */
package norterex;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.function.Predicate;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class LowLevelPropertiesPage implements PageContent {
  private final SystemPropertyStore context;
  /**
   * Observable list shared with PropertyBinder, the search control and the store's change-flag
   * updates.
   */
  final ObservableList properties;
  /**
   * SettingsChangeListener also writes 'only changed' here and focuses it.
   */
  final SearchField filterBar = SearchField.create();
  private final int hintFlags;
  final ShellScope owner;
  /**
   * Assigned in createControl and null before then, so initialize needs createControl to have run
   * first.
   */
  SimpleListPanel container;
  private ManagedSearchControl scope;

  public LowLevelPropertiesPage(@NotNull SystemPropertyStore provider, int hints, @NotNull ShellScope control) {
    super();
    this.context = provider;
    this.properties = this.context.collectProperties();
    this.hintFlags = hints;
    this.owner = control;
  }

  @Override
  public String getPageName() {
    return "Low-level Properties";
  }

  @Override
  @NotNull
  public Control createControl(@NotNull Composite parent) {
    Composite preparedContent = WidgetFactory.createPanel(parent);
    // The hint label's listener is a SettingsChangeListener, which switches the filter to 'only
    // changed'.
    Control hintLabel = ControlFactory.createLabelWithOptions("Changing these low-level properties may harm the stability or performance of " + AppInfo.getName() + ".\n[_ Changed properties] with a trailing \\* need a restart to be applied.", DisplayManager.getDispatcher().getHintStyle(), this.hintFlags, preparedContent, new SettingsChangeListener(this));
    Control search = this.filterBar.createControl("Filter", preparedContent);
    ControlState spec = new ControlState(false, preparedContent);
    spec.setHeaderVisible(true);
    spec.addColumn(new KeyColumn(this, "Key"));
    spec.addColumn(new ValueColumn(this, "Value"));
    spec.setPreferredSize(new Point(400, 100));
    spec.setComparator(null);
    // scope is assigned before the empty-text supplier is set; the supplier reads scope's pattern
    // to choose between the no-match text and the no-modified text.
    scope = new PropertySearchControl(this, this.filterBar, spec, null);
    scope.notifyListeners();
    spec.setEmptyText(() -> {
      return scope.getPattern() != null ? "No low-level property matches the entered filter." : "No modified low-level properties.\nStart searching by typing.";
    });
    container = new SimpleListPanel(spec, new PropertyBinder(this));
    container.setHeader((ListAction)null);
    PropertyFilter edit = new PropertyFilter(this, container.getLayoutFactory(), container);
    container.setLeft(edit);
    spec.addActivateAction(edit);
    container.setRight(null);
    // One refresh now, then one on every change of the property list.
    scope.refresh();
    this.properties.addListener(() -> {
      scope.refresh();
    });
    // When at least one property is modified, the page opens filtered to 'only changed'.
    if (changedProperties().size() > 0) {
      this.filterBar.setText("only changed");
    }

    // The debug flag defaults to false. When it is set, a styled pane below the table shows the
    // selected row's label, and no reset, copy or row actions are added.
    if (SystemProperties.getBoolean("debug.preferencesPropertiesPanel", false)) {
      StyledText mainPane = ControlFactory.createStyledText(preparedContent, DisplayManager.getDispatcher().getTextStyle());
      mainPane.setBackground(parent.getBackground());
      LayoutBuilder preferencesPage = LayoutBuilder.of(preparedContent);
      preferencesPage.add(hintLabel);
      preferencesPage.newRow();
      preferencesPage.add(search);
      preferencesPage.endRow();
      preferencesPage.addFill(spec.getControl());
      preferencesPage.newRow();
      preferencesPage.addFill(mainPane);
      spec.addSelectionListener(() -> {
        Property primaryItem = (Property)spec.getSingleSelectedRow();
        // Without a single selected row the pane keeps its previous text.
        if (primaryItem == null) {
          return;
        }

        StyledTextBuilder builder = new StyledTextBuilder();
        String note = primaryItem.getLabel();
        if (StringUtils.isNullOrEmpty(note)) {
          builder.getLogger("No property description available.");
        } else {
          StyledTextBuilder.parseInto(note, builder);
        }

        builder.applyTo(mainPane);
      });
    } else {
      // Reset is a table action. The row menu offers edit as the default, then reset, a separator,
      // and copy-key.
      Action mainAction = this.createResetAction(container);
      spec.addAction(mainAction);
      Action addAction = this.createRestoreAction(container);
      spec.addRowAction((sink) -> {
        sink.addDefault(edit);
        sink.add(mainAction);
        sink.markSeparatorNeeded();
        sink.add(addAction);
      });
      LayoutBuilder layoutA = LayoutBuilder.of(preparedContent);
      layoutA.add(hintLabel);
      layoutA.newRow();
      layoutA.add(search);
      layoutA.endRow();
      layoutA.addFill(spec.getControl());
    }

    return preparedContent;
  }

  @Override
  public void initialize(@NotNull MnemonicAssigner mnemonics) {
    this.container.forEachButton(mnemonics);
  }

  public void onPropertyChanged(BooleanFlag oldValue, BooleanFlag newValue) {
    // Passes the whole property list with both flags to the store.
    this.context.updateChangeFlags(this.properties, oldValue, newValue);
  }

  @NotNull
  List filterProperties(@Nullable String filterText) {
    // A null filter returns the live list itself, not a copy.
    if (filterText == null) {
      return this.properties;
    } else {
      if ("only changed".equals(filterText)) {
        return this.changedProperties();
      } else {
        // a prefix of "experimental" or "deprecated" (at least 3 chars) also matches properties by flag
        boolean readOnlyOnly = filterText.length() >= 3 && "experimental".indexOf(filterText) == 0;
        // Example: 'dep' sets deprecatedOnly, while 'de' is too short and 'precated' is not a
        // prefix. With the flag set, every deprecated property matches whatever its key or label.
        boolean deprecatedOnly = filterText.length() >= 3 && "deprecated".indexOf(filterText) == 0;
        Predicate canceledArgs = SearchPatterns.DEFAULT.createPattern(filterText);
        List matches = new ArrayList(this.properties.size());
        Iterator iterator = this.properties.iterator();

        while(iterator.hasNext()) {
          Property property = (Property)iterator.next();
          // A property matches by key or label through the default search pattern, or by flag.
          // Each property is added at most once, in list order.
          if (canceledArgs.test(property.getKey()) || canceledArgs.test(property.getLabel()) || readOnlyOnly && property.isReadOnly() || deprecatedOnly && property.isDeprecated()) {
            matches.add(property);
          }
        }

        return matches;
      }
    }
  }

  @NotNull
  private List changedProperties() {
    // New list of the modified properties in list order, empty when none are modified.
    List matches = new ArrayList(this.properties.size());
    Iterator iterator = this.properties.iterator();

    while(iterator.hasNext()) {
      Property property = (Property)iterator.next();
      if (property.isModified()) {
        matches.add(property);
      }
    }

    return matches;
  }

  @NotNull
  private Action createResetAction(ButtonBarOwner buttonsOwner) {
    return new ResetPropertiesAction(this, buttonsOwner.getLayoutFactory());
  }

  @NotNull
  private Action createRestoreAction(ButtonBarOwner buttonsOwner) {
    return new CopyKeyAction(this, buttonsOwner.getLayoutFactory());
  }

  private static void describeProperty(@NotNull Property selectedProperty, @NotNull StyledTextSink textBuilder) {
    String note = selectedProperty.getLabel();
    if (StringUtils.isNullOrEmpty(note)) {
      textBuilder.getLogger("No property description available.");
    } else {
      StyledTextBuilder.parseInto(note, textBuilder);
    }

    if (selectedProperty.isModified()) {
      textBuilder.setIndex(2);
      textBuilder.setPath("Non-default");
      textBuilder.getLogger(" value");
      if (!(selectedProperty instanceof BooleanProperty)) {
        if (selectedProperty instanceof IntegerProperty) {
          IntegerProperty propertyWithDefault = (IntegerProperty)selectedProperty;
          textBuilder.getLogger(", default is '");
          textBuilder.setPath(String.valueOf(propertyWithDefault.getInitialValue()));
          textBuilder.getLogger("'");
        } else {
          if (!(selectedProperty instanceof StringProperty)) {
            throw new BugException();
          }

          StringProperty propertyWithDefaultA = (StringProperty)selectedProperty;
          textBuilder.getLogger(", default is '");
          textBuilder.setPath(propertyWithDefaultA.getInitialValue());
          textBuilder.getLogger("'");
        }
      }
    }

    if (selectedProperty.isLocal()) {
      textBuilder.setIndex(2);
      textBuilder.setPath("Read-only");
      textBuilder.getLogger(", because it has been provided to NorteRex as VM option");
    }

  }
}
