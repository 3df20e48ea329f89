package in.bloodred;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import org.bukkit.Server;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Drives the stand-in server as its console does, with the plug-in loaded from the classpath. */
class BannedWordsEffectiveTest {
    @TempDir
    File folder;
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private Server server;

    /** Enables the plug-in, its shipped config.yml first edited by pairs of text and replacement. */
    private void enable(String... edits) throws Exception {
        // Starts from the config.yml packed on the classpath; each pair replaces every occurrence
        // of its first text, pairs in order, and an odd count fails at edits[i + 1].
        String config = new String(getClass().getResourceAsStream("/config.yml").readAllBytes());
        for (int i = 0; i < edits.length; i += 2) {
            config = config.replace(edits[i], edits[i + 1]);
        }
        // Written before the server starts so the plug-in loads the edited text; with no file, as
        // in the first test, the plug-in creates one itself.
        Files.createDirectories(config().getParent());
        Files.writeString(config(), config);
        // The constructor makes this thread the server thread and registers the Server with
        // Bukkit, so a second enable in one test replaces the first server.
        server = new Server(folder, new PrintStream(out, true));
        server.load(getClass().getClassLoader());
    }

    private Path config() {
        return folder.toPath().resolve("plugins/BannedWordsEffective/config.yml");
    }

    /** Handles the lines, then checks what the server printed meanwhile: it holds each text, and none after "!". */
    private void expect(String lines, String... texts) throws Exception {
        out.reset();
        for (String line : lines.split("\n")) {
            server.handle(line);
        }
        check(texts);
    }

    private void check(String... texts) {
        for (String text : texts) {
            // A leading ! is stripped and inverts the check: a text passes when its presence
            // differs from having the !, so !<alice> passes only if <alice> was never printed.
            assertTrue(out.toString().contains(text.replaceFirst("^!", "")) != text.startsWith("!"), text + " in:\n" + out);
        }
    }

    private void await(String text) throws InterruptedException {
        // Polls every 100 ms, about ten seconds at most, then asserts once more so a timeout fails
        // with the whole buffer in its message.
        for (int i = 0; i < 100 && !out.toString().contains(text); i++) {
            Thread.sleep(100);
        }
        assertTrue(out.toString().contains(text), text + " in:\n" + out);
    }

    @Test
    void enableWritesConfigStartsMetricsAndRegistersHandlers() throws Exception {
        server = new Server(folder, new PrintStream(out, true));
        server.load(getClass().getClassLoader());
        assertTrue(Files.exists(config()));
        assertTrue(Files.readString(folder.toPath().resolve("plugins/bStats/config.yml")).contains("serverUuid"));
        expect("join alice\nchat alice bad", "!<alice>");
        // Every enabled: false in the file turns true while the URL stays unset; the warning may
        // come after load returns, hence await.
        enable("enabled: false", "enabled: true");
        await("Discord webhook is enabled but URL is not set!");
    }

    @Test
    void chatHitIsCancelledWithWarningAndCleanMessagePasses() throws Exception {
        enable();
        expect("join alice\nchat alice that was BAD\nchat alice hello", "[to alice] [BannedWordsEffective] You used a banned word: bad", "!<alice> that", "<alice> hello");
    }

    @Test
    void censorRewritesChatBookAndSign() throws Exception {
        enable("action: CANCEL_EVENT", "action: CENSOR");
        expect("join alice\nchat alice Bad day\nbook alice bad title|a darn page|clean\nsign alice hi|so BAD||heck",
                "<alice> *** day", "title=*** title, pages=[a **** page, clean]", "[hi, so ***, , ****]", "![to alice]");
    }

    @Test
    void punishmentsKickAndBanOrWarn() throws Exception {
        enable();
        for (String action : new String[] {"KICK", "ACCOUNT_BAN", "IP_BAN", "ACCOUNT_WITH_IP_BAN", "CANCEL_EVENT_WITH_SEND_WARNING", "SHOUT"}) {
            // Rewrites the action on disk and applies it with bwe reload, so one server runs every
            // action; naming each player after its action gives each a new address.
            Files.writeString(config(), Files.readString(config()).replaceFirst("action: \\w+", "action: " + action));
            boolean warns = action.equals("SHOUT") || action.endsWith("WARNING");
            // For IP_BAN this expects a kick with the reason, no name ban, a ban of a 127.0.0.
            // address and a refused second join; warning actions expect the message instead and no
            // ban.
            expect("bwe reload\njoin " + action + "\nchat " + action + " bad\njoin " + action,
                    (warns ? "[to " + action + "] [BannedWordsEffective]" : action + " was kicked:") + " You used a banned word: bad",
                    (action.startsWith("ACCOUNT") ? "" : "!") + "Banned " + action + ":",
                    (action.contains("IP") ? "" : "!") + "Banned 127.0.0.", (action.contains("BAN") ? "" : "!") + "can't join: banned");
        }
    }

    @Test
    void displayNameHitIsKickedAtJoin() throws Exception {
        enable();
        // A third word sets the display name, so bob joins as Heckler while carol's name is clean.
        expect("join bob Heckler\njoin carol Carol", "bob was kicked: Your display name contains a banned word!", "!carol was kicked");
    }

