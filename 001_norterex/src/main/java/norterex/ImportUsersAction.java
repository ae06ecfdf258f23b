/*
 * Lets the user pick a CSV file and replaces the rows of the bound user table with the users read
 * from it. execute opens a chooser filtered to *.csv and passes the chosen path to importCsv. Any
 * IOException from reading or parsing is shown as an error dialog naming the file's absolute path.
 * The table is changed only after every line has parsed, so a bad line leaves the existing list as
 * it was.
 */
package norterex;

import java.io.BufferedReader;
import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

/**
 * Import users from CSV file.
 */
class ImportUsersAction extends Action {

    private final ViewerInputBinding userList;
    private final ShellScope parent;

    public ImportUsersAction(@NotNull ViewerInputBinding userList, @NotNull ShellScope parent) {
        super(UiStrings.ellipsize("Import"));
        this.userList = userList;
        this.parent = parent;
    }


    @Override
    protected void execute() {
        final FileDialogLauncher dialog = FileDialogLauncher.forOpening(new LabeledKey("CSV-files", "*.csv"), new FileOpenAcceptFilter("Import from CSV-File"), null);
        dialog.choose(null, parent, (Consumer<Path>) path -> {
            // The chooser callback does the import; read and validation errors surface here
            // instead of propagating.
            try {
                importCsv(path);
            } catch (IOException e) {
                MessageDialogs.showErrorLater("sgReviewUsersImportFailed", "Import from CSV-File",
                        "An error occurred while reading " + PathUtils.getAbsolutePath(path),
                         "Details: " + e.getMessage(), false, parent, new ComponentKind[0]);
            }
        });
    }


    private void importCsv(Path path) throws IOException {
        List<ReviewUser> list = new ArrayList<>();
        try (final BufferedReader reader = PathUtils.openReader(path, false);) {
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                if (line.isEmpty()) {
                    continue;
                }
                final List<String> values = StringUtils.split(line, ",\t", false);
                // A line with fewer than three values aborts the whole import before the table is
                // touched.
                if (values.size() < 3) {
                    throw new IOException("Invalid line '" + line + "': expected two or more comma-separated values: <name>,<email>,<contact-uri>,[<alias1>,<alias2>,...]");
                }
                String alias = StringUtils.trimToNull(values.getFirst());
                String email = StringUtils.trimToNull(values.get(1));
                String contact = StringUtils.trimToNull(values.get(2));

                // Only the email is mandatory; a missing name or contact stays null.
                if (email == null) {
                    throw new IOException("Invalid line '" + line + "': missing email address");
                }
                List<String> aliases = new ArrayList<>();
                for (int i = 3; i < values.size(); i++) {
                    // Alias values that trimToNull turns into null are skipped rather than added.
                    String candidate = StringUtils.trimToNull(values.get(i));
                    if (candidate != null) {
                        aliases.add(candidate);
                    }
                }
                list.add(ReviewUser.of(email, alias, contact, aliases));
            }
        }
        // Validation passed - update the list.
        userList.getInput().clear();
        userList.getInput().addAll(list);
    }
}
