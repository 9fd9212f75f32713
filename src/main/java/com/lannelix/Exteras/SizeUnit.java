/*
 * Binary byte multiples, each unit 1024 times the one below it.
 */
package com.lannelix.Exteras;

public enum SizeUnit {
    KB(1024L), MB(1024L * 1024), GB(1024L * 1024 * 1024);

    private final long bytes;

    SizeUnit(long bytes) {
        this.bytes = bytes;
    }

    public long getBytes() {
        return bytes;
    }
}
