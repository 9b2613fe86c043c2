package app.camera2;

/** SD-card information reported for one camera (no field of it is read in the app). */
public class SdCardInfo {
}
