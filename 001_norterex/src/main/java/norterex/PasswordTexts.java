/*
 * Supplies fixed English UI strings for the password settings: category names, master password
 * titles, descriptions, option labels, hints and a warning.
 */
package norterex;

import java.nio.file.Path;

public class PasswordTexts {
    public static String getCategoryName() {
        return "Passwords";
    }

    public static String getCategoryTitle() {
        return "Passwords";
    }

    public static String getMasterPasswordTitle() {
        return "Master Password";
    }

    public static String getMasterPasswordDescription() {
        return "Configure the master password for the encrypted password store";
    }

    public static String getMasterPasswordExplanation() {
        return "The master password is used to protect passwords and passphrases which are used to authenticate with servers.";
    }

    public static String getChangeMasterPasswordTitle() {
        return "Change Master Password";
    }

    public static String getChangeMasterPasswordLabel() {
        // Built from the change title through UiStrings.ellipsize, so label and title stay in
        // step.
        return UiStrings.ellipsize(getChangeMasterPasswordTitle());
    }

    public static String getChangeMasterPasswordHint() {
        return "Change or reset the master password for the password store.";
    }

    public static String getUseMasterPasswordLabel() {
        return "Use the following master password";
    }

    public static String getMasterPasswordLabel() {
        return "Master Password";
    }

    public static String getRetypeLabel() {
        return "Retype Again";
    }

    public static String getNoMasterPasswordLabel() {
        return "Don't use a master password";
    }

    public static String getNoMasterPasswordWarning(Path passwordFile) {
        // The path is concatenated into the text, so the warning names the exact file whose
        // contents stay readable without a master password.
        return "Not using a master password makes your passwords and passphrases readable for everyone who has access to the password file located at " + passwordFile + ". Use this option only if you are sure that this file is safe.";
    }
}
