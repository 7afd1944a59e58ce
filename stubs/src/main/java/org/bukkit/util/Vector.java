// Stand-in for Bukkit's Vector (not Bukkit): the vector arithmetic the plugin calls.
package org.bukkit.util;

public class Vector {
    private double x, y, z;

    public Vector(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Vector subtract(Vector v) {
        x -= v.x;
        y -= v.y;
        z -= v.z;
        return this;
    }

    public double length() { return Math.sqrt(x * x + y * y + z * z); }

    public Vector normalize() {
        double length = length();
        x /= length;
        y /= length;
        z /= length;
        return this;
    }

    /** Angle to the other vector in radians, 0 to pi. */
    public float angle(Vector v) {
        double cos = (x * v.x + y * v.y + z * v.z) / (length() * v.length());
        return (float) Math.acos(Math.max(-1, Math.min(1, cos)));
    }
}
