/*
 * Filters player text on a Bukkit server against a configurable list of banned patterns, and can
 * punish the sender and report each hit to a Discord webhook. Chat, join display names, book
 * edits, sign edits, anvil renames, and player and console commands each pass their text through
 * findBannedWord, and some also pass it through censorBannedWords. The per-check config decides
 * the action, and handlePunishment applies it. The banned list, the enabled switch and the loaded
 * config are shared by every handler and are changed at runtime by the /bwe command in onCommand.
 * The Folia check must run before any scheduling, because scheduleTask and scheduleAsyncTask
 * choose their scheduler from it.
 */
package in.bloodred;

import club.minnced.discord.webhook.WebhookClient;
import club.minnced.discord.webhook.send.WebhookEmbed;
import club.minnced.discord.webhook.send.WebhookEmbedBuilder;
import club.minnced.discord.webhook.send.WebhookMessageBuilder;

import java.io.IOException;
import java.lang.reflect.Method;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.bstats.bukkit.Metrics;
import org.bstats.charts.SimplePie;
import org.bukkit.BanList;
import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.SignChangeEvent;
import org.bukkit.event.inventory.PrepareAnvilEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerEditBookEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.server.ServerCommandEvent;
import org.bukkit.inventory.meta.BookMeta;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The same object is the plugin, the event listener and the command executor, so all handlers
 * share its fields directly.
 */
public class BannedWordsEffective extends JavaPlugin implements Listener {
    /**
     * Entries are tried as case-insensitive regular expressions, or as plain substrings when they
     * do not compile; list order decides which entry is reported first.
     */
    private List<String> bannedWords;
    /**
     * Every handler returns at once while this is false; /bwe toggle flips it in memory only, so a
     * reload or restart leaves or restores it as it was set in onEnable.
     */
    private boolean enabled;
    /**
     * Set once in onEnable from the presence of the Folia region server class, and read on every
     * scheduling call.
     */
    private boolean isFolia;
    /**
     * Replaced on /bwe reload, so handlers always read check settings from the latest loaded file.
     */
    private FileConfiguration config;
    /**
     * Stays null when the webhook is disabled or its URL is blank, which makes sendWebhookMessage
     * a no-op.
     */
    private WebhookClient webhookClient;

    /**
     * Order matters here: the default file is written before getConfig so the keys exist, the list
     * is loaded before events are registered, and isFolia is set before checkForUpdates schedules
     * its async task.
     */
    @Override
    public void onEnable() {
        // Initialize configuration
        saveDefaultConfig();
        // Starts metrics reporting and adds a pie chart that always reports the same constant
        // value.
        Metrics metrics = new Metrics(this, 22665);
        metrics.addCustomChart(new SimplePie("chart_id", () -> "My value"));
        config = getConfig();
        loadConfigValues();
        // Must run before checkForUpdates below, since scheduleAsyncTask branches on this flag.
        isFolia = checkFolia();
        // Register events
        Bukkit.getPluginManager().registerEvents(this, this);
        enabled = true;
        checkForUpdates();

        // Initialize Discord webhook if enabled
        if (config.getBoolean("discord-webhook.enabled")) {
            String webhookUrl = config.getString("discord-webhook.url");
            // A missing or empty URL only logs a warning; detection and punishment still work
            // without reporting.
            if (webhookUrl != null && !webhookUrl.isEmpty()) {
                webhookClient = WebhookClient.withUrl(webhookUrl);
            } else {
                getLogger().warning("Discord webhook is enabled but URL is not set!");
            }
        }
    }
    /**
     * Detects Folia by whether its region server class can be loaded; loading it has no other
     * effect.
     */
    private boolean checkFolia() {
        try {
            Class.forName("io.papermc.paper.threadedregions.RegionizedServer");
            getLogger().info("Folia detected, using region-based scheduling.");
            return true;
        } catch (ClassNotFoundException e) {
            getLogger().info("Folia not detected, using standard Bukkit scheduling.");
            return false;
        }
    }
    /**
     * Closing the client releases its sending resources; nothing is sent after this.
     */
    @Override
    public void onDisable() {
        // Close webhook client when disabling
        if (webhookClient != null) {
            webhookClient.close();
        }
    }

