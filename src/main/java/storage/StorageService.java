package storage;

/** The cloud's storage service, reached through ApiFacade.getStorageApi(). Nothing calls it yet, so it has no methods. */
public interface StorageService {
}
