package app.camera2;

/** A status update of a running action, handed to the listener set through callbacks.ResultListener (Gson model). */
public class JobStatus {
}
