package urls;

/**
 * Interface which requires methods for building video/image download
 */
public interface UrlProvider {

    /**
     * Method for building url for image or video download
     * @param eventId id of event for which image or video has to be downloaded
     * @return string url for image or video dowload
     */
    public String getImageUrl(long eventId);
    /**
     * Builds the url for downloading the video of the given event.
     */
    public String getVideoUrl(long eventId);
}
