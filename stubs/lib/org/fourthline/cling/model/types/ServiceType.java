package org.fourthline.cling.model.types;

/** Stand-in for Cling (org.fourthline.cling, not served by the registries): a UPnP service type. */
public final class ServiceType {
}
