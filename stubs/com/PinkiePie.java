// Stand-in for com.PinkiePie, which the code calls where an ad's load call would stand: with no ad
// network there is nothing to load, so the call does nothing.
package com;

public class PinkiePie {
    public static void DianePie() {
    }
}
