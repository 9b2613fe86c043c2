package model;

/** The descriptor Registry.getDescriptor gives for a device's details. */
public interface DecodedSegment {
}
