package events;

/** The app's connection to the cloud, posted on the event bus when it changes. */
public enum InternetConnectionEvent {
    Online,
    Offline,
    ServerDown
}
