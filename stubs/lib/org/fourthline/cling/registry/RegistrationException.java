package org.fourthline.cling.registry;

/** Stand-in for Cling (org.fourthline.cling, not served by the registries): a device or resource the registry refuses. */
public class RegistrationException extends RuntimeException {
}
