// Stand-in for Vault's Economy API, not the real interface: the deposit the plugins make.
package net.milkbowl.vault.economy;

public interface Economy {
    EconomyResponse depositPlayer(String playerName, double amount);
}
