package upgrade;

/**
 * The phase a firmware upgrade job reports in its status details. No caller reads a phase yet, so
 * it has no constants; Gson reads any value as null.
 */
public enum UpgradeStatus {
}
