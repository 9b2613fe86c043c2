package notification;

/** The cloud's notification service, reached through ApiFacade.getNotificationApi(). Nothing calls it yet, so it has no methods. */
public interface Api {
}
