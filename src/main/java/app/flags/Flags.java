/*
 * Two static helpers that return the constants true and false.
 */
package app.flags;

public class Flags {
    public static boolean alwaysTrue(){
        return true;
    }

    public static boolean alwaysFalse(){
        return false;
    }
}
