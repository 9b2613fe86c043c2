package home;

/** The cloud's home service, reached through ApiFacade.getSessionApi(). Nothing calls it yet, so it has no methods. */
public interface HomeService {
}
