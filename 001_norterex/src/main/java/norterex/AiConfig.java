/*
 * Parses the "ai-llm" and "ai-commit-message" configuration sections into unmodifiable lists of
 * LLM definitions and commit-message prompt profiles. load first collects the enabled LLMs. It
 * then builds one profile per enabled ai-commit-message subsection, each of which must name a
 * loaded LLM; when there are no subsections, it builds one default profile per LLM. Section-level
 * maxDiffSize, enabled and debug values serve as defaults for the subsections. writeDefaults sets
 * type, model and url for a single "github" LLM entry and then calls load on the writable config.
 */
package norterex;

import java.io.IOException;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SequencedSet;

import lombok.SneakyThrows;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

class AiConfig {
    private final List<LlmConfig> llms;
    private final List<CommitMessagePrompt> profiles;
    private final boolean autoTransfer;

    public static AiConfig load(@NotNull Config config, @NotNull ConfigContext c) throws GitConfigException {
        List<LlmConfig> llms = new ArrayList<>();
        // The type, url and required keys are read and validated before the enabled check, so a
        // disabled entry with an unknown type or malformed url still throws GitConfigException.
        for (String name : config.getSubsectionNames("ai-llm")) {
            LlmType type = LlmType.fromId(config.getRequiredString("ai-llm", name, "type"));
            URI url = readUrl(config, "ai-llm", name, "url");
            String model = config.getRequiredString("ai-llm", name, "model");
            String apiKey = config.getValue("ai-llm", name, "apiKey");
            String parameters = config.getValue("ai-llm", name, "parameters");
            if (!config.getBoolean("ai-llm", name, "enabled", true)) {
                continue;
            }
            Map params = new HashMap<>();
            // Parameters must form a JSON object whose entries become the extra request
            // parameters; for example, {"temperature":0.2} yields one entry. A parse error or any
            // other JSON value throws, and an absent value leaves the map empty.
            if (parameters != null) {
                Object parsed;
                try {
                    parsed = new JSONParser().parse(parameters);
                } catch (ParseException e) {
                    throw new GitConfigException("Invalid parameter specification '" + parameters + "'", e);
                }
                if (!(parsed instanceof JSONObject)) {
                    throw new GitConfigException("Invalid parameter specification '" + parameters + "'");
                }

                params.putAll((JSONObject) parsed);
            }

            llms.add(new LlmConfig(name, type, url, apiKey, model, params));
        }

        boolean autoTransfer = config.getBoolean("ai-commit-message", "autoTransferOptions", false);
        // Every subsection inherits these defaults: maxDiffSize 8192, enabled true and debug
        // false.
        int defaultMaxDiffSize = config.getInt("ai-commit-message", null, "maxDiffSize", 8192);
        boolean enabled = config.getBoolean("ai-commit-message", null, "enabled", true);
        boolean debug = config.getBoolean("ai-commit-message", null, "debug", false);

        List<CommitMessagePrompt> profiles = new ArrayList<>();
        SequencedSet<String> subsections = config.getSubsectionNames("ai-commit-message");
        if (subsections.size() >= 1) {
            for (String name : subsections) {
                String llm = config.getRequiredString("ai-commit-message", name, "llm");
                MessageMode mode = MessageMode.parse(config.getValue("ai-commit-message", name, "mode"), MessageMode.MERGE);
                int maxDiffSize = config.getInt("ai-commit-message", name, "maxDiffSize", defaultMaxDiffSize);
                boolean debug2 = config.getBoolean("ai-commit-message", name, "debug", debug);
                // As with LLMs, the required llm key is read before the enabled check, so a
                // disabled subsection without it still fails.
                if (!config.getBoolean("ai-commit-message", name, "enabled", enabled)) {
                    continue;
                }

                String prompt = resolvePrompt(name, config, c);
                // Only enabled LLMs are in the list, so naming a disabled LLM fails here with "not
                // found".
                LlmConfig llmConfig = llms.stream().filter(candidate -> candidate.name.equals(llm)).findFirst().orElse(null);
                if (llmConfig == null) {
                    throw new GitConfigException("LLM '" + llm + "' not found.");
                }
                profiles.add(new CommitMessagePrompt(name, llmConfig, mode, maxDiffSize, debug2, prompt));
            }
        } else {
            // Without subsections, each LLM becomes a profile with its own name, MERGE mode, the
            // section defaults and no prompt. With enabled false, no profile is made.
            if (enabled) {
                for (LlmConfig profile : llms) {
                    profiles.add(new CommitMessagePrompt(profile.name, profile, MessageMode.MERGE, defaultMaxDiffSize, debug, null));
                }
            }
        }

        return new AiConfig(llms, profiles, autoTransfer);
    }

    public static void writeDefaults(@NotNull WritableConfig config) throws SourceException {
        String name = "github";
        config.setValue("ai-llm", name, "type", LlmType.GITHUB.getTypeName());
        config.setValue("ai-llm", name, "model", "gpt-4.1");
        config.setValue("ai-llm", name, "url", "https://models.inference.ai.azure.com");
        config.load();
    }

    private AiConfig(List<LlmConfig> llms, List<CommitMessagePrompt> profiles, boolean autoTransfer) {
        // List.copyOf stores unmodifiable copies, so getCommitProfiles can hand out the list
        // directly.
        this.llms = List.copyOf(llms);
        this.profiles = List.copyOf(profiles);
        this.autoTransfer = autoTransfer;
    }

    public boolean isEmpty() {
        // True only when both lists are empty; with enabled false and LLMs configured, profiles is
        // empty but this returns false.
        return profiles.isEmpty() && llms.isEmpty();
    }

    public List<CommitMessagePrompt> getCommitProfiles() {
        return profiles;
    }

    public boolean isDebug() {
        return autoTransfer;
    }

    @Nullable
    private static String resolvePrompt(@NotNull String section, @NotNull Config config, @NotNull ConfigContext c) throws GitConfigException {
        String promptFile = config.getValue("ai-commit-message", section, "promptFile");
        if (promptFile != null) {
            // findLast locates the config that last set promptFile, so a relative path resolves
            // against the file that declared it. A config with no path cannot resolve it.
            Config location = Assertions.requireNotNull(Config.findLast(config, "ai-commit-message", section, "promptFile"));
            Path baseFile = location.getPath();
            if (baseFile == null) {
                throw new GitConfigException("Can't resolve '" + promptFile + "' against unknown config base file");
            }
            Path prompt = FileSource.resolveFile(promptFile, baseFile, c.getDir());
            if (prompt == null) {
                throw new GitConfigException("Can't resolve '" + promptFile + "' against config base file '" + baseFile + "'");
            }

            try {
                // Line endings are normalised before trimming; for example, "a\r\nb\r" becomes
                // "a\nb".
                return Files.readString(prompt).replace("\r\n", "\n").replace("\r", "\n").trim();
            } catch (IOException e) {
                throw new GitConfigException("Failed to read '" + promptFile + "'");
            }
        } else {
            // This is read only when promptFile is absent, so promptFile takes precedence.
            String prompt = config.getValue("ai-commit-message", section, "prompt");
            return StringUtils.stripIndentation(prompt);
        }
    }

    @NotNull
    private static URI readUrl(@NotNull Config config, String section, String name, String key) throws GitConfigException {
        try {
            return URI.create(StringUtils.ensureTrailing(config.getRequiredString(section, name, key), '/'));
        } catch (IllegalArgumentException e) {
            throw new GitConfigException(e);
        }
    }
}
