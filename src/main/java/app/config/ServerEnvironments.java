/*
 * Builds three fixed server configurations, for testing, acceptance and production, and shares
 * them through INSTANCE. They differ only in host. Each uses the same port, the same website link
 * stored as the account address, and the same sign-up link. Each goes through the four-argument
 * ServerConfiguration constructor, so HTTPS is enabled. ServerConfigStore uses the production
 * entry as its default when no server address is saved.
 */
package app.config;

public class ServerEnvironments {
    public static final String PRODUCTION_HOST = "rest.vidhub.example";
    public static final String ACCEPTANCE_HOST = "acceptance.vidhub.example";
    public static final String TEST_HOST = "rest.test.vidhub.example";
    public static final String WEBSITE_URL = "https://www.vidhub.example/website/";
    /**
     * Kept as a string because ServerConfiguration stores the port as text.
     */
    public static final String SERVER_PORT = "443";
    /**
     * Created during class initialization, so the three configurations are built once and every
     * caller of INSTANCE shares the same objects.
     */
    public static final ServerEnvironments INSTANCE = createDefaultEnvironments();


    /**
     * These fields are public and non-final, so a caller can replace an environment's
     * configuration on INSTANCE after creation. The getters return the stored object itself.
     */
    public ServerConfiguration testingConfiguration;
    public ServerConfiguration acceptanceConfiguration;
    public ServerConfiguration productionConfiguration;

    /**
     * 构造函数：初始化测试、验收和生产环境的配置
     */
    public ServerEnvironments(ServerConfiguration testingConfiguration,
                               ServerConfiguration acceptanceConfiguration,
                               ServerConfiguration productionConfiguration) {
        this.testingConfiguration = testingConfiguration;
        this.acceptanceConfiguration = acceptanceConfiguration;
        this.productionConfiguration = productionConfiguration;
    }

    /**
     * 创建默认环境配置
     */
    public static ServerEnvironments createDefaultEnvironments() {
        // The argument order must match the constructor: testing, acceptance, then production. All
        // three are of the same type, so swapping two compiles but mislabels the environments.
        return new ServerEnvironments(
                createTestingConfiguration(),
                createAcceptanceConfiguration(),
                createProductionConfiguration()
        );
    }

    /**
     * 生产环境配置
     */
    public static ServerConfiguration createProductionConfiguration() {
        // The four-argument constructor sets httpsEnabled to true.
        return new ServerConfiguration(
                PRODUCTION_HOST,
                SERVER_PORT,
                WEBSITE_URL,
                "https://login.vidhub.example/#/login"
        );
    }

    /**
     * 验收环境配置
     */
    public static ServerConfiguration createAcceptanceConfiguration() {
        return new ServerConfiguration(
                ACCEPTANCE_HOST,
                SERVER_PORT,
                WEBSITE_URL,
                "https://login.vidhub.example/#/login"
        );
    }

    /**
     * 测试环境配置
     */
    public static ServerConfiguration createTestingConfiguration() {
        return new ServerConfiguration(
                TEST_HOST,
                SERVER_PORT,
                WEBSITE_URL,
                "https://login.vidhub.example/#/login"
        );
    }

    /**
     * 获取测试环境配置
     */
    public ServerConfiguration getTestingConfiguration() {
        return testingConfiguration;
    }

    /**
     * 获取验收环境配置
     */
    public ServerConfiguration getAcceptanceConfiguration() {
        return acceptanceConfiguration;
    }

    /**
     * 获取生产环境配置
     */
    public ServerConfiguration getProductionConfiguration() {
        return productionConfiguration;
    }
}
