package app.config;

/**
 * Class to store the configuration of various servers being used by the application.
 */
public class ServerConfiguration {
    /**
     * Public fields. initialize or direct assignment can change them after construction, and no
     * value is validated.
     */
    public String serverAddress;
    public String serverPort;
    public String accountAddress;
    public String signUpUrl;
    public boolean httpsEnabled;

    /**
     * Constructor to create a server configuration object which contains different parameters to uniquely identify the server.
     * @param serverAddress IP address or host name of server
     * @param serverPort Port number for communication with the server
     * @param websiteLink Website link, stored as the account address
     * @param signUpUrl URL address for creating a new account
     */
    public ServerConfiguration(String serverAddress, String serverPort, String websiteLink, String signUpUrl){
        // This form always sets httpsEnabled to true.
        this.initialize(serverAddress, serverPort, websiteLink, signUpUrl, true);
    }

    /**
     * Constructor to create a server configuration object which contains different parameters to uniquely identify the server.
     * @param serverAddress IP address or host name of server
     * @param serverPort Port number for communication with the server
     * @param websiteLink Website link, stored as the account address
     * @param signUpUrl URL address for creating a new account
     * @param httpsEnabled Boolean stating whether the server should use the HTTPS protocol
     */
    public ServerConfiguration(String serverAddress, String serverPort, String websiteLink, String signUpUrl, boolean httpsEnabled){
        this.initialize(serverAddress, serverPort, websiteLink, signUpUrl, httpsEnabled);
    }

    /**
     * Factory method for creating an instance of the Server Configuration class
     * @param serverAddress IP address or host name of server
     * @param serverPort Port number for communication with the server
     * @param websiteLink Website link, stored as the account address
     * @param signUpUrl URL address for creating a new account
     * @param httpsEnabled Boolean stating whether the server should use the HTTPS protocol
     * @return Server Configuration object
     */
    public static ServerConfiguration create(String serverAddress, String serverPort, String websiteLink, String signUpUrl, boolean httpsEnabled){
        // Same as the five-argument constructor.
        return new ServerConfiguration(serverAddress, serverPort, websiteLink, signUpUrl, httpsEnabled);
    }

    /**
     * Get for the address of the server being used.
     * @return IP address or host name of the server
     */
    public String getServerAddress(){
        return serverAddress;
    }

    /**
     * Get for the port number of the server being used for communication.
     * @return Port number as a string.
     */
    public String getServerPort(){
        // The port is kept as text, for example "443", and is never parsed or range-checked.
        return serverPort;
    }

    /**
     * Get for the URL address for signing up a new user.
     * @return URL as a string
     */
    public String getSignUpUrl(){
        return signUpUrl;
    }

    /**
     * Get for the account address.
     * @return URL as a string
     */
    public String getAccountAddress(){
        // Holds the websiteLink value passed at construction.
        return accountAddress;
    }

    /**
     * Helper function to initialize the variables
     * @param serverAddress IP address or host name of server
     * @param serverPort Port number for communication with the server
     * @param accountAddress Account address of the server
     * @param signUpUrl URL address for creating a new account
     * @param httpsEnabled Boolean stating whether the server should use the HTTPS protocol
     */
    public final void initialize(String serverAddress, String serverPort, String accountAddress, String signUpUrl, boolean httpsEnabled){
        this.serverAddress = serverAddress;
        this.serverPort = serverPort;
        this.accountAddress = accountAddress;
        this.signUpUrl = signUpUrl;
        this.httpsEnabled = httpsEnabled;
    }

    /**
     * Get for a boolean specifying whether communication with the server is secure and should use the HTTPS protocol.
     * @return true if the HTTPS protocol should be used, false if the HTTP protocol should be used.
     */
    public boolean isHttpsEnabled(){
        return httpsEnabled;
    }
}
