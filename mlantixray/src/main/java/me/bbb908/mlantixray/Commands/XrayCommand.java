/*
 * Handles the /xray command and its tab completion by lowercasing the first argument and branching
 * to reload, alerts, teleport or audit. Each branch checks sender type and permission before
 * acting. Reload rereads the plugin config and reruns config setup, and alerts flips a per-player
 * flag held by the alerts manager. Teleport looks up a stored location by numeric id on the shared
 * plugin instance's data collector, and audit opens an inventory built from the audit handler's
 * infraction data. Returning false from onCommand makes Bukkit show the command's registered
 * usage, while true suppresses it.
 */
package me.bbb908.mlantixray.Commands;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.bbb908.mlantixray.AuditGui.AuditGUI;
import me.bbb908.mlantixray.MLAntiXray;
import me.bbb908.mlantixray.Managers.AlertsManager;
import me.bbb908.mlantixray.Managers.AuditHandler;
import me.bbb908.mlantixray.Managers.ConfigHandler;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

public class XrayCommand implements CommandExecutor, TabCompleter {

	private final ConfigHandler configHandler;
	private final AlertsManager alertsManager;
	private final MLAntiXray plugin;

	public XrayCommand(MLAntiXray plugin, ConfigHandler configHandler) {
		this.plugin = plugin;
		this.configHandler = configHandler;
		// Fetched once here, so the plugin's alerts manager must already exist when this command
		// is constructed.
		this.alertsManager = plugin.getAlertsManager();
	}

	@Override
	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		if (args.length == 0) {
			sender.sendMessage(ChatColor.RED + "Usage: /xray <alerts|reload|teleport>");
			return true;
		}

		// Lowercasing makes subcommands case-insensitive, so "RELOAD" and "reload" take the same
		// branch.
		String subCommand = args[0].toLowerCase();

		if (subCommand.equals("reload")) {
			if (!sender.hasPermission("max.reload")) {
				sender.sendMessage(ChatColor.RED + "You do not have permission to reload the plugin.");
				return false;
			}

			// reloadConfig rereads the config file from disk first, and only then does
			// configHandler run its setup again.
			plugin.reloadConfig();

			configHandler.setupConfig();

			sender.sendMessage(ChatColor.GREEN + "Xray plugin configuration reloaded.");

			return true;
		}
		if (subCommand.equals("alerts")) {
			if (!(sender instanceof Player)) {
				sender.sendMessage("Only players can toggle xray alerts.");
				return true;
			}

			Player player = (Player) sender;
			if (!player.hasPermission("max.alerts")) {
				player.sendMessage(ChatColor.RED + "You do not have permission to toggle xray alerts.");
				return true;
			}

			// The manager returns the state after the flip, with true meaning alerts are now on.
			boolean newStatus = alertsManager.toggleAlertStatus(player);
			String statusMessage = newStatus ? "enabled" : "disabled";
			player.sendMessage(ChatColor.GREEN + "Xray alerts have been " + statusMessage + ".");

			return true;
		}
		if (subCommand.equals("teleport")) {
			if(!(sender instanceof Player)) {
				sender.sendMessage("Only players can use xray teleport.");
				return true;
			}
			Player player = (Player) sender;
			// Exactly one id is required: "/xray teleport 12" has length 2, while a missing id or
			// extra arguments are rejected.
			if(args.length != 2) {
				player.sendMessage(ChatColor.RED+"You must have a TELEPORT ID in order to use this command.");
				return false;
			}
			if(!(player.hasPermission("xray.teleport"))) {
				player.sendMessage(ChatColor.RED+"You don't have permission to use this command.");
				return false;
			}
			int allegedId;
			try {
				// Input such as "abc" fails to parse and gets the same message as a missing id.
				allegedId = Integer.parseInt(args[1]);
			} catch (NumberFormatException e) {
				player.sendMessage(ChatColor.RED + "You must have a TELEPORT ID in order to use this command.");
				return false;
			}
			// The int is boxed to an Integer key, and a null result means no location is stored
			// under that id.
			Location loc = MLAntiXray.instance.dataCollector.teleportIdentifiers.get(allegedId);
			if(loc!=null) {
				player.teleport(loc);
				player.sendMessage(ChatColor.GREEN+"Teleported successfully!");
				return true;
			} else {
				player.sendMessage(ChatColor.RED+"INVALID TELEPORT ID.");
				return false;
			}
		}
		if(subCommand.equals("audit")) {
			if(!(sender instanceof Player)) {
				sender.sendMessage("Only players can use audit.");
				return true;
			}
			Player player = (Player) sender;
			if(!(player.hasPermission("xray.audit"))) {
				player.sendMessage(ChatColor.RED+"You don't have permission to use this command.");
				return false;
			}
			HashMap<String, List<AuditHandler.PlayerAuditData>> data = MLAntiXray.instance.auditHandler.getInfractionData();
			// A new GUI is built on every call, so it reflects the infraction data as it is at
			// that moment.
			AuditGUI gui = new AuditGUI(0, data);

			player.openInventory(gui.getInventory());

			return true;
		}

		sender.sendMessage(ChatColor.RED + "Unknown subcommand. Usage: /xray <alerts|reload>");
		return true;
	}

	@Override
	public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
		// Only the first argument is completed; returning null for later arguments lets Bukkit
		// fall back to its default completion.
		if (args.length == 1) {
			List<String> completions = new ArrayList<>();
			completions.add("reload");
			completions.add("alerts");
			completions.add("teleport");
			completions.add("audit");
			return completions;
		}
		return null;
	}
}
