/*
 * Stand-in for WeChat sign-in (the WeChat app and its SDK, not served by Maven Central): the
 * account signed in to WeChat on this device, read from the properties file named by the system
 * property wechat.account (default stubs/wechat/account.properties), keys uid, name, avatar.
 */
package stubs.wechat;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

public class WeChatSignIn {

    /** The signed-in account, or null when there is none (no such file). */
    public static Properties account() {
        File file = new File(System.getProperty("wechat.account", "stubs/wechat/account.properties"));
        if (!file.isFile()) {
            return null;
        }
        Properties account = new Properties();
        try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            account.load(reader);
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + file, e);
        }
        return account;
    }
}
