/*
 * Severity levels ordered by an integer value, with six predefined constants ranging from DEBUG
 * (2000) to FATAL (9000); callers may create further levels with any name and value.
 */
package ru.ok.tracer;

public final class Severity implements Comparable<Severity> {
    public static final Severity FATAL = new Severity("FATAL", 9000);
    public static final Severity ERROR = new Severity("ERROR", 6000);
    public static final Severity WARNING = new Severity("WARNING", 5000);
    public static final Severity NOTICE = new Severity("NOTICE", 4000);
    public static final Severity INFO = new Severity("INFO", 3000);
    public static final Severity DEBUG = new Severity("DEBUG", 2000);
    public final String name;
    public final int intValue;

    public Severity(String name, int intValue) {
        this.name = name;
        this.intValue = intValue;
    }

    @Override
    public String toString() {
        return name;
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    @Override
    public int compareTo(Severity other) {
        // Orders by intValue alone, so ERROR (6000) compares above WARNING (5000) and the name
        // plays no part here, while hashCode uses only the name.
        int intValue = this.intValue;
        int otherIntValue = other.intValue;
        if (intValue < otherIntValue) {
            return -1;
        }
        if (intValue == otherIntValue) {
            return 0;
        }
        return 1;
    }
}