    @Test
    void bookHitInTitleOrPageIsCancelled() throws Exception {
        enable();
        // Book lines are title|page|page; a hit in the title (Bad) and one in a page (d4rn) are
        // both cancelled.
        expect("join alice\nbook alice Bad|fine\nbook alice fine|d4rn", "Your book contains a banned word", "!Book saved");
        expect("book alice fine|page", "Book saved by alice: title=fine, pages=[page]");
    }

    @Test
    void signHitIsCancelled() throws Exception {
        enable();
        // Sign text splits on | and is padded to four lines, so hi|there prints as [hi, there, ,
        // ].
        expect("join alice\nsign alice hi||bad\nsign alice hi|there", "Your sign contains a banned word", "!bad,", "Sign placed by alice: [hi, there, , ]");
    }

    @Test
    void anvilHitEmptiesResultAndWarns() throws Exception {
        enable();
        expect("join alice\nanvil alice darn sword", "You can't name items with banned words: d[a4]rn", "Anvil result slot: empty");
        expect("anvil alice sword", "Anvil result slot: sword");
    }

    @Test
    void commandHitIsCancelledAndCleanOneRuns() throws Exception {
        enable();
        expect("join alice\ncmd alice /say bad\ncmd alice /say hi", "You used a banned word in your command: bad", "!] bad", "[alice] hi");
        expect("say bad\nsay good", "[to CONSOLE] [BannedWordsEffective] The command contains a banned word: bad", "!] bad", "[CONSOLE] good");
    }

    @Test
    void entriesAreCaseInsensitiveRegexOrPlainTextAndFirstEntryWins() throws Exception {
        // Adds a(b, which is no valid regex, after heck; xA(By must still hit it as plain text
        // ignoring case, and heck and bad must report bad.
        enable("  - heck", "  - heck\n  - a(b");
        expect("join alice\nchat alice D4RN\nchat alice xA(By\nchat alice heck and bad", "banned word: d[a4]rn", "banned word: a(b", "banned word: bad", "!<alice>");
    }

    @Test
    void bweCommandChecksPermissionsAndChangesTheList() throws Exception {
        enable();
        expect("join alice\ncmd alice /bwe add evil", "You don't have permission to use this command.");
        expect("op alice\ncmd alice /bwe add evil\nchat alice so evil", "Banned word 'evil' added successfully.", "!<alice>");
        expect("cmd alice /bwe remove d[a4]rn\nchat alice darn", "Banned word 'd[a4]rn' removed successfully.", "<alice> darn");
        // add and remove are saved to config.yml: evil is listed and rn appears nowhere in the
        // file.
        assertTrue(Files.readString(config()).matches("(?s).*- evil.*") && !Files.readString(config()).contains("rn"));
        Files.writeString(config(), Files.readString(config()).replace("- heck", "- nope"));
        expect("bwe reload\nchat alice heck nope", "Configuration reloaded successfully.", "banned word: nope");
        expect("bwe toggle\nchat alice nope", "Plugin is now disabled.", "<alice> nope");
        expect("bwe toggle\nchat alice nope", "Plugin is now enabled.", "!<alice>");
        expect("cmd alice /bwe remove bad\nbwe remove nope", "Banned word 'bad' removed successfully.", "Banned word 'nope' removed successfully.");
        for (String line : new String[] {"bwe", "bwe foo", "bwe add", "bwe remove"}) {
            expect(line, "Invalid usage of the command.");
        }
    }

    @Test
    void hitsAreReportedToTheWebhookAndStopClosesIt() throws Exception {
        // Enables the webhook with a URL of webhook form; the report is sent in the background, so
        // await its log line before checking the fields printed with it.
        enable("enabled: false", "enabled: true", "url: \"\"", "url: \"https://discord.com/api/webhooks/123/token\"");
        expect("join alice\nchat alice bad");
        await("Sent webhook message for banned word detection");
        // The player stands at 8.5, 64, -3.5, reported as X: 9, Y: 64, Z: -3.
        check("[Discord]   Check Type: Chat", "Player: **alice**", "Banned Word: `bad`", "Action: CANCEL_EVENT",
                "Location: X: 9, Y: 64, Z: -3", "World: world", "Player UUID: ");
        expect("join bob Bad Bob");
        await("Sent webhook message");
        check("Check Type: Display name of player", "!Location", "!World");
        server.stop();
        expect("cmd alice /say bad", "Cannot send to closed client!");
    }

    @Test
    void updateCheckReportsANewerVersionOnlyAndFailures() throws Exception {
        Path versions = folder.toPath().resolve("versions.json");
        Files.writeString(versions, "[{\"version_number\":\"9.9.9\"},{\"version_number\":\"1.0.0\"}]");
        // A JVM-wide property, cleared only at the end, so a failure before then leaves it set for
        // later tests; with it the update check reads this file.
        System.setProperty("modrinth.versions", versions.toString());
        enable();
        await("A new version of BannedWordsEffective is available: 9.9.9");
        Files.writeString(versions, "[{\"version_number\":\"1.0.0\"}]");
        enable();
        // An up-to-date result prints nothing, so only a fixed wait precedes the check that 1.0.0
        // was not announced.
        Thread.sleep(2000);
        check("!available: 1.0.0");
        System.clearProperty("modrinth.versions");
        enable();
        await("Failed to check for updates: Unexpected code");
    }
}
