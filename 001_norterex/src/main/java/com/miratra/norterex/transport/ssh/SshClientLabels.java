/*
 * Supplies the fixed UI texts for choosing between the system SSH client and the own one.
 * SshSettingsPanel uses them as radio labels and descriptions, and the own-client label embeds
 * GitUser.getAuthorEmail().
 */
package com.miratra.norterex.transport.ssh;

import norterex.GitUser;

public final class SshClientLabels {
    public static String getIntroText() {
        return "If you are using SSH to connect to " + "other Git repositories, select what " + "SSH client to use.";
    }

    public static String getSystemClientLabel() {
        return "Use system SSH client";
    }

    public static String getOwnClientLabel() {
        return "Use " + GitUser.getAuthorEmail() + " as SSH client";
    }

    public static String getEasyDescription() {
        return "easy to set up and use, " + "supports public key and password authentication";
    }

    public static String getFlexibleDescription() {
        return "may be harder to configure and use for new users, " + "but is more flexible";
    }
}
