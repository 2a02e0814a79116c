// Stand-in for Bukkit's ChatColor, not the real enum: the colours the plugins name, and the
// translation of '&' codes into colour codes.
package org.bukkit;

public enum ChatColor {
    /**
     * Only three colours; Bukkit has the full set.
     */
    DARK_RED('4'), GOLD('6'), BLUE('9');

    private static final String CODES = "0123456789AaBbCcDdEeFfKkLlMmNnOoRr";
    private final char code;

    ChatColor(char code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return "\u00A7" + code;
    }

    /** Turns the given character followed by a colour or format code into the section sign and the code. */
    public static String translateAlternateColorCodes(char altColorChar, String textToTranslate) {
        char[] chars = textToTranslate.toCharArray();
        for (int i = 0; i < chars.length - 1; i++) {
            if (chars[i] == altColorChar && CODES.indexOf(chars[i + 1]) >= 0) {
                chars[i] = '\u00A7';
                chars[i + 1] = Character.toLowerCase(chars[i + 1]);
            }
        }
        return new String(chars);
    }
}
