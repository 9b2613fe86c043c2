package com.norlenex.nubo.data.model;

import app.camera.AccountManagerImpl;

/** What the signed-in account may do in the app; the demo account may not add cameras. */
public class AccountFeatures {

    private final AccountManagerImpl accountManager;

    public AccountFeatures(AccountManagerImpl accountManager) {
        this.accountManager = accountManager;
    }

    public boolean isCameraAdditionAllowed() {
        return !accountManager.demoAccount;
    }

    /** The shared demo account has no password of its own to confirm a camera removal with. */
    public boolean skipsPasswordPrompt() {
        return accountManager.demoAccount;
    }
}
