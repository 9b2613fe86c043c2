/*
 * Receives the outcome of installing a security provider through Google Play services
 * ProviderInstaller. Success and failure are both only logged under WelcomeActivity's tag.
 */
package com.norlenex.nubo.feature.welcome;

import android.content.Intent;

import com.google.android.gms.security.ProviderInstaller;

import logging.Logger;

public class WelcomeProviderInstallListener implements ProviderInstaller.ProviderInstallListener {
    public final WelcomeActivity welcomeActivity;

    public WelcomeProviderInstallListener(WelcomeActivity welcomeActivity) {
        this.welcomeActivity = welcomeActivity;
    }

    @Override
    public void onProviderInstalled() {
        Logger.info(WelcomeActivity.TAG, "onProviderInstalled: ");
    }

    @Override
    public void onProviderInstallFailed(int errorCode, Intent intent) {
        // Only the error code is logged; the recovery intent that comes with the failure is not
        // used here.
        Logger.info(WelcomeActivity.TAG, "onProviderInstallFailed: " + errorCode);
    }

}
