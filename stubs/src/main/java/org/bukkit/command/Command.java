// Stand-in for the Bukkit 1.21.1 API (stubs/).
package org.bukkit.command;

public abstract class Command {
    private final String name;
    /**
     * Usage starts empty here, while Bukkit's Command starts it as "/" plus the name.
     */
    protected String usageMessage = "";

    protected Command(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getUsage() {
        return usageMessage;
    }

    public Command setUsage(String usage) {
        this.usageMessage = usage == null ? "" : usage;
        return this;
    }

    public abstract boolean execute(CommandSender sender, String commandLabel, String[] args);
}
