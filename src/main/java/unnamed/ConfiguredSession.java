package unnamed;

import com.veltarix.net.n.ClientAPI_EvalConfig;
import com.veltarix.net.service.MinOpService;

public final class ConfiguredSession extends Profile
{
    public String configName;
    final MinOpService service;

    private ConfiguredSession(MinOpService service, String filename, String password, ClientAPI_EvalConfig evalConfig)
    {
        // The false and byte 0 arguments are the same for every instance; configName starts null.
        super(service, filename, password, false, evalConfig, (byte) 0);
        this.service = service;
    }

    /**
     * The byte argument is ignored.
     */
    public ConfiguredSession(MinOpService service, String filename, String password, ClientAPI_EvalConfig evalConfig, byte b)
    {
        this(service, filename, password, evalConfig);
    }
}
