/*
 * Holds one Agreement per kind, each carrying just an int version; nothing here assigns them, so
 * an absent agreement reads as null and an absent version as 0.
 */
package com.renberia.app.api.model;

/**
 * The "agreement" app config: the current version of each agreement.
 */
public class AgreementConfig {
    private Agreement privacy;
    private Agreement third_party;
    private Agreement user;

    public Agreement getPrivacy() {
        return privacy;
    }

    public Agreement getThird_party() {
        return third_party;
    }

    public Agreement getUser() {
        return user;
    }

    public static class Agreement {
        private int version;

        public int getVersion() {
            return version;
        }
    }
}