    /**
     * Called at enable and on /bwe reload; it discards any list built up in memory and rebuilds it
     * from the current config.
     */
    private void loadConfigValues() {
        // Chat reads the list off the server thread while /bwe changes it, so each change makes a copy.
        bannedWords = new CopyOnWriteArrayList<>(config.getStringList("banned-words"));
    }

    // Event handlers
    @EventHandler
    public void onPlayerChat(AsyncPlayerChatEvent event) {
        // The scan runs before the enabled check for this action, so a pattern list is always
        // searched even when chat checks are off.
        if (!enabled) return;

        String bannedWord = findBannedWord(event.getMessage());
        // With CENSOR the message is rewritten and still delivered; every other action cancels it,
        // so no one sees the original.
        if (config.getBoolean("checks.chat.enabled") && bannedWord != null) {
            String punishment = config.getString("checks.chat.action", "CANCEL_EVENT");
            if (punishment == null) {
                punishment = config.getString("checks.chat.punishment", "CANCEL_EVENT");
            }
            // For example, with the entry "bad" and the message "so BAD", the message goes out as
            // "so ***".
            if (punishment.equals("CENSOR")) {
                event.setMessage(censorBannedWords(event.getMessage()));
            } else {
                // Chat runs off the server thread, so kicks and bans go back to it.
                final String action = punishment;
                scheduleTask(() -> handlePunishment(event.getPlayer(), action, "You used a banned word: " + bannedWord));
                event.setCancelled(true);
            }
            // The webhook report is sent for both the censor and the cancel paths, naming the
            // first matching entry.
            sendWebhookMessage("Chat", event.getPlayer(), bannedWord, punishment, event.getPlayer().getLocation().toString(), event.getPlayer().getWorld().getName());
        }
    }


    /**
     * Display names are checked once, at join, and the default action is KICK rather than
     * CANCEL_EVENT because there is no event to cancel.
     */
    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        if (!enabled) return;

