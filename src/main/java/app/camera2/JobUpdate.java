package app.camera2;

/** An update of a server job, handed to the listener set through callbacks.ResultListener (Gson model). */
public class JobUpdate {
}
