/*
 * Holds the base server addresses for each environment and the header name that carries the
 * request signature.
 */
package fan.aiflow.client.open;

public interface AClientConstants {

    /**
     * 正式环境地址
     */
    String PROD_DO_MAIN = "https://api.process-center.example";

    /**
     * 正式环境备用地址
     */
    String PROD_BACK_DO_MAIN = "http://process-center.example";

    /**
     * 测试环境地址
     */
    String BETA_DO_MAIN = "http://beta.process-center.example";


    String A_SIGNATURE = "X-A-Signature";


}
