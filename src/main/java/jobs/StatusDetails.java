package jobs;

/** Base of the type-specific "statusDetails" object of a server job, such as the firmware upgrade progress (Gson model). */
public class StatusDetails {
}
