/* Stand-in for the Minecraft server's Bukkit API: a colour of red, green and blue. */
package org.bukkit;

public final class Color {

    private final int red;
    private final int green;
    private final int blue;

    private Color(int red, int green, int blue) {
        this.red = red;
        this.green = green;
        this.blue = blue;
    }

    /**
     * No 0–255 range check here, unlike Bukkit, which throws IllegalArgumentException for a
     * component outside it.
     */
    public static Color fromRGB(int red, int green, int blue) {
        return new Color(red, green, blue);
    }

    public int getRed() {
        return red;
    }

    public int getGreen() {
        return green;
    }

    public int getBlue() {
        return blue;
    }
}
