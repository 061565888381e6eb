package unnamed;

import com.veltarix.net.n.ClientAPI_EvalConfig;
import com.veltarix.net.service.MinOpService;

/**
 * An imported profile file: its name is the file name without ".ovpn".
 */
public class Profile {
    public final String name;
    public final String filename;
    public final String password;
    public final ClientAPI_EvalConfig evalConfig;
    public String lastError;

    /**
     * The boolean argument is ignored.
     */
    public Profile(MinOpService service, String filename, String password, boolean unused, ClientAPI_EvalConfig evalConfig) {
        this.filename = filename;
        this.name = filename.endsWith(".ovpn") ? filename.substring(0, filename.length() - 5) : filename;
        this.password = password;
        this.evalConfig = evalConfig;
        this.lastError = evalConfig.error ? evalConfig.message : null;
    }
}
