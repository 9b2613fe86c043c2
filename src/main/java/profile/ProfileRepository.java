package profile;

/** The cloud's profile service, reached through ApiFacade.getProfileApi(). Nothing calls it yet, so it has no methods. */
public interface ProfileRepository {
}
