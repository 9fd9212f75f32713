package com.lannelix.Exteras;

public class ActivityUtils {
    // Preference flag: the security question and answer of the vault have been saved.
    public static final String SECURITY_SET = "vault_security_set";
}
