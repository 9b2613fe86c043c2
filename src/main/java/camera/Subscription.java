package camera;

/** A camera subscription (plan) of the account, assigned to a camera once one is set up with it. */
public class Subscription {

    /** The plan tiers the store products map to. */
    public enum Plan {
        StreamForFree, Basic, Premium, Professional, ProfessionalPlus, Unknown
    }

    private long id;
    private Long cameraId;
    private Plan plan = Plan.Unknown;

    public long getId() {
        return id;
    }

    public void setCameraId(long cameraId) {
        this.cameraId = cameraId;
    }

    /** True once the subscription belongs to a camera. */
    public boolean isAssigned() {
        return cameraId != null;
    }

    public Plan getPlan() {
        return plan;
    }
}