        String bannedWord = findBannedWord(event.getPlayer().getDisplayName());
        if (config.getBoolean("checks.player-display-name.enabled") && containsBannedWord(event.getPlayer().getDisplayName())) {
            String punishment = config.getString("checks.player-display-name.action","KICK");
            if (punishment == null)
                punishment= config.getString("checks.player-display-name.punishment","KICK");
            // This runs on the join event's own thread, so the kick is applied directly, without
            // scheduleTask.
            handlePunishment(event.getPlayer(), punishment, "Your display name contains a banned word!");
            // Location and world are passed as null, so those two fields are left out of the
            // embed.
            sendWebhookMessage("Display name of player", event.getPlayer(), bannedWord, punishment, null, null);
        }
    }



    /**
     * Title and every page are scanned. Under CENSOR each offending part is masked and the edited
     * meta is written back. Under any other action the whole edit is cancelled once, however many
     * parts matched.
     */
    @EventHandler
    public void onPlayerEditBook(PlayerEditBookEvent event) {
        if (!enabled) return;

        if (config.getBoolean("checks.book.enabled")) {
            String punishment = config.getString("checks.book.action", "CANCEL_EVENT");
            if (punishment == null) {
                punishment = config.getString("checks.book.punishment", "CANCEL_EVENT");
            }
            boolean containsBannedWord = false;
            // A book that is still unsigned has no title, so the title scan is skipped when it is
            // null.
            String newTitle = event.getNewBookMeta().getTitle();
            if (newTitle != null) {
                String bannedWord = findBannedWord(newTitle);
                if (bannedWord != null) {
                    containsBannedWord = true;
                    if (punishment.equals("CENSOR")) {
                        newTitle = censorBannedWords(newTitle);
                    }
                }
            }
            // Pages are copied into a modifiable list so that censored pages can be set by index
            // and handed back through setPages.
            List<String> newPages = new ArrayList<>(event.getNewBookMeta().getPages());
            for (int i = 0; i < newPages.size(); i++) {
                String bannedWord = findBannedWord(newPages.get(i));
                if (bannedWord != null) {
                    containsBannedWord = true;
                    if (punishment.equals("CENSOR")) {
                        newPages.set(i, censorBannedWords(newPages.get(i)));
                    }
                }
            }

            // The flag collects hits from both the title and the pages, so one report and at most
            // one punishment go out per edit.
            if (containsBannedWord) {
                if (punishment.equals("CENSOR")) {
                    BookMeta newBookMeta = event.getNewBookMeta();
                    newBookMeta.setTitle(newTitle);
                    newBookMeta.setPages(newPages);
                    event.setNewBookMeta(newBookMeta);
                } else {
                    event.setCancelled(true);
                    handlePunishment(event.getPlayer(), punishment, "Your book contains a banned word");
                }
                // The report names the generic text "Banned word" rather than the entry that
                // matched, because the matches were not kept across the loop.
                sendWebhookMessage("Book", event.getPlayer(), "Banned word", punishment, event.getPlayer().getLocation().toString(), event.getPlayer().getWorld().getName());
            }
        }
    }


    /**
     * Each sign line is scanned on its own; under CENSOR the matching lines are masked in place on
     * the event, so the sign is placed with asterisks.
     */
    @EventHandler
    public void onSignChange(SignChangeEvent event) {
        if (!enabled) return;

        if (config.getBoolean("checks.sign.enabled")) {
            String punishment = config.getString("checks.sign.action", "CANCEL_EVENT");
            if (punishment == null) {
                punishment = config.getString("checks.sign.punishment", "CANCEL_EVENT");
            }
            boolean containsBannedWord = false;
            for (int i = 0; i < event.getLines().length; i++) {
                String bannedWord = findBannedWord(event.getLine(i));
                if (bannedWord != null) {
                    containsBannedWord = true;
                    if (punishment.equals("CENSOR")) {
                        event.setLine(i, censorBannedWords(event.getLine(i)));
                    }
                }
            }

            if (containsBannedWord) {
                // Any action but CENSOR cancels the whole sign change and then punishes once,
                // after all lines have been scanned.
                if (!punishment.equals("CENSOR")) {
                    event.setCancelled(true);
                    handlePunishment(event.getPlayer(), punishment, "Your sign contains a banned word");
                }
                sendWebhookMessage("Sign", event.getPlayer(), "Banned word", punishment, event.getPlayer().getLocation().toString(), event.getPlayer().getWorld().getName());
            }
        }
    }


    /**
     * Only the item's display name on the prepared result is checked; a hit clears the output slot
     * so the renamed item cannot be taken.
     */
    @EventHandler
    public void onPrepareAnvil(PrepareAnvilEvent event) {
        if (!enabled) return;

        // The null and hasItemMeta checks guard the getItemMeta call below when the anvil has no
        // valid output.
        if (config.getBoolean("checks.anvil.enabled") && event.getResult() != null && event.getResult().hasItemMeta()) {
            String punishment = config.getString("checks.anvil.action", "CANCEL_EVENT");
            if (punishment == null) {
                punishment = config.getString("checks.anvil.punishment", "CANCEL_EVENT");
            }
            String bannedWord = findBannedWord(event.getResult().getItemMeta().getDisplayName());
            if (bannedWord != null) {
                // Setting the result to null empties the anvil output; the event itself is not
                // cancelled.
                event.setResult(null);
                // The viewer is cast to Player on the assumption that only players open anvil
                // views.
                Player player = (Player) event.getView().getPlayer();
                handlePunishment(player, punishment, "You can't name items with banned words: " + bannedWord);
                sendWebhookMessage("Renaming item on anvil", player, bannedWord, punishment, player.getLocation().toString(), player.getWorld().getName());
            }
        }
    }


    /**
     * LOWEST priority runs this before other listeners, so a blocked command is cancelled before
     * they handle it.
     */
    @EventHandler(priority = EventPriority.LOWEST)
    public void onPlayerCommandPreprocess(PlayerCommandPreprocessEvent event) {
        if (!enabled) return;

        if (config.getBoolean("checks.command.enabled")) {
            // Drops the leading slash. For example, "/Msg Bob hi" gives command "msg" and
            // arguments "Bob hi", and the scanned text is "msg Bob hi".
            String message = event.getMessage().substring(1);
            String[] parts = message.split("\\s+", 2);
            String command = parts[0].toLowerCase();
            String arguments = parts.length > 1 ? parts[1] : "";

            // The plug-in's own /bwe is not checked, so listed entries can be added and removed.
            String bannedWord = command.equals("bwe") ? null : findBannedWord(command + " " + arguments);
            if (bannedWord != null) {
                String punishment = config.getString("checks.command.action", "CANCEL_EVENT");
                if (punishment == null) {
                    punishment = config.getString("checks.command.punishment", "CANCEL_EVENT");
                }
                // A hit always cancels the command, whatever the configured action; the action
                // only decides the extra punishment.
                event.setCancelled(true);
                handlePunishment(event.getPlayer(), punishment, "You used a banned word in your command: " + bannedWord);
                sendWebhookMessage("Command", event.getPlayer(), bannedWord, punishment, event.getPlayer().getLocation().toString(), event.getPlayer().getWorld().getName());
            }
        }
    }
    /**
     * Console and command-block commands come without a slash, so the first word is compared to
     * bwe directly, ignoring case.
     */
    @EventHandler(priority = EventPriority.LOWEST)
    public void onServerCommand(ServerCommandEvent event) {
        if (!enabled) return;

        if (config.getBoolean("checks.command.enabled")) {
            String message = event.getCommand();
            String bannedWord = message.split("\\s+", 2)[0].equalsIgnoreCase("bwe") ? null : findBannedWord(message);
            if (bannedWord != null) {
                String punishment = config.getString("checks.command.action", "CANCEL_EVENT");
                if (punishment == null) {
                    punishment = config.getString("checks.command.punishment", "CANCEL_EVENT");
                }
                event.setCancelled(true);
                // The sender is always told and a warning is logged, since a non-player sender
                // cannot be kicked or banned.
                event.getSender().sendMessage(getPrefixedMessage("The command contains a banned word: " + bannedWord));
                getLogger().warning("Banned word detected in server command: " + bannedWord);
                // Punishment and the webhook report are only possible when a player is the sender.
                if (event.getSender() instanceof Player) {
                    handlePunishment((Player) event.getSender(), punishment, "You used a banned word in your command: " + bannedWord);
                    sendWebhookMessage("Command", (Player) event.getSender(), bannedWord, punishment, ((Player) event.getSender()).getLocation().toString(), ((Player) event.getSender()).getWorld().getName());

                }
            }
        }
    }

    /**
     * Applies every entry in turn, so later entries see text that earlier ones have already
     * masked. A valid regex replaces each match with as many asterisks as the match is long, for
     * example "b.d" on "bid bud" gives "*** ***". An invalid one is matched literally, ignoring
     * case, and replaced by as many asterisks as the entry has characters.
     */
    private String censorBannedWords(String text) {
        for (String pattern : bannedWords) {
            try {
                Pattern regexPattern = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE);
                text = regexPattern.matcher(text).replaceAll(match -> String.join("", Collections.nCopies(match.group().length(), "*")));
            } catch (PatternSyntaxException e) {
                // If it's not a valid regex, treat it as a literal string
                text = text.replaceAll("(?i)" + Pattern.quote(pattern), String.join("", Collections.nCopies(pattern.length(), "*")));
            }
        }
        return text;
    }

    /**
     * Returns the first entry, in list order, that matches anywhere in the text, or null for null
     * text or no match. An entry that is not a valid regex, such as "[abc", is compared as a
     * lower-cased substring instead. Each entry is compiled anew on every call.
     */
    private String findBannedWord(String text) {
        if (text == null) return null;
        for (String pattern : bannedWords) {
            try {
                Pattern regexPattern = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE);
                if (regexPattern.matcher(text).find()) {
                    return pattern;
                }
            } catch (PatternSyntaxException e) {
                // If it's not a valid regex, treat it as a literal string
                if (text.toLowerCase().contains(pattern.toLowerCase())) {
                    return pattern;
                }
            }
        }
        return null;
    }

    /**
     * Boolean form of findBannedWord, used by the join check.
     */
    private boolean containsBannedWord(String text) {
        return findBannedWord(text) != null;
    }

    /**
     * Maps an action name to its effect on the player. The ban actions add a name ban, an IP ban
     * or both, each with the message as reason and no expiry, and then kick. CENSOR does nothing
     * here because masking is done by the caller. CANCEL_EVENT, and any name not listed, only
     * sends a warning; cancelling the event is also left to the caller.
     */
    private void handlePunishment(Player player, String punishment, String message) {
        switch (punishment) {
            case "ACCOUNT_BAN":
                Bukkit.getBanList(BanList.Type.NAME).addBan(player.getName(), message, null, null);
                player.kickPlayer(message);
                break;
            case "IP_BAN":
                // The IP ban uses the textual form of the player's current connection address.
                Bukkit.getBanList(BanList.Type.IP).addBan(player.getAddress().getAddress().getHostAddress(), message, null, null);
                player.kickPlayer(message);
                break;
            case "KICK":
                player.kickPlayer(message);
                break;
            case "ACCOUNT_WITH_IP_BAN":
                Bukkit.getBanList(BanList.Type.IP).addBan(player.getAddress().getAddress().getHostAddress(), message, null, null);
                Bukkit.getBanList(BanList.Type.NAME).addBan(player.getName(), message, null, null);
                player.kickPlayer(message);
                break;
            case "CANCEL_EVENT_WITH_SEND_WARNING":
                player.sendMessage(getPrefixedMessage(message));
                break;
            case "CENSOR":
                    break;
            case "CANCEL_EVENT":
            default:
                player.sendMessage(getPrefixedMessage(message));
        }
    }

    /**
     * Turns the ampersand colour codes into chat colour codes on each call, then puts the prefix
     * before the message.
     */
    private String getPrefixedMessage(String message) {
        String prefix = ChatColor.translateAlternateColorCodes('&', "&8[&c&lBannedWordsEffective&r&8]&a ");
        return prefix + message;
    }
    /**
     * Takes the text of a Bukkit location and reads its second, third and fourth comma-separated
     * pieces as key=value pairs. For
     * "Location{world=CraftWorld{name=world},x=10.6,y=64.0,z=-3.2,pitch=0.0,yaw=90.0}" those are
     * "x=10.6", "y=64.0" and "z=-3.2", which round to "X: 11, Y: 64, Z: -3".
     */
    public String formatLocation(String locationString) {
        // Split the string by commas
        String[] parts = locationString.split(",");

        // Extract the x, y, z values
        String xString = parts[1].split("=")[1];
        String yString = parts[2].split("=")[1];
        String zString = parts[3].split("=")[1];

        // Parse the values to double, round them, then convert to int
        int x = (int) Math.round(Double.parseDouble(xString));
        int y = (int) Math.round(Double.parseDouble(yString));
        int z = (int) Math.round(Double.parseDouble(zString));

        // Return the formatted string
        return String.format("X: %d, Y: %d, Z: %d", x, y, z);
    }

    /**
     * Builds one embed per detection with check type, player name, matched entry and action, adds
     * location and world only when they are non-null, and always adds the UUID. Sending is
     * asynchronous: the handler does not wait, and the result is only logged.
     */
    private void sendWebhookMessage(String checkType, Player player, String bannedWord, String punishment, String eventlocation, String eventworld) {
        if (webhookClient == null) return;

        WebhookEmbedBuilder embed = new WebhookEmbedBuilder();
        embed.setColor(0x555555)
                .setTitle(new WebhookEmbed.EmbedTitle("Banned Word Detected", null))
                .setDescription("A banned word was detected on the server.")
                .addField(new WebhookEmbed.EmbedField(false, "Check Type", checkType))
                .addField(new WebhookEmbed.EmbedField(false, "Player", "**" + player.getName() + "**"))
                .addField(new WebhookEmbed.EmbedField(false, "Banned Word", "`" + bannedWord + "`"))
                .addField(new WebhookEmbed.EmbedField(false, "Action", punishment));

        if (eventlocation != null){
            // The location text is reformatted into rounded block coordinates before it goes into
            // the embed.
            embed.addField(new WebhookEmbed.EmbedField(false, "Location",formatLocation(eventlocation)));
        }
        if (eventworld != null){
            embed.addField(new WebhookEmbed.EmbedField(false, "World", eventworld));
        }
        embed.addField(new WebhookEmbed.EmbedField(false, "Player UUID", player.getUniqueId().toString()));

        embed.setFooter(new WebhookEmbed.EmbedFooter("BannedWordsEffective Plugin", null))
                .setTimestamp(Instant.now());

        embed.setThumbnailUrl("https://cdn.modrinth.com/data/djIh90x5/10af592129d2fdaa27769f796e7f35aa57c9264b.png");

        webhookClient.send(new WebhookMessageBuilder()
                        .addEmbeds(embed.build())
                        .setUsername("BannedWordsEffective")
                        .setAvatarUrl("https://cdn.modrinth.com/data/djIh90x5/10af592129d2fdaa27769f796e7f35aa57c9264b.png")
                        .build())
                .thenAccept(message -> getLogger().info("Sent webhook message for banned word detection"))
                .exceptionally(error -> {
                    getLogger().warning("Failed to send webhook message: " + error.getMessage());
                    return null;
                });
    }
    /**
     * Runs a task on the main thread, or on Folia's global region scheduler, which it reaches by
     * reflection so the plugin also loads where that API is absent. If the reflective call fails,
     * it falls back to the Bukkit scheduler.
     */
    private void scheduleTask(Runnable task) {
        if (isFolia) {
            try {
                Method getGlobalRegionSchedulerMethod = Bukkit.class.getMethod("getGlobalRegionScheduler");
                Object globalRegionScheduler = getGlobalRegionSchedulerMethod.invoke(null);

                Method executeMethod = globalRegionScheduler.getClass().getMethod("execute", Plugin.class, Runnable.class);
                executeMethod.invoke(globalRegionScheduler, this, task);
            } catch (Exception e) {
                getLogger().warning("Failed to schedule task using Folia API: " + e.getMessage());
                Bukkit.getScheduler().runTask(this, task);
            }
        } else {
            Bukkit.getScheduler().runTask(this, task);
        }
    }

    /**
     * Same reflective lookup as scheduleTask: on Folia the task also goes to the global region
     * scheduler, while elsewhere it runs on a Bukkit async worker thread.
     */
    private void scheduleAsyncTask(Runnable task) {
        if (isFolia) {
            try {
                Method getGlobalRegionSchedulerMethod = Bukkit.class.getMethod("getGlobalRegionScheduler");
                Object globalRegionScheduler = getGlobalRegionSchedulerMethod.invoke(null);

                Method executeMethod = globalRegionScheduler.getClass().getMethod("execute", Plugin.class, Runnable.class);
                executeMethod.invoke(globalRegionScheduler, this, task);
            } catch (Exception e) {
                getLogger().warning("Failed to schedule async task using Folia API: " + e.getMessage());
                Bukkit.getScheduler().runTaskAsynchronously(this, task);
            }
        } else {
            Bukkit.getScheduler().runTaskAsynchronously(this, task);
        }
    }

    /**
     * Fetches the project's published version list, takes the first entry's version_number and
     * logs a notice when it differs in any way from the version in plugin.yml. Network, HTTP and
     * JSON errors are all caught and only logged, so startup is never blocked or broken by this
     * check.
     */
    private void checkForUpdates() {
        scheduleAsyncTask(() -> {
            try {
                OkHttpClient client = new OkHttpClient();
                Request request = new Request.Builder()
                        .url("https://api.modrinth.com/v2/project/bannedwordseffective/version")
                        .build();

                // try-with-resources closes the response and its body even when the status check
                // throws.
                try (Response response = client.newCall(request).execute()) {
                    if (!response.isSuccessful()) throw new IOException("Unexpected code " + response);
                    String responseBody = response.body().string();
                    JSONArray versions = new JSONArray(responseBody);
                    if (versions.length() > 0) {
                        JSONObject latestVersion = versions.getJSONObject(0);
                        String latestVersionNumber = latestVersion.getString("version_number");
                        if (!latestVersionNumber.equals(getDescription().getVersion())) {
                            getLogger().info("A new version of BannedWordsEffective is available: " + latestVersionNumber);
                            getLogger().info("You can download it from: https://modrinth.com/plugin/bannedwordseffective");
                        }
                    }
                }
            } catch (Exception e) {
                getLogger().warning("Failed to check for updates: " + e.getMessage());
            }
        });
    }

    /**
     * Handles /bwe reload, toggle, add and remove, each behind its own permission. It always
     * returns true, so Bukkit never prints the usage text itself.
     */
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (args.length == 0) {
            sender.sendMessage(getPrefixedMessage("Invalid usage of the command."));
            return true;
        }
        // The subcommand is matched ignoring case, while the word given to add or remove is kept
        // exactly as typed.
        switch (args[0].toLowerCase()) {
            case "reload":
                if (!sender.hasPermission("bwe.reload")) {
                    sender.sendMessage(getPrefixedMessage("You don't have permission to use this command."));
                    return true;
                }
                // The config is reloaded and then re-read into the field, so later handler calls
                // see the new check settings and a freshly built banned list.
                reloadConfig();
                config = getConfig();
                loadConfigValues();
                sender.sendMessage(getPrefixedMessage("Configuration reloaded successfully."));
                break;
            case "toggle":
                if (!sender.hasPermission("bwe.toggle")) {
                    sender.sendMessage(getPrefixedMessage("You don't have permission to use this command."));
                    return true;
                }
                enabled = !enabled;
                sender.sendMessage(getPrefixedMessage("Plugin is now " + (enabled ? "enabled" : "disabled") + "."));
                break;
            case "add":
                if (!sender.hasPermission("bwe.add")) {
                    sender.sendMessage(getPrefixedMessage("You don't have permission to use this command."));
                    return true;
                }
                if (args.length < 2) {
                    sender.sendMessage(getPrefixedMessage("Invalid usage of the command."));
                    return true;
                }
                // Only the first argument is used, so an entry containing spaces cannot be added
                // through this command.
                String wordToAdd = args[1];
                // A duplicate is ignored without any reply, and the file is not rewritten.
                if (!bannedWords.contains(wordToAdd)) {
                    bannedWords.add(wordToAdd);
                    // The in-memory list is written back to the config and saved, so the change
                    // survives a reload or restart.
                    config.set("banned-words", bannedWords);
                    saveConfig();
                    sender.sendMessage(getPrefixedMessage("Banned word '" + wordToAdd + "' added successfully."));
                }
                break;
            case "remove":
                if (!sender.hasPermission("bwe.remove")) {
                    sender.sendMessage(getPrefixedMessage("You don't have permission to use this command."));
                    return true;
                }
                if (args.length < 2) {
                    sender.sendMessage(getPrefixedMessage("Invalid usage of the command."));
                    return true;
                }
                String wordToRemove = args[1];
                // Removal needs an exact, case-sensitive match with a listed entry; otherwise
                // nothing happens and no reply is sent.
                if (bannedWords.contains(wordToRemove)) {
                    bannedWords.remove(wordToRemove);
                    config.set("banned-words", bannedWords);
                    saveConfig();
                    sender.sendMessage(getPrefixedMessage("Banned word '" + wordToRemove + "' removed successfully."));
                }
                break;
            default:
                sender.sendMessage(getPrefixedMessage("Invalid usage of the command."));
        }
        return true;
    }
}
