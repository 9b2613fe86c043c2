package model;

/** Stream input that Registry.handles asks its protocols about. */
public interface BitSourceCursor {
}
